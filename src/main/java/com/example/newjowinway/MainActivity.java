/*
 * Hosts the main tabbed screen: three child activities in a TabHost, switched by a RadioGroup,
 * under a city label, a scrolling announcement line and an auto-advancing image carousel. onCreate
 * starts a version check, a stored-token check and a one-shot location lookup, all asynchronous.
 * The location result picks the city and then loads announcements and carousel items for that
 * city. Network callbacks fill shared fields and lists, then post a numbered message to handler,
 * which renders the carousel (1) or the announcement text (2), or decides on an update (3). The
 * chosen city is saved in preferences under "city" and pushed to this screen and to the ticket
 * tab.
 */
package com.example.newjowinway;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode;
import com.amap.api.location.AMapLocationClientOption.AMapLocationProtocol;
import com.amap.api.location.AMapLocationListener;
import com.example.adapter.NewsImageAdapter;
import com.example.app.ActivityHolder;
import com.example.app.ApiUrls;
import com.example.app.AppUtils;
import com.example.app.EncryptedJson;
import com.example.app.NetworkUtil;
import com.example.app.PreferenceHelper;
import com.example.app.ToastUtil;
import com.example.imageview.CircleFlowIndicator;
import com.example.imageview.ViewFlow;
import com.example.model.NewsModel;
import com.example.model.VenueDetailPagerModel;
import com.example.widgets.DialogBuilder;
import com.example.widgets.ScrollFocusTextView;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends TabActivity implements OnClickListener,
		OnCheckedChangeListener {
	// 主页
	private TabHost tabHost;
	private RadioGroup tabGroup;
	private Context context;

	private String versionName;
	/**
	 * Static, so every instance shares it; checkUpdate sends it to the server and handler case 3
	 * compares it with the server's version_id.
	 */
	private static int versionCode;// 软键版本号
	/**
	 * Set together by the version-check callback from one server row; downloadUrl and
	 * updateContent are read later by startUpdateService and showUpdateDialog.
	 */
	private String downloadUrl, updateContent, loginExpDate, updateType,
			serverTime, serverVersionId, packageSize;
	/**
	 * Receives what the network callbacks produce and dispatches on msg.what: 1 for the carousel,
	 * 2 for announcements, 3 for the update decision.
	 */
	private Handler handler;

	PreferenceHelper prefs;
	private TextView cityText;// 城市选择
	private ImageView shareButton;// 分享
	private ScrollFocusTextView newsTextView;// 公告
	private String token;
	private NewsImageAdapter venueAdapter;
	private ViewFlow venueFlow;

	/**
	 * Filled by loadNews and loadVenues and cleared by onRestart before reloading, so a reload
	 * replaces the items instead of adding to them.
	 */
	private ArrayList<NewsModel> newsList = new ArrayList<NewsModel>();
	private ArrayList<VenueDetailPagerModel> venueList = new ArrayList<VenueDetailPagerModel>();
	/**
	 * Shown for the first two tabs and hidden for the "mine" tab by onCheckedChanged.
	 */
	private LinearLayout exitsLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		// initViews must run first, because it sets context, prefs and the views that the
		// following calls and the location listener use.
		initViews();// 初始化控件
		startLocation(context);// 启动定位
		initListeners();// 初始化监听器
		checkUpdate();// 检测版本更新
		loadUserInfo();// 将用户信息存入本地
		this.initTabs();
		// Built at the end of onCreate and only reached through sendEmptyMessage from the network
		// callbacks started above.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					// With an empty list the adapter is cleared, so an old carousel does not stay
					// on screen for a city with no items.
					if (!venueList.isEmpty()) {
						venueAdapter = new NewsImageAdapter(MainActivity.this,
								venueList);
						venueFlow.setAdapter(venueAdapter);
						int length = venueList.size();
						// The side buffer equals the item count, e.g. 4 items gives a buffer of 4;
						// the timer then advances every 4500 ms, starting from item 0.
						venueFlow.setSideBuffer(length); // 实际的图片张数
						CircleFlowIndicator indic = (CircleFlowIndicator) findViewById(R.id.venue_detail_viewflowindic);
						venueFlow.setFlowIndicator(indic);
						venueFlow.setTimeSpan(4500);
						venueFlow.setSelection(0); // 设置初始位置
						venueFlow.startAutoFlowTimer(); // 启动自动播放
					} else {
						venueFlow.setAdapter(null);

					}
					break;
				case 2:
					if (!newsList.isEmpty()) {
						StringBuffer sbf = new StringBuffer();
						// Every title except the last gets a leading "*" and three trailing
						// spaces; titles A, B, C become "*A   *B   C".
						for (int i = 0; i < newsList.size(); i++) {
							if (i == newsList.size() - 1) {
								sbf.append(newsList.get(i).getNewtitle());
							} else {
								sbf.append("*" + newsList.get(i).getNewtitle()
										+ "   ");
							}
						}
						newsTextView.setText(sbf.toString());
						// The line only becomes clickable once at least one announcement has
						// arrived; a click opens the announcement screen through onClick.
						newsTextView.setOnClickListener(MainActivity.this);
					} else {
						newsTextView.setText("");
					}
					break;
				case 3:
					// Any difference between the two ids triggers an update, not only a newer
					// server id. With local 5 and server 6, updateType "N" shows the dialog and
					// any other value starts the download directly. A non-numeric id is caught and
					// ignored.
					try {
						// versionid判断返回值
						if (Integer.parseInt(serverVersionId) != versionCode) {
							// 更新版本如果是手动就提示更新版本，如果是自动则直接更新
							if ("N".equals(updateType)) {
								showUpdateDialog();
							} else {
								startUpdateService();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
				}
			}
		};
	}

	private void initViews() {
		context = getApplicationContext();
		prefs = new PreferenceHelper(context);
		versionName = AppUtils.getVersionName(context);
		versionCode = AppUtils.getVersionCode(context);// 版本号
		newsTextView = (ScrollFocusTextView) findViewById(R.id.main_activity_news);// 上方的公告栏
		cityText = (TextView) findViewById(R.id.main_location);
		cityText.setOnClickListener(this);
		shareButton = (ImageView) findViewById(R.id.main_fenxiang);
		shareButton.setOnClickListener(this);
		tabGroup = (RadioGroup) findViewById(R.id.main_tab_group);

		venueFlow = (ViewFlow) findViewById(R.id.venue_detail_viewflow);
		venueFlow.setFocusable(true);
		venueFlow.setFocusableInTouchMode(true);
		venueFlow.requestFocus();

		exitsLayout = (LinearLayout) findViewById(R.id.main_exits);

		// Falls back to "guest" when no token is saved; loadUserInfo sends this value.
		token = prefs.getString("token", "guest");
		// 申请权限
		new RxPermissions(this)
				// 填写申请的权限
				.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.ACCESS_COARSE_LOCATION,
						Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.READ_PHONE_STATE,
						Manifest.permission.ACCESS_FINE_LOCATION)
				// 接收申请结果
				.subscribe(new Consumer<Permission>() {
					// Called once for each permission in the request list, with its grant state;
					// nothing else here depends on the result.
					@Override
					public void accept(Permission result) {
						if (!result.granted) {// 未获取权限时
							boolean shouldShowRationale = result.shouldShowRequestPermissionRationale;
						}
					}
				});
	}

	/**
	 * The tags "ticket", "dz" and "mine" must match the ones used in onCheckedChanged, which
	 * switches tabs by tag.
	 */
	private void initTabs() {
		tabHost = getTabHost();
		// 为每一个Tab按钮设置文字和内容
		Intent intent1 = new Intent().setClass(context, TicketActivity.class);
		TabSpec tabSpec1 = tabHost.newTabSpec("ticket")
				.setIndicator("汽车票").setContent(intent1);
		// 将tab帧布局加入选项卡中
		tabHost.addTab(tabSpec1);

		Intent intent2 = new Intent().setClass(MainActivity.this,
				YueZCActivity.class);
		TabSpec tabSpec2 = tabHost.newTabSpec("dz").setIndicator("用车")
				.setContent(intent2);
		// 将tab按钮加入选项卡中
		tabHost.addTab(tabSpec2);

		// 为每一个Tab按钮设置文字和内容
		Intent intent3 = new Intent().setClass(MainActivity.this,
				MineActivity.class);
		TabSpec tabSpec3 = tabHost.newTabSpec("mine").setIndicator("我")
				.setContent(intent3);
		// 将tab按钮加入选项卡中
		tabHost.addTab(tabSpec3);
		// 设置默认选项卡
		tabHost.setCurrentTab(0);
	}

	/**
	 * 初始化监听器
	 */
	private void initListeners() {
		// Shows the default city until the location callback or a saved choice replaces it.
		cityText.setText("青岛");
		tabGroup.setOnCheckedChangeListener(this);
	}

	/**
	 * Checks the stored token with the server. Results are acted on only when Code is "0000".
	 * Table "0" copies the first userinfo row into preferences and marks the user logged in. Any
	 * other Table value logs the user out, but only after the first successful check.
	 */
	private void loadUserInfo() {
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("v", versionName);
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("timestamp", "123");
		params.put("token", token);
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.get(ApiUrls.userLoginTokenUrl + "?" + params.toString(),
				new AjaxCallBack<Object>() {
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						ToastUtil.show(getApplicationContext(), "网络连接异常");
					}

					@Override
					public void onSuccess(Object t) {
						String errorCode = EncryptedJson.getEncryptedString(
								t.toString(), "Code");
						// loginCount counts successful checks; it is 0 on the first one, so the
						// expired-login dialog is never shown on that first check.
						int loginCount = prefs.getInt("loginCount", 0);
						if (errorCode.equals("0000")) {
							String code = EncryptedJson.getEncryptedString(
									t.toString(), "Table");
							if (code.equals("0")) {
								List<JSONObject> rows = EncryptedJson
										.getEncryptedObjects(t.toString(),
												"userinfo");
								if (!rows.isEmpty()) {
									try {
										// A missing key throws JSONException, which skips the
										// remaining fields; the login state is still set to "1"
										// below.
										prefs.putValue("truename", rows.get(0)
												.getString("truename"));
										prefs.putValue("sex", rows.get(0)
												.getString("sex"));
										prefs.putValue("email", rows.get(0)
												.getString("email"));
										prefs.putValue("IDcard", rows.get(0)
												.getString("IDcard"));
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								prefs.putValue(PreferenceHelper.loginStateKey,
										"1");
							} else {
								if (loginCount != 0) {
									prefs.putValue(
											PreferenceHelper.loginStateKey, "0");
									// Removing token and userid means the next launch sends
									// "guest" as the token.
									prefs.remove("token");
									prefs.remove("userid");
									new DialogBuilder(MainActivity.this)
											.builder()
											.setTitle("您的用户名已失效，请重新登陆")
											.setPositiveButton("确定",
													new OnClickListener() {

														@Override
														public void onClick(
																View v) {
															// 跳转到登陆页
															Intent intent = new Intent(
																	MainActivity.this,
																	LoginActivity.class);
															startActivity(intent);
														}
													})
											.setNegativeButton("取消",
													new OnClickListener() {

														@Override
														public void onClick(
																View v) {
														}
													}).show();
								}
							}

							// Incremented only when Code is "0000", so failed or rejected requests
							// do not count toward loginCount.
							loginCount++;
							prefs.putValue("loginCount", loginCount);
						}
					}
				});
	}

	/**
	 * 检测版本更新
	 **/
	@SuppressLint("ShowToast")
	private void checkUpdate() {
		// When offline this returns before any request, so no version fields are set and message 3
		// is never sent.
		if (!NetworkUtil.isConnected(getApplicationContext())) {
			ToastUtil.show(context, "网络连接失败!");
			return;
		}
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("v", versionName);
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("h_type", "1");
		params.put("version_id", versionCode + "");

		FinalHttp finalHttp = new FinalHttp();
		System.out.println(ApiUrls.appVersionCheckUrl + "?" + params.toString());
		finalHttp.get(ApiUrls.appVersionCheckUrl + "?" + params.toString(),
				new AjaxCallBack<Object>() {

					@Override
					public void onSuccess(Object t) {
						if (!"".equals(t.toString()) && t != null) {
							List<JSONObject> rows = EncryptedJson
									.getEncryptedObjects(t.toString(), "Table");
							// Only the first row is used; all seven fields must be present,
							// otherwise JSONException stops the decision from being sent.
							if (!rows.isEmpty()) {
								JSONObject jObject = rows.get(0);
								try {
									downloadUrl = jObject
											.getString("downloadurl");
									updateContent = jObject
											.getString("update_content");
									loginExpDate = jObject
											.getString("loginexpdate");
									updateType = jObject.getString("updatetype");
									serverTime = jObject
											.getString("servertime");
									packageSize = jObject.getString("size");
									serverVersionId = jObject
											.getString("version_id");
									// Sent only after every field is assigned, so handler case 3
									// sees a complete set of values.
									handler.sendEmptyMessage(3);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}
				});
	}

	/**
	 * 显示更新对话框
	 */
	private void showUpdateDialog() {
		new DialogBuilder(MainActivity.this).builder().setTitle("版本升级？")
				.setMessage(updateContent).setPositiveButton("确定", new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 开启更新service
						startUpdateService();
					}
				}).setNegativeButton("取消", new OnClickListener() {

					@Override
					public void onClick(View v) {
					}

				}).show();
	}

	/**
	 * 开启更新Service
	 */
	protected void startUpdateService() {
		// Publishes this activity through a static holder before the service starts; downloadUrl
		// must already hold the value from checkUpdate.
		ActivityHolder.activity = this;
		Intent updateIntent = new Intent(MainActivity.this, UpdateService.class);
		updateIntent.putExtra("app_name", "出行助手");
		updateIntent.putExtra("url", downloadUrl);
		startService(updateIntent);
	}

	/**
	 * 启动定位
	 * 
	 * @param context
	 */
	private void startLocation(Context context) {
		// The client is a local variable; its only link back to this activity is locationListener.
		AMapLocationClient locationClient = new AMapLocationClient(
				getApplicationContext());
		AMapLocationClientOption locationOption = new AMapLocationClientOption();
		// 设置定位模式为Hight_Accuracy高精度模式
		locationOption.setLocationMode(AMapLocationMode.Hight_Accuracy);
		locationOption.setGpsFirst(false);
		locationOption.setHttpTimeOut(30000);
		// setOnceLocation(true) below asks for a single fix, with a 30000 ms network timeout.
		locationOption.setInterval(2000);
		// 设置是否返回地址信息
		locationOption.setNeedAddress(true);
		// 设置是否只定位一次
		locationOption.setOnceLocation(true);
		locationOption.setOnceLocationLatest(false);
		// 设置定位协议
		AMapLocationClientOption.setLocationProtocol(AMapLocationProtocol.HTTP);
		// 设置是否使用传感器
		locationOption.setSensorEnable(false);
		// 设置是否开启wifi扫描
		locationOption.setWifiScan(true);

		// 给定位客户端对象设置定位参数
		locationClient.setLocationOption(locationOption);
		locationClient.setLocationListener(locationListener);
		// 启动定位
		locationClient.startLocation();
	}

	/**
	 * Runs on each location result and drives the city-dependent loading.
	 */
	AMapLocationListener locationListener = new AMapLocationListener() {
		@Override
		public void onLocationChanged(AMapLocation amapLocation) {
			// If the lookup reports an error, the previously saved city, or the default, is used
			// unchanged.
			String city = prefs.getString("city", "青岛");
			if (amapLocation.getErrorCode() == 0) {
				city = amapLocation.getDistrict();
				// A district name containing "区" is cut to its first two characters. A name in the
				// five-entry list below is then replaced by the default city, so that city's
				// districts all map to one value.
				if (city.contains("区")) {
					city = city.substring(0, 2);
				}
				String[] qingdaoDistricts = { "市南", "市北", "崂山", "李沧", "城阳" };
				List<String> cityList = Arrays.asList(qingdaoDistricts);
				if (cityList.contains(city)) {
					city = "青岛";
				}
			}
			// Also writes into the ticket tab's start-city view through TicketActivity.instance;
			// that tab is created by initTabs during onCreate.
			cityText.setText(city);
			((TextView) TicketActivity.instance
					.findViewById(R.id.main_startCity)).setText(city);
			prefs.putValue("city", city);
			// Announcements and carousel items are requested for the resolved city after it is
			// saved.
			loadNews(city);
			loadVenues(city);

		}
	};

	/**
	 * 公告信息
	 * 
	 * @param cityName
	 */
	private void loadNews(String cityName) {
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("v", versionName);
		params.put("refid", "123");
		params.put("secretkey", "123");

		params.put("cityID", cityName);
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.get(ApiUrls.newsUrl + "?" + params.toString(),
				new AjaxCallBack<Object>() {

					@Override
					public void onSuccess(Object t) {
						// 成功获取网络数据
						List<JSONObject> rows = EncryptedJson
								.getEncryptedObjects(t.toString(), "Table");
						if (rows.isEmpty()) {
							newsList.clear();
						} else {
							// Adds a model for every row, even when a field read throws, so a row
							// with a missing key still appears with whatever was set.
							for (int i = 0; i < rows.size(); i++) {
								NewsModel model = new NewsModel();
								try {
									model.setNewtitle(rows.get(i).getString("newtitle"));
									model.setNewscontent(rows.get(i).getString("newscontent"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
								newsList.add(model);
							}
						}
						// Sent on both paths, so handler case 2 also blanks the text when there
						// are no rows.
						handler.sendEmptyMessage(2);
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}
				});
	}

	/**
	 * 大轮播图
	 */
	private void loadVenues(String cityName) {
		// 传入数据
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("v", versionName);
		params.put("refid", "123");
		params.put("secretkey", "123");

		params.put("cityID", cityName);
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.get(ApiUrls.advertisementUrl + "?" + params.toString(),
				new AjaxCallBack<Object>() {

					@Override
					public void onSuccess(Object t) {
						// 成功获取网络数据
						if (!"".equals(t.toString()) && t != null) {
							List<JSONObject> rows = EncryptedJson
									.getEncryptedObjects(t.toString(), "Table");
							// Unlike loadNews, a row is added only after all four fields are read,
							// so a row with a missing key is left out. An empty body skips the
							// message entirely.
							if (rows.isEmpty()) {
								venueList.clear();
							} else {
								String imgUrl = "";
								for (int i = 0; i < rows.size(); i++) {
									VenueDetailPagerModel model = new VenueDetailPagerModel();
									try {
										imgUrl = rows.get(i).getString("adpic");
										String url = rows.get(i).getString("adjumpurl");
										String time = rows.get(i).getString("CreateTime");
										String title = rows.get(i).getString("adcomments");
										model.setTime(time);
										model.setTitle(title);
										model.setUrl(url);
										model.setPic(imgUrl);
										venueList.add(model);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
							handler.sendEmptyMessage(1);
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}
				});
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.main_location:
			intent.putExtra("city", cityText.getText().toString());
			intent.putExtra("type", "1");
			intent.setClass(this, CityChooseActivity.class);
			// Request code 2 is what onActivityResult checks to recognise the city chooser's
			// answer.
			startActivityForResult(intent, 2);
			break;
		case R.id.main_activity_news:
			intent.setClass(this, GongGaoActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.main_tab_botton0:
			exitsLayout.setVisibility(View.VISIBLE);
			tabHost.setCurrentTabByTag("ticket");
			break;
		case R.id.main_tab_button1:
			exitsLayout.setVisibility(View.VISIBLE);

			tabHost.setCurrentTabByTag("dz");
			break;
		case R.id.main_tab_button3:
			exitsLayout.setVisibility(View.GONE);
			tabHost.setCurrentTabByTag("mine");
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// In a TabActivity, results come to this host, so they are first forwarded to the current
		// tab's activity if it implements ActivityResultListener.
		Activity current = getLocalActivityManager().getCurrentActivity();

		if (current instanceof ActivityResultListener) {
			((ActivityResultListener) current).deliverResult(requestCode,
					resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
		// The city chooser returns result code 1 with the name in the "city" extra.
		if (requestCode == 2 && resultCode == 1) {
			try {
				String cityName = data.getStringExtra("city");
				cityText.setText(cityName);
				prefs.putValue("city", cityName);
				((TextView) (TicketActivity.instance
						.findViewById(R.id.main_startCity))).setText(cityName);
			} catch (Exception e) {
				// Any failure, such as a null data intent, resets the label, the preference and
				// the ticket tab to the default city.
				cityText.setText("青岛");
				prefs.putValue("city", "青岛");
				((TextView) (TicketActivity.instance
						.findViewById(R.id.main_startCity))).setText("青岛");
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// 城市选择的结果在 onRestart 之后才到，存入 city 后再重新加载
		handler.post(new Runnable() {
			// Clearing both lists first makes the reload replace the old items instead of adding
			// to them.
			public void run() {
				cityText.setText(prefs.getString("city", "青岛"));
				venueList.clear();
				newsList.clear();
				loadNews(prefs.getString("city", "青岛"));
				loadVenues(prefs.getString("city", "青岛"));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// MobclickAgent needs these onResume/onPause calls in pairs to measure time spent on the
		// screen.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				// Only ACTION_DOWN of back opens the confirmation, and returning true consumes it;
				// other keys and actions go to the default dispatch.
				new DialogBuilder(MainActivity.this).builder().setTitle("确定退出吗？")
						.setMessage("提示").setPositiveButton("确定", new OnClickListener() {
							@Override
							public void onClick(View v) {
								finish();
								// After finish, System.exit(0) ends the whole process, including
								// the tab child activities.
								System.exit(0);
							}
						}).setNegativeButton("取消", new OnClickListener() {
							@Override
							public void onClick(View v) {
								return;
							}
						}).show();
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}
}
