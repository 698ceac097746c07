/*
 * Lets the user choose 0 to 2 children's tickets with plus and minus buttons and returns the count
 * as "childCount" with result code 22. The annotated fields are view references bound through
 * FinalActivity, and initView runs after setContentView to wire every button to the single onClick
 * handler. The two adjust methods change the count and button images, and onClick then copies the
 * count into the text view.
 */
package com.example.newjowinway;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.example.app.ToastUtil;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/*
   功能：购票时儿童票页面
 */
public class ChildActivity extends FinalActivity implements OnClickListener {
	@ViewInject(id = R.id.child_count)
	private TextView countText;
	@ViewInject(id = R.id.child_jia)
	private Button plusButton;
	@ViewInject(id = R.id.child_jian)
	private Button minusButton;
	@ViewInject(id = R.id.child_submit)
	private Button submitButton;
	// 头部需要
	@ViewInject(id = R.id.head_text)
	private TextView titleText;
	@ViewInject(id = R.id.head_back)
	private TextView backButton;

	/**
	 * Stays within 0..2 because adjustExpand refuses to go past 2 and adjustNarrow refuses to go
	 * below 0.
	 */
	private int childCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.ticket_child);
		initView();
	}

	private void initView() {
		plusButton.setOnClickListener(this);
		minusButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);

		titleText.setText("儿童票");
		countText.setText("0");
	}

	// 调整加减成员
	private void adjustExpand() {
		// At the limit the count is left unchanged, the plus button is greyed and a toast warns
		// about the two-ticket maximum.
		if (this.childCount == 2) {
			minusButton.setBackgroundResource(R.mipmap.jianyellow);
			plusButton.setBackgroundResource(R.mipmap.jiagrey);
			ToastUtil.showToast(this, "最多只能购买2张儿童票");
		} else {
			plusButton.setBackgroundResource(R.mipmap.jia);
			this.childCount += 1;
		}
	}

	// 调整加减成员
	private void adjustNarrow() {
		// At zero nothing is decremented; only the button images are reset.
		if (this.childCount == 0) {
			plusButton.setBackgroundResource(R.mipmap.jia);
			minusButton.setBackgroundResource(R.mipmap.jian);
		} else {
			minusButton.setBackgroundResource(R.mipmap.jianyellow);
			this.childCount -= 1;
		}

	}

	//事件响应
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			this.finish();
			break;
		case R.id.child_jia:
			adjustExpand();
			countText.setText(String.valueOf(childCount));
			break;
		case R.id.child_jian:
			adjustNarrow();
			countText.setText(String.valueOf(childCount));
			break;
		case R.id.child_submit:
			Intent intent = new Intent();					
			// The count is sent as an int extra, which is read back with getIntExtra.
			intent.putExtra("childCount", this.childCount);
			this.setResult(22, intent);
			this.finish();
			break;
		}
	}
}
