/*
 * Shows one order's details, choosing between a direct-tour layout and a shopping layout from the
 * orderType extra, then loads the matching detail over HTTP. initViews reads the order ids, status
 * and refund flag from the launching Intent and the user id and city from preferences. It sets
 * button visibility and then starts the load. The load callbacks fill the views and store payType,
 * which orderPay forwards to PayActivity with the paid amount currently shown. Cancel and refund
 * go through onClick, where the cancel button's text decides between cancelling the order and
 * checking whether a refund is allowed.
 */
package com.example.newjowinway;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.adapter.OrderAdapter2;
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

import org.json.JSONObject;

//游玩订单详情
public class LvDdxqActivity extends FinalActivity implements View.OnClickListener {
	// 商品订单服务器（系统属性 goods.host 可改指）
	static final String GOODS_HOST = System.getProperty("goods.host", "203.0.113.50");
	
	@ViewInject(id = R.id.head_back, click = "btnClick")
	TextView headBack;
	@ViewInject(id = R.id.head_text, click = "btnClick")
	TextView headText;
	
	@ViewInject(id = R.id.mine_order_lv_tv_productname, click = "btnClick")
	TextView productNameView;
	@ViewInject(id = R.id.mine_order_lv_tv_date, click = "btnClick")
	TextView dateView;
	@ViewInject(id = R.id.mine_order_lv_tv_contact_name, click = "btnClick")
	TextView contactNameView;
	@ViewInject(id = R.id.mine_order_lv_tv_contact_telep, click = "btnClick")
	TextView contactTelView;
	@ViewInject(id = R.id.mine_order_lv_tv_start, click = "btnClick")
	TextView startView;
	@ViewInject(id = R.id.mine_order_lv_tv_person_amount, click = "btnClick")
	TextView personAmountView;
	@ViewInject(id = R.id.lv_order_yj, click = "btnClick")
	TextView originalPriceView;
	@ViewInject(id = R.id.lv_order_yfj, click = "btnClick")
	TextView paidPriceView;
	@ViewInject(id = R.id.order_pay, click = "btnClick")
	Button payButton;
	@ViewInject(id = R.id.order_cancel, click = "btnClick")
	Button cancelButton;
	
	@ViewInject(id = R.id.lv_order_xfm, click = "btnClick")
	LinearLayout codeLayout;
	@ViewInject(id = R.id.lv_order_img_xfm, click = "btnClick")
	ImageView qrImage;
	@ViewInject(id = R.id.lv_order_tv_xfm, click = "btnClick")
	TextView qrText;
	
	@ViewInject(id = R.id.lvyou_zhitong_layout, click = "btnClick")
	LinearLayout directLayout;
	@ViewInject(id = R.id.lvyou_gouwu_layout, click = "btnClick")
	LinearLayout shopLayout;
	@ViewInject(id = R.id.mine_order_lv_good_sjrname, click = "btnClick")
	TextView receiverName;
	@ViewInject(id = R.id.mine_order_lv_good_sjrtel, click = "btnClick")
	TextView receiverTel;
	@ViewInject(id = R.id.mine_order_lv_good_shaddress, click = "btnClick")
	TextView receiverAddress;
	@ViewInject(id = R.id.lv_order_good_yj, click = "btnClick")
	TextView goodOriginalView;
	@ViewInject(id = R.id.lv_order_good_yfj, click = "btnClick")
	TextView goodPaidView;
	@ViewInject(id = R.id.mine_order_lv_goodlist, click = "btnClick")
	ListView goodsList;
	@ViewInject(id = R.id.order_pay_good, click = "btnClick")
	Button goodsPayButton;
	@ViewInject(id = R.id.order_cancel_good, click = "btnClick")
	Button goodsCancelButton;
	
