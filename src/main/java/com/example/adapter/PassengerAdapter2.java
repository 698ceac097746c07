/*
 * Shows ticket passengers with a type label and, when deletion is enabled, a delete icon that asks
 * for confirmation, removes the passenger and lowers the total shown in an outside TextView. The
 * price, insurance and total-view setters must be called before a delete is confirmed, since the
 * confirm handler reads those fields. The total is never recomputed from the list: it is parsed
 * from the total view's text and reduced by the removed passenger's fare, then the ListView is
 * resized.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.model.PassengerModel;
import com.example.newjowinway.R;
import com.example.app.AppUtils;
import com.example.widgets.DialogBuilder;

import java.util.List;

public class PassengerAdapter2 extends BaseAdapter {
	/**
	 * The constructor stores the caller's list itself, so removals made here change that list for
	 * the caller as well.
	 */
	public List<PassengerModel> passengers;
	private Context context;
	private TextView totalView;
	private float adultPrice;
	private float childPrice;
	/**
	 * insuranceAmount acts only as a switch: "0" means no insurance, any other value makes each
	 * delete also subtract insurancePrice parsed as a float.
	 */
	private String insuranceAmount;
	private String insurancePrice;
	private float total;

	public PassengerAdapter2() {
		
	}
	public PassengerAdapter2(Context context,List<PassengerModel> passengers,ListView listView){
		this.context=context;
		this.passengers=passengers;
		this.listView=listView;
	}
	
	public void setAdultPrice(float adultPrice){
		this.adultPrice=adultPrice;
	}
	
	public void setChildPrice(float childPrice){
		this.childPrice=childPrice;
	}
	
	public void setInsuranceAmount(String insuranceAmount){
		this.insuranceAmount=insuranceAmount;
	}
	
	public void setInsurancePrice(String insurancePrice){
		this.insurancePrice=insurancePrice;
	}
	
	/**
	 * 0, the field's default, enables the delete icon; any other value hides it.
	 */
	public void setDeletable(int deletable){
		this.deletable=deletable;
	}
	
	public void setTotalView(TextView totalView){
		this.totalView=totalView;
	}
	@Override
	public int getCount() {
		return passengers.size();
	}

	@Override
	public Object getItem(int position) {
		return passengers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		PassengerModel passenger = this.passengers.get(position);
		PassengerHolder holder =null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.ticket_passenger, null);
			holder = new PassengerHolder();
			holder.deleteButton=(ImageView)convertView.findViewById(R.id.delet);
			holder.nameView = (TextView) convertView.findViewById(R.id.passenger_name);
			holder.idView = (TextView) convertView.findViewById(R.id.passenger_id);
			holder.priceView=(TextView)convertView.findViewById(R.id.passenger_dis);
			convertView.setTag(holder);
		} else {
			holder = (PassengerHolder) convertView.getTag();
		}
		try {
			String name = passenger.getPassName();
			String id = passenger.getPassId();
			// Type 1 is labelled adult, 2 child and 3 free child; any other type shows the bare
			// name.
			switch(passenger.getType()){
			case 1:holder.nameView.setText(name+"(成人)");break;
			case 2:holder.nameView.setText(name+"(儿童)"); break;
			case 3:holder.nameView.setText(name+"(免票儿童)"); break;
			default :holder.nameView.setText(name); 
			}
			
			holder.idView.setText(id);
			if(deletable==0){
				holder.deleteButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						new DialogBuilder(context).builder()
						.setTitle("提示")
						.setMsg("确定删除该乘客信息？")
						.setPositiveButton("确定", new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// subtract the removed passenger's fare from the shown total
								if(passengers.get(position).getType()==1){
									if(hasMultipleAdults()){
										float shownTotal=Float.parseFloat(totalView.getText().toString());
										if(insuranceAmount.equals("0")){
											total=shownTotal-adultPrice;
										}else{
											total=shownTotal-adultPrice-Float.parseFloat(insurancePrice);
										}
										passengers.remove(position);
										notifyDataSetChanged();
										totalView.setText(String.valueOf(total));
									}else{
										passengers.clear();
										notifyDataSetChanged();
										totalView.setText("");
									}
								}else if(passengers.get(position).getType()==2){
									float shownTotal=Float.parseFloat(totalView.getText().toString());
									if(insuranceAmount.equals("0")){
										total=shownTotal-childPrice;
									}else{
										total=shownTotal-childPrice-Float.parseFloat(insurancePrice);
									}
									passengers.remove(position);
									notifyDataSetChanged();
									totalView.setText(String.valueOf(total));
								}else if(passengers.get(position).getType()==3){
									float shownTotal=Float.parseFloat(totalView.getText().toString());
									if(insuranceAmount.equals("0")){
										total=shownTotal;
									}else{
										total=shownTotal-Float.parseFloat(insurancePrice);
									}
									passengers.remove(position);
									notifyDataSetChanged();
									totalView.setText(String.valueOf(total));
								}
								// Runs after every confirmed delete so the ListView's height fits
								// the shortened list.
								AppUtils.setListViewHeight(listView,context);
							}
						})
						.setNegativeButton("取消", new OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						}).show();
					}
				});
			}else{
				holder.deleteButton.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
	/**
	 * Returns true once more than one passenger of type 1 is counted; an empty list or a single
	 * adult gives false.
	 */
	private boolean hasMultipleAdults(){
		int count=0;
		boolean flag=false;
		for(int i=0;i<passengers.size();i++){
			if(passengers.get(i).getType()==1){
				count++;
			}
			if(count>1){
				flag=true;
			}
		}
		return flag;
	}
	
	private static class PassengerHolder {
		public ImageView deleteButton;
		public TextView nameView;
		public TextView idView;
		public TextView priceView;
	}

	private int deletable;
	private ListView listView;
}
