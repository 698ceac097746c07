/*
 * Shows CjkcPinTimeModel departure times, each with its getYp text, as rows in which the row at
 * index selected is highlighted. The caller moves the highlight with setSelected. setSelected only
 * stores the index, so the caller must refresh the list for rows already drawn to change. Rows are
 * reused through a holder kept in the view tag.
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

import com.example.model.CjkcPinTimeModel;
import com.example.newjowinway.R;

import java.util.List;

public class PinTimeAdapter extends BaseAdapter {
	private Context context;
	private List<CjkcPinTimeModel> times;
	/**
	 * Defaults to 0, so the first row is highlighted until setSelected is called; an index outside
	 * the list highlights no row.
	 */
	private int selected;

	public PinTimeAdapter(Context context, List<CjkcPinTimeModel> times) {
		this.context = context;
		this.times = times;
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
		CjkcPinTimeModel pinTime = times.get(position);
		ViewHolder holder;
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.cjkc_book_time_adapter_item, null);
			holder = new ViewHolder();
			holder.timeText = (TextView) convertView
					.findViewById(R.id.cjkc_item_d_time);
			holder.siteText = (TextView) convertView
					.findViewById(R.id.cjkc_item_d_site);
			holder.layout = (LinearLayout) convertView
					.findViewById(R.id.cjkc_item_d_time_ll);
			// extraText only has its colour set in getView; its text comes from the layout.
			holder.extraText = (TextView) convertView.findViewById(R.id.text1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both branches set the background and all three text colours, so a recycled row never
		// keeps the highlight of the position it showed before.
		if (position == selected) {// 选中
			holder.layout.setBackgroundResource(R.drawable.bg_dtime_biue);
			holder.timeText.setTextColor(Color.WHITE);
			holder.siteText.setTextColor(Color.WHITE);
			holder.extraText.setTextColor(Color.WHITE);
		} else {// 正常显示
			holder.layout.setBackgroundResource(R.drawable.bg_dtime_gray);
			holder.timeText.setTextColor(Color.BLACK);
			holder.siteText.setTextColor(Color.BLACK);
			holder.extraText.setTextColor(Color.BLACK);
		}
		holder.timeText.setText(pinTime.getDeptime());
		holder.siteText.setText(pinTime.getYp());
		return convertView;
	}

	private static class ViewHolder {
		public TextView timeText, siteText;
		public TextView extraText;
		public LinearLayout layout;
	}
}
