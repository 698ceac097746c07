/*
 * Builds and submits a ticket order for one trip handed in through the intent extras "item",
 * "time" and "etpj". Passenger, ticket-collector, child-ticket, insurance-count and discount
 * choices come back from other screens through onActivityResult under request codes 10 to 14. Each
 * returned choice updates shared fields such as insuranceAmount, insurancePrice,
 * discountParameter, truePrice and childPrice, and then usually calls updateTotalPrice to redraw
 * the total. The same fields feed the price breakdown popup and the query parameters that
 * buyTicket sends with the order. initViews must run first, because every later handler reads
 * ticketBook and the prices it sets.
 */
package com.example.newjowinway;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.adapter.PassengerAdapter2;
import com.example.app.ApiUrls;
import com.example.app.AppUtils;
import com.example.app.EncryptedJson;
import com.example.app.NetworkUtil;
import com.example.app.PreferenceHelper;
import com.example.app.ToastUtil;
import com.example.model.PassengerModel;
import com.example.model.TicketBookModel;
import com.example.widgets.LoadingDialog;

import it.sauronsoftware.base64.Base64;

import java.text.DecimalFormat;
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

public class TicketOrderActivity extends FinalActivity implements View.OnClickListener {
	/**
	 * Server flag read in loadTicketInfo; "1" makes insurance start checked with an amount of "1".
	 */
	private String isInsuranceDefault;
	private TicketBookModel ticketBook;  //ticket info
	private PassengerAdapter2 qprAdapter;//select qpr
	private PassengerAdapter2 passengerAdapter;  //Passenger adapter
	/**
	 * Server flag; "0" hides all three insurance views.
	 */
	private String hasInsurance;
	/**
	 * hasChildTicket and mpetFlag are only forwarded to ChoosePassenger as extras.
	 */
	private String hasChildTicket;
	private String mpetFlag;

	
	/**
	 * Both prices are set in initViews from the ticket and the "etpj" extra, and then read by
	 * every total and popup calculation.
	 */
	private float truePrice = 0;   //adult ticket price
	private float childPrice = 0;    //child ticket price
    
	/*popupwindow*/				
	private PopupWindow popupWindow;
    
    private PreferenceHelper prefs = null;
	private String username = "";
	private String cc;
	private String cityId;
	/**
	 * An empty string means no discount. A value below 1 is used as a rate on one adult ticket,
	 * and any other value is an amount taken off the fare.
	 */
	private String discountParameter = "";
	/**
	 * discountId is set for coupons whose cardTypeID is "0000" and is sent as discountID. cardId
	 * is set for rate cards and is sent as cardID.
	 */
	private String discountId;
	private LoadingDialog loadingDialog;
	private String cardId="empty";
	
	private String travelDate;
	/**
	 * Parsed with Integer.parseInt and used as a per-passenger multiplier of insurancePrice. The
	 * checkbox sets "1" or "0", and the insurance screen may return another count.
	 */
	private String insuranceAmount="0";//if selelct bx value 1,default value=0
	private String insurancePrice="0";//insurance price
	
