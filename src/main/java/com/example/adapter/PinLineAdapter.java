/*
 * Binds CjkcPinLine entries to rows showing line name, start, the getTuJing text, end, price and
 * run time. A row is inflated only when none is recycled. However, a new holder is built and every
 * view is looked up again on each call, and no tag is stored on the row.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.model.CjkcPinLine;
import com.example.newjowinway.R;

import java.util.List;

public class PinLineAdapter extends BaseAdapter {

	private Context context;
	private List<CjkcPinLine> lines;

	public PinLineAdapter(Context context, List<CjkcPinLine> lines) {
		this.context = context;
		this.lines = lines;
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
		final CjkcPinLine pinLine = lines.get(position);
		ViewHolder holder;
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.cj_pinline_adapter, null);
		}
		// Because the holder is rebuilt here, findViewById runs for all seven views each time a
		// row is bound, and the holder lives only for this call.
		holder = new ViewHolder();

		holder.lineNameText = (TextView) convertView.findViewById(R.id.cj_pinline_ada_linename);
		holder.startText = (TextView) convertView.findViewById(R.id.cj_pinline_ada_start);
		holder.endText = (TextView) convertView.findViewById(R.id.cj_pinline_ada_end);
		holder.passText = (TextView) convertView.findViewById(R.id.cj_pinline_ada_pass);
		holder.priceText = (TextView) convertView.findViewById(R.id.cj_pinline_ada_price);
		holder.runTimeText = (TextView)convertView.findViewById(R.id.cj_pinline_ada_runtime);
		holder.submitText = (TextView) convertView.findViewById(R.id.cj_pinline_ada_submit);
		
		// All six texts are rewritten on every bind, so a recycled row carries nothing over from
		// the line it showed before.
		holder.lineNameText.setText(pinLine.getLineName());
		holder.startText.setText(pinLine.getStartName());
		holder.passText.setText(pinLine.getTuJing());
		holder.endText.setText(pinLine.getEndName());
		holder.priceText.setText(pinLine.getPrice());
		holder.runTimeText.setText(pinLine.getRunTime());
		return convertView;
	}

	private static class ViewHolder {
		private TextView lineNameText;
		private TextView startText;
		private TextView passText;
		private TextView endText; 
		private TextView priceText;
		private TextView runTimeText;
		private TextView submitText; 
	}
}
