/*
 * Shows the user's personal hub and routes each entry to its screen. The stored "userid"
 * preference decides both the name label and the route for a tap: an empty value sends every gated
 * entry to LoginActivity, and any other value opens the feature screen with its extras. onResume
 * and onRestart read the preference again, so returning from login updates the label and the
 * cached user that onClick checks. prefs is created in initViews during onCreate, which must run
 * before onResume reads it.
 */
package com.example.newjowinway;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.app.PreferenceHelper;
import com.example.newjowinway.wxapi.CTTPActivity;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class MineActivity extends FinalActivity implements OnClickListener {
	/* 个人信息 */
	@ViewInject(id = R.id.mine_person_inf)
	private ImageView mine_person_inf;
	/* 红包 */
	@ViewInject(id = R.id.mine_red_encelope_rl)
	private RelativeLayout mine_red_encelope_rl;
	/* 意见反馈 */
	@ViewInject(id = R.id.mine_feedback_rl)
	private RelativeLayout mine_feedback_rl;
	/* 我的定制 */
	@ViewInject(id = R.id.mine_custom_bus_rl)
	private RelativeLayout mine_custom_bus_rl;
	/* 我的校车 */
	@ViewInject(id = R.id.mine_custom_school_bus_rl)
	private RelativeLayout mine_custom_school_bus_rl;
	/* 全部订单 */
	@ViewInject(id = R.id.mine_order_rl)
	private RelativeLayout mine_order_rl;
	/* 关于 */
	@ViewInject(id = R.id.mine_about_newjoun_rl)
	private RelativeLayout mine_about_newjoun_rl;
	/* 用户名称 */
	@ViewInject(id = R.id.mine_username)
	private TextView mine_username;
	/* 常用乘车人 */
	@ViewInject(id = R.id.mine_common_passenger_rl)
	private RelativeLayout mine_common_passenger_rl;
	@ViewInject(id = R.id.mine_common_student_rl)
	private RelativeLayout mine_common_student_rl;
	/* 出差通票 */
	@ViewInject(id = R.id.mine_order_cttp)
	private RelativeLayout mine_order_cttp;
	/**
	 * The userid as of the last refresh; onClick relies on it, so it must be re-read whenever the
	 * screen becomes visible again.
	 */
	private String user;
	@ViewInject(id = R.id.yezz)
	private TextView yezz;
	/**
	 * Null until initViews runs; onResume and onRestart would fail if they ran before onCreate,
	 * which the lifecycle rules out.
	 */
	private PreferenceHelper prefs = null;

	/**
	 * 初始化View
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_mine);
		initViews();
	}

	private void initViews() {
		prefs = new PreferenceHelper(this);
		user = prefs.getString("userid", "");
		if (user.equals("")) {
			mine_username.setText("未登录");
		} else {
			mine_username.setText(user);
		}
		/* 设置监听 */
		mine_red_encelope_rl.setOnClickListener(this);
		mine_feedback_rl.setOnClickListener(this);
		mine_custom_bus_rl.setOnClickListener(this);
		mine_custom_school_bus_rl.setOnClickListener(this);
		mine_order_rl.setOnClickListener(this);
		mine_about_newjoun_rl.setOnClickListener(this);
		mine_person_inf.setOnClickListener(this);
		mine_common_passenger_rl.setOnClickListener(this);
		mine_common_student_rl.setOnClickListener(this);
		mine_order_cttp.setOnClickListener(this);
		yezz.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		// Picks up a login or logout done on another screen while this one was hidden.
		user = prefs.getString("userid", "");
		if (user.equals("")) {
			mine_username.setText("未登录");
		} else {
			mine_username.setText(user);
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		// onResume always follows onRestart, so the label is refreshed again right after this.
		user = prefs.getString("userid", "");
		if (user.equals("")) {
			mine_username.setText("未登录");
		} else {
			mine_username.setText(user);
		}
		super.onRestart();
	}

	@Override
	public void onClick(View v) {
		/* 目标Activity */
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.mine_red_encelope_rl: 
			if(user.equals("")){
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
			}else{
				/* 我的红包*/
				intent.setClass(this, MineDiscountActivity.class);
				// Sends the stored "token", not the userid, under the "username" key, and
				// MineDiscountActivity passes it on as its username request parameter.
				intent.putExtra("username", prefs.getString("token", ""));
				startActivity(intent);
			}
			break;
		case R.id.mine_feedback_rl:             //意见反馈
			if(user.equals("")){
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
			}else{
				intent.setClass(this, MineYjfkActivity.class);
				intent.putExtra("username", user);
				startActivity(intent);
			}
			break;
		case R.id.mine_custom_bus_rl:           //我的定制（班车）
			if(user.equals("")){
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
			}else{
				intent.setClass(this, MineWddzActivity.class);
				// The same MineWddzActivity serves both entries; "bus" here and "xc" below select
				// which list it shows.
				intent.putExtra("icon", "bus");
				startActivity(intent);
			}
			break;
		case R.id.mine_custom_school_bus_rl: //我的校车
			if(user.equals("")){
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
			}else{
				intent.setClass(this, MineWddzActivity.class);
				intent.putExtra("icon", "xc");
				startActivity(intent);
			}
			break;
		case R.id.mine_order_rl:                 //全部订单
			if(user.equals("")){
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
			}else{
				intent.setClass(this, MineOrderListActivity.class);
				startActivity(intent);
			}
			
			break;
		case R.id.mine_about_newjoun_rl:          //关于
			intent.setClass(this, MineAboutJowinActivity.class);
			startActivity(intent);
			break;
		// Both branches share the single startActivity call below.
		case R.id.mine_person_inf:             //个人信息
			if(user.equals("")){
				intent.setClass(this, LoginActivity.class);
			}else{
				intent.setClass(this, MinePersonalInfActivity.class);
				intent.putExtra("username", user);
			}
			startActivity(intent);
			break;
		case R.id.mine_common_passenger_rl:     //常用乘车人
			if(user.equals("")){
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
			}else{
				intent.setClass(this, MinePassenger.class);
				// MinePassenger is also shared, with "bus" for passengers and "dz" for students.
				intent.putExtra("icon", "bus");
				startActivity(intent);
			}
			break;
		case R.id.mine_common_student_rl:     //常用学员
			if(user.equals("")){
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
			}else{
				intent.setClass(this, MinePassenger.class);
				intent.putExtra("icon", "dz");
				startActivity(intent);
			}
			break;
		case R.id.mine_order_cttp:           //出差通票
			if(user.equals("")){
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
			}else{
				intent.setClass(this, CTTPActivity.class);
				startActivity(intent);
			}
			break;
		// Like the about entry, this one opens without a login check; WebViewActivity receives a
		// fixed page address in "url".
		case R.id.yezz:
			intent.setClass(this, WebViewActivity.class);
			intent.putExtra("url", "http://api.busline.example/html/yyzz.html");
			startActivity(intent);
			break;
		}
	}
}
