/*
 * Builds and submits a custom school bus order. initData reads the route, stations, departure time
 * and base price from the launching intent. The student picker (request 10) sets passenger_id and
 * the student price zjg, and the coupon picker (request 15) sets either discountId or cardId. The
 * coupon picker only opens once the payable text is filled, so a student has to be chosen first.
 * submit then sends these fields to the server and opens PayActivity with the order number and the
 * total that the server returns.
 */
package com.example.newjowinway;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.app.ApiUrls;
import com.example.app.AppUtils;
import com.example.app.EncryptedJson;
import com.example.app.PreferenceHelper;
import com.example.app.ToastUtil;
import com.example.model.PassengerModel;
import com.example.widgets.LoadingDialog;

import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 定制校车 —— 填写订单界面
 */
public class DzSchoolBusOrderFillActivity extends FinalActivity implements View.OnClickListener{
	
	/**
	 * afinal binds these fields from their ids. The clicks this screen acts on are registered in
	 * initData and routed through onClick.
	 */
	@ViewInject(id = R.id.head_back, click = "btnClick")
	TextView back_bt;
	@ViewInject(id = R.id.head_text, click = "btnClick")
	TextView mTitle;
	
	//校车页面
	@ViewInject(id = R.id.dzschoolorder_xsxx, click = "btnClick")
	ImageView dzschoolorder_xsxx;
	@ViewInject(id = R.id.dzschoolorder_start, click = "btnClick")
	TextView dzschoolorder_start;
	@ViewInject(id = R.id.dzschoolorder_des, click = "btnClick")
	TextView dzschoolorder_des;
	@ViewInject(id = R.id.dzschoolorder_time, click = "btnClick")
	TextView dzschoolorder_time;
	@ViewInject(id = R.id.dz_sb_order_fill_tv_send, click = "btnClick")
	TextView dz_sb_order_fill_tv_send;
	@ViewInject(id = R.id.xc_order_s_info, click = "btnClick")
	TextView xc_order_s_info;
	@ViewInject(id = R.id.xc_order_jhr_name, click = "btnClick")
	TextView xc_order_jhr_name;
	@ViewInject(id = R.id.xc_order_jhr_id, click = "btnClick")
	TextView xc_order_jhr_id;
	/**
	 * This shows zjg, the selected student's price, rather than the base price. The coupon
	 * branches rewrite it with the same value.
	 */
	@ViewInject(id = R.id.xc_order_jy, click = "btnClick")
	TextView xc_order_price; // 订单金额
	/**
	 * This holds price minus zjg, adjusted by any coupon. The coupon click handler reads this text
	 * back, and an empty text means no student has been chosen yet.
	 */
	@ViewInject(id = R.id.xc_order_yf_price, click = "btnClick")
	TextView xc_order_yf_price; // 支付金额
	@ViewInject(id = R.id.dz_sb_order_fill_tv_1, click = "btnClick")
	TextView dz_sb_order_fill_tv_1; // 原价
	@ViewInject(id = R.id.dzschoolorder_xq, click = "btnClick")
	TextView dzschoolorder_xq;
	
	@ViewInject(id = R.id.xc_order_lkxz_checkbox, click = "btnClick")
	CheckBox xc_order_lkxz_checkbox;
	@ViewInject(id = R.id.xc_order_fill_lkxz, click = "btnClick")
	TextView xc_order_fill_lkxz;
	
	@ViewInject(id = R.id.dz_xc_order_f_stu_inf_layout, click = "btnClick")
	LinearLayout dz_xc_order_f_stu_inf_layout;  //选择学生布局
	@ViewInject(id = R.id.dz_xc_order_fill_jhr_layout, click = "btnClick")
	LinearLayout dz_xc_order_fill_jhr_layout;  //联系人布局
	
