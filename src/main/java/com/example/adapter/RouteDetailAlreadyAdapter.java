/*
 * Fills the same row layout as the route list from RouteDetailModel entries: start text from
 * getQdzmc, end text from getZdzmc and price from getPrice. A holder kept in the view tag saves
 * the view lookups when the list hands back a recycled row. The three texts are set on every call,
 * so reuse leaves nothing behind.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.model.RouteDetailModel;
import com.example.newjowinway.R;

import java.util.List;

public class RouteDetailAlreadyAdapter extends BaseAdapter {

	private Context context;
	private List<RouteDetailModel> routeDetails;

	/**
	 * Keeps the caller's list as given; count and rows follow its contents when the list redraws.
	 */
	public RouteDetailAlreadyAdapter(Context context,
			List<RouteDetailModel> routeDetails) {
		this.context = context;
		this.routeDetails = routeDetails;
	}

	@Override
	public int getCount() {
		return routeDetails.size();
	}

	@Override
	public Object getItem(int position) {
		return routeDetails.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RouteDetailAlreadyViewHolder routeViewHolder;

		RouteDetailModel routeDetail = routeDetails.get(position);
		// Only a new row is inflated and searched for its views; later calls read the holder from
		// the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_dz_result_already, null);
			routeViewHolder = new RouteDetailAlreadyViewHolder();
			routeViewHolder.startView = (TextView) convertView
					.findViewById(R.id.item_dz_result_tv_start);
			routeViewHolder.endView = (TextView) convertView
					.findViewById(R.id.item_dz_result_tv_end);
			routeViewHolder.priceView = (TextView) convertView
					.findViewById(R.id.item_dz_result_tv_price);
			convertView.setTag(routeViewHolder);
		} else {
			routeViewHolder = (RouteDetailAlreadyViewHolder) convertView
					.getTag();
		}
		routeViewHolder.startView.setText(routeDetail.getQdzmc());
		routeViewHolder.endView.setText(routeDetail.getZdzmc());
		routeViewHolder.priceView.setText(routeDetail.getPrice());
		return convertView;
	}

	private static class RouteDetailAlreadyViewHolder {
		public TextView startView;
		public TextView endView;
		public TextView priceView;
	}

}
