/*
 * Shows the signed-in user's orders in three list views, one per order group, and lets a radio
 * group pick which one is visible. loadOrders sends a GET with the saved token, sorts each
 * returned object by its "ordertype" into carOrders, cjyzOrders or dzOrders, and posts message 1
 * to the handler. The handler then sets fresh adapters on the lists and attaches click listeners
 * that open a detail screen with the tapped order's ids. The three order lists are shared by the
 * loader, the handler and the listeners. onRestart clears them and reloads.
 */
package com.example.newjowinway;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.adapter.MineOrderAdapter;
import com.example.adapter.OrderAdapter;
import com.example.app.ApiUrls;
import com.example.app.AppUtils;
import com.example.app.EncryptedJson;
import com.example.app.PreferenceHelper;
import com.example.app.ToastUtil;
import com.example.model.OrderModel;
import com.example.widgets.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class MineOrderListActivity extends FinalActivity implements View.OnClickListener {
	@ViewInject(id=R.id.head_back, click="btnClick")
	TextView headBack;
	@ViewInject(id=R.id.head_text, click="btnClick")
	TextView headText;
	
	@ViewInject(id=R.id.mine_order_rg, click="btnClick")
	RadioGroup orderTypeGroup;

	@ViewInject(id=R.id.mine_order_list_car, click="btnClick")
	ListView carList;
	@ViewInject(id=R.id.mine_order_list_dz, click="btnClick")
	ListView dzList;
	@ViewInject(id=R.id.mine_order_list_cjyz, click="btnClick")
	ListView cjyzList;
	
	/**
	 * These stay null until the handler first gets message 1, which needs at least one parsed
	 * order, so onRestart must null-check them.
	 */
	private OrderAdapter carAdapter;
	private MineOrderAdapter dzAdapter;
	private MineOrderAdapter cjyzAdapter;
	private LoadingDialog loadingDialog;
	private Handler handler;
	
	/**
	 * Each list backs one ListView by position, so a click position indexes straight into the
	 * matching list. loadOrders only appends, so callers clear the lists before reloading.
	 */
	private ArrayList<OrderModel> dzOrders = new ArrayList<OrderModel>();
	private ArrayList<OrderModel> carOrders = new ArrayList<OrderModel>();
	private ArrayList<OrderModel> cjyzOrders = new ArrayList<OrderModel>();
	
	/**
	 * Read from preferences in initViews and sent as "username" in the order request. It stays ""
	 * when no token is saved.
	 */
	private String token = "";
	private PreferenceHelper prefs = null;
	private String appVersion = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mine_order);
		initViews();
		
		loadingDialog = LoadingDialog.create(MineOrderListActivity.this);
		loadingDialog.show();
		
		// The handler is made in onCreate, so it runs on the UI thread that owns the list views.
		// loadOrders is only called after this assignment, because its callback posts to the
		// handler.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if(msg.what == 1) {
					// Adapters and listeners are built again on every message 1, each wrapping the
					// same shared lists. The lists therefore show whatever has been parsed so far.
					carAdapter = new OrderAdapter(MineOrderListActivity.this, carOrders);
					carList.setAdapter(carAdapter);
					
					dzAdapter = new MineOrderAdapter(MineOrderListActivity.this, dzOrders);
					dzList.setAdapter(dzAdapter);
					
					cjyzAdapter = new MineOrderAdapter(MineOrderListActivity.this, cjyzOrders);
					cjyzList.setAdapter(cjyzAdapter);
					
					carList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							
							Intent intent = new Intent(MineOrderListActivity.this, TicketDdxqActivity.class);
							// Car orders pass their outside id under "outOrderID", while the other
							// two lists use "outsideorderid".
							intent.putExtra("orderID", carOrders.get(position).getOrderID());
							intent.putExtra("outOrderID", carOrders.get(position).getOutsideorderid());
							intent.putExtra("fg", carOrders.get(position).getFg());
							intent.putExtra("refundbuttonfg", carOrders.get(position).getRefundbuttonfg());
							startActivity(intent);
						}
					});
					
					dzList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							
							// Within this list, orders whose type is exactly "城际约租车" open
							// CjyzDdxqActivity and all others open DzDdqrActivity. Both get the
							// same four extras.
							if (dzOrders.get(position).getOrderType().equals("城际约租车")) {
								Intent intent = new Intent(MineOrderListActivity.this,  CjyzDdxqActivity.class);
								intent.putExtra("orderID", dzOrders.get(position).getOrderID());
								intent.putExtra("outsideorderid", dzOrders.get(position).getOutsideorderid());
								intent.putExtra("fg", dzOrders.get(position).getFg());
								intent.putExtra("orderType", dzOrders.get(position).getOrderType());
								startActivity(intent);
							}
							else {
								Intent intent = new Intent(MineOrderListActivity.this,  DzDdqrActivity.class);
								intent.putExtra("orderID", dzOrders.get(position).getOrderID());
								intent.putExtra("outsideorderid", dzOrders.get(position).getOutsideorderid());
								intent.putExtra("fg", dzOrders.get(position).getFg());
								intent.putExtra("orderType", dzOrders.get(position).getOrderType());
								startActivity(intent);
							}
							
						}
					});
					
					cjyzList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							Intent intent = new Intent(MineOrderListActivity.this, LvDdxqActivity.class);
							intent.putExtra("orderID", cjyzOrders.get(position).getOrderID());
							intent.putExtra("outsideorderid", cjyzOrders.get(position).getOutsideorderid());
							intent.putExtra("fg", cjyzOrders.get(position).getFg());
							intent.putExtra("orderType", cjyzOrders.get(position).getOrderType());
							intent.putExtra("refundbuttonfg", cjyzOrders.get(position).getRefundbuttonfg());
							startActivity(intent);
						}
					});
					
				}
				
			}
			
		};
		
		initRadioListener();
		
		loadOrders();
		
	}

	private void initViews() {
		headText.setText("我的订单");
		appVersion = AppUtils.getVersionName(this);
		prefs = new PreferenceHelper(this);
		token = prefs.getString("token", "");
		headBack.setOnClickListener(this);
	}
	
	private void initRadioListener() {
		orderTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Exactly one list is visible for each known button id. Any other id leaves the
				// visibility unchanged.
				switch (checkedId) {
				case R.id.mine_order_rb_car:
					carList.setVisibility(View.VISIBLE);
					dzList.setVisibility(View.GONE);
					cjyzList.setVisibility(View.GONE);
					break;
				case R.id.mine_order_rb_dz:
					carList.setVisibility(View.GONE);
					dzList.setVisibility(View.VISIBLE);
					cjyzList.setVisibility(View.GONE);
					break;
				case R.id.mine_order_rb_cjyz:
					carList.setVisibility(View.GONE);
					dzList.setVisibility(View.GONE);
					cjyzList.setVisibility(View.VISIBLE);
					break;
				}
			}
		});
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
		// 刷新订单状态
		dzOrders.clear();
		carOrders.clear();
		cjyzOrders.clear();
		
		// adapters exist only once at least one order has been loaded
		if (cjyzAdapter != null) {
			cjyzAdapter.notifyDataSetChanged();
		}
		if (dzAdapter != null) {
			dzAdapter.notifyDataSetChanged();
		}
		if (carAdapter != null) {
			carAdapter.notifyDataSetChanged();
		}
		
		// Runs without a loading dialog, because the first load already nulled loadingDialog.
		loadOrders();
	}

	private void loadOrders() {
		FinalHttp fh = new FinalHttp();
		AjaxParams ap = new AjaxParams();
		ap.put("meraccount", "123");
		ap.put("method", "GET");
		ap.put("v", appVersion);
		ap.put("refid", "123");
		ap.put("secretkey", "123");
		ap.put("timestamp", "585624");
		ap.put("username", token);
		// All parameters go into the query string of a GET request.
		fh.get(ApiUrls.ordersUrl + "?" + ap.toString(), new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				
				// Orders are parsed only when "returnvalue" is "0". Any other value only dismisses
				// the dialog, with no toast and no change to the lists.
				if (EncryptedJson.getEncryptedString(t.toString(), "returnvalue").equals("0")) {
				
					List<JSONObject> objs = EncryptedJson.getEncryptedObjects(t.toString(), "Jyxorder");
					
					for (int i = 0; i < objs.size(); i++) {
						OrderModel order;
						try {
							// An exact "长途车" is checked first, then any type containing "旅游", and
							// everything else goes to dzOrders. So every parsed object lands in
							// exactly one list.
							String ordertype = objs.get(i).get("ordertype").toString();
							// 长途
							if (ordertype.equals("长途车")) {
								String fg = objs.get(i).get("fg").toString();
								String startName = objs.get(i).get("startname").toString();
								String endName = objs.get(i).get("endname").toString();
								String cc = objs.get(i).get("cc").toString();
								String fcsj = objs.get(i).get("fcsj").toString();
								String outOrderID = objs.get(i).get("outorderid").toString();
								String refundButtonFg = objs.get(i).getString("refundbuttonfg");
								// Keeps the last six characters of fcsj, for example "abcdefgh"
								// gives "cdefgh".
								String fcsjM = fcsj.substring(fcsj.length() - 6, fcsj.length());
								String orderID = objs.get(i).get("orderid").toString();
								order = new OrderModel("", cc, fcsj, startName, endName, fcsjM, "", "", "", fg, orderID, ordertype,outOrderID);
								order.setRefundbuttonfg(refundButtonFg);
								carOrders.add(order);
							}
							else if (ordertype.contains("旅游")) {
								String fg = objs.get(i).get("fg").toString();
								String startName = objs.get(i).get("startname").toString();
								String endName = objs.get(i).get("endname").toString();
								String cc = objs.get(i).get("cc").toString();
								String fcsj = objs.get(i).get("fcsj").toString();
								String outOrderID = objs.get(i).get("outorderid").toString();
								String refundButtonFg = objs.get(i).getString("refundbuttonfg");
								String orderID = objs.get(i).get("orderid").toString();
								String outsideorderid = objs.get(i).get("outsideorderid").toString();
								// Here the second argument is the order type rather than cc, and
								// the last argument comes from "outsideorderid", not "outorderid".
								order = new OrderModel("", ordertype, fcsj, startName, endName, "", "", "", "", fg, orderID, ordertype,outsideorderid);
								order.setRefundbuttonfg(refundButtonFg);
								cjyzOrders.add(order);
							}
							else {
								String fg = objs.get(i).get("fg").toString();
								String startName = objs.get(i).get("startname").toString();
								String endName = objs.get(i).get("endname").toString();
								String cc = objs.get(i).get("cc").toString();
								String outOrderID = objs.get(i).get("outsideorderid").toString();
								String fcsj = objs.get(i).get("fcsj").toString();
								String orderID = objs.get(i).get("orderid").toString();
								// dz orders set no refund flag and read the outside id from
								// "outsideorderid".
								order = new OrderModel("", cc, fcsj, startName, endName, ordertype, "", "", "", fg, orderID, ordertype,outOrderID);
								dzOrders.add(order);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// One message is posted per object, parsed or not. With an empty
						// "Jyxorder" array no message is sent and the adapters stay as they were.
						handler.sendEmptyMessage(1);
					}
				}
				
				// Nulling the dialog makes later dismiss calls no-ops.
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
				// A network failure leaves the lists as they were and only shows a toast.
				ToastUtil.show(MineOrderListActivity.this, "网络连接异常");
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		// The back header is the only view registered with this listener, through initViews.
		if (v.getId() == R.id.head_back) {
			finish();
		}
	}

	
}
