/*
 * Shows TicketBookModel trips as rows with trip number, departure time, start and end names, sale
 * price, struck-through original price, ticket status and remark. Two rules decide the look: a
 * status of 无票 greys the row, and equal prices hide the original price with its symbol. All
 * binding runs inside one try block, so a failure leaves the row partly updated and is only
 * printed.
 */
package com.example.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.model.TicketBookModel;
import com.example.newjowinway.R;

import java.util.List;

public class TicketBookAdapter extends BaseAdapter {

	private Context context;
	private List<TicketBookModel> trips;

	public TicketBookAdapter(Context context, List<TicketBookModel> trips) {
		this.context = context;
		this.trips = trips;
	}

	@Override
	public int getCount() {
		return trips.size();
	}

	@Override
	public Object getItem(int position) {
		return trips.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TicketBookModel ticketBookModel = trips.get(position);
		TicketHolder ticketHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.ticket_listview_item, null);
			ticketHolder = new TicketHolder();
			ticketHolder.ccView = (TextView) convertView
					.findViewById(R.id.ticket_cc);
			ticketHolder.startTimeView = (TextView) convertView
					.findViewById(R.id.ticket_starttime);
			ticketHolder.startNameView = (TextView) convertView
					.findViewById(R.id.ticket_startname);
			ticketHolder.endNameView = (TextView) convertView
					.findViewById(R.id.ticket_endname);
			ticketHolder.priceView = (TextView) convertView
					.findViewById(R.id.ticket_price);
			ticketHolder.originalPriceView = (TextView) convertView
					.findViewById(R.id.ticket_normalpric);
			ticketHolder.ticketStatusView = (TextView) convertView
					.findViewById(R.id.ticket_yp);
			ticketHolder.priceSymbolView = (TextView) convertView
					.findViewById(R.id.ticket_normalpric_symbol);
			ticketHolder.remarkView = (TextView) convertView
					.findViewById(R.id.ticket_remark);
			convertView.setTag(ticketHolder);
		} else {
			ticketHolder = (TicketHolder) convertView.getTag();
		}
		try {
			//原价加删除线
			ticketHolder.originalPriceView.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG);
			// Text fields are set before the colour rules, so even a row that later throws shows
			// current text.
			ticketHolder.ccView.setText(ticketBookModel.getCc());
			ticketHolder.startTimeView.setText(ticketBookModel
					.getStart_time());
			ticketHolder.startNameView.setText(ticketBookModel.getStart());
			ticketHolder.endNameView.setText(ticketBookModel.getEnd());
			// getTrue_price is shown as the sale price, and getPrice as the original price struck
			// through beside it.
			ticketHolder.priceView.setText(ticketBookModel.getTrue_price());
			ticketHolder.originalPriceView.setText(ticketBookModel
					.getPrice());
			ticketHolder.ticketStatusView.setText(ticketBookModel
					.getHasTicket());
			ticketHolder.remarkView.setText(ticketBookModel.getRemark());
			// The status must equal 无票 exactly. In that case the price text, the status background
			// and the whole row turn grey; otherwise a reused row gets its normal colours back.
			if(ticketBookModel.getHasTicket().equals("无票")) {
				ticketHolder.priceView.setTextColor(context.getResources().getColor(R.color.nomalGray));
				ticketHolder.ticketStatusView.setBackgroundColor(context.getResources().getColor(R.color.whiteGray));
				convertView.setBackgroundColor(context.getResources().getColor(R.color.whiteGray));//item背景
			} else {
				ticketHolder.priceView.setTextColor(context.getResources().getColor(R.color.txt_orange));
				ticketHolder.ticketStatusView.setBackgroundColor(Color.TRANSPARENT);
				convertView.setBackgroundColor(Color.TRANSPARENT);
			}
			// The prices are compared as strings, so "10" and "10.00" count as different. When
			// they match, the original price and its currency symbol are hidden; otherwise shown.
			if(ticketBookModel.getPrice().equals(ticketBookModel.getTrue_price())) {
				// For example, price "20" with true price "20" hides both views. "20" against "18"
				// shows the struck "20" next to the sale price 18.
				ticketHolder.originalPriceView.setVisibility(View.GONE);
				ticketHolder.priceSymbolView.setVisibility(View.GONE);
			} else {
				ticketHolder.originalPriceView.setVisibility(View.VISIBLE);
				ticketHolder.priceSymbolView.setVisibility(View.VISIBLE);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Holds the nine row views so recycled rows skip findViewById.
	 */
	private static class TicketHolder {
		public TextView ccView;
		public TextView startTimeView;
		public TextView startNameView;
		public TextView endNameView;
		public TextView priceView;
		public TextView originalPriceView;
		public TextView ticketStatusView;
		public TextView priceSymbolView;
		public TextView remarkView;
	}
}
