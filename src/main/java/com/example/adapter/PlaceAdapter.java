/*
 * Lists the stops of a place choice, one row per PlaceModel with name, address, time and a
 * checkbox image. The row at selectedIndex shows the checked image. Times are shown raw or passed
 * through DateUtil.addTime, using a format that the constructor or setTimeFormat prepares with
 * DateUtil.formatTime. Rows are recycled through a holder kept in the view tag.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.app.DateUtil;
import com.example.model.PlaceModel;
import com.example.newjowinway.R;

import java.util.List;

public class PlaceAdapter extends BaseAdapter {

	private Context context;
	private List<PlaceModel> places;
	/**
	 * Starts at 0, so the first row shows as checked until setSelectedIndex changes it.
	 */
	private int selectedIndex = 0;
	private String timeFormat;
	private String defaultValue = "a";

	public PlaceAdapter(Context context, List<PlaceModel> places,
			final String format) {
		this.context = context;
		this.places = places;
		timeFormat = DateUtil.formatTime(format);
	}

	@Override
	public int getCount() {
		return places.size();
	}

	@Override
	public Object getItem(int position) {
		return places.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Only stores the index; rows show the new check state the next time the list redraws them,
	 * for example after notifyDataSetChanged.
	 */
	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	public void setTimeFormat(final String timeFormat) {
		this.timeFormat = DateUtil.formatTime(timeFormat);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PlaceViewHolder placeViewHolder;

		PlaceModel place = places.get(position);
		// Views are looked up only when a new row is inflated. Every field is then set below, with
		// both branches of each choice written, because a recycled row still shows the previous
		// item's values.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_d_place, null);
			placeViewHolder = new PlaceViewHolder();
			placeViewHolder.placeView = (TextView) convertView
					.findViewById(R.id.item_d_place_tv_place);
			placeViewHolder.timeView = (TextView) convertView
					.findViewById(R.id.item_d_place_tv_time);
			placeViewHolder.checkView = (ImageView) convertView
					.findViewById(R.id.item_d_place_iv);
			placeViewHolder.addressView = (TextView) convertView
					.findViewById(R.id.item_d_place_tv_address);
			convertView.setTag(placeViewHolder);
		} else {
			placeViewHolder = (PlaceViewHolder) convertView.getTag();
		}
		placeViewHolder.placeView.setText(place.getPlace());
		// The literal text "null" and any exception, such as one from a null address, both leave
		// the address empty.
		try {
			if (place.getAddress().equals("null"))
				placeViewHolder.addressView.setText("");
			else
				placeViewHolder.addressView.setText(place.getAddress());
		} catch (Exception e) {
			placeViewHolder.addressView.setText("");
		}

		// A prepared format of "00:00" shows the runtime unchanged; any other format shows the
		// result of DateUtil.addTime(timeFormat, runtime).
		if (timeFormat.equals("00:00")) {
			placeViewHolder.timeView.setText(place.getRuntime());
		} else {
			placeViewHolder.timeView.setText(DateUtil
					.addTime(timeFormat, place.getRuntime()));
		}

		if (position == selectedIndex) {
			placeViewHolder.checkView
					.setImageResource(R.mipmap.bg_d_place_checkbox_p);
		} else {
			placeViewHolder.checkView
					.setImageResource(R.mipmap.bg_d_place_checkbox_n);
		}
		return convertView;
	}

	private static class PlaceViewHolder {
		public TextView addressView;
		public TextView placeView;
		public TextView timeView;
		public ImageView checkView;
	}

}
