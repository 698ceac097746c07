/*
 * Shows news titles and times in a list, reusing recycled rows through a NewsHolder kept as the
 * row's tag so the two text views are looked up only once per row.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.model.NewsModel;
import com.example.newjowinway.R;

import java.util.List;

public class NewsAdapter extends BaseAdapter {
	private List<NewsModel> news;
	private Context context;

	public NewsAdapter(Context context, List<NewsModel> news) {
		this.context = context;
		this.news = news;
	}

	@Override
	public int getCount() {
		return news.size();
	}

	@Override
	public Object getItem(int position) {
		return news.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NewsModel nm = this.news.get(position);
		NewsHolder holder = null;
		// A row is inflated and its views cached only when there is nothing to recycle; otherwise
		// the holder stored earlier is read from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.fwgg_item, null);
			holder = new NewsHolder();
			holder.titleView = (TextView) convertView
					.findViewById(R.id.fwgg_title);
			holder.timeView = (TextView) convertView.findViewById(R.id.fwgg_time);
			convertView.setTag(holder);
		} else {
			holder = (NewsHolder) convertView.getTag();
		}
		// Both strings are trimmed before display; a null title or time throws inside the try, the
		// trace is printed, and a reused row keeps the text of the entry it last showed.
		try {
			String title=nm.getNewtitle().trim();
			String time=nm.getNewtime().trim();
			holder.titleView.setText(title);
			holder.timeView.setText(time);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	private static class NewsHolder {
		public TextView titleView;
		public TextView timeView;
	}

}
