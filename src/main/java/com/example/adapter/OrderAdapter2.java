/*
 * Lists the goods of one order as JSONObject rows and lets the user request a refund, delay
 * receipt or confirm receipt per item through HTTP GET calls to REFUND_HOST on port 300. The order
 * id and price are fixed per adapter and shared by all rows, while the goods id comes from each
 * row's JSON. Which buttons show depends on the row's Ordertype text; each click builds its own
 * FinalHttp request and shows the server's Msg, or a fixed failure text, as a toast.
 */
package com.example.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.example.newjowinway.R;
import com.example.app.EncryptedJson;
import com.example.app.PreferenceHelper;
import com.example.app.ToastUtil;

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class OrderAdapter2 extends BaseAdapter {
	// 商品退款服务器（系统属性 goods.refund.host 可改指）
	static final String REFUND_HOST = System.getProperty("goods.refund.host", "203.0.113.10");
	private List<JSONObject> orders;
	private Context context;
	/**
	 * orderId and price describe the whole order, so every row's requests send these same two
	 * values.
	 */
	private String orderId;
	private String price;

	public OrderAdapter2(Context context, List<JSONObject> orders,
			String orderId, String price) {
		this.context = context;
		this.orders = orders;
		this.orderId = orderId;
		this.price = price;
	}

	@Override
	public int getCount() {
		return orders.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the JSONObject.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final JSONObject obj = this.orders.get(position);
		OrderHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.good_orderinfo, null);
			holder = new OrderHolder();
			holder.nameView = (TextView) convertView
					.findViewById(R.id.goods_infodetial_name);
			holder.numberView = (TextView) convertView
					.findViewById(R.id.goods_infodetial_number);
			holder.idView = (TextView) convertView
					.findViewById(R.id.goodsID);
			holder.expressView = (TextView) convertView
					.findViewById(R.id.goodskddh);
			holder.statusView = (TextView) convertView
					.findViewById(R.id.goodsddzt);
			holder.refundButton = (Button) convertView
					.findViewById(R.id.tuikuan);
			holder.delayButton = (Button) convertView
					.findViewById(R.id.ycsh);
			holder.receiveButton = (Button)convertView.findViewById(R.id.qrsh);
			convertView.setTag(holder);
		} else {
			holder = (OrderHolder) convertView.getTag();
		}
		try {
			// obj.get throws JSONException for a missing key, which jumps to the catch at the end
			// and skips the remaining binding and the button listeners for this row.
			String pName = obj.get("goodsname_L").toString();
			String pNumber = obj.get("count").toString();
			final String orderStatus=obj.get("Ordertype").toString();
			holder.nameView.setText("名称"+pName);
			holder.numberView.setText("数量："+pNumber);
			holder.idView.setText(obj.get("goodsID").toString());
			holder.statusView.setText(obj.get("Ordertype").toString());
			// A JSON null arrives here as the string "null" through toString, so an order without
			// an express number hides the express line.
			if (obj.get("expressNumber").toString().equals("null")) {
				holder.expressView.setVisibility(View.GONE);
			} else {
				holder.expressView.setVisibility(View.VISIBLE);
				holder.expressView.setText("快递单号："+obj
						.get("expressNumber").toString());

			}
			// Kept in a final local so the three click listeners below capture this row's goods
			// id.
			final String goodsId=obj.get("goodsID").toString();
			// a reused row keeps its old buttons: hide them, then show those that fit the order status
			holder.refundButton.setVisibility(View.GONE);
			holder.delayButton.setVisibility(View.GONE);
			holder.receiveButton.setVisibility(View.GONE);
			// 已发货 and 已付款 show delay and receive, plus refund only when returnable_fg is "1";
			// 用户延长收货 shows refund and receive; every other status, unknown text included, leaves
			// all three hidden.
			if(orderStatus.equals("等待付款")){
				
			}else if(orderStatus.equals("已发货")){
				if(obj.get("returnable_fg").toString().equals("1")){
					holder.refundButton.setVisibility(View.VISIBLE);
				}
				holder.delayButton.setVisibility(View.VISIBLE);
				holder.receiveButton.setVisibility(View.VISIBLE);
			}else if(orderStatus.equals("订单取消")){
				
			}else if(orderStatus.equals("已付款")){
				if(obj.get("returnable_fg").toString().equals("1")){
					holder.refundButton.setVisibility(View.VISIBLE);
				}
				holder.delayButton.setVisibility(View.VISIBLE);
				holder.receiveButton.setVisibility(View.VISIBLE);
			}else if(orderStatus.equals("退款中")){
				
			}else if(orderStatus.equals("用户未收到货仅退款")){
				
			}else if(orderStatus.equals("用户延长收货")){
				holder.refundButton.setVisibility(View.VISIBLE);
				holder.receiveButton.setVisibility(View.VISIBLE);
			}else if(orderStatus.equals("用户已收货")){
				
			}
			// Listeners are set on every bind, replacing those of a recycled row, so a click
			// always uses the goods id of the row now shown.
			holder.refundButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					FinalHttp finalHttp=new FinalHttp();
					AjaxParams params=new AjaxParams();
					// The refund request sends the account, order id, the user id stored in
					// preferences under "userid" (empty when absent), order price, goods id and a
					// fixed reason text.
					params.put("meraccount", "123");
					params.put("Porderid", orderId);
					PreferenceHelper helper=new PreferenceHelper(context);
					String userId=helper.getString("userid", "");
					params.put("Pusername", userId);
					params.put("Porderprice", price);
					params.put("PrefundgoodsInfoid", goodsId);
					params.put("Prefundreason", "不想要了");
					// params.toString() supplies the query string, appended after the trailing "?"
					// of the path.
					String baseUrl="http://" + REFUND_HOST + ":300/api/GoodsOrderRefund?";
					finalHttp.get(baseUrl+params.toString(), new AjaxCallBack<Object>() {

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							ToastUtil.show(context, "操作失败");
						}

						@Override
						public void onSuccess(Object t) {
							// Code and Msg are both read through EncryptedJson from the raw
							// response text; the toast shows Msg whether or not Code is "0000".
							String code= EncryptedJson.getEncryptedString(t.toString(), "Code");
							String msg=EncryptedJson.getEncryptedString(t.toString(), "Msg");
							if(code.equals("0000")){
								ToastUtil.show(context, msg);
							}else{
								ToastUtil.show(context, msg);
							}
						}
					});
				}
			});
			holder.delayButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					FinalHttp finalHttp=new FinalHttp();
					AjaxParams params=new AjaxParams();
					params.put("Porderid", orderId);
					params.put("PgoodsInfoID", goodsId);
					// The full request URL is logged under tag "www" before it is sent.
					Log.i("www", "http://" + REFUND_HOST + ":300/api/GoodsOrder_DelayFahuo?"+params.toString());
					finalHttp.get("http://" + REFUND_HOST + ":300/api/GoodsOrder_DelayFahuo?"+params.toString(),
							new AjaxCallBack<Object>() {

								@Override
								public void onFailure(Throwable t,
										int errorNo, String strMsg) {
									ToastUtil.show(context, "操作失败");
								}

								@Override
								public void onSuccess(Object t) {
									String code= EncryptedJson.getEncryptedString(t.toString(), "Code");
									String msg=EncryptedJson.getEncryptedString(t.toString(), "Msg");
									if(code.equals("0000")){
										ToastUtil.show(context, msg);
									}else{
										ToastUtil.show(context, msg);
									}
								}
							});
				}
			});
			holder.receiveButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					FinalHttp finalHttp=new FinalHttp();
					AjaxParams params=new AjaxParams();
					params.put("Porderid", orderId);
					params.put("PgoodsInfoID", goodsId);
					// Like the delay request, confirming receipt sends only the order id and goods
					// id.
					Log.i("www", "http://" + REFUND_HOST + ":300/api/GoodsOrdershouhuo?"+params.toString());
					finalHttp.get("http://" + REFUND_HOST + ":300/api/GoodsOrdershouhuo?"+params.toString(), new AjaxCallBack<Object>(){

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							ToastUtil.show(context, "操作失败");
						}

						@Override
						public void onSuccess(Object t) {
							String code= EncryptedJson.getEncryptedString(t.toString(), "Code");
							String msg=EncryptedJson.getEncryptedString(t.toString(), "Msg");
							if(code.equals("0000")){
								ToastUtil.show(context,msg);
							}else{
								ToastUtil.show(context, msg);
							}
						}
						
					});
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Caches the row's five text views and three buttons so a recycled row needs no further
	 * lookups.
	 */
	private static class OrderHolder {
		public TextView nameView;
		public TextView numberView;
		public TextView idView;
		public TextView expressView;
		public TextView statusView;
		public Button refundButton;
		public Button delayButton;
		public Button receiveButton;
	}

}
