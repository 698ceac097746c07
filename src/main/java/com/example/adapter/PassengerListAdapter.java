/*
 * Backs a ListView in which the user picks exactly one passenger and can open an edit screen for
 * any row. createRow builds each row in code and getView binds it. Every row shares the single
 * selectedPosition field: a radio click rewrites it and re-binds all visible rows, so at most one
 * button stays checked. setMode and setCity only shape the Intent sent from the edit icon, so call
 * them before the user taps it.
 */
package com.example.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.model.PassengerModel;
import com.example.newjowinway.EditPassenger;
import com.example.newjowinway.R;

import java.io.Serializable;
import java.util.List;

/**
 * 单选一位乘客（取票人 / 学生）；行里的 RadioButton 即选中状态，右侧图标进入编辑
 */
public class PassengerListAdapter extends BaseAdapter {
	private Context context;
	private List<PassengerModel> passengers;
	/**
	 * Sent as the "icon" extra; the value "xc" also adds the city extra.
	 */
	private String mode = "";// ticket 取票人 / xc 学生
	private String city;
	/**
	 * -1 means no row is checked until the user taps one.
	 */
	private int selectedPosition = -1;

	public PassengerListAdapter(Context context, List<PassengerModel> passengers) {
		this.context = context;
		this.passengers = passengers;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public void setCity(String city) {
		this.city = city;
	}

	@Override
	public int getCount() {
		return passengers.size();
	}

	@Override
	public Object getItem(int position) {
		return passengers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled row already holds the three child views with these ids, so a new row is built
		// only when none is offered.
		if (convertView == null) {
			convertView = createRow();
		}
		PassengerModel passenger = passengers.get(position);
		RadioButton radio = (RadioButton) convertView.findViewById(R.id.radioButton);
		radio.setText(passenger.getPassName());
		radio.setChecked(position == selectedPosition);
		// The listener is replaced on every bind because a recycled row may have shown another
		// position; the final position captured here is the one this row now shows.
		radio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPosition = position;
				notifyDataSetChanged();
			}
		});
		// 学生行的 passId 是性别
		((TextView) convertView.findViewById(R.id.passid)).setText(passenger.getPassId());
		convertView.findViewById(R.id.imageView1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, EditPassenger.class);
				// The cast needs the PassengerModel instance to be Serializable at runtime;
				// otherwise it throws ClassCastException.
				intent.putExtra("passitem", (Serializable) passengers.get(position));
				intent.putExtra("icon", mode);
				if ("xc".equals(mode)) {
					intent.putExtra("city", city);
				}
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	// 行：单选框(姓名) | 证件号 | 编辑图标
	private View createRow() {
		// Converts 10 dp to pixels; for example, density 2.0 gives 20 px.
		int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
		LinearLayout row = new LinearLayout(context);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(pad, pad, pad, pad);
		RadioButton radio = new RadioButton(context);
		radio.setId(R.id.radioButton);
		// Not focusable, so the button does not take focus away from the list row.
		radio.setFocusable(false);
		row.addView(radio);
		TextView idText = new TextView(context);
		idText.setId(R.id.passid);
		idText.setPadding(pad, 0, pad, 0);
		// Zero width with weight 1 gives the id text all the leftover space, which pushes the edit
		// icon to the right edge.
		row.addView(idText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		ImageView edit = new ImageView(context);
		edit.setId(R.id.imageView1);
		edit.setImageResource(android.R.drawable.ic_menu_edit);
		row.addView(edit);
		return row;
	}
}
