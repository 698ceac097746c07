/*
 * Shows RouteDetailModel routes in the item_dz_xc_result_already layout with start (getQdzmc), end
 * (getZdzmc), price and line name. When a row is first inflated, a holder for the four text views
 * is kept as the view tag, and recycled rows read it back. All four texts are rewritten on every
 * call, so reuse carries nothing over from the previous route.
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

public class XcRouteDetailAlreadyAdapter extends BaseAdapter {

	private Context context;
	private List<RouteDetailModel> routeDetails;

	public XcRouteDetailAlreadyAdapter(Context context,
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
		XcRouteDetailAlreadyViewHolder routeViewHolder;

		RouteDetailModel routeDetail = routeDetails.get(position);
		if (convertView == null) {
			// This layout uses the same start, end and price view ids as item_dz_result_already,
			// plus a line-name id.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_dz_xc_result_already, null);
			routeViewHolder = new XcRouteDetailAlreadyViewHolder();
			routeViewHolder.startView = (TextView) convertView
					.findViewById(R.id.item_dz_result_tv_start);
			routeViewHolder.endView = (TextView) convertView
					.findViewById(R.id.item_dz_result_tv_end);
			routeViewHolder.priceView = (TextView) convertView
					.findViewById(R.id.item_dz_result_tv_price);
			routeViewHolder.lineNameView = (TextView) convertView
					.findViewById(R.id.item_dz_result_tv_linename);
			convertView.setTag(routeViewHolder);
		} else {
			routeViewHolder = (XcRouteDetailAlreadyViewHolder) convertView
					.getTag();
		}
		// Every holder view is set on each call, including for recycled rows, so no text survives
		// from another position.
		routeViewHolder.startView.setText(routeDetail.getQdzmc());
		routeViewHolder.endView.setText(routeDetail.getZdzmc());
		routeViewHolder.priceView.setText(routeDetail.getPrice());
		routeViewHolder.lineNameView.setText(routeDetail.getLinename());
		return convertView;
	}

	private static class XcRouteDetailAlreadyViewHolder {
		public TextView startView;
		public TextView endView;
		public TextView priceView;
		public TextView lineNameView;
	}

}
