/*
 * Lists the user's red packets and discount cards. onCreate calls initData, which reads the
 * "username" extra (MineActivity fills it with the stored token) and the device id, then calls
 * getDiscountByUsername. That method sends one asynchronous request to the discount endpoint,
 * turns each decoded "Table" object into a MineDiscount and shows the whole list through
 * DiscountAdapter2. An empty result gets only a toast.
 */
package com.example.newjowinway;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.example.adapter.DiscountAdapter2;
import com.example.app.ApiUrls;
import com.example.app.AppUtils;
import com.example.app.EncryptedJson;
import com.example.app.ToastUtil;
import com.example.model.MineDiscount;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class MineDiscountActivity extends FinalActivity implements OnClickListener {
	@ViewInject(id = R.id.head_back)
	private TextView backButton;
	/* 标题 */
	@ViewInject(id = R.id.head_text)
	private TextView title;
	/* 红包列表 */
	@ViewInject(id = R.id.discount_listView)
	private ListView discount_listView;
	private String username;
	/**
	 * Filled only by the success callback; one request per onCreate, so entries are never
	 * duplicated.
	 */
	List<MineDiscount> discount_list = new ArrayList<MineDiscount>();
	DiscountAdapter2 adapter;
	private String deviceId = "";

	/* 获得个人优惠卡 */
	private void getDiscountByUsername() {
		FinalHttp fh = new FinalHttp();// 请求服务器
		AjaxParams params = new AjaxParams();
        params.put("meraccount", "123");
        params.put("method", "123");
        params.put("v", deviceId);
        params.put("refid", "123");
        params.put("secretkey", "123");
        params.put("username", username);
        fh.get(ApiUrls.discountUserCenterUrl + "?" + params.toString(), new AjaxCallBack<Object>() {
        	
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);

			}

			@Override
			public void onSuccess(Object t) {
                // The response is decoded with EncryptedJson and only the "Table" array is read.
                List<JSONObject> discounts = EncryptedJson.getEncryptedObjects(t.toString(),"Table");
                // When the result is empty the list view's visibility is left as the layout set
                // it.
                if(discounts.isEmpty()){
                    ToastUtil.show(MineDiscountActivity.this,"暂无优惠劵或优惠卡");
                }else{
                    for (int i=0; i < discounts.size(); i ++){
                        try {
                            String usedate= discounts.get(i).getString("usedate");
                            String servicetype = discounts.get(i).getString("ServiceType");
                            String fg = discounts.get(i).getString("fg");
                            String discount = discounts.get(i).getString("discount");
                            // E.g. discount "5" and ServiceType "X" give the amount "5元" and the
                            // note "(此红包可在X使用)"; the first field is always "".
                            discount_list.add(new MineDiscount("",discount+"元",usedate,fg ,"(此红包可在"+servicetype+"使用)"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Built once after the loop, so every parsed item appears in a single adapter.
                    adapter = new DiscountAdapter2(MineDiscountActivity.this,discount_list);
                    discount_listView.setAdapter(adapter);
                    discount_listView.setVisibility(View.VISIBLE);
                }
			}
		});
	}

	/**
	 * 初始化View
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.personal_discount_list);
		initData();
	}

	private void initData() {
		/* 标题 */
		title.setText("我的红包");
		// Must be set before the request, which sends it as "v".
		deviceId = AppUtils.getDeviceId(this);
		username = super.getIntent().getStringExtra("username");
		backButton.setOnClickListener(this);
		getDiscountByUsername();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			finish();
			break;
		}
	}
}
