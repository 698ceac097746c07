/*
 * Shows RouteModel routes in the item_dz_result_already row layout with start, end and price. When
 * a row is first inflated, a holder with its three text views is stored as the view tag, and a
 * recycled row reads it back. All three texts are rewritten on every call, so a reused row shows
 * none of the previous route's values.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.model.RouteModel;
import com.example.newjowinway.R;

import java.util.List;

public class RouteAlreadyAdapter extends BaseAdapter {

	private Context context;
	private List<RouteModel> routes;

	public RouteAlreadyAdapter(Context context, List<RouteModel> routes) {
		this.context = context;
		this.routes = routes;
	}

	@Override
	public int getCount() {
		return routes.size();
	}

	@Override
	public Object getItem(int position) {
		return routes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids equal positions; no value from the route itself is used.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RouteAlreadyViewHolder routeViewHolder;

		RouteModel route = routes.get(position);
		// Only new rows pay for the view lookups; a recycled row brings its holder with it.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_dz_result_already, null);
			routeViewHolder = new RouteAlreadyViewHolder();
			routeViewHolder.startView = (TextView) convertView
					.findViewById(R.id.item_dz_result_tv_start);
			routeViewHolder.endView = (TextView) convertView
					.findViewById(R.id.item_dz_result_tv_end);
			routeViewHolder.priceView = (TextView) convertView
					.findViewById(R.id.item_dz_result_tv_price);
			convertView.setTag(routeViewHolder);
		} else {
			routeViewHolder = (RouteAlreadyViewHolder) convertView.getTag();
		}
		routeViewHolder.startView.setText(route.getStart());
		routeViewHolder.endView.setText(route.getEnd());
		routeViewHolder.priceView.setText(route.getPrice());
		return convertView;
	}

	private static class RouteAlreadyViewHolder {
		public TextView startView;
		public TextView endView;
		public TextView priceView;
	}

}