	private String userId;
	/**
	 * The orderID extra; cancellation, payment and the goods adapter use this id, while the detail
	 * queries use outerOrderId.
	 */
	private String orderId;
	private String cityName = "";
	/**
	 * Status text from the fg extra; initViews compares it by equality for the unpaid case and by
	 * substring for the paid or cancelled cases.
	 */
	private String payStatus;
	private String orderType;
	/**
	 * Set only inside the detail reply callbacks, so its value depends on a load having completed
	 * before orderPay or the adapter reads it.
	 */
	private String payType;
	private String outerOrderId;
	/**
	 * A value of 1 turns the cancel button of a paid direct-tour order into a refund button.
	 */
	private String refundFlag = "";
	private PreferenceHelper prefs;
	private String appVersion = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.yao_mine_order_lv_ddxq);
		initViews();
	}
	
	private void initViews()
	{
		headText.setText("旅游订单详情");
		headBack.setOnClickListener(this);
		appVersion = AppUtils.getAppVersion(this);
		orderId = getIntent().getStringExtra("orderID");
		//订单状态
		payStatus = getIntent().getStringExtra("fg");
		orderType = getIntent().getStringExtra("orderType");
		outerOrderId = getIntent().getStringExtra("outsideorderid"); //用户获取订单详情
		refundFlag = getIntent().getStringExtra("refundbuttonfg");
		
		prefs = new PreferenceHelper(LvDdxqActivity.this);
		userId = prefs.getString("userid", "");
		cityName = prefs.getString("city", "");
		
		// Direct-tour orders: the unpaid status keeps both buttons as laid out. A paid status
		// shows the consumption-code block, plus either a refund button when the refund flag is 1
		// or no buttons. Any other status hides both buttons.
		if (orderType.equals("旅游直通")) {
			directLayout.setVisibility(View.VISIBLE);
			if (payStatus.equals("未付款订单")) {
				
			} else if (payStatus.contains("已付款")) {
				codeLayout.setVisibility(View.VISIBLE);
				if (refundFlag.equals("1")) {
					payButton.setVisibility(View.GONE);
					cancelButton.setText("退票");
					cancelButton.setOnClickListener(this);
				} else {
					payButton.setVisibility(View.GONE);
					cancelButton.setVisibility(View.GONE);
				}
			} else {
				payButton.setVisibility(View.GONE);
				cancelButton.setVisibility(View.GONE);
			}
			payButton.setOnClickListener(this);
			cancelButton.setOnClickListener(this);
			
			loadOrderDetail();
			
		} else {
			this.shopLayout.setVisibility(View.VISIBLE);
			// In the shopping branch only the unpaid status leaves the buttons as laid out; the
			// cancelled branch and every other status both hide them.
			if (payStatus.equals("未付款订单")) {
				
			} else if (payStatus.contains("订单已取消")) {
				goodsPayButton.setVisibility(View.GONE);
				goodsCancelButton.setVisibility(View.GONE);
			} else {
				goodsPayButton.setVisibility(View.GONE);
				goodsCancelButton.setVisibility(View.GONE);
			}
			
			this.goodsPayButton.setOnClickListener(this);
			this.goodsCancelButton.setOnClickListener(this);
			
			loadGoodsOrder();
		}
		
	}
	
	/**
	 * Queries the goods host with the outer order id and the user id. The receiver comes from the
	 * first toaddress entry, and the totals are sums over every orderdetail row.
	 */
	private void loadGoodsOrder() {
		FinalHttp finalHttp = new FinalHttp();
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("meraccount", "123");
		ajaxParams.put("Porderid", outerOrderId);
		ajaxParams.put("Pusername", userId);
		
		finalHttp.get("http://" + GOODS_HOST + ":300/api/Goodsorder_detail?" + ajaxParams.toString(), new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				List<JSONObject> detailObjects = EncryptedJson.getEncryptedObjects(t.toString(), "orderdetail");
				List<JSONObject> addressObjects = EncryptedJson.getEncryptedObjects(t.toString(), "toaddress");
				// Any exception thrown inside this block ends it, so payType is set only when the
				// receiver, totals and list all succeed first.
				try {
					receiverAddress.setText(addressObjects.get(0).get("address").toString());
					receiverTel.setText(addressObjects.get(0).get("shouhuotel").toString());
					receiverName.setText(addressObjects.get(0).get("shouhuoname").toString());
					// Totals are float sums: two rows paying 12.5 and 7.5 give paidTotal 20.0,
					// shown as "20.0" and also passed to the adapter as the order total.
					float paidTotal = 0.0f;
					float originalTotal = 0.0f;
					for (int i = 0; i < detailObjects.size(); i++) {
						originalTotal += Float.parseFloat(detailObjects.get(i).get("originaltotal").toString());
						paidTotal += Float.parseFloat(detailObjects.get(i).get("paytotal").toString());
					}
					goodOriginalView.setText(String.valueOf(originalTotal));
					goodPaidView.setText(String.valueOf(paidTotal));
					
					showGoods(detailObjects, String.valueOf(paidTotal));
					
					payType = EncryptedJson.getEncryptedString(t.toString(), "paytype");

				} catch (Exception e) {
				}
			}
			
		});
	}

	/**
	 * Hands the detail rows, order id and paid total to OrderAdapter2 and lets AppUtils bind item
	 * clicks on the list to this activity.
	 */
	private void showGoods(List<JSONObject> list, String total) {
		OrderAdapter2 adapter = new OrderAdapter2(this, list, orderId, total);
		goodsList.setAdapter(adapter);
		AppUtils.bindListItemClick(goodsList, this);
	}
	
	/**
	 * Fetches the direct-tour detail by outer order id, user and city, and reads only the first
	 * orderdetail row. Its verification value is shown as text and drawn as a QR image by
	 * TicketDdxqActivity.createQrCodeBitmap.
	 */
	private void loadOrderDetail()
	{
		FinalHttp finalHttp = new FinalHttp();
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("meraccount", "123");
		ajaxParams.put("method", "123");
		ajaxParams.put("v", appVersion);
		ajaxParams.put("refid", "123");
		ajaxParams.put("secretkey", "123");
		ajaxParams.put("timestamp", "585624");
		ajaxParams.put("username", userId);
		ajaxParams.put("orderid", outerOrderId);
		ajaxParams.put("cityID", cityName);
		
		finalHttp.get("http://api.busline.example:296/api/order_detail?" + ajaxParams.toString(), new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				List<JSONObject> detailObjects = EncryptedJson.getEncryptedObjects(t.toString(), "orderdetail");
				if (!detailObjects.isEmpty()) {
					try {
						productNameView.setText(detailObjects.get(0).getString("p_name"));
						dateView.setText(detailObjects.get(0).getString("orderdate"));
						contactNameView.setText(detailObjects.get(0).getString("contactName"));
						contactTelView.setText(detailObjects.get(0).getString("contactTel"));
						startView.setText(detailObjects.get(0).getString("stationName"));
						
						int adultAmount = detailObjects.get(0).getInt("adultamount");
						int childAmount = detailObjects.get(0).getInt("childamount");
						int elderAmount = detailObjects.get(0).getInt("elderamount");
						// Builds one line from three counts; for example, 2 adults, 1 child and 0
						// seniors put 2, 1 and 0 into the adult, child and senior slots.
						personAmountView.setText("成人票" + adultAmount
								+"张，儿童票"
								+ childAmount + "张，老年票" + elderAmount
								+ "张");
						
						originalPriceView.setText(detailObjects.get(0).getString("originaltotal"));
						paidPriceView.setText(detailObjects.get(0).getString("pricetotal"));
						
						//二维码
						String code = detailObjects.get(0).getString("verification");
						qrText.setText("消费码:" + code);
						//显示二维码
						Bitmap bitmap = TicketDdxqActivity.createQrCodeBitmap(code);
				        qrImage.setImageBitmap(bitmap);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Read even when orderdetail is empty, so payType follows any reply that arrives.
				payType = EncryptedJson.getEncryptedString(t.toString(), "paytype");
			}
		});
	}
	
	/**
	 * Forwards whatever amount the price view shows at the moment of the click, so it relies on a
	 * detail load having filled that view. Both order types send the same icon value and differ
	 * only in the amount view and the description.
	 */
	public void orderPay() {
		Intent intent = new Intent(LvDdxqActivity.this, PayActivity.class);
		if (orderType.equals("旅游直通")) {
			intent.putExtra("zje", paidPriceView.getText());
			intent.putExtra("ddh", orderId);
			intent.putExtra("paytype", payType);
			intent.putExtra("icon", "lvyou");
			intent.putExtra("shangpinmiaoshu",productNameView.getText());
		} else {
			intent.putExtra("zje", goodPaidView.getText());
			intent.putExtra("ddh", orderId);
			intent.putExtra("paytype", payType);
			intent.putExtra("icon", "lvyou");
			intent.putExtra("shangpinmiaoshu","旅游购物");
		}
		startActivity(intent);
	}
	
	/*
	 *订单取消
	 */
	public void orderCancel() {
		// Sends orderId rather than the outer id. Every reply shows the server Msg, and only Code
		// 0000 also closes the screen.
		FinalHttp finalHttp = new FinalHttp();
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("meraccount", "123");
		ajaxParams.put("method", "GET");
		ajaxParams.put("v", appVersion);
		ajaxParams.put("refid", "123");
		ajaxParams.put("secretkey", "123");
		ajaxParams.put("timestamp", "585624");
		ajaxParams.put("username", userId);
		ajaxParams.put("orderid", orderId);
		
		
		finalHttp.get("http://api.busline.example:296/api/OrderCancel?" + ajaxParams.toString(), new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				ToastUtil.showToast(LvDdxqActivity.this, "订单取消失败");
			} 

			@Override
			public void onSuccess(Object t) {
				String resultFlag = EncryptedJson.getEncryptedString(t.toString(), "Code");
				String msg = EncryptedJson.getEncryptedString(t.toString(), "Msg");
				if (resultFlag.equals("0000")) {
					ToastUtil.showToast(LvDdxqActivity.this, msg);
					finish();
				} else {
					ToastUtil.showToast(LvDdxqActivity.this, msg);
				}
			}
		});
		
	}
	
	/**
	 * Asks whether an online refund is allowed; returnvalue and returnvalue2 must both be 0. Only
	 * then does it open TuiPiaoActivity with the displayed name, date, paid price and passenger
	 * summary plus PrefundPrice; otherwise a toast says the refund cannot be done online.
	 */
	private void checkRefund() {
		FinalHttp finalHttp = new FinalHttp();
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("meraccount", "123");
		ajaxParams.put("method", "REFUNDISVALID");
		ajaxParams.put("v", appVersion);
		ajaxParams.put("refid", "123");
		ajaxParams.put("secretkey", "123");
		ajaxParams.put("timestamp", "585624");
		ajaxParams.put("username", userId);
		ajaxParams.put("orderid", orderId);
		
		finalHttp.get(ApiUrls.orderListUrl + "?" + ajaxParams.toString(), new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				
				String result = EncryptedJson.getEncryptedString(t.toString(), "returnvalue");
				String returnvalue2 = EncryptedJson.getEncryptedString(t.toString(), "returnvalue2");
				String prefundPrice = EncryptedJson.getEncryptedString(t.toString(), "PrefundPrice");
				if (result.equals("0") && returnvalue2.equals("0")) {
					
					Intent intent = new Intent(LvDdxqActivity.this, TuiPiaoActivity.class);
					intent.putExtra("name", productNameView.getText().toString().trim());
					intent.putExtra("data", dateView.getText().toString().trim());
					intent.putExtra("orderid", orderId);
					intent.putExtra("outorderID", outerOrderId);
					intent.putExtra("prefundPrice", prefundPrice);
					intent.putExtra("price", paidPriceView.getText());
					intent.putExtra("username", userId);
					intent.putExtra("passenger", personAmountView.getText());
					intent.putExtra("icon", 2);
					startActivity(intent);
				} else {
					ToastUtil.showToast(LvDdxqActivity.this, "本订单暂不支持网上退票，请到车站办理");
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {

			}
		});
		
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.head_back:
			finish();
			break;
		case R.id.order_pay_good:
			orderPay();
			break;
		case R.id.order_pay:
			orderPay();
			break;
		case R.id.order_cancel:
			// The button text selects the action: the text given by the layout triggers
			// orderCancel, the refund text set in initViews triggers checkRefund, and any other
			// text does nothing.
			if (cancelButton.getText().equals("取消订单")) {
				orderCancel();
			} else if (cancelButton.getText().equals("退票")) {
				checkRefund();
			}
			break;
		case R.id.order_cancel_good:
			cancelGoodsOrder();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Cancels a shopping order on the goods host using orderId and the user id; the reply handling
	 * matches orderCancel.
	 */
	private void cancelGoodsOrder() {
		FinalHttp finalHttp = new FinalHttp();
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("Porderid", orderId);
		ajaxParams.put("Pusername", userId);
		
		finalHttp.get("http://" + GOODS_HOST + ":300/api/GoodsOrderCancel?" + ajaxParams.toString(), new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				ToastUtil.showToast(LvDdxqActivity.this, "订单取消失败");
			} 

			@Override
			public void onSuccess(Object t) {
				String resultFlag = EncryptedJson.getEncryptedString(t.toString(), "Code");
				String msg = EncryptedJson.getEncryptedString(t.toString(), "Msg");
				if (resultFlag.equals("0000")) {
					ToastUtil.showToast(LvDdxqActivity.this, msg);
					finish();
				} else {
					ToastUtil.showToast(LvDdxqActivity.this, msg);
				}
			}
		});
	}
}
