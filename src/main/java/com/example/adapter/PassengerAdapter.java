/*
 * Lists passengers with a checkbox each and links dependent passengers to the passenger they
 * attend. Ticking a passenger enables every row whose getAttendID equals its getPassengerIDKey,
 * and unticking an adult disables and unticks those rows. Ticked states live in checkedStates by
 * position and the enabled state in each model's BlingIcon, and each change calls
 * notifyDataSetChanged so getView redraws from both. Callers set mode and source before the list
 * draws: mode decides what the edit icon passes to EditPassenger, and source "h" hides the
 * checkboxes.
 */
package com.example.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.model.PassengerModel;
import com.example.newjowinway.EditPassenger;
import com.example.newjowinway.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PassengerAdapter extends BaseAdapter {
	private Context context;
	private List<PassengerModel> passengers;
	/**
	 * Holds one entry per passenger, all false at construction. getView and the listener index it
	 * by position, so it must stay the same length as passengers.
	 */
	public List<Boolean> checkedStates;
	public int mode;
	public int selectedPosition;
	/**
	 * Maps each position to the last row view returned for it; because rows are recycled, one view
	 * can sit under more than one key.
	 */
	HashMap<Integer, View> viewCache = new HashMap<Integer, View>(); // 保存缓存
	public String source = "";

	public PassengerAdapter(Context context, List<PassengerModel> passengers) {
		this.context = context;
		this.passengers = passengers;
		this.checkedStates = new ArrayList<Boolean>();
		for (int i = 0; i < passengers.size(); i++) {
			checkedStates.add(false);
		}
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setSource(String source) {
		this.source = source;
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

		final PassengerModel passenger = passengers.get(position);
		ViewHolder holder;
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.choosepass_item, null);
			holder = new ViewHolder();
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.checkBox1);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.textView1);
			holder.idText = (TextView) convertView.findViewById(R.id.passid);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.imageView1);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		try {
			// 保存缓存界面
			viewCache.put(position, convertView);
			// This listener is attached before setChecked further down, so restoring the stored
			// state on a recycled box fires it whenever the box's old state differs. That reruns
			// the linking logic for this position.
			holder.checkBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton button,
								boolean isChecked) {
							// 当前人选中，关联的乘客变为可选
							if (isChecked) {
								checkedStates.set(position, isChecked);

								for (int i = 0; i < passengers.size(); i++) {
									if (passenger.getPassengerIDKey().equals(
											passengers.get(i).getAttendID())) {
										passengers.get(i).setBlingIcon(1);
										notifyDataSetChanged();
									}
								}
							} else {// 当前人取消选中
								checkedStates.set(position, isChecked);
								// 成人取消选中后，关联的乘客变为不可选，并取消选中
								for (int i = 0; i < passengers.size(); i++) {
									// Only an adult (type 1) disables and unticks linked passengers
									// on uncheck; unchecking any other type leaves them enabled.
									if (passenger.getPassengerIDKey().equals(
											passengers.get(i).getAttendID())
											&& passenger.getType() == 1) {
										passengers.get(i).setBlingIcon(0);
										checkedStates.set(i, false);
										notifyDataSetChanged();
									}
								}
							}
						}

					});

			if (source.equals("h"))
				holder.checkBox.setVisibility(View.GONE);

			String name = passenger.getPassName();
			String id = passenger.getPassId();

			holder.checkBox.setChecked(checkedStates.get(position));

			// 可选状态显示
			if (passenger.getBlingIcon() == 0) {
				convertView.setBackgroundResource(R.color.bg_gray);
				holder.nameText.setTextColor(Color.GRAY);
				holder.checkBox.setClickable(false);
			} else if (passenger.getBlingIcon() == 1) {
				convertView.setBackgroundResource(R.color.white);
				holder.nameText.setTextColor(Color.BLACK);
				holder.checkBox.setClickable(true);
			}

			int type = passenger.getType();
			// Type 1 is labelled 成人, 2 儿童 and 3 免票儿童; any other type shows the bare name.
			switch (type) {
			case 1:
				holder.nameText.setText(name + "(成人)");
				break;
			case 2:
				holder.nameText.setText(name + "(儿童)");
				break;
			case 3:
				holder.nameText.setText(name + "(免票儿童)");
				break;
			default:
				holder.nameText.setText(name);
			}

			holder.idText.setText(id);
			// A new listener is made on every bind and captures this row's position, so tapping
			// the icon edits the passenger now shown in the row.
			holder.imageView.setOnClickListener(new EditPassengerListener(position));

		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	private static class ViewHolder {
		public CheckBox checkBox;
		public TextView nameText;
		public TextView idText;
		public ImageView imageView;
	}

	class EditPassengerListener implements View.OnClickListener {
		private int position;

		public EditPassengerListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View view) {
			Intent intentEdit = new Intent(context, EditPassenger.class);
			// Mode 1 passes the passenger with icon "ticket"; mode 2 passes the passenger, icon
			// "xc" and its city; any other mode starts EditPassenger with no extras. The cast
			// requires PassengerModel to be Serializable at runtime.
			if (1 == mode) {
				intentEdit.putExtra("passitem",
						(Serializable) passengers.get(position));
				intentEdit.putExtra("icon", "ticket");
			} else if (2 == mode) {
				intentEdit.putExtra("passitem",
						(Serializable) passengers.get(position));
				intentEdit.putExtra("icon", "xc");
				// 传城市参数
				intentEdit.putExtra("city", passengers.get(position).getCity());
			}
			context.startActivity(intentEdit);
		}

	}
}
