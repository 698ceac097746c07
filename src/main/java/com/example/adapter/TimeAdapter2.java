/*
 * Binds TimeModel departure times to single-text rows and highlights the row whose index equals
 * selected. The constructor supplies the first selection and setSelected changes it later. Neither
 * refreshes the list, so the caller calls notifyDataSetChanged. Rows are inflated once and reused
 * through a holder kept in the view tag.
 */
package com.example.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.model.TimeModel;
import com.example.newjowinway.R;

import java.util.List;

/**
 * Departure time list; the row at index selected gets the blue background and white text, the
 * others gray with dark text.
 */
public class TimeAdapter2 extends BaseAdapter {

	private Context context;
	private List<TimeModel> times;
	/**
	 * The -1 initialiser is always replaced by the constructor argument; passing -1, or any index
	 * outside the list, leaves every row unhighlighted.
	 */
	private int selected = -1;

	public TimeAdapter2(Context context, List<TimeModel> times, int selected) {
		this.context = context;
		this.times = times;
		this.selected = selected;
	}

	public void setSelected(int selected) {
		this.selected = selected;
	}

	@Override
	public int getCount() {
		return times.size();
	}

	@Override
	public Object getItem(int position) {
		return times.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TimeModel model = times.get(position);
		ViewHolder holder;
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_d_time, null);
			holder = new ViewHolder();
			holder.timeText = (TextView) convertView
					.findViewById(R.id.item_d_time);
			holder.layout = (LinearLayout) convertView
					.findViewById(R.id.item_d_time_ll);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 选中项为蓝底白字
		if (selected == position) {
			holder.layout.setBackgroundResource(R.drawable.bg_dtime_biue);
			holder.timeText.setTextColor(Color.WHITE);
		} else {
			holder.layout.setBackgroundResource(R.drawable.bg_dtime_gray);
			// 0xFF333333 is an opaque dark gray. Each branch resets both background and text
			// colour, so a reused row loses any earlier highlight.
			holder.timeText.setTextColor(0xFF333333);
		}

		holder.timeText.setText(model.getDeptime());
		return convertView;
	}

	private static class ViewHolder {
		public TextView timeText;
		public LinearLayout layout;
	}

}
