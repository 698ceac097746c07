/*
 * Supplies rows for a list of CommonLineModel routes, each row a single TextView showing the
 * route's start and end. A row is inflated only when the list has none to recycle, and its
 * TextView is kept in a holder stored in the view's tag, so later binds skip the lookup and only
 * rewrite the text.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.model.CommonLineModel;
import com.example.newjowinway.R;

import java.util.List;

public class CommonLineAdapter extends BaseAdapter {

	private Context context;
	private List<CommonLineModel> lines;

	public CommonLineAdapter(Context contexts, List<CommonLineModel> cons) {
		context = contexts;
		lines = cons;
	}

	@Override
	public int getCount() {
		return lines.size();
	}

	@Override
	public Object getItem(int position) {
		return lines.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final CommonLineModel model = lines.get(position);
		ViewHolder holder;

		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_common_line, null);
			holder = new ViewHolder();

			holder.lineText = (TextView) convertView
					.findViewById(R.id.item_common_line_tv);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Start and end are joined with " - ", so start "A" and end "B" show as "A - B"; the text
		// is rewritten on every bind, so a recycled row keeps nothing of its old route.
		holder.lineText.setText(model.getStart() + " - " + model.getEnd());
		return convertView;
	}

	private static class ViewHolder {
		public TextView lineText;
	}

}
