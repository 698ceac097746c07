/*
 * Binds a list of CustomizedModel trips to list rows, one row per trip, showing start and end
 * station, price, time and a type label. Trips whose line state is "2" get a visible pay view.
 * Tapping it opens one of two time-and-place screens, chosen by the trip's dz_style, and passes
 * city, line id and style as intent extras. The adapter keeps the list it was given, not a copy,
 * so count and rows follow its current contents.
 */
package com.example.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.model.CustomizedModel;
import com.example.newjowinway.DzTimeAndPlaceActivity;
import com.example.newjowinway.R;
import com.example.newjowinway.XcDzTimeAndPlaceActivity;

import java.util.List;

public class CustomizedTripAdapter extends BaseAdapter {

	private Context context;
	private List<CustomizedModel> trips;

	/**
	 * Stores the caller's list directly; getCount, getItem and getView all read it at call time.
	 */
	public CustomizedTripAdapter(Context context, List<CustomizedModel> trips) {
		this.context = context;
		this.trips = trips;
	}

	@Override
	public int getCount() {
		return trips.size();
	}

	@Override
	public Object getItem(int position) {
		return trips.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are the row positions, so an id changes whenever the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Declared final so the anonymous click listener below can read this trip when the pay
		// view is tapped.
		final CustomizedModel trip = trips.get(position);
		// A new row is inflated on each call and convertView is not used, so every row gets its
		// own holder and listener, and any view left unset keeps the layout's default.
		View view = LayoutInflater.from(context).inflate(
				R.layout.yao_minewddz_item, null);
		TripViewHolder viewHolder = new TripViewHolder();
		viewHolder.startStationView = (TextView) view
				.findViewById(R.id.yao_minewddz_tv_start);
		viewHolder.endStationView = (TextView) view
				.findViewById(R.id.yao_minewddz_tv_endstation);
		viewHolder.priceView = (TextView) view
				.findViewById(R.id.yao_minewddz_tv_price);
		viewHolder.timeView = (TextView) view
				.findViewById(R.id.yao_minewddz_tv_time);
		viewHolder.typeView = (TextView) view
				.findViewById(R.id.yao_minewddz_tv_type);
		viewHolder.payView = (TextView) view.findViewById(R.id.yao_minewddz_pay);

		view.setTag(viewHolder);

		// getLinestate() must be non-null here; only state "2" shows the pay view, and every other
		// state hides it with GONE so it takes no space.
		if (trip.getLinestate().equals("2")) {
			viewHolder.payView.setVisibility(View.VISIBLE);
			viewHolder.payView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A non-null style of "dzgj" opens DzTimeAndPlaceActivity; any other style
					// opens the Xc screen, which also receives the school id and uses the end
					// station as school_name.
					if (trip.getDz_style().equals("dzgj")) {
						final Intent intent = new Intent(context,
								DzTimeAndPlaceActivity.class);
						intent.putExtra("icon", "mineWddd");
						intent.putExtra("city", trip.getCityID());
						intent.putExtra("id", trip.getLineid());
						intent.putExtra("dz", "dzgj");
						context.startActivity(intent);
					} else {
						final Intent intent = new Intent(context,
								XcDzTimeAndPlaceActivity.class);
						intent.putExtra("icon", "mineWddd");
						intent.putExtra("city", trip.getCityID());
						intent.putExtra("id", trip.getLineid());
						intent.putExtra("dz", "dzxc");
						intent.putExtra("school_id", trip.getSchool_id());
						intent.putExtra("school_name", trip.getEndStation());
						context.startActivity(intent);
					}
				}
			});

		} else {
			viewHolder.payView.setVisibility(View.GONE);
		}

		viewHolder.startStationView.setText(trip.getStartStation());
		viewHolder.endStationView.setText(trip.getEndStation());
		viewHolder.priceView.setText(trip.getPrice());
		viewHolder.timeView.setText(trip.getTime());
		// Putting the literal first lets a null type pass: "1" shows 我的发起, while "2", null or any
		// other value shows 已报名.
		if ("1".equals(trip.getType())) {
			viewHolder.typeView.setText("我的发起");
		} else if ("2".equals(trip.getType())) {
			viewHolder.typeView.setText("已报名");
		} else {
			viewHolder.typeView.setText("已报名");
		}
		return view;
	}

	private static class TripViewHolder {
		public TextView startStationView;
		public TextView endStationView;
		public TextView priceView;
		public TextView timeView;
		public TextView typeView;
		public TextView payView;
	}
}
