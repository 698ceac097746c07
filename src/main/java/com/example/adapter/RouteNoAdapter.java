/*
 * Lists RouteModel routes that are not yet open, in the item_dz_result_no layout, with start, end,
 * a sign-up count and a thumb icon. setSelectedPosition marks one row, which gets orange count
 * text and the _p icon. Every other row gets gray text and the _n icon. The count text is
 * getPersons() followed by 人报名开通, with the text "null" shown as 0.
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

import com.example.model.RouteModel;
import com.example.newjowinway.R;

import java.util.List;

public class RouteNoAdapter extends BaseAdapter {

	private Context context;
	private List<RouteModel> routes;
	/**
	 * -1 matches no row, so nothing is highlighted before the first setSelectedPosition call.
	 */
	private int selectedPosition = -1;

	public RouteNoAdapter(Context context, List<RouteModel> routes) {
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
		return position;
	}

	/**
	 * The lint suppression covers color ids; the colors are resolved through
	 * getResources().getColor before use.
	 */
	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RouteNoViewHolder routeViewHolder;

		RouteModel route = routes.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_dz_result_no, null);
			routeViewHolder = new RouteNoViewHolder();
			routeViewHolder.startView = (TextView) convertView
					.findViewById(R.id.item_dz_result_no_tv_start);
			routeViewHolder.endView = (TextView) convertView
					.findViewById(R.id.item_dz_result_no_tv_end);
			routeViewHolder.personView = (TextView) convertView
					.findViewById(R.id.item_dz_result_no_tv_person);
			routeViewHolder.iconView = (ImageView) convertView
					.findViewById(R.id.item_dz_result_no_iv);
			convertView.setTag(routeViewHolder);
		} else {
			routeViewHolder = (RouteNoViewHolder) convertView.getTag();
		}
		routeViewHolder.startView.setText(route.getStart());
		routeViewHolder.endView.setText(route.getEnd());

		// Color and icon are written in both branches because a recycled row may still show
		// another row's highlight; with selection 0, only the first row is orange.
		if (position == selectedPosition) {
			routeViewHolder.personView.setTextColor(context.getResources()
					.getColor(R.color.txt_orange));
			routeViewHolder.iconView
					.setImageResource(R.mipmap.dz_result_thumb_p);
		} else {
			routeViewHolder.personView.setTextColor(context.getResources()
					.getColor(R.color.txt_gray));
			routeViewHolder.iconView
					.setImageResource(R.mipmap.dz_result_thumb_n);
		}

		// Only the literal text "null" maps to 0; a persons value of "12" reads 12人报名开通.
		if ("null".equals(route.getPersons())) {
			routeViewHolder.personView.setText("0人报名开通");
		} else {
			routeViewHolder.personView.setText(route.getPersons() + "人报名开通");
		}
		return convertView;
	}

	/**
	 * Stores the position only; the highlight moves when the list redraws its rows.
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	private static class RouteNoViewHolder {
		public TextView startView;
		public TextView endView;
		public TextView personView;
		public ImageView iconView;
	}
}
