/*
 * Shows the coach schedules between two stations for one day, and lets the user page through days,
 * filter the rows and pick a schedule. onCreate reads the stations and date from the launching
 * Intent, fills the header, and calls loadTickets and then getTime. loadTickets fetches the
 * schedule rows, parses them into ticketList and posts them to handler. The handler rebuilds the
 * start and end choice lists and, on the first response, creates the three filter popups. Choosing
 * a popup entry stores it in startFilter, endFilter or timeFilter and rebuilds the list adapter
 * from filterTickets over ticketList. Day paging and the calendar result clear ticketList and
 * reload with type "sec", which resets all three filters.
 */
package com.example.newjowinway;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.example.adapter.TicketBookAdapter;
import com.example.adapter.SortAdapter;
import com.example.app.ApiUrls;
import com.example.app.AppUtils;
import com.example.app.EncryptedJson;
import com.example.app.PreferenceHelper;
import com.example.app.ToastUtil;
import com.example.model.TicketBookModel;
import com.example.widgets.LoadingDialog;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class TicketBookActivity extends FinalActivity implements OnClickListener{
	@ViewInject(id = R.id.back) private TextView bookBack;
	@ViewInject(id=R.id.ticket_fromto)private TextView ticketFromto;
	@ViewInject(id=R.id.ticket_previous)private Button ticketPrevious;
	@ViewInject(id=R.id.ticket_today)private Button ticketToday;
	@ViewInject(id=R.id.ticket_next)private Button ticketNext;
	@ViewInject(id=R.id.ticket_cccz)private TextView ticketCccz;
	@ViewInject(id=R.id.ticket_xccz)private TextView ticketXccz;
	@ViewInject(id=R.id.ticket_cfsd)private TextView ticketCfsd;
	@ViewInject(id=R.id.cc_listView)private ListView ccListView;
	@ViewInject(id=R.id.icon_nodate)private ImageView iconNodata;
	private LinearLayout layoutRoot;
	private TicketBookAdapter ticketAdapter;
	private int screenWidth,screenHeight;
	private PopupWindow leftPopup,midPopup,rightPopup;
	private ListView leftListView,midListView,rightListView;
	private SortAdapter rightAdapter,midAdapter,leftAdapter;
	/**
	 * Choice lists behind the three popups: leftList holds start names, midList end names and
	 * rightList time-of-day bands. Each begins with 不限 at position 0, the entry a reload
	 * reselects.
	 */
	private List<String> leftList=new ArrayList<String>(),
			rightList=new ArrayList<String>(),
			midList=new ArrayList<String>();
	/**
	 * ticketList holds every row from the latest load and is the only list filterTickets reads;
	 * the list view may show a filtered copy instead.
	 */
	private List<TicketBookModel> ticketList=new ArrayList<TicketBookModel>(),
								  ok_ticketList=new ArrayList<TicketBookModel>();
	/**
	 * startFilter, endFilter and timeFilter hold the current popup choices; "" means none chosen.
	 */
	private String startFilter ="", endFilter="",sendstartcity="",sendendcity="",timeFilter = "",travelDate="";
	private LoadingDialog loadingDialog;
	private String loginState;//登陆状态，0未登陆1已登陆
	List<TicketBookModel> newlist = new ArrayList<TicketBookModel>();
	/**
	 * Set by getTime's response, together with presellDays; null until then.
	 */
	private Date today,afterday;
	private int presellDays = 0;
	/**
	 * Runs on the main thread. It rebuilds the popup choice lists from a load result and creates
	 * the popups the first time it runs.
	 */
	Handler handler;
	private String apiVersion = "";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题栏
		super.setContentView(R.layout.ticket_book);
		Intent ticketGetIntent = getIntent();//获取上届界面中的信息
		sendstartcity = ticketGetIntent.getStringExtra("startName");
		sendendcity = ticketGetIntent.getStringExtra("endName");
		travelDate = ticketGetIntent.getStringExtra("ccrq");
		apiVersion = AppUtils.getVersionName(this);
		//刷新弹框数据
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				//判断是否请求到数据
				if(msg.arg1!=1001){
					leftList.clear();
					midList.clear();
					Bundle bundle = msg.getData();
					List<TicketBookModel> tickets = (List<TicketBookModel>)bundle.getSerializable("ticketBookList");
					//根据信息设置弹框数据
					midList.add("不限");
					leftList.add("不限");
					// Each row adds its start and end name; repeats are removed afterwards,
					// keeping first occurrences, so 不限 stays at position 0.
					for(int i = 0 ; i<tickets.size();i++){
						leftList.add(tickets.get(i).getStart());

						midList.add(tickets.get(i).getEnd());
					}
					removeDuplicates(midList);
					removeDuplicates(leftList);
				}
				// The first message of either kind creates all three popups; later ones only
				// dismiss them.
				refreshRightPopup();
				refreshMidPopup();
				refreshLeftPopup();
			}

		};
		initScreenSize();
		setupHeader(sendstartcity, sendendcity, travelDate);
		// Passing "first" makes the success path install the adapter without touching the popup
		// adapters, which don't exist yet.
		loadTickets(sendstartcity,sendendcity,travelDate,"first");
		getTime();
	}
	/**
	 * Sets today and afterday = today + preselldays. Until this answers, or if parsing fails, both
	 * stay null. The previous and next handlers then fall into their catch branch and step the
	 * date without the presale bound.
	 */
	private void getTime() {
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("v", apiVersion);
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("cityID", sendstartcity);
		FinalHttp finalHttp = new FinalHttp();
		System.out.println("查询乘车信息点"+ApiUrls.preSellDaysUrl+"?"+params.toString());
		finalHttp.get(ApiUrls.preSellDaysUrl+"?"+params.toString(), new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
			}

			@Override
			public void onSuccess(Object t) {
				//解析json数据
				List<JSONObject> array = EncryptedJson.getEncryptedObjects(t.toString(),"Table");
				JSONObject jsonData;
				try {
					jsonData = array.get(0);
					presellDays = Integer.parseInt(jsonData.getString("preselldays"));
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
					// today keeps the current time of day, while afterday is computed from today's
					// formatted yyyy-MM-dd text only.
					today = new Date(System.currentTimeMillis());
					afterday = CalendarActivity.addDays(simpleDateFormat.format(today), presellDays);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}
	private void loadTickets(final String sendstartcity, final String sendendcity, String date,
							 final String type) {
		//请求接口，填充listview
		final String requestDate = toRequestDate(date);//string截取

		String macAddress = AppUtils.getMacAddress();
		final FinalHttp finalHttp = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("v", apiVersion);
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("cityID", sendstartcity.trim());
		params.put("zdzmc", sendendcity.trim());
		params.put("rq", requestDate.trim());
		params.put("membermac",macAddress);
		finalHttp.get(ApiUrls.longDistanceSchedulingUrl+"?"+params.toString(), new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {//加载失败
				// The dialog from onStart is released here so the next request's onStart can
				// create a fresh one.
				if( loadingDialog != null ) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
				try {
					// On a failed first load ticketAdapter is still null, and the empty catch absorbs that.
					if(!ticketList.isEmpty()){//移除原有数据
						ticketList.clear();
					}
					ticketAdapter.notifyDataSetChanged();
				} catch (Exception e) {
				}

				// arg1 1001 makes handleMessage skip rebuilding the choice lists, but it still
				// creates or dismisses the popups.
				Message message = new Message();//没有请求到数据
				message.arg1 = 1001;
				handler.sendMessage(message);
				ToastUtil.show(TicketBookActivity.this, "暂不提供服务，敬请期待~~");
			}

			@Override
			public void onStart() {
				loadingDialog = LoadingDialog.create(TicketBookActivity.this);
				loadingDialog.show();
			}

			@Override
			public void onSuccess(Object t) {
				//解析json数据
				if( loadingDialog != null ) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
				// Breaking to this label leaves the whole try block. Rows parsed before the
				// failing one stay in ticketList, ok_ticketList is not extended, and the message
				// and adapter steps below still run.
				parseTickets:
				try {
					// Only Code 0000 is parsed. Any exception in this try is swallowed, and
					// control falls through to the message below with whatever rows were added
					// before it.
					String status = EncryptedJson.getEncryptedString(t.toString(), "Code");
					if(status.equals("0000")){
						String trainnum,fcsj,qppj,yhpj,start,end,remark,
								skzbm,zdzbm,lc,cx,sp,tsfcsj,cityID,etpj;
						List<JSONObject> array = EncryptedJson.getEncryptedObjects(t.toString(),"Table");
						//遍历所有的车次
						if(array.isEmpty()){//不提供服务
							ToastUtil.show(getApplicationContext(), "暂不提供服务，敬请期待！");
						}else{
							ccListView.setVisibility(View.VISIBLE);
							iconNodata.setVisibility(View.GONE);
							for(int i=0;i<array.size();i++){
								JSONObject jsonObject = array.get(i);
								// JSONObject.get and getString throw when a key is absent; that
								// exception reaches the outer catch and ends the loop with the
								// rows added so far.
								start = jsonObject.get("skzmc").toString();//起点名称
								end = jsonObject.get("zdzmc").toString();//终点名称
								yhpj = jsonObject.get("yhpj").toString();//优惠票价格
								qppj = jsonObject.get("qppj").toString();//全额票价格
								trainnum = jsonObject.get("cc").toString();//车次
								fcsj = jsonObject.get("fcsj").toString();//发车时间
								sp = jsonObject.get("sp").toString();//剩票
								skzbm = jsonObject.get("skzbm").toString();//起点办码
								zdzbm = jsonObject.get("zdzbm").toString();//终点bm
								lc = jsonObject .get("lc").toString();//路程
								cx = jsonObject.get("cx").toString();//车型
								cityID = jsonObject.get("cityID").toString();//城市id
								tsfcsj = jsonObject.getString("tsfcsj");//特殊发车时间
								etpj = jsonObject.getString("etpj");
								remark = jsonObject.get("remark").toString();
								String startTime,tsfcsjDate;
								// fcsj must hold HH:mm at indices 11 to 15, after a date part that
								// ends before a T. A non-empty tsfcsj is appended in parentheses,
								// so startTime still begins with HH:mm, which isInTimeRange
								// parses.
								if( "".equals(tsfcsj) ) {
									startTime = fcsj.substring(11,16);//时间段00：00
								} else {
									startTime = new StringBuilder().append(fcsj.substring(11,16))
											.append("(")
											.append(tsfcsj)
											.append(")")
											.toString();//时间段00：00
								}
								tsfcsjDate = fcsj.substring(0,fcsj.indexOf("T"));

								TicketBookModel ticketBookModel;
								// Only the exact string 0 shows as sold out; any other value shows
								// as available.
								if(sp.equals("0")){
									sp = "无票";
								}else{
									sp = "有票";
								}
								try {
									ticketBookModel = new TicketBookModel("",start,end,yhpj,
											qppj,trainnum,startTime,sp,//起点 终点 优惠票价 全额票价 车次 发车时间 售票
											skzbm,zdzbm,lc,cx,cityID);
									ticketBookModel.setFcsjDate(tsfcsjDate);
									ticketBookModel.setTsfcsj(tsfcsj);
									ticketBookModel.setEtpj(etpj);
									ticketBookModel.setRemark(remark);
								} catch (Exception e) {
									break parseTickets;
								}
								ticketList.add(ticketBookModel);
							}
							ok_ticketList.addAll(ticketList);
						}
					}else{//状态码不对，就是没数据
						ToastUtil.show(getApplicationContext(), "暂不提供服务，敬请期待！");
					}
				} catch (Exception e) {
				}

				//把请求到的数据传递给弹框数据，重新设置弹框数据
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putSerializable("ticketBookList", (Serializable)ticketList);
				message.setData(bundle);
				handler.sendMessage(message);
				//填充数据(从接口中获取信息)
				if(type.equals("first")){//首次进来数据填充
					ticketAdapter = new TicketBookAdapter(TicketBookActivity.this, ticketList);
					ccListView.setAdapter(ticketAdapter);
				}else{//再次查询时重置筛选条件
					startFilter = "";
					endFilter = "";
					timeFilter = "";
					rightAdapter.setSelectedPosition(0);//筛选框重新选中“不限”
					midAdapter.setSelectedPosition(0);
					leftAdapter.setSelectedPosition(0);
					ticketAdapter = new TicketBookAdapter(TicketBookActivity.this, ticketList);
					ticketAdapter.notifyDataSetChanged();
					ccListView.setAdapter(ticketAdapter);
				}
			}
		});

		// A new listener is set on every load, replacing the previous one. position indexes
		// ticketAdapter, which may hold a filtered list, so the item matches the row shown.
		ccListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Intent intent = new Intent();
				PreferenceHelper preferenceHelper = new PreferenceHelper(getApplicationContext());
				// The stored state defaults to 0; a value other than 0 or 1 makes the click do
				// nothing.
				loginState = preferenceHelper.getString(PreferenceHelper.loginStateKey, "0");
				if(loginState.equals("0")){//未登陆，跳转至登陆界面
					intent.setClass(TicketBookActivity.this,LoginActivity.class);
					startActivity(intent);
				}else if(loginState.equals("1")){
					intent.setClass(TicketBookActivity.this,TicketOrderActivity.class);
					final TicketBookModel item = (TicketBookModel)ticketAdapter.getItem(position);
					intent.putExtra("item", item);
					intent.putExtra("time",item.getFcsjDate());
					intent.putExtra("etpj", item.getEtpj());
					startActivity(intent);
				}
			}
		});
	}

	//yyyy-MM-dd转为yyyyMMdd
	private String toRequestDate(String date) {
		// Keeps characters 0 to 3, 5 to 6 and 8 onward, dropping the separators at indices 4 and
		// 7; a string shorter than 8 characters throws.
		return date.substring(0,4)+date.substring(5,7)+date.substring(8,date.length());
	}

	/**
	 * Removes later repeats in place and keeps each value's first position. For [不限, A, B, A], the
	 * pass with i=1 scans j down from 3 and removes the A at 3, giving [不限, A, B]. Scanning
	 * downward keeps the indices below j valid after a removal.
	 */
	public void removeDuplicates(List<String> list) {//去重操作
		for (int i = 0; i < list.size() - 1; i++) {
			for (int j = list.size() - 1; j > i ; j--) {
				if (list.get(j).equals(list.get(i))) {
					list.remove(j);
				}
			}
		}
	}

	private void initScreenSize(){
		DisplayMetrics dm = getResources().getDisplayMetrics();//获取屏幕信息
		screenHeight = dm.heightPixels;
		// screenWidth becomes the width of each popup.
		screenWidth = dm.widthPixels;
	}
	//设置头信息
	private void setupHeader(String preStation,String choiceStation, String date){
		// ticketToday's text doubles as the current query date; paging reads it back as
		// yyyy-MM-dd.
		ticketFromto.setText(preStation + "——" + choiceStation);
		ticketToday.setText(date);
		layoutRoot = (LinearLayout)findViewById(R.id.ll_layout);
		ticketCccz.setOnClickListener(this);
		ticketXccz.setOnClickListener(this);
		ticketCfsd.setOnClickListener(this);
		bookBack.setOnClickListener(this);
		ticketToday.setOnClickListener(this);
		ticketPrevious.setOnClickListener(this);
		ticketNext.setOnClickListener(this);
	}


	/**
	 * The first call creates the popup; later calls only dismiss it, so createRightPopup and its
	 * list setup run once.
	 */
	private void refreshRightPopup() {
		if( rightPopup != null ) {
			rightPopup.dismiss();
			return;
		}
		createRightPopup();
	}
	private void refreshMidPopup() {
		if( midPopup != null ) {
			midPopup.dismiss();
			return;
		}
		createMidPopup();
	}
	private void refreshLeftPopup() {
		if( leftPopup != null ) {
			leftPopup.dismiss();
			return;
		}
		createLeftPopup();
	}
	//搜索框 运用的当前规则 筛选 data从两个地点筛选出来的数据
	private List<TicketBookModel> filterTickets(String secStartCity,String secEndCity,String secTime,List<TicketBookModel> data){
		List<TicketBookModel> filterData = new ArrayList<TicketBookModel>();
		if( secStartCity.equals("不限") || secStartCity.equals("") ) {
			filterData.addAll(data);
		} else {
			for(int i = 0 ; i<data.size();i++){
				if(data.get(i).getStart().equals(secStartCity)){
					filterData.add(data.get(i));
				}
			}
		}
		if( secEndCity.equals("不限") || secEndCity.equals("") ) {}
		else {
			List<TicketBookModel> tempList = new ArrayList<TicketBookModel>();
			for(int i = 0 ; i<filterData.size();i++){
				if(filterData.get(i).getEnd().equals(secEndCity)){
					tempList.add(filterData.get(i));
				}
			}
			filterData.clear();
			filterData.addAll(tempList);
		}
		if( secTime.equals("不限") || secTime.equals("") ) {}
		else {
			List<TicketBookModel> tempList = new ArrayList<TicketBookModel>();
			for(int i = 0 ; i<filterData.size();i++){
				if(isInTimeRange(filterData.get(i).getStart_time(), secTime)){
					tempList.add(filterData.get(i));
				}
			}
			filterData.clear();
			filterData.addAll(tempList);
		}
		return filterData;
	}
	
	
	/**
	 * Builds the time-band popup at full screen width. The back key or a touch on its content
	 * dismisses it and restores full window alpha.
	 */
	protected void createRightPopup() {
		View popupView = getLayoutInflater().inflate(R.layout.popright, null);
		popupView.setFocusable(true);
		popupView.setFocusableInTouchMode(true);
		rightPopup = new PopupWindow(popupView, screenWidth, LayoutParams.WRAP_CONTENT,true);
		rightPopup.setFocusable(true);
		rightPopup.setOnDismissListener(new PopupDismissListener());
		popupView.setOnKeyListener(new OnKeyListener() {
			@Override
			//获取焦点后添加监听事件
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					rightPopup.dismiss();
					setWindowAlpha(1.0f);
					return true;
				} else {
					return false;
				}
			}
		});
		popupView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (rightPopup != null && rightPopup.isShowing()) {
					rightPopup.dismiss();
					setWindowAlpha(1.0f);
				}
				return false;
			}
		});
		rightListView = (ListView) popupView.findViewById(R.id.lv3);
		// These four entries are appended on every call; refreshRightPopup calls this only while
		// rightPopup is null.
		rightList.add("不限");
		rightList.add("上午（00:00-12:00）");
		rightList.add("下午（12:00-18:00）");
		rightList.add("晚上（18:00-24:00）");
		rightAdapter = new SortAdapter(TicketBookActivity.this, rightList);
		rightListView.setAdapter(rightAdapter);
		rightListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				timeFilter=rightList.get(position);
				rightAdapter.setSelectedPosition(position);	

                // All three current filters are applied together, so picking a band keeps the
                // chosen start and end.
                List<TicketBookModel> filterData = filterTickets(startFilter, endFilter, timeFilter, ticketList);
                ticketAdapter = new TicketBookAdapter(TicketBookActivity.this, filterData);
                ticketAdapter.notifyDataSetChanged();
                ccListView.setAdapter(ticketAdapter);
				setWindowAlpha(1.0f);
				rightPopup.dismiss();

			}
		});
	}
	@SuppressWarnings("deprecation")
	protected void createMidPopup() {
		View popupView = getLayoutInflater().inflate(R.layout.popmid, null,false);
		popupView.setFocusable(true);
		popupView.setFocusableInTouchMode(true);
		midPopup = new PopupWindow(popupView, screenWidth, LayoutParams.WRAP_CONTENT,true);
		midPopup.setFocusable(true);
		midPopup.setOnDismissListener(new PopupDismissListener());
		popupView.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					midPopup.dismiss();
					setWindowAlpha(1.0f);
					return true;
				} else {
					return false;
				}
			}
		});
		popupView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (midPopup != null && midPopup.isShowing()) {
					midPopup.dismiss();
					setWindowAlpha(1.0f);
				}
				return false;
			}
		});
		midListView = (ListView) popupView.findViewById(R.id.lv2);
		midAdapter = new SortAdapter(TicketBookActivity.this, midList);
		midListView.setAdapter(midAdapter);
		midListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				endFilter=midList.get(position);
				midAdapter.setSelectedPosition(position);//选择框
				if(true){
					List<TicketBookModel> filterData = filterTickets(startFilter, endFilter, timeFilter, ticketList);
					ticketAdapter = new TicketBookAdapter(TicketBookActivity.this, filterData);
					ticketAdapter.notifyDataSetChanged();
					ccListView.setAdapter(ticketAdapter);
				}
				setWindowAlpha(1.0f);
				midPopup.dismiss();
			}
		});
	}
	/**
	 * Mirrors createMidPopup with leftList, and a choice sets startFilter.
	 */
	protected void createLeftPopup() {
		View popupView = getLayoutInflater().inflate(R.layout.popleft, null,false);
		popupView.setFocusable(true);
		popupView.setFocusableInTouchMode(true);
		leftPopup = new PopupWindow(popupView, screenWidth, LayoutParams.WRAP_CONTENT,true);
		leftPopup.setFocusable(true);
		leftPopup.setOnDismissListener(new PopupDismissListener());
		popupView.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					leftPopup.dismiss();
					setWindowAlpha(1.0f);
					return true;
				} else {
					return false;
				}
			}
		});
		popupView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (leftPopup != null && leftPopup.isShowing()) {
					leftPopup.dismiss();
					setWindowAlpha(1.0f);
				}
				return false;
			}
		});
		leftListView = (ListView) popupView.findViewById(R.id.lv1);
		leftAdapter = new SortAdapter(TicketBookActivity.this, leftList);
		leftListView.setAdapter(leftAdapter);
		leftListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				startFilter=leftList.get(position);
				leftAdapter.setSelectedPosition(position);
				if(true){
					List<TicketBookModel> filterData = filterTickets(startFilter, endFilter, timeFilter, ticketList);
					ticketAdapter = new TicketBookAdapter(TicketBookActivity.this, filterData);
					ticketAdapter.notifyDataSetChanged();
					ccListView.setAdapter(ticketAdapter);
				}
				leftPopup.dismiss();
				setWindowAlpha(1.0f);

			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if( leftPopup != null && leftPopup.isShowing() ) {
			leftPopup.dismiss();
			setWindowAlpha(1.0f);
		} else if( midPopup != null && midPopup.isShowing() ) {
			midPopup.dismiss();
			setWindowAlpha(1.0f);
		} else if( rightPopup != null && rightPopup.isShowing() ) {
			rightPopup.dismiss();
			setWindowAlpha(1.0f);
		}
		return super.onTouchEvent(event);
	}
	@Override
	public void onClick(View v) {
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		switch (v.getId()) {
		case  R.id.back :
			finish();//删除当前的页面效果
			break;
		// Request code 11 is matched in onActivityResult.
		case R.id.ticket_today:
			Intent intent = new Intent(TicketBookActivity.this,
					CalendarActivity.class);
			intent.putExtra("cityId", sendstartcity);
			intent.putExtra("icon", "ticket");
			startActivityForResult(intent, 11);
			break;
		case R.id.ticket_previous:
			// The date is parsed from ticketToday's text, so that text must stay in yyyy-MM-dd.
			Date yesterday = CalendarActivity.addDays(ticketToday.getText().toString(), -1);//前一天
			DateFormat simpleDateFormatPrevious = new SimpleDateFormat("yyyy-MM-dd");
			try {
				String yesterdayText = simpleDateFormatPrevious.format(yesterday);
				String todayText = simpleDateFormatPrevious.format(today);
				// When yesterday is before the stored today instant, the step proceeds only if
				// both format to the same day. An earlier day shows a toast, and the date stays
				// put.
				boolean flag = yesterdayText.equals(todayText);//判断日期
				if(yesterday.before(today)){
					if(flag){//前一天仍是今天，照常查询
						ticketToday.setText(dateFormat.format(yesterday));
						// The success path appends to ticketList, so it is emptied before the
						// reload.
						if(!ticketList.isEmpty()){
							ticketList.clear();
						}
						loadTickets(sendstartcity, sendendcity, dateFormat.format(yesterday),"sec");
					}else{
						ToastUtil.show(this, "已是预售时期内最早一天");
					}
				}else{
					ticketToday.setText(dateFormat.format(yesterday));
					if(!ticketList.isEmpty()){
						ticketList.clear();
					}
					loadTickets(sendstartcity, sendendcity, dateFormat.format(yesterday),"sec");
				}
			} catch (Exception e) {
				ticketToday.setText(dateFormat.format(yesterday));
				ticketList.clear();
				loadTickets(sendstartcity, sendendcity, dateFormat.format(yesterday),"sec");
			}
			

			break;
		case R.id.ticket_next:
			// Steps forward unless tomorrow is after afterday; a tomorrow equal to afterday is
			// still loaded.
			Date tomorrow = CalendarActivity.addDays(ticketToday.getText().toString(), 1);
			try {
				if(tomorrow.after(afterday)){
					ToastUtil.show(this, "已是预售时期内最后一天");
				}else{
					ticketToday.setText(dateFormat.format(tomorrow));
					if(!ticketList.isEmpty()){
						ticketList.clear();
					}
					loadTickets(sendstartcity, sendendcity, dateFormat.format(tomorrow),"sec");
				}
			} catch (Exception e) {
				ticketToday.setText(dateFormat.format(tomorrow));
				ticketList.clear();
				loadTickets(sendstartcity, sendendcity, dateFormat.format(tomorrow),"sec");
			}
			break;
		case R.id.ticket_cccz://车次选择
			setWindowAlpha(0.7f);
			// These cases need the popups that handleMessage creates after the first load returns.
			leftPopup.showAtLocation(layoutRoot, Gravity.BOTTOM, 0, 100);
			break;
		case R.id.ticket_xccz:
			setWindowAlpha(0.7f);
			midPopup.showAtLocation(layoutRoot, Gravity.BOTTOM, 0, 100);
			break;
		case R.id.ticket_cfsd:
			setWindowAlpha(0.7f);
			rightPopup.showAtLocation(layoutRoot, Gravity.BOTTOM, 0, 100);
			break;
		}
	}
	/**
	 * Attached to all three popups, so any dismissal restores the window alpha that was set to 0.7
	 * while a popup was shown.
	 */
	class PopupDismissListener implements OnDismissListener {

		@Override
		public void onDismiss() {
			setWindowAlpha(1.0f);
		}

	}
	/**
	 * Changes the alpha of the whole activity window; it dims the window while a popup is open.
	 */
	private void setWindowAlpha(float alpha) {
		LayoutParams lp = getWindow().getAttributes();
		lp.alpha = alpha;
		getWindow().setAttributes(lp);
	}

	/**
	 * Parses HH:mm from the first five characters of current_time and tests it against the band
	 * named in select_time. select_time must contain 上午, 下午 or 晚上; otherwise time1 stays empty and
	 * parsing it throws. filterTickets never passes 不限 or "".
	 */
	public boolean isInTimeRange(String current_time, String select_time){
		int current_hour = Integer.parseInt(current_time.substring(0,2));//时1
		int current_minute = Integer.parseInt(current_time.substring(3,5));//分1

		String time1="", time2="";

		int select_starthour = 0;
		int select_startminute = 0;
		int select_endhour = 0;
		int select_endminute = 0;

		if(select_time.contains("上午")){
			time1 = "00:00";
			time2 = "12:00";
		}else if(select_time.contains("下午")){
			time1 = "12:00";
			time2 = "18:00";
		}else if(select_time.contains("晚上")){
			time1 = "18:00";
			time2 = "24:00";
		}

		select_starthour = Integer.parseInt(time1.substring(0,2));
		select_startminute = Integer.parseInt(time1.substring(3,5));
		select_endhour = Integer.parseInt(time2.substring(0,2));
		select_endminute = Integer.parseInt(time2.substring(3,5));

		// 前提：只精确到分钟
		// time1<=指定时间<=time2 那就是在之间
		if(!(current_hour >= select_starthour&&current_hour <= select_endhour)) //不在集合范围	
			return false;	

		// Hours strictly inside the band match whatever the minutes, e.g. 14:30 against 12:00 to
		// 18:00.
		if(current_hour > select_starthour&&current_hour < select_endhour)
			return true;

		// The remaining cases sit on a boundary hour, and both bounds are inclusive. So 18:00
		// matches both the afternoon and evening bands, while 12:30 fails the morning band because
		// hour 12 is its end and 30 exceeds 0.
		if(current_hour == select_starthour&&current_minute >= select_startminute){
			return true;
		}else if(current_hour > select_starthour&&current_hour == select_endhour&&current_minute <= select_endminute){
			return true;
		}else if(current_hour > select_starthour&&current_hour == select_endhour&&current_minute == select_endminute){
			return true;
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {//返回方法
		// 11 matches the calendar request from onClick, and 20 is the result that carries cxrq;
		// other results are ignored.
		if(requestCode==11&&resultCode==20){
			ticketToday.setText(data.getStringExtra("cxrq"));
			if(!ticketList.isEmpty()){
				ticketList.clear();
				// Clearing and notifying first removes the old rows from view while the new load
				// runs.
				ticketAdapter.notifyDataSetChanged();//内部数据更新
			}
			loadTickets(sendstartcity, sendendcity, data.getStringExtra("cxrq"),"sec");//请求车次信息数据
		}
	}

}
