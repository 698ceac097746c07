/*
 * Lists place names, inflating a new row on every call and hiding the row's inner LinearLayout for
 * the last place only.
 */
package com.example.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.model.PlaceModel;
import com.example.newjowinway.R;

import java.util.List;

public class PlaceAdapter2 extends BaseAdapter {
	private List<PlaceModel> places;
	private Context context;

	public PlaceAdapter2(Context context,List<PlaceModel> places) {
		this.context = context;
		this.places = places;
	}

	@Override
	public int getCount() {
		return this.places.size();
	}

	@Override
	public Object getItem(int position) {
		return this.places.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PlaceModel place = this.places.get(position);
		// Ignoring convertView means the GONE set on the last row can never carry over into a
		// reused row for another position.
		convertView = LayoutInflater.from(context).inflate(
				R.layout.d_item_map_place, null);
		PlaceHolder holder = new PlaceHolder();
		holder.placeView = (TextView) convertView
				.findViewById(R.id.d_item_map_place_place);
		holder.layout = (LinearLayout) convertView.findViewById(R.id.d_item_map_place_ll);
		convertView.setTag(holder);
		holder.placeView.setText(place.getPlace());
		// With 3 places only position 2 hides the layout; with 1 place, position 0 is both first
		// and last and hides it.
		if (position ==places.size()-1) {
			Log.i("www", "gone");
			holder.layout.setVisibility(View.GONE);
		}
		return convertView;
	}

	private static class PlaceHolder {
		public TextView placeView;
		public LinearLayout layout;
	}

}
