/*
 * Shows a list of sort option strings, drawing the option at selectedPosition in red and every
 * other option in blue. setSelectedPosition only stores the index, so colours change the next time
 * rows are bound.
 */
package com.example.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.newjowinway.R;

import java.util.HashMap;
import java.util.List;

public class SortAdapter extends BaseAdapter {
	private List<String> items;
	private Context context;
	HashMap<String, Boolean> checkedMap = new HashMap<String, Boolean>();
	class SortHolder{
		TextView nameView;	
	}
	
	 /**
	  * -1 matches no position, so every option is blue until a selection is set.
	  */
	 private int selectedPosition = -1; 
	 
	 public void setSelectedPosition(int position) { 
	       selectedPosition = position; 
	    } 
	 
	public SortAdapter(Context context,List<String> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SortHolder holder=null;
		// A row is inflated and its text view cached only when no recycled row is passed in.
		if(null==convertView){
			holder=new SortHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.item2, null);
			holder.nameView=(TextView)convertView.findViewById(R.id.tv_paixu);
			convertView.setTag(holder);
		}else{
			holder=(SortHolder)convertView.getTag();
		}
		// the selected item is shown in red, all others in blue
		for(int i=0;i<=items.size();i++){
			holder.nameView.setText(items.get(position));
			// Colour is set on every bind because a recycled row may still carry the red of a
			// previously selected option.
			if(selectedPosition==position){
				holder.nameView.setTextColor(Color.RED);
			}else{
				holder.nameView.setTextColor(Color.BLUE);
			}
		}
		return convertView;
	}

}
