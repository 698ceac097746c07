/*
 * Shows four service tiles and opens the matching screen for each. onCreate binds the tiles to
 * this activity's onClick, which reads the current city from the parent activity's location label,
 * cuts it at the first "市", and passes it to the next screen.
 */
package com.example.newjowinway;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * @description 约租车选择服务方式的活动界面
 */
public class YueZCActivity extends FinalActivity implements View.OnClickListener {
	@ViewInject(id = R.id.zuche)
	private LinearLayout zucheLayout;

	@ViewInject(id = R.id.zhuanche)
	private LinearLayout zhuancheLayout;

	@ViewInject(id = R.id.cjkc)
	private LinearLayout cjkcLayout;

	@ViewInject(id = R.id.fszl)
	private LinearLayout fszlLayout;

	/**
	 * Recomputed on every click, so it follows changes to the parent's location label.
	 */
	private String cityName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏系统顶部的标题栏
		super.setContentView(R.layout.yue_zu_che);
		zucheLayout.setOnClickListener(this);
		zhuancheLayout.setOnClickListener(this);
		cjkcLayout.setOnClickListener(this);
		fszlLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Requires this activity to be embedded in a parent activity whose layout contains
		// R.id.main_location.
		TextView locatTextView = (TextView) super.getParent().findViewById(
				R.id.main_location);
		cityName = locatTextView.getText().toString();
		// For example, "广州市天河区" becomes "广州"; text without "市" is passed on unchanged.
		if (cityName.contains("市")) {
			int i = cityName.indexOf("市");
			cityName = cityName.substring(0, i);
		}
		switch (v.getId()) {
		// The zuche and cjkc tiles both open DzActivity and differ only in the "type" extra, 1
		// versus 2.
		case R.id.zuche:
			Intent zucheIntent = new Intent(this, DzActivity.class);
			zucheIntent.putExtra("city", cityName);
			zucheIntent.putExtra("type", 1);
			startActivity(zucheIntent);
			break;
		case R.id.zhuanche:
			Intent zhuancheIntent = new Intent(this, CjkcActivity.class);
			zhuancheIntent.putExtra("city", cityName);
			startActivity(zhuancheIntent);
			break;
		case R.id.cjkc:
			Intent cjkcIntent = new Intent(this, DzActivity.class);
			cjkcIntent.putExtra("city", cityName);
			cjkcIntent.putExtra("type", 2);
			startActivity(cjkcIntent);
			break;
		// This tile is the only one that passes no city.
		case R.id.fszl:
			startActivity(new Intent(this, FszlActivity.class));
			break;
		default:
			break;
		}
	}
}
