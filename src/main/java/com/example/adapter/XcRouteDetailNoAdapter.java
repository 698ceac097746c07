/*
 * Lists RouteDetailModel routes that are not yet open, in the item_dz_xc_result_no layout, with
 * line name, start and end names, a sign-up count and a thumb icon. setSelectedPosition marks one
 * row with orange count text and the _p icon, while the others get gray text and the _n icon. Rows
 * are recycled through a holder kept in the view tag. The count is the seats value followed by
 * 人报名开通, with the text "null" shown as 0.
 */
package com.example.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.model.RouteDetailModel;
import com.example.newjowinway.R;

import java.util.List;

public class XcRouteDetailNoAdapter extends BaseAdapter {

	private Context context;
	private List<RouteDetailModel> routeDetails;
	/**
	 * -1 matches no position, so no row is highlighted until a selection is set.
	 */
	private int selectedPosition = -1;

	public XcRouteDetailNoAdapter(Context context,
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

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		XcRouteDetailNoViewHolder routeViewHolder;

		RouteDetailModel routeDetail = routeDetails.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_dz_xc_result_no, null);
			routeViewHolder = new XcRouteDetailNoViewHolder();
			routeViewHolder.startView = (TextView) convertView
					.findViewById(R.id.item_dz_result_no_tv_start);
			routeViewHolder.endView = (TextView) convertView
					.findViewById(R.id.item_dz_result_no_tv_end);
			routeViewHolder.personView = (TextView) convertView
					.findViewById(R.id.item_dz_result_no_tv_person);
			routeViewHolder.iconView = (ImageView) convertView
					.findViewById(R.id.item_dz_result_no_iv);
			// The line-name view exists only in this Xc layout; the other ids match the plain
			// item_dz_result_no layout.
			routeViewHolder.lineNameView = (TextView)convertView.findViewById(R.id.item_dz_result_no_tv_linename);
			convertView.setTag(routeViewHolder);
		} else {
			routeViewHolder = (XcRouteDetailNoViewHolder) convertView.getTag();
		}
		// Line name, start and end are rewritten on every call so a recycled row shows only this
		// route's texts.
		routeViewHolder.lineNameView.setText(routeDetail.getLinename());
		routeViewHolder.startView.setText(routeDetail.getQdzmc());
		routeViewHolder.endView.setText(routeDetail.getZdzmc());

		// Both branches write color and icon because reused rows keep their last state; after
		// setSelectedPosition(1), only the second row is orange.
		if (position == selectedPosition) {
			routeViewHolder.personView.setTextColor(context.getResources()
					.getColor(R.color.txt_orange));
			routeViewHolder.iconView.setImageResource(R.mipmap.dz_result_thumb_p);
		} else {
			routeViewHolder.personView.setTextColor(context.getResources()
					.getColor(R.color.txt_gray));
			routeViewHolder.iconView.setImageResource(R.mipmap.dz_result_thumb_n);
		}

		// Only the literal text "null" maps to 0; a seats value of "3" is shown as 3人报名开通.
		if ("null".equals(routeDetail.getYzmseats())) {
			routeViewHolder.personView.setText("0人报名开通");
		} else {
			routeViewHolder.personView.setText(routeDetail.getYzmseats() + "人报名开通");
		}
		return convertView;
	}

	/**
	 * Only records the position; the highlight moves when the list next redraws its rows.
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	private static class XcRouteDetailNoViewHolder {
		public TextView startView;
		public TextView endView;
		public TextView personView;
		public ImageView iconView;
		public TextView lineNameView;
	}

}
