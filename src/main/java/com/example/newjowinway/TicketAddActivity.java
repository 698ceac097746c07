/*
 * Passenger selection screen whose add button opens AddPassenger with "icon" set to "ck" and
 * request code 1. That request's result arrives in onActivityResult, where case 1 takes no action,
 * so the screen is unchanged when AddPassenger returns.
 */
package com.example.newjowinway;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import net.tsz.afinal.FinalActivity;

/**乘车人
 */
public class TicketAddActivity extends FinalActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/* 去除标题栏 */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.setContentView(R.layout.choosepass);
		findViewById(R.id.addperson).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.addperson:
			intent.setClass(this, AddPassenger.class);
			intent.putExtra("icon", "ck");
			// Request code 1 is the value matched by the case in onActivityResult.
			startActivityForResult(intent, 1);
			break;

		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:

			break;
		}
	}
}
