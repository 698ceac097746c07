/*
 * Lists SchoolRouteModel routes as rows with line name, start, end and price. Rows are inflated
 * once and then recycled through a holder kept in the view tag.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.model.SchoolRouteModel;
import com.example.newjowinway.R;

import java.util.List;

public class SchoolRouteAdapter extends BaseAdapter {

	private Context context;
	private List<SchoolRouteModel> routes;

	/**
	 * The parameter is a raw List, so nothing checks its elements here. getView assigns each
	 * element to a SchoolRouteModel and throws ClassCastException on any element of another type.
	 */
	public SchoolRouteAdapter(Context context, List routes) {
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SchoolRouteModel model = routes.get(position);
		ViewHolder holder;
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_dz_xc_result_already, null);
			holder = new ViewHolder();
			holder.startText = (TextView) convertView.findViewById(R.id.item_dz_result_tv_start);
			holder.endText = (TextView) convertView.findViewById(R.id.item_dz_result_tv_end);
			holder.priceText = (TextView)convertView.findViewById(R.id.item_dz_result_tv_price);
			holder.lineNameText = (TextView)convertView.findViewById(R.id.item_dz_result_tv_linename);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// All four texts are set on every bind, so a reused row shows only the current route and
		// nothing of the one it held before.
		holder.lineNameText.setText(model.getLinename());
		holder.startText.setText(model.getStart());
		holder.endText.setText(model.getEnd());
		holder.priceText.setText(model.getPrice());
		return convertView;
	}

	private static class ViewHolder {
		public TextView startText;
		public TextView endText;
		public TextView priceText;
		public TextView lineNameText;
	}
}
