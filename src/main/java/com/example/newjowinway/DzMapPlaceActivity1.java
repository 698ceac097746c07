/*
 * Shows one custom bus line on a map, either as its station list (style 0) or as a route detail
 * (style 1), for the dzxc and dzgj kinds named in the launching intent. init picks a loader from
 * the kind, the style and ykt/dkt. Each loader fills places or routeDetail, often after an HTTP
 * request, and then posts message 1, 2 or 3 to the handler. The handler updates the views on the
 * UI thread and starts a driving-route search, and onDriveRouteSearched draws the first path and
 * marks its waypoints. The confirm button either sends a join request through submit or opens an
 * order page with the data loaded earlier.
 */
package com.example.newjowinway;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.example.adapter.PlaceAdapter2;
import com.example.adapter.TimeAdapter;
import com.example.app.ApiUrls;
import com.example.app.AppUtils;
import com.example.app.EncryptedJson;
import com.example.app.OfflineMapStorage;
import com.example.app.PreferenceHelper;
import com.example.app.ToastUtil;
import com.example.model.PlaceModel;
import com.example.model.RouteDetailModel;
import com.example.model.TimeModel;
import com.example.widgets.DriveRouteOverlay;
import com.example.widgets.MultiDirectionSlidingDrawer;
import com.example.widgets.MyGridView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定制线路的站点与路线详情界面
 */
