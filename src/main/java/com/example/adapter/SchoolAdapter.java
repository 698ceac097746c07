/*
 * Shows SchoolModel entries as item_list rows, binding each school's name. Each row's views are
 * looked up once and kept in a holder on the row's tag.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.model.SchoolModel;
import com.example.newjowinway.R;

import java.util.List;

public class SchoolAdapter extends BaseAdapter {

	private Context context;
	private List<SchoolModel> schools;

	/**
	 * Leaves context and the list null. The other methods use both, so this instance cannot back a
	 * list.
	 */
	public SchoolAdapter() {
		
	}

	public SchoolAdapter(Context context, List<SchoolModel> schools) {
		this.context = context;
		this.schools = schools;
	}

	@Override
	public int getCount() {
		return schools.size();
	}

	@Override
	public Object getItem(int position) {
		return schools.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		SchoolModel schoolModel = schools.get(position);
		SchoolHolder schoolHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_list, null);
			schoolHolder = new SchoolHolder();
			schoolHolder.nameView = (TextView) convertView
					.findViewById(R.id.item_list_tv_name);
			schoolHolder.addressView = (TextView) convertView
					.findViewById(R.id.item_list_tv_address);
			convertView.setTag(schoolHolder);
		} else {
			schoolHolder = (SchoolHolder) convertView.getTag();
		}
		// Only the name is written. The address view in the holder keeps whatever the layout or a
		// previous use left in it.
		schoolHolder.nameView.setText(schoolModel.getSchool_name());
		return convertView;
	}

	private static class SchoolHolder {
		public TextView nameView;
		public TextView addressView;
	}
}
