/*
 * Shows one coach-ticket order and its passengers. onCreate takes the order ids and the state text
 * from the Intent, shows that state at once and calls loadDetail. The reply replaces fg and
 * refundFlag with the server's values, fills the trip fields, toggles the pickup QR code and
 * passes the passenger rows to RefundAdapter. onRestart repeats the request so the page matches
 * the server again.
 */
package com.example.newjowinway;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.adapter.RefundAdapter;
import com.example.app.ApiUrls;
import com.example.app.AppUtils;
import com.example.app.EncryptedJson;
import com.example.app.PreferenceHelper;
import com.example.app.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @title 汽车票订单详情：行程、取票二维码、乘车人（可逐个退票）
 */
public class TicketDdxqActivity extends FinalActivity {
	@ViewInject(id = R.id.head_back, click = "back")
	TextView headBack;
	@ViewInject(id = R.id.head_text)
	TextView headText;
	@ViewInject(id = R.id.ticket_ddxq_line)
	TextView lineView;
	@ViewInject(id = R.id.ticket_ddxq_time)
	TextView timeView;
	@ViewInject(id = R.id.ticket_ddxq_cc)
	TextView ccView;
	@ViewInject(id = R.id.ticket_ddxq_state)
	TextView stateView;
	@ViewInject(id = R.id.ticket_ddxq_price)
	TextView priceView;
	@ViewInject(id = R.id.ticket_ddxq_qr_layout)
	LinearLayout qrLayout;
	@ViewInject(id = R.id.ticket_ddxq_qr)
	ImageView qrImage;
	@ViewInject(id = R.id.ticket_ddxq_code)
	TextView codeView;
	@ViewInject(id = R.id.ticket_ddxq_list)
	ListView passengerList;

	private String orderId;
	private String outOrderId;
	/**
	 * Starts as the Intent's state text and is replaced by each reply. Both the QR decision and
	 * the refund rows read it.
	 */
	private String fg;
	/**
	 * Only the value 1 passes fg on to the adapter. It is overwritten together with fg on every
	 * load.
	 */
	private String refundFlag;
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.activity_ticket_ddxq);
		orderId = getIntent().getStringExtra("orderID");
		outOrderId = getIntent().getStringExtra("outOrderID");
		fg = getIntent().getStringExtra("fg");
		refundFlag = getIntent().getStringExtra("refundbuttonfg");
		userId = new PreferenceHelper(this).getString("userid", "");
		headText.setText("汽车票订单详情");
		stateView.setText(fg);
		loadDetail();
	}

	// 退票后回到本页时刷新
	@Override
	protected void onRestart() {
		super.onRestart();
		loadDetail();
	}

	/**
	 * Sends the DETAIL request. The reply is read twice: once for orderdetail and once for
	 * passenger.
	 */
	private void loadDetail() {
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "DETAIL");
		params.put("v", AppUtils.getAppVersion(this));
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("timestamp", "585624");
		params.put("username", userId);
		params.put("orderid", orderId);
		new FinalHttp().get(ApiUrls.ordersUrl + "?" + params.toString(), new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				ToastUtil.show(TicketDdxqActivity.this, "网络连接异常");
			}

			@Override
			public void onSuccess(Object t) {
				List<JSONObject> details = EncryptedJson.getEncryptedObjects(t.toString(), "orderdetail");
				// With no orderdetail entry, the server's Msg is shown and whatever the screen
				// held before stays in place.
				if (details.isEmpty()) {
					ToastUtil.show(TicketDdxqActivity.this, EncryptedJson.getEncryptedString(t.toString(), "Msg"));
					return;
				}
				try {
					// Only the first entry is used, even if several come back.
					JSONObject order = details.get(0);
					fg = order.getString("fg");
					refundFlag = order.getString("refundbuttonfg");
					lineView.setText(order.getString("startname") + " → " + order.getString("endname"));
					// Replaces the T between date and time with a space for display.
					timeView.setText("发车时间：" + order.getString("fcsj").replace("T", " "));
					ccView.setText("车次：" + order.getString("cc"));
					stateView.setText(fg);
					priceView.setText(order.getString("Pricetotal") + "元");
					// 已付款订单凭二维码取票
					if (fg.contains("已付款")) {
						qrLayout.setVisibility(View.VISIBLE);
						// The QR image encodes the plain order id, the same text shown as the
						// pickup code.
						qrImage.setImageBitmap(createQrCodeBitmap(orderId));
						codeView.setText("取票码：" + orderId);
					} else {
						qrLayout.setVisibility(View.GONE);
					}
					// Rebuilt from scratch on every load, so a refresh never keeps rows from the
					// previous reply.
					List<Map<String, String>> passengers = new ArrayList<Map<String, String>>();
					for (JSONObject p : EncryptedJson.getEncryptedObjects(t.toString(), "passenger")) {
						Map<String, String> map = new HashMap<String, String>();
						// A passenger missing any of these five keys throws. That skips the
						// adapter update and leaves the list as it was.
						for (String key : new String[] { "name", "idCard", "insStr", "seatno", "seatfg" }) {
							map.put(key, p.getString(key));
						}
						passengers.add(map);
					}
					// refundbuttonfg 不为 1 时不显示退票按钮
					passengerList.setAdapter(new RefundAdapter(TicketDdxqActivity.this, passengers,
							"1".equals(refundFlag) ? fg : "", "长途车", userId, orderId, outOrderId));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** 生成二维码图片 */
	public static Bitmap createQrCodeBitmap(String content) {
		// Static, so no activity instance is needed; the image size is fixed at 400 by 400.
		return Main2Activity.encodeQrCode(content, 400, 400, null);
	}

	public void back(View v) {
		finish();
	}
}
