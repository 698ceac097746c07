/*
 * Shows PositionEntity items one per row, using the shared item_list row layout. The list is held
 * by reference, and setData swaps it without telling the view, so the caller must call
 * notifyDataSetChanged afterwards.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.model.PositionEntity;
import com.example.newjowinway.R;

import java.util.List;

/**
 * 地点列表：每行地点名和城市，与 PoiAdapter 同用 item_list 布局
 */
public class PositionAdapter extends BaseAdapter {
	private List<PositionEntity> positions;
	private Context context;

	public PositionAdapter(List<PositionEntity> positions, Context context) {
		this.positions = positions;
		this.context = context;
	}

	/**
	 * The view keeps showing old rows until notifyDataSetChanged runs.
	 */
	public void setData(List<PositionEntity> positions) {
		this.positions = positions;
	}

	@Override
	public int getCount() {
		return positions.size();
	}

	@Override
	public Object getItem(int position) {
		return positions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_list, null);
		}
		// The name TextView gets the entity's address, and the address TextView gets its city.
		PositionEntity pe = positions.get(position);
		((TextView) convertView.findViewById(R.id.item_list_tv_name)).setText(pe.address);
		((TextView) convertView.findViewById(R.id.item_list_tv_address)).setText(pe.city);
		return convertView;
	}
}
