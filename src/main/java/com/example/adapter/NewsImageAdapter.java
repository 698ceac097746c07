/*
 * Supplies image rows for VenueDetailPagerModel items: each row loads the item's picture from its
 * URL and, when tapped, opens NewsDetail with the item's url, time and title as extras. The
 * inflater is fetched once in the constructor and reused for every row, and recycled rows are
 * reused.
 */
package com.example.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.example.imageview.SmartImageView;
import com.example.model.VenueDetailPagerModel;
import com.example.newjowinway.NewsDetail;
import com.example.newjowinway.R;

import java.util.List;

public class NewsImageAdapter extends BaseAdapter {
	private List<VenueDetailPagerModel> items;
	private Context context;
	private LayoutInflater inflater;

	public NewsImageAdapter(Context context,
			List<VenueDetailPagerModel> items) {
		this.context = context;
		this.items = items;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// The empty branch returns 0, the same value size() would give.
		if (this.items.isEmpty()) {
			return 0;
		} else {
			return this.items.size();
		}
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the model; callers needing the item must index the
		// list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.image_item, null);
		}
		SmartImageView imgView=(SmartImageView)convertView.findViewById(R.id.home_imgView);
		// The same wnd_back image is passed for both extra image arguments of setImageUrl.
		if (!this.items.isEmpty()) {
			imgView.setImageUrl(this.items.get(position).getPic(), R.mipmap.wnd_back,
					R.mipmap.wnd_back);
			// The listener captures the final position and reads the list only when clicked, so
			// the extras reflect the list contents at tap time; any exception from building or
			// starting the intent is caught and ignored.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						Intent intent=new Intent(context,NewsDetail.class);
						intent.putExtra("url", items.get(position).getUrl());
						intent.putExtra("time", items.get(position).getTime());
						intent.putExtra("title", items.get(position).getTitle());
						context.startActivity(intent);
					} catch (Exception e) {
					}
				}
			});
		}
		return convertView;
	}

}
