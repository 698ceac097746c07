/*
 * Shows PoiItem search results from the AMap services library, one row per item with a name line
 * and an address line. Rows are recycled through a holder kept in the view tag.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.example.newjowinway.R;

import java.util.List;

public class PoiAdapter extends BaseAdapter {

	private Context context;
	private List<PoiItem> poiItems;

	public PoiAdapter(Context context, List<PoiItem> poiItems) {
		this.context = context;
		this.poiItems = poiItems;
	}

	@Override
	public int getCount() {
		return poiItems.size();
	}

	@Override
	public Object getItem(int position) {
		return poiItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PoiViewHolder placeViewHolder;

		PoiItem place = poiItems.get(position);
		// The two text views are looked up only when a row is first inflated; a recycled row
		// reuses its holder and gets both texts overwritten below.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_list, null);
			placeViewHolder = new PoiViewHolder();
			placeViewHolder.nameView = (TextView) convertView
					.findViewById(R.id.item_list_tv_name);
			placeViewHolder.addressView = (TextView) convertView
					.findViewById(R.id.item_list_tv_address);
			convertView.setTag(placeViewHolder);
		} else {
			placeViewHolder = (PoiViewHolder) convertView.getTag();
		}

		// The name line is the item's toString() text and the address line is its snippet, so both
		// change on every bind.
		placeViewHolder.nameView.setText(place.toString());
		placeViewHolder.addressView.setText(place.getSnippet());
		return convertView;
	}

	private static class PoiViewHolder {
		public TextView nameView;
		public TextView addressView;
	}
}
