/*
 * Lists the user's coupons for an order and returns the tapped one to the caller. The caller
 * passes username, cityID, cc, ServiceTypeID and orderPrice as extras, and loadDiscounts forwards
 * them in one GET. The reply becomes one map per coupon in discounts. The item listener indexes
 * the same list the adapter shows, so a position always maps to the row tapped.
 */
package com.example.newjowinway;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.adapter.DiscountAdapter;
import com.example.app.ApiUrls;
import com.example.app.AppUtils;
import com.example.app.EncryptedJson;
import com.example.app.ToastUtil;

import java.io.Serializable;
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
 * @title 选择优惠券：选中后返回 resultCode 24 和 youhui（cardTypeID、discountParameter、discountcardno）
 */
public class TicketOrderYouhui extends FinalActivity {
	@ViewInject(id = R.id.head_back, click = "back")
	TextView headBack;
	@ViewInject(id = R.id.youhui_list)
	ListView youhuiList;

	/**
	 * Filled only in onSuccess, and the adapter is set there too, so no row can be tapped before
	 * the reply arrives.
	 */
	private List<Map<String, String>> discounts = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.activity_ticket_order_youhui);
		youhuiList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				// The cast holds because every entry is built as a HashMap. The returned map also
				// carries the useInRange display text.
				data.putExtra("youhui", (Serializable) discounts.get(position));
				setResult(24, data);
				finish();
			}
		});
		loadDiscounts();
	}

	private void loadDiscounts() {
		Intent intent = getIntent();
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("v", AppUtils.getVersionName(this));
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("username", intent.getStringExtra("username"));
		params.put("cityID", intent.getStringExtra("cityID"));
		params.put("cc", intent.getStringExtra("cc"));
		params.put("ServiceTypeID", intent.getStringExtra("ServiceTypeID"));
		params.put("orderPrice", intent.getStringExtra("orderPrice"));
		new FinalHttp().get(ApiUrls.discountUserCenterUrl + "?" + params.toString(), new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				ToastUtil.show(TicketOrderYouhui.this, "网络连接异常");
			}

			@Override
			public void onSuccess(Object t) {
				for (JSONObject o : EncryptedJson.getEncryptedObjects(t.toString(), "Table")) {
					try {
						// Coupons whose fg is 已使用 are left out; every other state is listed.
						if (o.getString("fg").equals("已使用")) {
							continue;
						}
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("discountcardno", o.getString("discountcardno"));
						map.put("cardTypeID", o.optString("cardTypeID", "0000")); // 默认现金红包
						// Uses discountParameter when present and falls back to discount.
						map.put("discountParameter", o.optString("discountParameter", o.getString("discount")));
						// Display sentence naming the ServiceType in which the coupon can be used.
						map.put("useInRange", "此红包可在" + o.getString("ServiceType") + "使用");
						discounts.add(map);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (discounts.isEmpty()) {
					ToastUtil.show(TicketOrderYouhui.this, "暂无可用优惠券");
				}
				youhuiList.setAdapter(new DiscountAdapter(TicketOrderYouhui.this, discounts, 1f));
			}
		});
	}

	public void back(View v) {
		finish();
	}
}
