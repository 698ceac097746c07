/*
 * Lists SchoolRouteModel routes and marks one chosen row. setSelected stores the chosen index, and
 * getView draws that row's persons count in orange with the pressed thumb image, and every other
 * row in gray with the normal image. Rows are inflated once and reused through a holder kept in
 * the view tag. setSelected does not refresh the list, so the caller must do so.
 */
package com.example.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.model.SchoolRouteModel;
import com.example.newjowinway.R;

import java.util.List;

public class SelectableRouteAdapter extends BaseAdapter {

	private Context context;
	private List<SchoolRouteModel> routes;
	/**
	 * -1 matches no position, so no row is highlighted until setSelected is called.
	 */
	private int selected = -1;

	public SelectableRouteAdapter(Context context, List<SchoolRouteModel> routes) {
		this.context = context;
		this.routes = routes;
	}

	@Override
	public int getCount() {
		return routes.size();
	}

	@Override
	public Object getItem(int position) {
		return routes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	@SuppressLint("ResourceAsColor")
	public View getView(int position, View convertView, ViewGroup parent) {
		SchoolRouteModel model = routes.get(position);
		ViewHolder holder;
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_dz_xc_result_no, null);
			holder = new ViewHolder();
			holder.startText = (TextView) convertView.findViewById(R.id.item_dz_result_no_tv_start);
			holder.endText = (TextView) convertView.findViewById(R.id.item_dz_result_no_tv_end);
			holder.personText = (TextView) convertView.findViewById(R.id.item_dz_result_no_tv_person);
			holder.thumbImage = (ImageView)convertView.findViewById(R.id.item_dz_result_no_iv);
			holder.lineNameText = (TextView)convertView.findViewById(R.id.item_dz_result_no_tv_linename);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.startText.setText(model.getStart());
		holder.endText.setText(model.getEnd());
		holder.lineNameText.setText(model.getLinename());
		// Both branches set the text colour and the image, so a recycled row never keeps another
		// position's highlight.
		if (position == selected) {
			holder.personText.setTextColor(context.getResources().getColor(
					R.color.txt_orange));
			holder.thumbImage.setImageResource(R.mipmap.dz_result_thumb_p);
		} else {
			holder.personText.setTextColor(context.getResources().getColor(
					R.color.txt_gray));
			holder.thumbImage.setImageResource(R.mipmap.dz_result_thumb_n);
		}
		// getPersons may hold the literal text "null", which is shown as "0人报名开通". Any other value
		// is shown as it is, so "12" becomes "12人报名开通".
		if("null".equals(model.getPersons())){
			holder.personText.setText("0人报名开通");
		}
		else{
			holder.personText.setText(model.getPersons() + "人报名开通");
		}
		return convertView;
	}

	private static class ViewHolder {
		public TextView startText;
		public TextView endText;
		public TextView personText;
		public ImageView thumbImage;
		public TextView lineNameText;
	}

	public void setSelected(int selected) {
		this.selected = selected;
	}
}
