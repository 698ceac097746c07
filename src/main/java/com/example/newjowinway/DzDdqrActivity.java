/*
 * Shows the details of one custom-service order and lets the user pay for it or cancel it.
 * initView reads the order IDs, status and type from the launching Intent. Both buttons stay
 * visible only when the status is exactly "未付款订单". The order type selects one of two detail
 * endpoints; the chosen loader fills the text views from the first "orderdetail" entry and caches
 * the station names, day count and pay type. orderPay forwards those cached values and the shown
 * total to PayActivity. orderCancel calls the cancel endpoint that matches the order type.
 */
package com.example.newjowinway;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.app.ApiUrls;
import com.example.app.AppUtils;
import com.example.app.EncryptedJson;
import com.example.app.PreferenceHelper;
import com.example.app.ToastUtil;

import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class DzDdqrActivity extends FinalActivity {
	
	/**
	 * Used for pay and cancel, while both detail requests send outsideOrderId instead.
	 */
	private String orderId;
	private String orderStatus;//总单状态
	private String orderType;
	private String payType;
	/**
	 * These three stay null until loadOrderDetail succeeds; loadCharterDetail never sets them, and
	 * orderPay reads them only for non-school-bus orders.
	 */
	private String startStation;
	private String endStation;
	private String dayCount;
	private String cityId;
	
	@ViewInject(click = "btnClick", id = R.id.head_back) TextView backText;
	@ViewInject(click = "btnClick", id = R.id.head_text) TextView titleText;
	
	@ViewInject(click = "btnClick", id = R.id.mine_order_dz_item_tv_tv_bus_number)  TextView busNumberText ;
	@ViewInject(click = "btnClick", id = R.id.mine_order_dz_item_tv_start_station)  TextView startStationText;
	@ViewInject(click = "btnClick", id = R.id.mine_order_dz_item_tv_end_station)  TextView endStationText;
	@ViewInject(click = "btnClick", id = R.id.order_startname)  TextView startNameText;
	@ViewInject(click = "btnClick", id = R.id.order_deptime)  TextView departTimeText;
	@ViewInject(click = "btnClick", id = R.id.order_yxsj)  TextView durationText;
	@ViewInject(click = "btnClick", id = R.id.order_dgts)  TextView daysCountText;
	@ViewInject(click = "btnClick", id = R.id.order_yj)  TextView originalPriceText;
	@ViewInject(click = "btnClick", id = R.id.order_yhj)  TextView totalPriceText;
	/**
	 * Afinal binds these clicks to the public methods named here, each taking a View, so renaming
	 * orderPay or orderCancel or changing their signatures breaks the buttons.
	 */
	@ViewInject(click = "orderPay", id = R.id.order_pay)  Button payButton;
	@ViewInject(click = "orderCancel", id = R.id.order_cancel)  Button cancelButton;
	@ViewInject(click = "btnClick", id = R.id.order_dg_dates)  TextView datesText;
	@ViewInject(click = "btnClick", id = R.id.layout_dgts) LinearLayout dayCountLayout;
	@ViewInject(click = "btnClick", id = R.id.layout_dgrq) LinearLayout dateLayout;
	
	private Handler handler=null;
	private String outsideOrderId = "";
	private String userId = "";
	private PreferenceHelper prefHelper = null;
	/**
	 * Both loaders replace this list, and only its first element is read.
	 */
	List<JSONObject> orderDetails = null;
	private String appVersion = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.yao_mine_order_dz_ddqr);		
		this.initView();
	}	
	
	private void initView() {
		this.titleText.setText("定制服务订单详情");
		// The version, user ID and city must be set before either loader runs, because the request
		// parameters read them.
		this.appVersion = AppUtils.getAppVersion(this);
		this.orderId = super.getIntent().getStringExtra("orderID");
		this.orderStatus = super.getIntent().getStringExtra("fg");
		this.orderType = super.getIntent().getStringExtra("orderType");
		this.outsideOrderId = super.getIntent().getStringExtra("outsideorderid");
		prefHelper = new PreferenceHelper(this);		
		this.userId = prefHelper.getString("userid", "");
		this.cityId = prefHelper.getString("city", "");
		
		// The "fg" and "orderType" extras must be present, since equals on a null string throws.
		// Every branch below hides both buttons, so only the exact unpaid status keeps them.
		if (!this.orderStatus.equals("未付款订单")) {
			if (this.orderStatus.contains("订单已取消")) {
				payButton.setVisibility(View.GONE);
				cancelButton.setVisibility(View.GONE);
			} else if (this.orderStatus.contains("已付款")) {
				payButton.setVisibility(View.GONE);
				cancelButton.setVisibility(View.GONE);
			} else if (this.orderStatus.equals("超时无效")) {
				payButton.setVisibility(View.GONE);
				cancelButton.setVisibility(View.GONE);
			} else {
				payButton.setVisibility(View.GONE);
				cancelButton.setVisibility(View.GONE);
			}
		}
		
		// School-bus orders have no day-count or date rows and use the alternative detail
		// endpoint.
		if (orderType.equals("定制校车")) {
			this.dayCountLayout.setVisibility(View.GONE);
			this.dateLayout.setVisibility(View.GONE);
			this.loadCharterDetail();
		} else {
			this.loadOrderDetail();
		}
		
		// This replaces the injected click listener on the back text.
		this.backText.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				DzDdqrActivity.this.finish();
			}
		});
			
	}
	
	/**
	 * 加载订单详情
	 */
	private void loadOrderDetail() {
		// Requests the detail by outsideOrderId and the stored user and city, then fills the views
		// from the first "orderdetail" entry and caches the values orderPay needs.
		FinalHttp fh  =   new  FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("v", this.appVersion);
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("timestamp", "585624");
		params.put("username", this.userId);
		params.put("orderid", this.outsideOrderId);
		params.put("cityID", this.cityId);
		fh.get(ApiUrls.orderDetailUrl+"?"+params.toString(), new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object dat) {
				super.onSuccess(dat);
				EncryptedJson.getEncryptedString(dat.toString(), "Code");
				orderDetails = EncryptedJson.getEncryptedObjects(dat.toString(), "orderdetail");
				payType = EncryptedJson.getEncryptedString(dat.toString(),"paytype");
				if (!orderDetails.isEmpty()) {
					try {						
						orderDetails.get(0).getString("Ordertype");
						
						// get throws JSONException for an absent key, which ends the filling at
						// that point; views already set keep their values.
						busNumberText.setText(orderDetails.get(0).get("lineid").toString());
						String departTime = orderDetails.get(0).get("Deptime").toString();
						departTimeText.setText(departTime);
						orderDetails.get(0).get("Deptime2").toString();
						
						startStationText.setText(orderDetails.get(0).get("v_sid1").toString());
						startNameText.setText(orderDetails.get(0).get("v_sid1").toString());
						// These are cached for orderPay, which joins the two station names with a
						// space into dzPlace.
						startStation = orderDetails.get(0).get("v_sid1").toString();
						endStation = orderDetails.get(0).get("v_sid2").toString();
						dayCount = orderDetails.get(0).get("dayscount").toString();
						
						endStationText.setText(orderDetails.get(0).get("v_sid2").toString());
						// A runtime of 35 is shown as "约 35 分钟", and a day count of 5 on the next
						// line as "5 天".
						durationText.setText("约 "+orderDetails.get(0).get("runtime").toString()+" 分钟");
						daysCountText.setText(orderDetails.get(0).get("dayscount").toString()+" 天");
						originalPriceText.setText(orderDetails.get(0).get("originaltotal").toString());
						totalPriceText.setText(orderDetails.get(0).get("Pricetotal").toString());
						
						datesText.setText(orderDetails.get(0).get("daystr").toString());
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			// On failure the screen keeps its empty views and cached values, so a later payment
			// sends null fields.
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {}
		});	
	}
	
	/**
	 * 加载校车详情
	 */
	private void loadCharterDetail() {
		// Same request shape as loadOrderDetail against the alternative URL. It reads site_name
		// and school_name as the stations and leaves the day count and dates unset.
		FinalHttp fh  =   new  FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("v", this.appVersion);
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("timestamp", "585624");
		params.put("username", this.userId);
		params.put("orderid", this.outsideOrderId);
		params.put("cityID", this.cityId);
		fh.get(ApiUrls.altOrderDetailUrl+"?"+params.toString(), new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object dat) {
				super.onSuccess(dat);
				orderDetails = EncryptedJson.getEncryptedObjects(dat.toString(), "orderdetail");
				payType = EncryptedJson.getEncryptedString(dat.toString(),"paytype");
				try {
					if (!orderDetails.isEmpty()) {	
						orderDetails.get(0).getString("Ordertype");					
						busNumberText.setText(orderDetails.get(0).get("lineid").toString());
						
						departTimeText.setText(orderDetails.get(0).get("Deptime").toString());
						startStationText.setText(orderDetails.get(0).get("site_name").toString());
						startNameText.setText(orderDetails.get(0).get("site_name").toString());
						endStationText.setText(orderDetails.get(0).get("school_name").toString());
						// Unlike the other loader, there is no space after 约, so 35 shows as "约35
						// 分钟".
						durationText.setText("约"+orderDetails.get(0).get("runtime").toString()+" 分钟");

						originalPriceText.setText(orderDetails.get(0).get("originaltotal").toString());
						totalPriceText.setText(orderDetails.get(0).get("Pricetotal").toString());	
					}				
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {}
		});
	}
	
	/**
	 * The pay screen gets the total exactly as displayed, which is empty if the detail never
	 * loaded, and payType, which is null in that case.
	 */
	public void orderPay(View v) {
		Intent intent = new Intent(DzDdqrActivity.this, PayActivity.class);
		intent.putExtra("orderID", this.orderId);
		intent.putExtra("price", this.totalPriceText.getText());
		intent.putExtra("paytype", this.payType);
		
		// School-bus payments send icon "dzxc" with an empty detail; all other types send "dz"
		// with the place and day count.
		if (this.orderType.equals("定制校车")) {
			intent.putExtra("icon", "dzxc");
			intent.putExtra("detail", "");
		} else {
			intent.putExtra("icon", "dz");
			intent.putExtra("dzPlace", this.startStation+" "+this.endStation);
			intent.putExtra("dzDays", this.dayCount);
		}
		DzDdqrActivity.this.startActivity(intent);
		
	}
	
	/**
	 * Cancels by orderId and the stored user and city, choosing the endpoint by order type.
	 */
	public void orderCancel(View v) {
		FinalHttp fh  =   new  FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "GET");
		params.put("v", this.appVersion);
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("timestamp", "585624");
		params.put("username", this.userId);
		params.put("orderid", this.orderId);
		params.put("cityID", this.cityId);
		
		// The regular cancel URL is the default; only "定制校车" orders switch to the alternative one.
		String url = ApiUrls.orderCancelUrl;
		if (this.orderType.equals("定制校车")) {
			 url = ApiUrls.altOrderCancelUrl;
		}
		
		fh.get(url+"?"+params.toString(), new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object dat) {
				// A "returnvalue" of "0" confirms the cancellation and closes the screen; any
				// other value shows a toast and keeps the screen open.
				String returnValue = EncryptedJson.getEncryptedString(dat.toString(),"returnvalue");
				if (returnValue.equals("0")) {
					ToastUtil.show(DzDdqrActivity.this, "订单已取消");
					DzDdqrActivity.this.finish();
				} else {
					ToastUtil.show(DzDdqrActivity.this, "网络连接异常");
				}
			}
			// A failed request shows nothing and leaves the screen open.
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {}
		});
	}

}