	/**
	 * Read once in initViews and sent as the "v" parameter on both server requests.
	 */
	private String deviceId = "";
 
	 
	@ViewInject(id=R.id.ticketorder_cc)
	private TextView ticketCcView;
	@ViewInject(id=R.id.ticketorder_price)
	private TextView priceView;
	@ViewInject(id=R.id.ticketorder_start)
	private TextView startView;
	@ViewInject(id=R.id.ticketorder_des)
	private TextView desView;
	@ViewInject(id=R.id.ticketorder_time)
	private TextView timeView;
	@ViewInject(id=R.id.ticketorder_date)
	private TextView dateView;
	@ViewInject(id=R.id.ticketorder_daapas)
	private ImageView passengerButton;
	@ViewInject(id=R.id.passenger_listView)
	private ListView passengerListView;
	@ViewInject(id=R.id.qpr_listView)
	private ListView qprListView;
	@ViewInject(id=R.id.ticketorder_totalprice)
	private TextView totalPriceView;
	//select discount
	@ViewInject(id=R.id.ticket_hbyh)
	private LinearLayout hbyhLayout;
	@ViewInject(id=R.id.ticket_youhui)
	private TextView youhuiView;
	//insurance
	@ViewInject(id=R.id.tic_order_con_ins)
	private TextView insuranceConView;
	@ViewInject(id=R.id.tic_order_ins_checkbox)
	private CheckBox insuranceCheckBox;
	/**
	 * The click attribute routes this view and the child view to onClick. The other clickable
	 * views get their listener in initViews.
	 */
	@ViewInject(id=R.id.tic_order_ins_count, click="onClick")
	private TextView insuranceCountView;
	@ViewInject(id=R.id.ticketorder_child, click="onClick")
	private TextView childView;
	//lkxz
	@ViewInject(id=R.id.ticket_checkbox_lkxz)
	private CheckBox lkxzCheckBox;
	@ViewInject(id=R.id.ticket_order_fill_lkxz)
	private TextView fillLkxzView;
	//button
	@ViewInject(id=R.id.ticket_end)
	private LinearLayout endLayout;
	//head
	@ViewInject(id=R.id.head_back)
	private TextView headBackView;
	@ViewInject(id=R.id.head_text)
	private TextView headTextView;

	
	//maximum adult passenger number
	private int maxAdults = 3; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature is requested before the content is set, as Android requires, and
		// initViews comes after the layout because it uses the injected views.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.ticket_orderconfirm);
		initViews();
	}
	
	/**
	 * insurance strategy info
	 */
	private void loadTicketInfo(String cityID,String stationID) {
		FinalHttp http = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("v", deviceId);
		params.put("refid", "123");
		params.put("secretkey", "123");
		
		params.put("cityID", cityID);
		params.put("stationID", stationID);
		params.put("cc", cc);
		// The fare is sent as the raw string from the ticket, not the parsed truePrice.
		params.put("price", ticketBook.getTrue_price());
		
		http.get(ApiUrls.insuranceStrategyUrl+"?" + params.toString(),
				new AjaxCallBack<Object>() {
					
					@Override
					public void onSuccess(Object t) {
						String code = EncryptedJson.getEncryptedString(t.toString(), "Code");
						if(code.equals("0000")) {
							List<JSONObject> jsonObjects = EncryptedJson.getEncryptedObjects(t.toString(), "Table");
							// With an empty table the defaults remain: insurance views visible,
							// insuranceAmount "0" and insurancePrice "0".
							if(!jsonObjects.isEmpty()) {
								try {
									//insurance
									 hasInsurance = jsonObjects.get(0).get("hasInsurance").toString();
									//child
									 hasChildTicket = jsonObjects.get(0).get("hasChildticket").toString();
									 mpetFlag = jsonObjects.get(0).get("mpetflag").toString();
									 
									 isInsuranceDefault = jsonObjects.get(0).get("isInsuranceDefault").toString();
									
									//insurance value 
									if(hasInsurance.equals("0")) {
										insuranceConView.setVisibility(View.GONE);
										insuranceCheckBox.setVisibility(View.GONE);
										insuranceCountView.setVisibility(View.GONE);
									}else {
										// Changing the checkbox state fires the listener set in
										// initViews, which sets insuranceAmount to the same "1" or
										// "0" and recalculates the total. The response arrives on
										// the UI thread after initViews has returned, so that
										// listener is already registered.
										insuranceAmount = isInsuranceDefault.equals("1") ? "1" : "0";
										insurancePrice = jsonObjects.get(0).getString("InsurancePrice");
										if(isInsuranceDefault.equals("1")) {
											insuranceCheckBox.setChecked(true);
										}else {
											insuranceCheckBox.setChecked(false);
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								
							}
							
						}else {
							ToastUtil.show(getApplicationContext(), "网络连接异常");
						}
						
					}
					
					// A failed request changes nothing, and the insurance defaults stay in place.
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {	
						super.onFailure(t, errorNo, strMsg);
					}
				});
	}

	/**
	 * Each branch matches a request code with the result code that its screen returns: 10/20
	 * passengers, 11/21 ticket collector, 12/22 children, 13/23 insurance count, 14/24 discount.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		//select passenger
		if(requestCode == 10 && resultCode == 20) {
			@SuppressWarnings("unchecked")
			List<PassengerModel> passengers = (List<PassengerModel>) data.getSerializableExtra("passenger");
			// The old adapter is kept so it can be restored when the new list breaks the adult
			// limit.
			PassengerAdapter2 shownAdapter = passengerAdapter;
			passengerAdapter = new PassengerAdapter2(TicketOrderActivity.this, passengers, passengerListView);
			passengerAdapter.setDeletable(0);
			passengerAdapter.setTotalView(totalPriceView);
			//insurance
			passengerAdapter.setInsuranceAmount(insuranceAmount);
			passengerAdapter.setInsurancePrice(insurancePrice);
			
			//price
			passengerAdapter.setAdultPrice(truePrice);
			passengerAdapter.setChildPrice(childPrice);
			
			// Orders with more than maxAdults adults are refused with a toast, and the passengers
			// shown before stay the order's passengers.
			if(countPassengers(passengerAdapter).get("adult")> maxAdults) {
				ToastUtil.show(TicketOrderActivity.this, "每单做多购买" + maxAdults + "张成人票");
				passengerAdapter = shownAdapter;
			}else {
				passengerListView.setVisibility(View.VISIBLE);
				passengerListView.setAdapter(passengerAdapter);
				AppUtils.setListViewHeight(passengerListView, this);
				updateTotalPrice();
				
				//only first passenger can be qpr
				List<PassengerModel> qprs = new ArrayList<PassengerModel>();
				qprs.add(passengers.get(0));
				qprAdapter = new PassengerAdapter2(TicketOrderActivity.this, qprs, qprListView);
				qprAdapter.setDeletable(1);
				qprListView.setVisibility(View.VISIBLE);
				qprListView.setAdapter(qprAdapter);
				AppUtils.setListViewHeight(qprListView, this);
			}
			
		}else if(requestCode == 11 && resultCode == 21) {
			//select qpr
			@SuppressWarnings("unchecked")
			List<PassengerModel> qprs = (List<PassengerModel>) data.getSerializableExtra("qpr");
			// The returned list replaces any earlier collector list built in the passenger branch.
			qprAdapter = new PassengerAdapter2(TicketOrderActivity.this, qprs, qprListView);
			qprAdapter.setDeletable(1);
			qprListView.setVisibility(View.VISIBLE);
			qprListView.setAdapter(qprAdapter);
			AppUtils.setListViewHeight(qprListView, this);
			//default: the first one is qpr
			qprs.get(0).setIsdefaultgetticket(1);
			
		}else if(requestCode == 12 && resultCode == 22) {
			// onClick starts ChildActivity only when passengerAdapter is non-empty, so the adapter
			// is set when this branch runs. Existing child tickets are found by the "儿童票" text in
			// the passenger name.
			int childCount = data.getIntExtra("childCount", 0);
			//现有成人票
			int adultCount = countPassengers(passengerAdapter).get("adult");
			int childPassengerCount=0;
			for (int i = 0; i <passengerAdapter.passengers.size(); i++) {
				//是否有 儿童票
				if (passengerAdapter.passengers.get(i).getPassName().contains("儿童票")) {
					childPassengerCount+=1;
				}
			}
			// With no child tickets yet, childCount new entries are added; for example, 2 adds
			// 儿童票1/P1 and 儿童票2/P2. With one, only 儿童票2/P2 is added, whatever childCount is. With
			// two, a toast is shown and nothing is added. With more than two, nothing happens.
			if (childPassengerCount==0) {

				for (int i = 0; i < childCount; i++) {
					// Type 2 is what countPassengers tallies as a child, so these entries are
					// charged childPrice in the totals.
					PassengerModel model = new PassengerModel("", "儿童票"+(i+1), "", "", childPrice, 2, 0, "P"+(i+1));
					 passengerAdapter.passengers.add(model);
				}
			}
			else if (childPassengerCount==1){
				PassengerModel model = new PassengerModel("", "儿童票2", "", "", childPrice, 2, 0, "P2");
				 passengerAdapter.passengers.add(model);
			}
			else if (childPassengerCount==2){
				ToastUtil.show(TicketOrderActivity.this, "每单最多购买2张儿童票");
			}
			
			// Setting the adapter again makes the list redraw with the added entries before its
			// height is recomputed.
			passengerListView.setAdapter(passengerAdapter);
			AppUtils.setListViewHeight(passengerListView, this);
			updateTotalPrice();
		}
		//selectl bx value
		else if(requestCode == 13 && resultCode == 23) {
			// Checking the box may first fire its listener, which sets insuranceAmount to "1" and
			// recalculates. The next line then replaces that value with the count that came back,
			// so the order of these steps matters.
			insuranceCheckBox.setChecked(true);
			insuranceAmount = data.getStringExtra("InsuranceAmount");
			//set total price
			updateTotalPrice();
		}else if(resultCode == RESULT_OK){ 
		       ContentResolver contentResolver = getContentResolver();  
		       //uri 是电话本中某个联系人的具体地址 
		       Uri contactData = data.getData(); 
		       //managedQuery()，来自Activity，用来管理游标的生命周期
		       //cursor 指向uri，即联系人
		       Cursor cursor = managedQuery(contactData, null, null, null, null); 
		       cursor.moveToFirst();
		       //获得DATA表中的名字 
		       final String contactName = cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME)); 
		       //条件为联系人ID 
		       final String contactId = cursor.getString(cursor.getColumnIndex("_id")); 
		       //获得DATA表中的电话号码，条件为通讯录的ID,即contactId 
		       Cursor phone = contentResolver.query(Phone.CONTENT_URI,null,Phone.CONTACT_ID + " = " + contactId, null, null); 
		       while(phone.moveToNext()){ 
		           final String usernumber = phone.getString(phone.getColumnIndex(Phone.NUMBER)); 
		       } 
	   }else if(requestCode == 14 && resultCode == 24) {
		   // A non-empty map carries cardTypeID, discountParameter and discountcardno. A
		   // cardTypeID of "0000" is treated as an amount coupon and anything else as a rate.
		   @SuppressWarnings("unchecked")
			   Map<String, String> youhuis = (Map<String, String>) data.getSerializableExtra("youhui");
		   if(!youhuis.isEmpty()) {
			   String cardTypeID = youhuis.get("cardTypeID");
			   discountParameter = youhuis.get("discountParameter");
			   int childCount = countPassengers(passengerAdapter).get("child");
			   int adultCount = countPassengers(passengerAdapter).get("adult");
			   float insuranceTotal=(childCount+adultCount)*Integer.parseInt(insuranceAmount)*Float.parseFloat(insurancePrice);
			   float total=truePrice*adultCount+childPrice*childCount;
			   if(cardTypeID.equals("0000")) {
				   float discountedTotal=total-Float.parseFloat(discountParameter);
				   float orderTotal=discountedTotal+insuranceTotal;
				   youhuiView.setText(discountParameter);
				   totalPriceView.setText(String.valueOf(orderTotal));
				   discountId = youhuis.get("discountcardno");
			   }else {
				   // A rate shows as tenths: 0.8 displays as "8.0折".
				   youhuiView.setText(Float.parseFloat(discountParameter)*10+ "折");
				   float discountedTotal=total*Float.parseFloat(discountParameter);
				   float orderTotal=discountedTotal+insuranceTotal;
				   totalPriceView.setText(String.valueOf(orderTotal));
				   cardId = youhuis.get("discountcardno");
			   }
			   // updateTotalPrice rewrites totalPriceView, so the total shown follows its rules
			   // rather than the text set in the branch above.
			   updateTotalPrice();
		   }
	   }
	}
	    
		
	/**
	 * Recomputes the total from the passenger counts and the shared price, insurance and discount
	 * fields. For example, 2 adults at 50, 1 child at 25 and insurance 1 × 3 give a fare of 125
	 * and insurance of 9, so 134. An amount coupon of 20 makes that 114, and a coupon of 200 is
	 * dropped, showing 134.
	 */
	private void updateTotalPrice() {
		Map<String, Integer> choosedPassengers = countPassengers(passengerAdapter);
       // An empty map means there is no adapter or no passengers, so only a toast is shown and the
       // old total stays.
       if(choosedPassengers.isEmpty()) {
		   ToastUtil.show(this.getApplicationContext(), "请选择乘客");
       }else {
    	   	int adult = choosedPassengers.get("adult");
    	   	int child = choosedPassengers.get("child");
    	   	int attendChild = choosedPassengers.get("attendChild");
			// Accompanying children (type 3) add nothing to the fare but are still counted for
			// insurance.
			float total = (adult * truePrice) + (child * childPrice)+(attendChild*0);//child can choose not 
			float insuranceTotal=(child+adult+attendChild)*Integer.parseInt(insuranceAmount)*Float.parseFloat(insurancePrice);
			if(discountParameter != ""){
				if (Float.parseFloat(discountParameter) < 1) {
						// The rate applies to one adult ticket only, as the price popup shows, and
						// children pay full child price. For example, price 50, rate 0.8, 3 adults
						// and 1 child at 25 with no insurance gives 40 + 100 + 25 = 165.
						float orderTotal=(truePrice*Float.parseFloat(discountParameter)+(adult-1)*truePrice+child * childPrice)+insuranceTotal;
					totalPriceView.setText(String.valueOf(orderTotal));
	
				}else {
			       // A coupon larger than the fare is dropped, and this call charges fare plus insurance.
			       if(total<Float.parseFloat(discountParameter)){
			    	   ToastUtil.show(this, "订单金额小于优惠券金额，优惠券暂不可用");
			    	   discountParameter="";
			    	   // discountId is cleared along with the parameter, so the order no longer
			    	   // sends the dropped coupon.
			    	   discountId=null;
			 				totalPriceView.setText(String.valueOf(total+insuranceTotal));
			       }else{
			    	   float discountedTotal=total-Float.parseFloat(discountParameter);
			    	   float orderTotal=discountedTotal+insuranceTotal;
			 				totalPriceView.setText(String.valueOf(orderTotal));
			       }  
				}
			}else {
 				totalPriceView.setText(String.valueOf(total+insuranceTotal));
			}
			
       }
	}

	/**
	 * Reads the trip extras, starts the insurance request and fills the trip views. It then wires
	 * the listeners and sets both prices. The request is asynchronous, so its response is handled
	 * only after this method has finished.
	 */
	private void initViews() {
		Intent intent = super.getIntent();
		ticketBook = (TicketBookModel) intent.getSerializableExtra("item");
		travelDate = intent.getStringExtra("time");
		String etpj=intent.getStringExtra("etpj");
		
		deviceId = AppUtils.getDeviceId(this);
		cityId = ticketBook.getCityID();
		cc = ticketBook.getCc();
		    
		loadTicketInfo(ticketBook.getCityID(),ticketBook.getStartbm());
		
		prefs = new PreferenceHelper(this);
		// The stored "token" string is sent as the username in the discount request and in the
		// order parameters.
		username = prefs.getString("token", "");
		
		headTextView.setText(R.string.ticket_order_title);

		ticketCcView.setText(ticketBook.getCc()+"车次");
		 
		priceView.setText(ticketBook.getTrue_price());
		startView.setText(ticketBook.getStart());
		desView.setText(ticketBook.getEnd());
		timeView.setText(ticketBook.getStart_time());
		dateView.setText(travelDate);//from extra
		
		//listener
		headBackView.setOnClickListener(this);
		passengerButton.setOnClickListener(this);
		endLayout.setOnClickListener(this);
		hbyhLayout.setOnClickListener(this);
		fillLkxzView.setOnClickListener(this);
		
		//checkedChangedListener
		insuranceCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					insuranceAmount = "1";
					//passengerAdapter
					if(passengerAdapter != null) {
						passengerAdapter.setInsuranceAmount("1");
					}
					//update price
					updateTotalPrice();
				}else {
					insuranceAmount = "0";
					//passengerAdapter
					if(passengerAdapter != null) {
						passengerAdapter.setInsuranceAmount("0");
					}
					//updatePrice
					updateTotalPrice();
				}
			}
		});
		truePrice = Float.parseFloat(ticketBook.getTrue_price());
		
		// The child price is half the adult price, rounded to two decimals through text. For
		// example, 45 formats as "22.50" and parses to 22.5.
		if("".equals(etpj)){//no child price given: half of the adult price
			DecimalFormat  df =new DecimalFormat("#0.00");
			String halfPrice=df.format(truePrice/2);
			childPrice=Float.parseFloat(halfPrice);
		}
		else{
			childPrice = Float.parseFloat(etpj);
		}
	}

	/**
	 * Tallies passenger types: 2 is a child, 1 an adult and 3 an accompanying child, and other
	 * types are ignored. For example, types [1, 1, 2, 3] give adult 2, child 1, attendChild 1. For
	 * a null or empty adapter it returns an empty map, so any caller that unboxes get("adult")
	 * must first make sure passengers exist.
	 */
	private Map<String, Integer> countPassengers(
			PassengerAdapter2 passengerAdapter) {
		Map<String, Integer> passengerMap = new HashMap<String, Integer>();
		if(passengerAdapter != null && !passengerAdapter.isEmpty()) {

			int child = 0 ;
			int adult = 0 ;
			int attendChild=0;
			
			for(int i = 0 ; i < passengerAdapter.passengers.size(); i++) {
				if(passengerAdapter.passengers.get(i).getType() == 2) {
					child = child + 1;
				}else if (passengerAdapter.passengers.get(i).getType() == 1) {
					adult = adult + 1;
				}else if (passengerAdapter.passengers.get(i).getType() == 3) {//陪同儿童票
					attendChild = attendChild + 1;
				}
			}
			 
			
			passengerMap.put("child", child);
			passengerMap.put("adult", adult);
			passengerMap.put("attendChild", attendChild);
 		}
		return passengerMap;
	}
	

	@Override
	public void onClick(View v) {
		// One Intent is built per click and filled only by the branch that starts an activity.
		Intent intent = new Intent();
				
		switch(v.getId()) {
			case R.id.head_back:
				finish();
				break;
				
			case R.id.ticketorder_daapas:
				intent.setClass(this, ChoosePassenger.class);
				intent.putExtra("icon", "ck");
				// The "chilePrice" key is used as it stands, so the receiving screen has to read
				// the same key.
				intent.putExtra("price", truePrice);
				intent.putExtra("chilePrice", childPrice);
				intent.putExtra("hasChildticket", hasChildTicket);
				intent.putExtra("mpetflag", mpetFlag);
				startActivityForResult(intent, 10);
				break;
				
				
			case R.id.ticket_end:
				// The popup is built afresh on each tap and shown at the bottom of the screen, 100
				// pixels up, only when there are passengers.
				if(passengerAdapter != null && !passengerAdapter.isEmpty()) {
					//popupwindow display total price. 
					showPopup();
					popupWindow.showAtLocation(endLayout, Gravity.BOTTOM, 0, 100);
				}
				break;
				
			case R.id.ticket_hbyh:
				
				// The total's text decides whether a discount can be chosen. "0" or empty counts
				// as having no passengers, and otherwise that text is passed on as orderPrice with
				// request code 14.
				String total = totalPriceView.getText().toString();
				
				if(total.equals("0") || total == null || total.isEmpty()) {
					ToastUtil.show(this.getApplicationContext(), "请先添加乘客");
				}else {
					intent.setClass(this, TicketOrderYouhui.class);
					intent.putExtra("username", username);
					intent.putExtra("cityID", cityId);
					intent.putExtra("cc", cc);
					intent.putExtra("ServiceTypeID", "04");
					intent.putExtra("orderPrice", total);
					intent.putExtra("type", "ticket");
					startActivityForResult(intent, 14);   
				}
				
				break;
				
			case R.id.ticketorder_child:
			case R.id.tic_order_ins_count:
				// Both views share the passenger guard. The insurance screen gets the full list
				// size, children included, as passCount.
				if(passengerAdapter == null || passengerAdapter.isEmpty()) {
					ToastUtil.show(this.getApplicationContext(), "请先添加乘客");
				}else if(v.getId() == R.id.ticketorder_child) {
					startActivityForResult(intent.setClass(this, ChildActivity.class), 12);
				}else {
					intent.setClass(this, InsuranceActivity.class);
					intent.putExtra("passCount", passengerAdapter.passengers.size());
					intent.putExtra("insPrice", insurancePrice);
					startActivityForResult(intent, 13);
				}
				break;

			case R.id.ticket_order_fill_lkxz:
				Intent lkIntent = new Intent(TicketOrderActivity.this,
						AllXzActivity.class);
				lkIntent.putExtra("icon", 3);
				// Started without a result; agreement is read later from lkxzCheckBox in
				// buyTicket.
				startActivity(lkIntent);
				
				break;
		}
	}
			
	
	private void showPopup() {
		// Only builds popupWindow; the caller shows it.
		buildPopupWindow();
	}
	
	   
	 
	/**
	 * set translucent background
	 * */
	private void setWindowAlpha(float value) {
		// Changes the alpha of the whole activity window. The popup sets it to 0.7, and its
		// dismiss, back-key and touch handlers set it back to 1.0.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = value;
		getWindow().setAttributes(lp);
	}
	/**
	 * Builds a focusable popup with the price breakdown from the shared fields. For example, price
	 * 50, rate 0.8 and 3 adults show "50.0元 × 1 人 ×8.0折+50.0元× 2人", matching the rate rule in
	 * updateTotalPrice. Insurance amount "1", price "3" and 3 passengers show "(3元/人 × 3人)
	 * 共计9.0元".
	 */
	private void buildPopupWindow(){
		View v = this.getLayoutInflater().inflate(R.layout.ticket_order_popleft,null,false);
		// The content view must be focusable to receive the back key handled by the key listener
		// below.
		v.setFocusable(true);
		v.setFocusableInTouchMode(true);
		
		popupWindow = new PopupWindow(v, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		popupWindow.setFocusable(true);
		
		// passengerAdapter is non-empty here because onClick builds the popup only after that
		// check, so unboxing the counts is safe.
		int child = countPassengers(passengerAdapter).get("child");
		int adult = countPassengers(passengerAdapter).get("adult");
		int attendChild = countPassengers(passengerAdapter).get("attendChild");
		TextView crTextView = (TextView) v.findViewById(R.id.ticketpopwindow_crTextView);

		TextView childTextView = (TextView) v.findViewById(R.id.ticketpopwindow_childTextView);
		TextView attendChildTextView = (TextView) v.findViewById(R.id.ticketpopwindow_attendchildTextView);
		TextView insuranceTextView = (TextView) v.findViewById(R.id.ticketpopwindow_insuranceTextView);
		TextView discountTextView = (TextView) v.findViewById(R.id.ticketpopwindow_discountTextView);
		
		LinearLayout childLayout = (LinearLayout) v.findViewById(R.id.ticketpopwindow_child);
		LinearLayout attendChildLayout = (LinearLayout) v.findViewById(R.id.ticketpopwindow_attend_child);
		LinearLayout insuranceLayout = (LinearLayout) v.findViewById(R.id.ticketpopwindow_insurance);
		LinearLayout discountLayout = (LinearLayout) v.findViewById(R.id.ticketpopwindow_discount);
		
		if(child != 0) {
			childLayout.setVisibility(View.VISIBLE);
			//child
			childTextView.setText(childPrice + "元 × " + child + "人");
			 
		}
		if(attendChild != 0) {
			attendChildLayout.setVisibility(View.VISIBLE);
			//attend child
			attendChildTextView.setText( attendChild+" 人");
		}
		if(discountParameter != "") {
			if(Float.parseFloat(discountParameter)<1) {
				if(adult ==1) {
					crTextView.setText(truePrice + "元" + " × " + adult + "人"+" ×" +Float.parseFloat(discountParameter)*10+ "折");
        		}else {
        			crTextView.setText(truePrice + "元" + " × " + 1 + " 人"+" ×" +Float.parseFloat(discountParameter)*10+ "折"+"+"+ truePrice + "元" + "× " + (adult-1)+"人");
        		}
			}else {
				 crTextView.setText(truePrice + "元" + " × " + adult + "人" +" -"+discountParameter+"优惠");
			}
		}else{
			//adult
			crTextView.setText(truePrice + "元" + " × " + adult + "人");
		}
		if(insuranceAmount != "") {
			insuranceLayout.setVisibility(View.VISIBLE);
			//insurance
			float insurancePerPerson=Integer.parseInt(insuranceAmount)*Float.parseFloat(insurancePrice);
			int insuranceNumber=adult+child+attendChild;//insurance number=passenger number
			insuranceTextView.setText("("+insurancePrice+"元/人" + " × " + insuranceNumber + "人) 共计" + insurancePerPerson*insuranceNumber + "元");
		}
		if(discountParameter != "") {
			discountLayout.setVisibility(View.VISIBLE);
			//discount
			if(Float.parseFloat(discountParameter)<1) {
				discountTextView.setText(Float.parseFloat(discountParameter)*10+"折");	
			}else {
				discountTextView.setText(discountParameter);	
			}
		}
			
		setWindowAlpha(0.7f);
		
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// 设置window背景透明
				setWindowAlpha(1.0f);
			}
		});
		v.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_BACK){
					popupWindow.dismiss();
					setWindowAlpha(1.0f);
					return true;
				}
				return false;
			}
		});
		
		// Any touch on the popup content dismisses it. Returning false lets the touched child
		// views still handle the event.
		v.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					setWindowAlpha(1.0f);
				}
				return false;
			}
			
		});
	}

	/**
	 * Builds the order query. amount counts all three passenger types and is sent both as the
	 * ticket count and as InsuranceCount. The collector's ID, phone and name come from the first
	 * passenger in the list. Each passenger becomes {"PassengerID":"key"} followed by a comma, and
	 * the joined text is wrapped as "Passengers":[...] and Base64-encoded. The caller must make
	 * sure passengerAdapter is non-empty.
	 */
	private AjaxParams buildOrderParams() {
		int child = countPassengers(passengerAdapter).get("child");
		int adult = countPassengers(passengerAdapter).get("adult");
		int attendChild=countPassengers(passengerAdapter).get("attendChild");
 		int amount = adult + child + attendChild;
 		
 		//ticket collector is the first passenger
 		String getTicketCid = passengerAdapter.passengers.get(0).getPassId();
 		String getTicketPhone = passengerAdapter.passengers.get(0).getPassTelep();
 		String getTicketName = passengerAdapter.passengers.get(0).getPassName();
 		String passengerString = "";
 		for(int i = 0 ; i < passengerAdapter.passengers.size(); i++) {
			String passengerEntry = "{\"PassengerID\":\""+passengerAdapter.passengers.get(i).getPassengerIDKey()+"\"},";
			passengerString = passengerString + passengerEntry;
		}
		AjaxParams params = new AjaxParams();
		//common value
		params.put("meraccount", "123");
		params.put("method", "POST");
		params.put("v", deviceId);
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("timestamp","585624");
		params.put("username",username);
		params.put("rq", AppUtils.formatDate(travelDate));
		
		params.put("cc", cc);
		params.put("cityID", cityId);
		params.put("skzbm", ticketBook.getStartbm());//车站编码
		params.put("zdzbm", ticketBook.getEndbm());//车站编码
		params.put("amount",String.valueOf(amount));
		params.put("getticketCredentialsType","1");
		params.put("getticketCredentialsNo", getTicketCid);
		params.put("getticketElectronicNo", getTicketPhone);
		params.put("getticketpassword", "123456");
		params.put("getticketname", getTicketName);
		params.put("ofg", "T");
		
		//卡券ID，为必传参数，使用优惠时传入 优惠券ID
		params.put("discountcardno","empty" );
		// discountId is null unless an amount coupon is chosen and still covered by the fare, and
		// cardId stays "empty" unless a rate card is chosen.
		params.put("discountID",discountId );
		//卡的类型ID，为必传参数，使用优惠时传入具体类型ID
		params.put("cardTypeID","empty" );
		params.put("cardID",cardId );
		
		//出发城市
		params.put("startcity", ticketBook.getStart());
		//到达城市
		params.put("endcity", ticketBook.getEnd());
		//儿童数量
		params.put("childamount",String.valueOf(child));
		//成人数量
		params.put("adultamount",String.valueOf(adult));
		
		
		//--insurance
		params.put("InsuranceCount", String.valueOf(amount));//insurance number
		params.put("InsuranceAmount", insuranceAmount);//if defaultvalue =1,checkbox can checked
		
		//buildPassengerStrings
		params.put("Passenger", Base64.encode("\"Passengers\":[" + passengerString + "]")); 
		
		//insurance price
		params.put("InsurancePrice", insurancePrice); 
		return params;
	}
	
	/**
	 * Submits only when the network is available, the notice checkbox is checked and passengers
	 * exist, and a toast explains each refusal. The order goes out as a GET with one retry and a
	 * 120000 ms timeout. amount is final so the callback can pass it on to PayActivity.
	 */
	public void buyTicket(View v) {
		//isAvailable network
		if(NetworkUtil.isNetworkUnavailable()) {
			ToastUtil.show(TicketOrderActivity.this, "网络连接异常");
		}else {
			//check and no choose passenger can't commit order
			if(lkxzCheckBox.isChecked()) {
				if(passengerAdapter != null && !passengerAdapter.isEmpty()) {
					
					int child = countPassengers(passengerAdapter).get("child");
					int adult = countPassengers(passengerAdapter).get("adult");
					int attend =countPassengers(passengerAdapter).get("attendChild");
					final int amount = adult+child+attend;
					
					FinalHttp http = new FinalHttp();
					http.configRequestExecutionRetryCount(1);
					http.configTimeout(2 * 60 * 1000);
					
					Log.i("www", ApiUrls.ordersUrl);
					http.get(ApiUrls.ordersUrl+"?" + buildOrderParams().toString(), new AjaxCallBack<Object>() {
						
						@Override
						public void onStart() {
							// The dialog is created when the request starts, and both outcomes
							// dismiss it and clear the field.
							loadingDialog = LoadingDialog.create(TicketOrderActivity.this);
							loadingDialog.show();
						}
						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							ToastUtil.show(TicketOrderActivity.this, "抢座失败了");
							if(loadingDialog != null) {
								loadingDialog.dismiss();
								loadingDialog =  null;
							}
						}

						@Override
						public void onSuccess(Object t) {
							if(loadingDialog != null) {
								loadingDialog.dismiss();
								loadingDialog =  null;
							}
							String returnValueString = EncryptedJson.getEncryptedString(t.toString(), "returnvalue");
							String status = EncryptedJson.getEncryptedString(t.toString(), "Code");
							// Success needs Code "0000" and a returnvalue whose parts before and
							// after the first "|" are both "0". Any other returnvalue shows a
							// failure toast, and any other Code shows the server's Msg text.
							if(status.equals("0000")) {
								String resultFlag = returnValueString.substring(0, returnValueString.indexOf("|"));
								String resultDetail = returnValueString.substring(returnValueString.indexOf("|") + 1, returnValueString.length());
								if(resultFlag.equals("0") && resultDetail.equals("0")) {
									String zje = EncryptedJson.getEncryptedString(t.toString(), "zje");
									String ddhString = EncryptedJson.getEncryptedString(t.toString(), "ddh");
									String paytype = EncryptedJson.getEncryptedString(t.toString(), "paytype");
									ToastUtil.show(TicketOrderActivity.this, "抢座成功");
									//订单的具体信息
									Intent intent = new Intent(TicketOrderActivity.this,PayActivity.class);
									intent.putExtra("start", ticketBook.getStart());
									intent.putExtra("end", ticketBook.getEnd());
									intent.putExtra("zje", zje);
									intent.putExtra("orderID", ddhString);
									intent.putExtra("price", zje);
									// The start time and ":00" are appended to the travel date
									// with no separator; for example, a start time of "08:30" ends
									// the value with "08:30:00".
									intent.putExtra("ticketTime",travelDate + ticketBook.getStart_time()+":00");
									intent.putExtra("ticketCount", amount + "" );
									intent.putExtra("icon", "ticket");
									intent.putExtra("paytype", paytype);
									startActivity(intent);
								}else {
									ToastUtil.show(TicketOrderActivity.this, "抢座失败");
								}
							}else {
								String msg = EncryptedJson.getEncryptedString(t.toString(), "Msg");
								ToastUtil.show(TicketOrderActivity.this, msg);
							}
						}
					});
				}else {
					ToastUtil.show(this.getApplicationContext(), "请选择乘客");
				}
			}else {
				ToastUtil.show(this.getApplicationContext(), "请阅读并同意旅客须知");
			}
		}
		 
	}


}