public class DzMapPlaceActivity1 extends FinalActivity implements View.OnClickListener,
		RouteSearch.OnRouteSearchListener {
	// 页面ui控件初始化
	@ViewInject(click = "btnClick", id = R.id.head_back)
	TextView backView;
	@ViewInject(click = "btnClick", id = R.id.head_text)
	TextView titleView;
	@ViewInject(click = "btnClick", id = R.id.dz_map_place_sure)
	TextView sureView;
	@ViewInject(click = "btnClick", id = R.id.dz_map_place_tv_place)
	TextView priceView;
	/**
	 * Made visible only on the dzgj ykt detail page, together with timeGrid.
	 */
	@ViewInject(click = "btnClick", id = R.id.dz_timer_layout)
	LinearLayout timerLayout;
	@ViewInject(click = "btnClick", id = R.id.dz_t_p_gv_time)
	MyGridView timeGrid;
	@ViewInject(click = "btnClick", id = R.id.drawer)
	MultiDirectionSlidingDrawer drawer;
	
	/**
	 * Created only on the two style-0 paths and the dzgj dkt detail path. Handler messages 1 and 3
	 * notify it after stations are added.
	 */
	private PlaceAdapter2 placeAdapter;
	
	/**
	 * Created in onCreate on the main thread. Messages 1 and 3 refresh the station list and plan a
	 * route through the stations. Message 2 fills the detail texts from routeDetail and plans an
	 * origin-to-destination route.
	 */
	private Handler handler;	// 消息处理
	private View detailView;	// ui
	private ListView stationList;	// 站点列表
	private LinearLayout detailLayout;	// 路线详情
	private TextView startView; // 路线上车点
	private TextView endView;	// 路线下车点
	private TextView originView;	// 出发地
	private TextView destinationView;	// 目的地
	private TextView originDistanceView;	// 出发地距离
	private TextView destinationDistanceView;	// 目的地距离

	private TimeAdapter timeAdapter;
	/**
	 * Becomes true after the first tap on cell 3 expands the time grid. From then on that cell
	 * selects a time like any other.
	 */
	private boolean showAll;
	/**
	 * Departure times filled by loadStations. Grid taps read the L_id of the tapped position from
	 * this list.
	 */
	private ArrayList<TimeModel> timeModels=new ArrayList<TimeModel>();
	
	/**
	 * Filled by loadDeptimes. When several rows come back, each later row overwrites these, so the
	 * last row's values go to the school-bus order page.
	 */
	private String selectedTime;	// 选择的时间
	private String selectedPrice;	// 选择的价格
	private String selectedLId;	// 选择的主键
	/**
	 * L_id of the chosen departure for the dzgj ykt order page. It starts as the first departure's
	 * L_id and changes when a grid cell is selected.
	 */
	private String selectedLineId;
	/**
	 * Taken from the s_term value of the last deptime row and passed on as s_item.
	 */
	private String sItem;
	private String schoolName;	// 学校名称
	private String schoolId;	// 学校ID
	/**
	 * submit compares this with "2". It is set on each path from which submit can be reached: both
	 * style-0 branches and both dkt detail branches.
	 */
	private String lineState; // 线路状态
	private String busType;	// 定制类型 dzxc / dzgj
	private int style;	// 0是站点；1是详情
	private String lineId;	// 线路ID
	private String lineKind;	// 线路类型 ykt / dkt
	private String city;
	
	/**
	 * Route-detail JSON from the intent's detail extra. Several of its keys are also copied into
	 * the order-page intents in onClick.
	 */
	private JSONObject detailJson;	// 路线详情json对象
	/**
	 * Built from detailJson by loadStations, loadTimeTable or parseDetailAndNotify before message
	 * 2, whose handler reads its names, distances and coordinates.
	 */
	private RouteDetailModel routeDetail;

	private DriveRouteResult driveRouteResult; // 查询的路线结果集
	// 导航任务相关的变量
	private RouteSearch routeSearch; // 路线规划查询
	private LatLonPoint originPoint = null; // 出发点
	private LatLonPoint destinationPoint = null; // 终点
	/**
	 * Waypoints handed to every DriveRouteQuery. planRoute fills it with the boarding and
	 * alighting stops, and planRouteFromStations fills it with the inner stations.
	 */
	private List<LatLonPoint> passPoints = new ArrayList<LatLonPoint>(); // 路径的经过点集
	/**
	 * Created on first use and reused for later searches.
	 */
	private ProgressDialog progressDialog = null;

	/**
	 * Passed unchanged as the drive mode of every query.
	 */
	private int routeMode = 0; // 驾车路线规划模式

	// 地图相关变量
	private AMap aMap;
	private MapView mapView; // 地图
	private UiSettings uiSettings; // 地图设置

	private String userId = "";    // 用户名
	private String appVersion = "";
	private PreferenceHelper preferenceHelper = new PreferenceHelper(this);

	/**
	 * Stations in route order. Index 0 becomes the route origin and the last index becomes the
	 * destination.
	 */
	private List<PlaceModel> places = new ArrayList<PlaceModel>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dz_map_place);

		// Points the map SDK's storage directory at the app's offline map folder before the map is
		// initialised by mapView.onCreate.
		MapsInitializer.sdcardDir = OfflineMapStorage.getOfflineMapPath(this);
		mapView = (MapView) findViewById(R.id.dz_map_place_map_way);
		// The MapView has to receive the activity's lifecycle calls, starting here and continuing
		// in onResume, onPause, onSaveInstanceState and onDestroy.
		mapView.onCreate(savedInstanceState);

		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					placeAdapter.notifyDataSetChanged();
					planRouteFromStations();
					break;
				case 2:
					// Assumes routeDetail is filled. The two distances are shown as sent, with an
					// "m" suffix.
					originView.setText(routeDetail.getOriginname()+"（出发地）");
					startView.setText(routeDetail.getStartname());
					endView.setText(routeDetail.getEndname());
					destinationView.setText(routeDetail.getDestinationname()+"（目的地）");
					originDistanceView.setText(routeDetail.getOrigindistance()+"m");
					destinationDistanceView.setText(routeDetail.getDestinationdistance()+"m");
					planRoute();
					break;
				case 3:
					placeAdapter.notifyDataSetChanged();
					planRouteFromStations();
				// Message 3 falls through into default, which only breaks, so it behaves like
				// message 1.
				default:
					break;
				}
			}

		};
		// Runs after the handler exists because parseDetailAndNotify, reached directly from init
		// on the dzxc dkt detail path, posts to it at once.
		init();
	}
	/**
	 * 初始化页面ui，参数
	 */
	private void init() {
		// Holds an empty string when no user id is stored.
		userId=preferenceHelper.getString("userid", "");
		appVersion=AppUtils.getVersionName(this);
		
		if (aMap == null) {
			aMap = mapView.getMap();
			uiSettings = aMap.getUiSettings();
		}

		// The dz and id extras are required: equals and trim are called on them directly.
		busType=getIntent().getStringExtra("dz");
		style=getIntent().getIntExtra("style", 0);
		lineId=getIntent().getStringExtra("id").trim();
		lineKind=getIntent().getStringExtra("xllx"); //ykt dkt
		city=getIntent().getStringExtra("city");
		titleView.setText("查询结果");

		// Both buttons are routed to onClick.
		backView.setOnClickListener(this);
		sureView.setOnClickListener(this);

		routeSearch = new RouteSearch(this);
		routeSearch.setRouteSearchListener(this);
		uiSettings.setZoomPosition(1);

		detailView = LayoutInflater.from(this).inflate(R.layout.pen_content,
				null);
		// 站点list
		stationList = (ListView) findViewById(R.id.pen_listview);
		// 路线详情
		detailLayout = (LinearLayout) findViewById(R.id.pen_linearlayout);

		originView = (TextView) findViewById(R.id.pen_tv_origin);
		startView = (TextView) findViewById(R.id.pen_tv_start);
		endView = (TextView) findViewById(R.id.pen_tv_end);
		destinationView = (TextView) findViewById(R.id.pen_tv_destination);
		originDistanceView = (TextView) findViewById(R.id.pen_content_tv_juli_1);
		destinationDistanceView = (TextView) findViewById(R.id.pen_content_tv_juli_2);
		
		drawer.open();	// 打开抽屉

		// Each combination of kind, style and ykt/dkt starts one loader. Any other value leaves
		// the page without data or a route.
		if (busType.equals("dzxc")) {
			if (style == 0) {	// 站点
				// On style 0 the price comes from the intent's price extra. Detail pages read it
				// from the detail JSON, with "约" (about) shown only for dkt lines.
				priceView.setText("每日单程：约 ￥" + getIntent().getStringExtra("price"));
				lineState=getIntent().getStringExtra("linestate");
				schoolName=getIntent().getStringExtra("school_name");
				schoolId=getIntent().getStringExtra("school_id");
				stationList.setVisibility(View.VISIBLE);
				detailLayout.setVisibility(View.GONE);
				// 通过传过来的lineId去发送请求得到此lineId所对应的站点
				placeAdapter =new PlaceAdapter2(this, places);
				stationList.setAdapter(placeAdapter);
				// Its reply posts message 3.
				loadSchoolStations();

			}else if (1==style) {	// 详情
				stationList.setVisibility(View.GONE);
				detailLayout.setVisibility(View.VISIBLE);

				if (lineKind.equals("dkt")) {
					try {
						detailJson = new JSONObject(getIntent().getStringExtra("detail"));
						priceView.setText("每日单程：约￥"+detailJson.getString("price"));
						lineState=getIntent().getStringExtra("linestate");
						schoolId=detailJson.getString("zdzbm");
						schoolName=detailJson.getString("zdzmc");
						
						// dkt details come complete in the intent, so parsing and route planning
						// start without a request.
						parseDetailAndNotify();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}else if (lineKind.equals("ykt")) {
					// 解析传入的路线详情
					try {
						detailJson = new JSONObject(getIntent().getStringExtra("detail"));
						priceView.setText("每日单程：￥"+detailJson.getString("price"));
						schoolId=detailJson.getString("zdzbm");
						schoolName=detailJson.getString("zdzmc");
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Route details are parsed only once the departure reply arrives, so the route
					// appears after the selected time, price and L_id are known. This call runs
					// even if reading the detail JSON failed above.
					loadDeptimes();	// 加载发车时间
					
				}

			}
		}else if (busType.equals("dzgj")) {
			if (style == 0) {	// 站点
				priceView.setText("每日单程：约 ￥" + getIntent().getStringExtra("price"));
				lineState=getIntent().getStringExtra("linestate");	// 线路状态
				stationList.setVisibility(View.VISIBLE);
				detailLayout.setVisibility(View.GONE);
				// 通过传过来的lineId去发送请求得到此lineId所对应的站点
				placeAdapter =new PlaceAdapter2(this,places);	// 初始化一个站点模型适配器
				stationList.setAdapter(placeAdapter);
				// Its reply posts message 1.
				loadStartStations();
				
			}else if (1==style) {	
				stationList.setVisibility(View.GONE);
				detailLayout.setVisibility(View.VISIBLE);
				
				if (lineKind.equals("dkt")) {
					try {
						detailJson = new JSONObject(getIntent().getStringExtra("detail"));
						priceView.setText("每日单程：约￥"+detailJson.getString("price"));
						lineState=getIntent().getStringExtra("linestate");
						placeAdapter =new PlaceAdapter2(this, places);
						stationList.setAdapter(placeAdapter);
						// Parses the intent's details with no network request and then posts
						// message 2.
						loadTimeTable();
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}else if (lineKind.equals("ykt")) {
					// 解析传入的路线详情
					try {
						detailJson = new JSONObject(getIntent().getStringExtra("detail"));
						priceView.setText("每日单程：￥"+detailJson.getString("price"));
						timerLayout.setVisibility(View.VISIBLE);
						timeGrid.setVisibility(View.VISIBLE);
						loadStations();
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		}
		
	}

	/**
	 * 解析路线详情并加载线路的发车班次
	 */
	private void loadStations() {
		routeDetail=new RouteDetailModel();

		// Every key must be present. The first missing key throws, so the departure request is not
		// sent and message 2 is never posted.
		try {			
			routeDetail.setOriginname(detailJson.getString("originname"));
			routeDetail.setOrigindistance(detailJson.getString("origindistance"));
			routeDetail.setOriginxy(detailJson.getString("originxy"));
			routeDetail.setStartname(detailJson.getString("startname"));
			routeDetail.setStartxy(detailJson.getString("startxy"));
			routeDetail.setStarttime(detailJson.getString("starttime"));
			routeDetail.setEndname(detailJson.getString("endname"));
			routeDetail.setEndxy(detailJson.getString("endxy"));
			routeDetail.setEndtime(detailJson.getString("endtime"));
			routeDetail.setDestinationname(detailJson.getString("destinationname"));
			routeDetail.setDestinationdistance(detailJson.getString("destinationdistance"));
			routeDetail.setDestinationxy(detailJson.getString("destinationxy"));
			routeDetail.setLineid(detailJson.getString("lineid"));
			routeDetail.setLinestate(detailJson.getString("linestate"));
			routeDetail.setQdzbm(detailJson.getString("qdzbm"));
			routeDetail.setZdzbm(detailJson.getString("zdzbm"));
			routeDetail.setQdzmc(detailJson.getString("qdzmc"));
			routeDetail.setZdzmc(detailJson.getString("zdzmc"));
			routeDetail.setLinename(detailJson.getString("linename"));						
			routeDetail.setPrice(detailJson.getString("price"));
			routeDetail.setDcyxsj(detailJson.getString("dcyxsj"));
			routeDetail.setYzmseats(detailJson.getString("yzmseats"));
						
			AjaxParams ajaxParams = new AjaxParams();
			ajaxParams.put("meraccount", "123");
			ajaxParams.put("method", "123");
			ajaxParams.put("v", appVersion);
			ajaxParams.put("refid", "123");
			ajaxParams.put("secretkey", "123");
			ajaxParams.put("lineid", routeDetail.getLineid());
			ajaxParams.put("cityID", city);
			
			FinalHttp finalHttp = new FinalHttp();
			finalHttp.get(ApiUrls.lineDetailYktUrl+"?"+ajaxParams.toString(), new AjaxCallBack<Object>() {

				@Override
				public void onFailure(Throwable t, int errorNo,String strMsg) {
					super.onFailure(t, errorNo, strMsg);
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					// Rows come from the deptime entry of the reply. A row missing a key still
					// adds a TimeModel with that field unset.
					List<JSONObject> rows = EncryptedJson.getEncryptedObjects(t.toString(), "deptime");
					for (int i = 0; i < rows.size(); i++) {
						TimeModel timeModel=new TimeModel();
						try {
							timeModel.setL_id(rows.get(i).getString("L_id"));
							timeModel.setDeptime(rows.get(i).getString("Deptime"));
						} catch (Exception e) {
						}
						timeModels.add(timeModel);
					}
					timeAdapter=new TimeAdapter(DzMapPlaceActivity1.this,timeModels);
					timeGrid.setAdapter(timeAdapter);
					// 选择班次；更多时间展开全部
					timeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
							// With at least four times, cell 3 acts as a "more" cell until it is
							// tapped once. That tap switches the adapter to display mode 1 and
							// selects nothing. Example: with six times, tapping 3 expands the
							// grid, and tapping 3 again selects the fourth time. With fewer than
							// four times, cell 3 simply selects.
							if (!showAll && pos == 3 && timeModels.size() >= 4) {
								showAll = true;
								timeAdapter.setDisplayMode(1);
							} else {
								timeAdapter.setSelectedPosition(pos);
								selectedLineId = timeModels.get(pos).getL_id();
							}
							timeAdapter.notifyDataSetChanged();
						}
					});
					// The first departure's L_id is "l_id" for the order page until a time is tapped.
					// With no departures, the page closes without planning a route.
					if (timeModels.size() != 0) {
						selectedLineId = timeModels.get(0).getL_id();
					}else {
						ToastUtil.showToast(DzMapPlaceActivity1.this,
								"对不起，你选择的线路未排班次！");
						finish();
						return;
					}
					
					// Reached only when at least one departure exists.
					handler.sendEmptyMessage(2);	
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 解析路线详情
	 */
	private void loadTimeTable() {
		// Reads the same keys as loadStations but sends no request. A missing key stops parsing at
		// that point, yet message 2 is still posted, so later fields stay unset.
		routeDetail=new RouteDetailModel();

		try {			
			routeDetail.setOriginname(detailJson.getString("originname"));
			routeDetail.setOrigindistance(detailJson.getString("origindistance"));
			routeDetail.setOriginxy(detailJson.getString("originxy"));
			routeDetail.setStartname(detailJson.getString("startname"));
			routeDetail.setStartxy(detailJson.getString("startxy"));
			routeDetail.setStarttime(detailJson.getString("starttime"));
			routeDetail.setEndname(detailJson.getString("endname"));
			routeDetail.setEndxy(detailJson.getString("endxy"));
			routeDetail.setEndtime(detailJson.getString("endtime"));
			routeDetail.setDestinationname(detailJson.getString("destinationname"));
			routeDetail.setDestinationdistance(detailJson.getString("destinationdistance"));
			routeDetail.setDestinationxy(detailJson.getString("destinationxy"));
			routeDetail.setLineid(detailJson.getString("lineid"));
			routeDetail.setLinestate(detailJson.getString("linestate"));
			routeDetail.setQdzbm(detailJson.getString("qdzbm"));
			routeDetail.setZdzbm(detailJson.getString("zdzbm"));
			routeDetail.setQdzmc(detailJson.getString("qdzmc"));
			routeDetail.setZdzmc(detailJson.getString("zdzmc"));
			routeDetail.setLinename(detailJson.getString("linename"));						
			routeDetail.setPrice(detailJson.getString("price"));
			routeDetail.setDcyxsj(detailJson.getString("dcyxsj"));
			routeDetail.setYzmseats(detailJson.getString("yzmseats"));
						
		} catch (Exception e) {
		}
		
		handler.sendEmptyMessage(2);	
	}
	/**
	 * 加载线路的起始站点
	 */
	private void loadStartStations() {
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("meraccount", "123");
		ajaxParams.put("method", "123");
		ajaxParams.put("v", appVersion);
		ajaxParams.put("refid", "123");
		ajaxParams.put("secretkey", "123");
		ajaxParams.put("lineid", lineId);
		ajaxParams.put("cityID", city);

		FinalHttp finalHttp = new FinalHttp();
		finalHttp.get(ApiUrls.lineDetailDktUrl+"?"+ajaxParams.toString(), new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				if (!"".equals(t.toString()) && null != t) {
					// Rows come from the startstations entry, in route order.
					List<JSONObject> rows = EncryptedJson.getEncryptedObjects(t.toString(), "startstations");
					for (int i = 0; i < rows.size(); i++) {
						PlaceModel placeModel=new PlaceModel();
						try {
							placeModel.setPlace(rows.get(i).getString("site_name"));
							placeModel.setRuntime(rows.get(i).getString("runtime"));
							placeModel.setLatitude(rows.get(i).getString("latitude"));
							placeModel.setLongitude(rows.get(i).getString("longitude"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// A row with a missing key is still added. Its unset coordinates make
						// planRouteFromStations fail quietly, so no route is drawn.
						places.add(placeModel);
					}
					// An empty reply adds nothing and posts no message, which leaves the list
					// empty and the map without a route.
					handler.sendEmptyMessage(1);
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo,String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}

	/**
	 * 获取线路的发车时间、价格等信息
	 */
	private void loadDeptimes() {
		try {
			// 拿到发车时间和线路id
			AjaxParams ajaxParams = new AjaxParams();
			ajaxParams.put("meraccount", "123");
			ajaxParams.put("method", "123");
			ajaxParams.put("v", appVersion);
			ajaxParams.put("refid", "123");
			ajaxParams.put("secretkey", "123");
			ajaxParams.put("lineid", detailJson.getString("lineid"));
			// Unlike the other loaders, this request also sends the username.
			ajaxParams.put("username", userId);
			ajaxParams.put("cityID", city);

			FinalHttp finalHttp = new FinalHttp();
			finalHttp.get(ApiUrls.altLineDetailYktUrl+"?"+ajaxParams.toString(),
					new AjaxCallBack<Object>() {

						@Override
						public void onSuccess(Object t) {
							List<JSONObject> rows = EncryptedJson.getEncryptedObjects(t.toString(), "deptime");
							// Each row overwrites the selected fields. Example: with three rows,
							// only the values of row 2 remain.
							for (int i = 0; i < rows.size(); i++) {
								try {
									sItem = rows.get(i).getString("s_term");
									selectedTime = rows.get(i).getString("Deptime").trim();
									selectedPrice = rows.get(i).getString("price");
									selectedLId = rows.get(i).getString("L_id");
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							// 解析传入的路线详情（routeDetail）后再显示
							parseDetailAndNotify();

						}

						@Override
						public void onFailure(Throwable t, int errorNo,String strMsg) {
							// A failure is only logged, so the detail texts and the route are
							// never shown.
							Log.i("www", "school" + strMsg);
						}

					});
		} catch (Exception e) {
		}
	}

	/**
	 * Copies the detail keys from detailJson into a new routeDetail. Unlike loadTimeTable, message
	 * 2 is posted only if every key is present.
	 */
	private void parseDetailAndNotify() {
		routeDetail=new RouteDetailModel();
		try {
			routeDetail.setOriginname(detailJson.getString("originname"));
			routeDetail.setOrigindistance(detailJson.getString("origindistance"));
			routeDetail.setOriginxy(detailJson.getString("originxy"));
			routeDetail.setStartname(detailJson.getString("startname"));
			routeDetail.setStartxy(detailJson.getString("startxy"));
			routeDetail.setStarttime(detailJson.getString("starttime"));
			routeDetail.setEndname(detailJson.getString("endname"));
			routeDetail.setEndxy(detailJson.getString("endxy"));
			routeDetail.setEndtime(detailJson.getString("endtime"));
			routeDetail.setDestinationname(detailJson.getString("destinationname"));
			routeDetail.setDestinationdistance(detailJson.getString("destinationdistance"));
			routeDetail.setDestinationxy(detailJson.getString("destinationxy"));
			routeDetail.setLineid(detailJson.getString("lineid"));
			routeDetail.setLinestate(detailJson.getString("linestate"));
			routeDetail.setQdzbm(detailJson.getString("qdzbm"));
			routeDetail.setZdzbm(detailJson.getString("zdzbm"));
			routeDetail.setQdzmc(detailJson.getString("qdzmc"));
			routeDetail.setZdzmc(detailJson.getString("zdzmc"));
			routeDetail.setLinename(detailJson.getString("linename"));						
			routeDetail.setPrice(detailJson.getString("price"));
			routeDetail.setDcyxsj(detailJson.getString("dcyxsj"));
			routeDetail.setYzmseats(detailJson.getString("yzmseats"));
			
			handler.sendEmptyMessage(2);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 加载线路的全部站点，之后据此进行多个站点之间的路线规划
	 */
	private void loadSchoolStations() {
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("meraccount", "123");
		ajaxParams.put("method", "123");
		ajaxParams.put("v", appVersion);
		ajaxParams.put("refid", "123");
		ajaxParams.put("secretkey", "123");
		ajaxParams.put("lineid", lineId);
		ajaxParams.put("cityID", city);

		FinalHttp finalHttp = new FinalHttp();
		finalHttp.get(ApiUrls.altLineDetailDktUrl+"?"+ajaxParams.toString(),
				new AjaxCallBack<Object>() {

					@Override
					public void onSuccess(Object t) {
						if (!"".equals(t.toString()) && null != t) {
							// Rows come from the Table entry of the reply. Message 3 then
							// refreshes the list and plans a route through all stations.
							List<JSONObject> rows = EncryptedJson.getEncryptedObjects(t.toString(), "Table");
							for (int i = 0; i < rows.size(); i++) {
								PlaceModel placeModel=new PlaceModel();
								try {
									placeModel.setPlace(rows.get(i).getString("site_name"));
									placeModel.setRuntime(rows.get(i).getString("runtime"));
									placeModel.setLatitude(rows.get(i).getString("latitude"));
									placeModel.setLongitude(rows.get(i).getString("longitude"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
								places.add(placeModel);
							}
							handler.sendEmptyMessage(3);
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}

				});

	}
	/**
	 * 路线规划
	 */
	private void planRoute() {
		// Coordinates arrive as text and go through AppUtils.parseLatLon. The route runs origin,
		// boarding stop, alighting stop, destination, with the two stops as waypoints.
		originPoint = AppUtils.parseLatLon(routeDetail.getOriginxy());
		destinationPoint = AppUtils.parseLatLon(routeDetail.getDestinationxy());
		passPoints.add(AppUtils.parseLatLon(routeDetail.getStartxy()));
		passPoints.add(AppUtils.parseLatLon(routeDetail.getEndxy()));
		searchRoute(originPoint, destinationPoint);
	}
	/**
	 * 根据站点进行路线规划：首站为起点，末站为终点，其余为途经点
	 */
	private void planRouteFromStations() {
		// Example: with four stations, station 0 is the origin, stations 1 and 2 are waypoints and
		// station 3 is the destination. With one station, origin and destination are the same
		// point and there are no waypoints.
		try {
			originPoint = new LatLonPoint(Double.parseDouble(places.get(0).getLatitude()),
					Double.parseDouble(places.get(0).getLongitude()));
			destinationPoint = new LatLonPoint(Double.parseDouble(places.get(places.size()-1).getLatitude()),
					Double.parseDouble(places.get(places.size()-1).getLongitude()));
			for (int i = 1; i < places.size()-1; i++) {
				passPoints.add(new LatLonPoint(Double.parseDouble(places.get(i).getLatitude()),
						Double.parseDouble(places.get(i).getLongitude())));
			}
			searchRoute(originPoint, destinationPoint);
		} catch (Exception e) { 
			
		}
	}

	/**
	 * 开始搜索路径规划方案
	 * LatLonPoint 是com.amap.api.services.core包下的点坐标，用来作为计算的起点和终点
	 */
	public void searchRoute(LatLonPoint startPoint,
			LatLonPoint destinationPoint) {
		// The dialog is shown before the asynchronous request and dismissed in
		// onDriveRouteSearched.
		showSearchProgress();
		RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
				startPoint, destinationPoint);
		RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(
				fromAndTo, routeMode, passPoints, null, "");
		routeSearch.calculateDriveRouteAsyn(query);
	}

	private void showSearchProgress() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(false);
		// Closing the dialog with the back key does not stop the search, whose result is still
		// drawn when it arrives.
		progressDialog.setCancelable(true);
		progressDialog.setMessage("正在搜索");
		progressDialog.show();
	}

	private void hideSearchProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	// 进行绘制路线
	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
		hideSearchProgress();
		// 1000 is the map service's success code. Any other code, or a result without a path, is
		// appended to the error toast.
		if (rCode == 1000 && result != null && result.getPaths() != null && !result.getPaths().isEmpty()) {
			driveRouteResult = result;
			// Only the first returned path is drawn.
			DrivePath drivePath = driveRouteResult.getPaths().get(0);
			DriveRouteOverlay drivingRouteOverlay = new DriveRouteOverlay(
					this, aMap, drivePath, driveRouteResult.getStartPos(),
					driveRouteResult.getTargetPos(), null);
			// Waypoints are read back from the query that produced this result, not from the
			// passPoints field.
			List<LatLonPoint> list = driveRouteResult.getDriveQuery()
					.getPassedByPoints();
			drivingRouteOverlay.setRouteStyle(Color.GREEN, 10.0f);
			// Turn-node icons are hidden and waypoint icons are shown.
			drivingRouteOverlay.setNodeIconVisible(false);
			drivingRouteOverlay.setPassPointIconVisible(true);
			drivingRouteOverlay.removeFromMap();
			drivingRouteOverlay.addToMap();
			drivingRouteOverlay.zoomToSpan();

			addPassMarkers(list);

		} else {
			ToastUtil.showToast(this, getString(R.string.error_other) + rCode);
		}

	}
	/**
	 * 在地图上添加途经点的Marker
	 */
	private void addPassMarkers(List<LatLonPoint> list) {
		ArrayList<MarkerOptions> markerOptions = new ArrayList<MarkerOptions>();
		for (LatLonPoint point : list) {
			// One centred, draggable marker with the start icon is added for each waypoint, all
			// with the same fixed title and snippet.
			MarkerOptions markerOption = new MarkerOptions()
					.anchor(0.5f, 0.5f)
					.position(new LatLng(point.getLatitude(), point
							.getLongitude())).title("青岛市").snippet("途经")
					.draggable(true)
					.icon(BitmapDescriptorFactory.fromBitmap(
							BitmapFactory.decodeResource(getResources(), R.mipmap.starticon)));
			markerOptions.add(markerOption);
		}
		aMap.addMarkers(markerOptions, true); // true 表示移动到能显示全部Marker的视角
	}

	/**
	 * Only driving routes are requested, so the bus, walk and ride callbacks have nothing to
	 * handle.
	 */
	@Override
	public void onBusRouteSearched(BusRouteResult result, int rCode) {

	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult result, int rCode) {

	}

	@Override
	public void onRideRouteSearched(RideRouteResult result, int rCode) {

	}
	// 地图的生命周期管理
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	private void submit(){
		// Sends a join request for lineId, with the user id as both username and telephone. dzxc
		// uses altLineDktJoinUrl with method GETPAYING, and any other kind uses lineDktJoinUrl.
		FinalHttp fh=new FinalHttp();
		AjaxParams params=new AjaxParams();
		String url="";
		
		params.put("meraccount", "123");
		params.put("v", appVersion);
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("lineid", lineId);
		params.put("username", userId);
		params.put("telephone", userId);
		params.put("cityID", city);
		if (busType.equals("dzxc")) {
			url=ApiUrls.altLineDktJoinUrl;
			params.put("method", "GETPAYING");
		}else {
			url=ApiUrls.lineDktJoinUrl;
			params.put("method", "123");
		}
		fh.get(url+"?"+params.toString(), new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo,String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
			@Override
			public void onSuccess(Object t) {
				// The reply code comes from the Table entry. "0" means joined, "1" means already
				// joined, and anything else shows a timeout toast.
				String code=EncryptedJson.getEncryptedString(t.toString(), "Table");
				if (code.equals("0")) {
					// On "0", a line in state "2" opens the time-and-place page for its kind
					// instead of showing the signup toast.
					if (lineState.equals("2")) {
						if (busType.equals("dzgj")) {
							Intent intent=new Intent(DzMapPlaceActivity1.this, DzTimeAndPlaceActivity.class);
							intent.putExtra("icon","as");
							intent.putExtra("dz", busType);
							intent.putExtra("id", lineId);
							startActivity(intent);
						}else {
							// The school-bus page also receives the school name and id.
							Intent intent=new Intent(DzMapPlaceActivity1.this, XcDzTimeAndPlaceActivity.class);
							intent.putExtra("icon","as");
							intent.putExtra("dz", busType);
							intent.putExtra("id", lineId);
							intent.putExtra("school_name", schoolName);
							intent.putExtra("school_id", schoolId);
							startActivity(intent);
						}
					}else {
						ToastUtil.showToast(getApplicationContext(), "报名成功，后期将有短信提示");
					}
					
				}else if (code.equals("1")) {
					ToastUtil.showToast(getApplicationContext(), "您已报过名,可在个人中心我的定制校车中查看");
				}else {
					ToastUtil.showToast(getApplicationContext(), "网络连接超时");
				}
			}});
	}
	
	
	@Override
	public void onClick(View v) {
		// One intent is shared by both order-page branches.
		Intent intent=new Intent();
		switch (v.getId()) {
		case R.id.dz_map_place_sure:
			// Style 0 pages and dkt detail pages call submit. Only ykt detail pages open an order
			// form.
			if (busType.equals("dzxc")) {
				if (style == 0) {
					submit();
				}else if (1==style) {		
					if (lineKind.equals("ykt")) {
						// 跳转订单填写页面
	            		intent.setClass(DzMapPlaceActivity1.this, DzSchoolBusOrderFillActivity.class);
	            		try {
	            			String selStart=detailJson.getString("startname");
	        				String selEnd=detailJson.getString("endname");
	        				// Uses the values left by loadDeptimes. If no departure came back,
	        				// price is null, Float.parseFloat throws, and the catch skips starting
	        				// the order page.
	        				String selTime=selectedTime;
	        				String price=selectedPrice;
	            			String vsid=detailJson.getString("qdzbm");
	    					intent.putExtra("selStart", selStart);
	    					intent.putExtra("selEnd", selEnd);
	    					intent.putExtra("selTime", selTime);
	    					intent.putExtra("price", Float.parseFloat(price));
	    					intent.putExtra("L_id", selectedLId);
	    					intent.putExtra("vsid", vsid);
	    					intent.putExtra("school_id",schoolId);
	    					intent.putExtra("vsid2", schoolId);	// 学校站点（zdzbm），下单时作为school_id
	    					intent.putExtra("s_item", sItem);
	    					intent.putExtra("lineid", detailJson.getString("lineid"));
	    					intent.putExtra("city", city);
	    					startActivity(intent);
	            		} catch (Exception e) {
	            			e.printStackTrace();
	            		}
					}else if (lineKind.equals("dkt")) {
						submit();
					}
				}				
			}else if (busType.equals("dzgj")) {	
				if (style == 0) {	
					submit();
				}else if (1==style) {	
					if (lineKind.equals("ykt")) {
						// 跳转订单填写页面，并传入路线信息
				    	intent.setClass(DzMapPlaceActivity1.this, DzOrderFillActivity.class);
				    	intent.putExtra("dz", busType);
				    	// Holds the first departure's L_id unless another time was tapped.
				    	intent.putExtra("l_id", selectedLineId);
				    	// A missing detail key stops adding extras here, but the order page is
				    	// still started with the extras put so far.
				    	try {
				    		intent.putExtra("vsid1", detailJson.getString("qdzbm"));
				    		intent.putExtra("vsid2", detailJson.getString("zdzbm"));
				    		intent.putExtra("lineStart", detailJson.getString("qdzmc"));
				    		intent.putExtra("lineEnd", detailJson.getString("zdzmc"));
				    		intent.putExtra("lineid", detailJson.getString("lineid"));
				    		intent.putExtra("city", city);
				    	} catch (JSONException e) {
				    		e.printStackTrace();
				    	}
				    	startActivity(intent);
					}else if (lineKind.equals("dkt")) {
						submit();
					}
				}
				
			}

			break;
		case R.id.head_back:
			finish();
			break;
		default:
			break;
		}

	}

}
