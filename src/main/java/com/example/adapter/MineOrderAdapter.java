/*
 * Binds OrderModel orders to rows of the order list, filling start and end station, date, start
 * time, bus number and the fg status text. Orders of type 旅游购物 show only start station, number and
 * status, with end station, date and end icon hidden. All other orders show every field. A status
 * containing 已取消 gets the black2 background.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.model.OrderModel;
import com.example.newjowinway.R;

import java.util.List;

public class MineOrderAdapter extends BaseAdapter {

	private Context context;
	private List<OrderModel> orders;

	public MineOrderAdapter(Context context, List<OrderModel> orders) {
		this.context = context;
		this.orders = orders;
	}

	@Override
	public int getCount() {
		return orders.size();
	}

	@Override
	public Object getItem(int position) {
		return orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		OrderModel order = orders.get(position);
		// Inflates a new row on each call without using convertView, so hiding views or changing
		// the background affects only this row and nothing must be reset for the next order.
		View view = LayoutInflater.from(context).inflate(
				R.layout.item_mine_order_dingzhi, null);
		MineOrderViewHolder viewHolder = new MineOrderViewHolder();
		viewHolder.startStationView = (TextView) view
				.findViewById(R.id.mine_order_dz_item_tv_start_station);
		viewHolder.endStationView = (TextView) view
				.findViewById(R.id.mine_order_dz_item_tv_end_station);
		viewHolder.startTimeView = (TextView) view
				.findViewById(R.id.mine_order_dz_item_tv_start_time);
		viewHolder.dateView = (TextView) view
				.findViewById(R.id.mine_order_dz_item_tv_date);
		viewHolder.trainNumberView = (TextView) view
				.findViewById(R.id.mine_order_dz_item_tv_tv_bus_number);
		viewHolder.fgView = (TextView) view.findViewById(R.id.mine_order_dz_fg);
		viewHolder.startImg = (ImageView) view.findViewById(R.id.startImg);
		viewHolder.endImg = (ImageView) view.findViewById(R.id.endImg);

		view.setTag(viewHolder);

		// Reads back the holder just stored as the tag, which is the same object built above.
		viewHolder = (MineOrderViewHolder) view.getTag();
		// getOrderType() must be non-null. This branch never writes startTimeView, so that view
		// keeps whatever text the layout gives it.
		if (order.getOrderType().equals("旅游购物")) {
			viewHolder.startStationView.setText(order.getStartStation());
			viewHolder.endStationView.setVisibility(View.GONE);
			viewHolder.dateView.setVisibility(View.GONE);
			viewHolder.endImg.setVisibility(View.GONE);
			viewHolder.trainNumberView.setText(order.getTrainNumber());
			viewHolder.fgView.setText(order.getFg());
			if (order.getFg().contains("已取消")) {
				viewHolder.fgView.setBackgroundColor(context.getResources()
						.getColor(R.color.black2));
			}
		} else {
			viewHolder.startStationView.setText(order.getStartStation());
			viewHolder.endStationView.setText(order.getEndStation());
			viewHolder.dateView.setText(order.getDate());
			viewHolder.trainNumberView.setText(order.getTrainNumber());
			viewHolder.fgView.setText(order.getFg());
			// getStartTime() must be non-null; an empty value is written as empty text and any
			// other value is shown as it is.
			if (order.getStartTime().equals("")) {
				viewHolder.startTimeView.setText("");
			} else {
				viewHolder.startTimeView.setText(order.getStartTime());
			}
			// contains matches anywhere in the status, so any fg text that includes 已取消 gets the
			// darker background; fg must be non-null.
			if (order.getFg().contains("已取消")) {
				viewHolder.fgView.setBackgroundColor(context.getResources()
						.getColor(R.color.black2));
			}
		}

		return view;
	}

	private static class MineOrderViewHolder {
		public TextView startStationView;
		public TextView endStationView;
		public TextView startTimeView;
		public TextView dateView;
		public TextView trainNumberView;
		public TextView fgView;
		public ImageView startImg;
		public ImageView endImg;

	}

}
