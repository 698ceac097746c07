/*
 * Binds a list of MineDiscount entries to list rows, one row per entry, showing price, type, date
 * range and status, and choosing the row background from the status text. getCount, getItem and
 * getItemId read straight from the list given to the constructor, so that list must be non-null
 * before the adapter is attached.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.model.MineDiscount;
import com.example.newjowinway.R;

import java.util.List;

public class DiscountAdapter2 extends BaseAdapter {
	private List<MineDiscount> discounts;
	private Context context;

	/**
	 * This constructor leaves the list and context null, so getCount would throw a
	 * NullPointerException; only the two-argument constructor yields a usable adapter.
	 */
	public DiscountAdapter2() {

	}

	public DiscountAdapter2(Context context, List<MineDiscount> discounts) {
		this.context = context;
		this.discounts = discounts;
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
		final MineDiscount md = this.discounts.get(position);
		// Every call inflates a fresh row and ignores convertView, so no row carries text or
		// background over from another entry; the holder set as the tag is read back at once
		// below.
		convertView = LayoutInflater.from(context).inflate(
				R.layout.personal_discount_list_item, null);
		DiscountHolder holder = new DiscountHolder();

		holder.priceView = (TextView) convertView
				.findViewById(R.id.personal_discount_price);
		holder.typeView = (TextView) convertView
				.findViewById(R.id.personal_discount_dis);
		holder.rangeView = (TextView) convertView
				.findViewById(R.id.personal_discount_time);
		holder.statusView = (TextView) convertView
				.findViewById(R.id.personal_discount_status);
		holder.background = (LinearLayout) convertView
				.findViewById(R.id.discount_back);
		convertView.setTag(holder);

		DiscountHolder dh = (DiscountHolder) convertView.getTag();
		dh.priceView.setText(md.getHongBaoPrice());
		dh.typeView.setText(md.getHongBaoType());
		dh.rangeView.setText(md.getHongBaoRiQiFanWei());
		dh.statusView.setText(md.getHongBaoStatus());
		// Status text "已使用" selects youhui2 and any other status, unknown ones included, gets
		// youhui1; a null status would make equals throw.
		if(md.getHongBaoStatus().equals("已使用")){
			dh.background.setBackgroundResource(R.mipmap.youhui2);
		}else{
			dh.background.setBackgroundResource(R.mipmap.youhui1);
		}
		return convertView;
	}

	private static class DiscountHolder {
		public TextView priceView;
		public TextView typeView;
		public TextView rangeView;
		public TextView statusView;
		public LinearLayout background;
	}

}
