/*
 * Renders discount entries, each a map of string keys to string values, as rows of a ticket order
 * screen. Rows are inflated once and reused through a holder kept in the view tag. getView then
 * reads the entry's cardTypeID code and uses it to choose how the discount amount and the range
 * line are formatted.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.newjowinway.R;

import java.util.List;
import java.util.Map;

public class DiscountAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, String>> discounts;
	private float rate;

	public DiscountAdapter(Context context, List<Map<String, String>> discounts,
			float rate) {
		this.context = context;
		this.discounts = discounts;
		this.rate = rate;
	}

	@Override
	public int getCount() {
		return discounts.size();
	}

	@Override
	public Object getItem(int position) {
		return discounts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Map<String, String> map = discounts.get(position);
		ViewHolder holder;
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.yao_ticketorder_youhuijuan_item, null);
			holder = new ViewHolder();
			holder.discountText = (TextView) convertView
					.findViewById(R.id.yhj_discountParameter);
			holder.rangeText = (TextView) convertView
					.findViewById(R.id.yhj_useInRange);
			holder.cardTypeText = (TextView) convertView
					.findViewById(R.id.youhui_cardTypeID);
			holder.cardNoText = (TextView) convertView
					.findViewById(R.id.youhui_discountcardno);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A key missing from the map gives null, and range and parameter reach setText or
		// parseFloat unchanged.
		String no = map.get("discountcardno");
		String range = map.get("useInRange");
		String parameter = map.get("discountParameter");
		String type = map.get("cardTypeID");
		// cardTypeID must be present, or equals throws NullPointerException. A code other than
		// these three clears both texts, so a reused row shows nothing of an earlier discount.
		if (type.equals("0000")) {
			// Type "0000" is a fixed amount: parameter "5" shows as "5元", and the range line is
			// the useInRange value as given.
			holder.discountText.setText(parameter + "元");
			holder.rangeText.setText(range);
		} else if (type.equals("0001")) {
			// Types "0001" and "0002" hold a fraction that is multiplied by ten into a 折 figure,
			// so "0.5" becomes 5.0 and shows as "5.0折". A null or non-numeric parameter makes
			// parseFloat throw.
			holder.discountText
					.setText((Float.parseFloat(parameter) * 10 + "折"));
			holder.rangeText.setText("惠工卡");
		} else if (type.equals("0002")) {
			holder.discountText
					.setText((Float.parseFloat(parameter) * 10 + "折"));
			holder.rangeText.setText("学生卡");
		} else {
			holder.discountText.setText("");
			holder.rangeText.setText("");
		}

		return convertView;
	}

	private static class ViewHolder {
		public TextView discountText;
		public TextView rangeText;
		public TextView cardTypeText;
		public TextView cardNoText;
	}
}
