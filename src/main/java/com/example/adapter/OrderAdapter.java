/*
 * Shows OrderModel entries as order rows with start and end station, departure time, date, vehicle
 * number and status text. Unlike a recycling adapter, getView inflates a new row on every call and
 * ignores the convertView it is given. The holder it sets into the tag is read straight back and
 * used only for the current bind, and the end time view is always hidden.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.model.OrderModel;
import com.example.newjowinway.R;

import java.util.List;

public class OrderAdapter extends BaseAdapter {

	private Context context;
	private List<OrderModel> orders;

	public OrderAdapter(Context context, List<OrderModel> orders) {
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
		// Each call builds a fresh row, so no text, colour or visibility from a previously shown
		// order carries into it.
		convertView = LayoutInflater.from(context).inflate(R.layout.item_mine_order_changtu, null);
		ViewHolder holder = new ViewHolder();
		holder.startStationText = (TextView) convertView.findViewById(R.id.mine_order_ct_item_tv_start_station);
		holder.endStationText = (TextView) convertView.findViewById(R.id.mine_order_ct_item_tv_end_station);
		holder.startTimeText = (TextView) convertView.findViewById(R.id.mine_order_ct_item_tv_start_time);
		holder.endTimeText = (TextView) convertView.findViewById(R.id.mine_order_ct_item_tv_end_time);
		holder.dateText = (TextView) convertView.findViewById(R.id.mine_order_ct_item_tv_date);
		holder.busNumberText = (TextView) convertView.findViewById(R.id.mine_order_ct_item_tv_bus_number);
		holder.statusText = (TextView) convertView.findViewById(R.id.mine_order_ct_item_tv_show_canceled);
		convertView.setTag(holder);
		
		holder = (ViewHolder) convertView.getTag();

		holder.startStationText.setText(order.getStartStation());
		holder.endStationText.setText(order.getEndStation());
		// The departure time is shown after the label 出发时间, with no separator between the label
		// and the time.
		holder.startTimeText.setText("出发时间" + order.getStartTime());
		holder.endTimeText.setVisibility(View.GONE);
		holder.dateText.setText(order.getDate());
		holder.busNumberText.setText(order.getTrainNumber());
		// getFg() supplies the status string. If it contains 已取消 the status label gets the black2
		// background; otherwise the layout's own background stays. A null status string would
		// throw here.
		if (order.getFg().contains("已取消")) {
			holder.statusText.setBackgroundColor(context.getResources().getColor(R.color.black2));
		}
		holder.statusText.setText(order.getFg());
		return convertView;
	}

	private static class ViewHolder {
		public TextView startStationText;
		public TextView endStationText;
		public TextView startTimeText;
		public TextView endTimeText;
		public TextView dateText;
		public TextView busNumberText;
		public TextView statusText;
	}

}