	@ViewInject(id = R.id.xcdzgj_hbyh)
	private LinearLayout xcdzgj_hbyh;          //优惠红包
	@ViewInject(id = R.id.xcdzgj_youhui)
	private TextView xcdzgj_youhui;              //优惠金额
	/**
	 * The same city value is sent as both cityshortname and cityID on submit, and it is passed to
	 * the student picker and the coupon picker.
	 */
	private String city;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dz_school_bus_order_fill);
		// initData reads the injected views, so it must run after setContentView has bound them.
		initData();
	}

	private String lid;
	private String startid;
	private String endid;
	/**
	 * This is the base price from the intent, or 0 if the extra is missing. Every payable amount
	 * starts from price minus zjg.
	 */
	private float price;
	private String ll_id;
	private String school_id;

	private void initData() {
		mTitle.setText("定制校车订单填写");
		appVersion = AppUtils.getVersion(this);
		prefs = new PreferenceHelper(this);
		username = prefs.getString("userid", "");
		city = getIntent().getStringExtra("city");
		
		dzschoolorder_start.setText(getIntent().getStringExtra("selStart"));
		dzschoolorder_des.setText(getIntent().getStringExtra("selEnd"));
		String selTime = getIntent().getStringExtra("selTime");
		// The first two characters are the hour and the rest are the minutes, so "0730" shows as
		// "07 : 30". selTime must be non-null and at least two characters long.
		String hours = selTime.substring(0, 2);
		String minutes = selTime.substring(2, selTime.length());
		dzschoolorder_time.setText(hours + " : " + minutes);
		dzschoolorder_xq.setText(getIntent().getStringExtra("s_item"));

		lid = getIntent().getStringExtra("L_id");
		startid = getIntent().getStringExtra("vsid");
		endid = getIntent().getStringExtra("vsid2");
		price = getIntent().getFloatExtra("price", 0);
		ll_id = getIntent().getStringExtra("lineid");
		school_id = getIntent().getStringExtra("school_id");
		dz_sb_order_fill_tv_1.setText("¥ " + price);

		dz_sb_order_fill_tv_send.setOnClickListener(this);
		back_bt.setOnClickListener(this);
		dzschoolorder_xsxx.setOnClickListener(this);
		xcdzgj_hbyh.setOnClickListener(this);
		xc_order_fill_lkxz.setOnClickListener(this);
		// zjg is still 0 at this point, so the total reads "¥ 0.0" until a student is picked.
		xc_order_price.setText("¥ " + zjg);
	}

	private LoadingDialog loadingDialog;

	@SuppressWarnings("rawtypes")
    private void submit() {
		// The notice checkbox is checked first. Then the student text must be non-empty, which
		// only happens after a passenger has been returned.
		if (xc_order_lkxz_checkbox.isChecked()) {
			String str = xc_order_s_info.getText().toString();
			if (!str.equals("")) {
				FinalHttp fh = new FinalHttp();
				AjaxParams params = new AjaxParams();
				params.put("meraccount", "123");
				params.put("method", "GETPAYING");
				params.put("v", appVersion);
				params.put("refid", "123");
				params.put("secretkey", "123");
				params.put("username", username);
				params.put("telephone", username);
				params.put("L_id", lid);
				params.put("ofg", "T");
				params.put("vsid", startid);
				params.put("s_id", passenger_id);
				params.put("cityshortname", city);
				params.put("it_b_pay", "60");
				// At most one of discountId and cardId holds a card number, and the other stays at
				// the literal "empty".
				params.put("discountID", discountId);
				params.put("cardID", cardId);
				params.put("cardTypeID", "empty");
				params.put("cityID", city);
				params.put("school_id", endid);
				// The parameters are appended as a query string and sent with GET.
				fh.get(ApiUrls.altOrderInsertUrl + "?" + params.toString(), new AjaxCallBack<Object>() {
					
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						if (loadingDialog != null) {
							loadingDialog.dismiss();
							loadingDialog = null;
						}
					}

					@Override
					public void onStart() {
						// onStart creates the loading dialog. onSuccess and onFailure both dismiss
						// it and null it.
						loadingDialog = LoadingDialog.createDialog(DzSchoolBusOrderFillActivity.this);
						loadingDialog.show();
					}

					@Override
					public void onSuccess(Object t) {
						if (loadingDialog != null) {
							loadingDialog.dismiss();
							loadingDialog = null;
						}
						// An empty response shows nothing. Otherwise "0" opens payment, "9001" and
						// "9005" show their own messages, and any other code shows the timeout
						// message.
						if (!"".equals(t.toString()) && t != null) {
							String returnValue = EncryptedJson.getEncryptedString(t.toString(),
									"returnvalue");
							if (returnValue.equals("0")) {
								String zje = EncryptedJson.getEncryptedString(t.toString(),
										"zje");
								String ddh = EncryptedJson.getEncryptedString(t.toString(),
										"ddh");
								String paytype = EncryptedJson.getEncryptedString(t.toString(),
										"paytype");
								// PayActivity receives the server's total zje and its order number
								// ddh, not the amount computed on this screen.
								Intent it = new Intent();
								it.setClass(DzSchoolBusOrderFillActivity.this,
										PayActivity.class);
								it.putExtra("icon", "dzxc");
								it.putExtra("orderID", ddh);
								it.putExtra("price", zje);
								it.putExtra("detail", dzschoolorder_xq.getText().toString());
								it.putExtra("paytype", paytype);
								startActivity(it);
							} else if (returnValue.equals("9001")) {
								ToastUtil.show(getApplicationContext(),
										"有未付款订单");
							} else if (returnValue.equals("9005")) {
								ToastUtil.show(getApplicationContext(),
										"剩余座位不足");
							} else
								ToastUtil.show(getApplicationContext(),
										"网络连接超时");
						}
					}
				});
			} else {
				ToastUtil.show(getApplicationContext(), "请选择学生信息");
			}
		} else {
			ToastUtil.show(getApplicationContext(), "请阅读并同意旅客须知");
		}
	}

	private String username = "";
	private String appVersion = "";
	private PreferenceHelper prefs = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 10 is the student picker launched from onClick. It reveals the student and
		// contact layouts whatever it returns.
		if (requestCode == 10) {
			dz_xc_order_f_stu_inf_layout.setVisibility(View.VISIBLE);
			dz_xc_order_fill_jhr_layout.setVisibility(View.VISIBLE);
			// An index of 1 leaves the fields as they are. Otherwise only the first passenger in
			// the returned list is used.
			if (data.getIntExtra("index", 0) != 1) {
				@SuppressWarnings("unchecked")
				List<PassengerModel> passengers = (List<PassengerModel>) data
						.getSerializableExtra("qpr");
				if (!passengers.isEmpty()) {
					passenger_id = passengers.get(0).getId();
					String name = passengers.get(0).getPassName();
					String sid = passengers.get(0).getPassId();
					String pname = passengers.get(0).getPassengerIDKey();
					String pid = passengers.get(0).getPassTelep();
					// zjg comes from the passenger and is kept for the later payable and coupon
					// calculations.
					zjg = passengers.get(0).getPrice();
					xc_order_s_info.setText(name + "(" + sid + ")");
					xc_order_jhr_name.setText(pname);
					xc_order_jhr_id.setText(pid);
					xc_order_price.setText("¥ " + zjg);
					// The amount to pay is price minus the student's price as a float string. For
					// example, 12.0 - 2.0 gives "10.0". The discount picker later reads this text
					// back.
					xc_order_yf_price.setText(price-zjg+"");
				}
			}
		} else if (requestCode == 15) {
			 // Result 24 from the coupon picker carries a "youhui" map with cardTypeID,
			 // discountParameter and discountcardno.
			 if(resultCode ==24){	 
				 	@SuppressWarnings("unchecked")
					Map<String,String> coupon = (Map<String, String>) data.getSerializableExtra("youhui");
				    if(!coupon.isEmpty()){
				    	String cardTypeID = coupon.get("cardTypeID");
				    	discountparameter =  coupon.get("discountParameter");
				    	if(cardTypeID.equals("0000")){	  //红包
				    		float yf = price - zjg;	// 未优惠的应付金额
				    		xcdzgj_youhui.setText("¥"+ discountparameter);
				    		// A red packet subtracts a fixed amount from the amount before any
				    		// discount, rounded to two decimals: 10.0 - 3.5 gives 6.5.
				    		float payPrice = Math.round((yf - Float.parseFloat(discountparameter)) * 100.0F) / 100.0F;
				    		xc_order_yf_price.setText(payPrice+"");
				    		// Red packets fill discountId and other cards fill cardId. Only the one
				    		// chosen last applies, so the other goes back to "empty".
				    		discountId = coupon.get("discountcardno") ;
				    		cardId = "empty";
				    		xc_order_price.setText("¥ " + zjg);     //总价都不变，，优惠券不是在总价上优惠的
				    	}else{
				    		// A non-red-packet coupon is a ratio, and the result is not rounded.
				    		// For example, 0.8 shows "8.0折" and turns a payable of 10.0 into
				    		// "8.0".
				    		xcdzgj_youhui.setText(Float.parseFloat(discountparameter)*10+"折");
				    	    xc_order_yf_price.setText(((price-zjg)*Float.parseFloat(discountparameter))+"");
				    	    cardId = coupon.get("discountcardno");
				    	    discountId = "empty";
				    	    xc_order_price.setText("¥ " + zjg);     //总价都不变，，优惠券不是在总价上优惠的
				    	}
				    }
			 }
		}
	}

	/**
	 * "empty" is sent to the server as it is when no card is chosen.
	 */
	private String cardId = "empty";
	private String passenger_id = "";
	private String discountId = "empty";
	private String discountparameter = "0" ;
	/**
	 * zjg stays 0 until a student is returned, so price minus zjg equals price before that.
	 */
	private float zjg;
	@Override
	public void onClick(View v) {
		Intent it  = new Intent();
		switch (v.getId()) {
		// The picker is filtered by school_id and city, and its result comes back to
		// onActivityResult as request 10.
		case R.id.dzschoolorder_xsxx:
			it.setClass(this, ChoosePassenger.class);
			it.putExtra("icon", "xsxx");
			it.putExtra("school_id", school_id);
			it.putExtra("city",city);
			startActivityForResult(it, 10);
			break;
		case R.id.dz_sb_order_fill_tv_send:
			 submit();
			break;
		case R.id.head_back:
			finish();
			break;
		case R.id.xc_order_fill_lkxz:
			Intent noticeIntent = new Intent(DzSchoolBusOrderFillActivity.this, AllXzActivity.class);
			noticeIntent.putExtra("icon", 4);
			startActivity(noticeIntent);
			break;
		case R.id.xcdzgj_hbyh:
			// The payable text is empty before a student is chosen, which triggers the prompt
			// instead of opening the picker.
			String xcdzgj_youhui_price = xc_order_yf_price.getText().toString();
			if(xcdzgj_youhui_price.equals("0")||xcdzgj_youhui_price== null||xcdzgj_youhui_price.isEmpty()){
				ToastUtil.show(getApplicationContext(), "请添加学生信息");
			}else{
				it.setClass(this, TicketOrderYouhui.class);
				it.putExtra("username", username);
				it.putExtra("cityID", city);
				it.putExtra("cc", ll_id);
				it.putExtra("ServiceTypeID", "02");
				// orderPrice sends the current text, which may already include an earlier coupon.
				// On return, the new coupon is always applied to price minus zjg instead.
				it.putExtra("orderPrice",xcdzgj_youhui_price);
				it.putExtra("type", "dzxc");
				startActivityForResult(it, 15);
			}
		default:
			break;
		}
	}
}
