/*
 * Shows a booking screen for one route: it loads the route's runs and its boarding and alighting
 * sites over HTTP, lets the user pick a run and two sites, then opens CjkcOrderActivity with the
 * choices. onCreate reads the route keys from the Intent and starts two requests whose replies
 * reach a Handler as message 0 (bind the site lists), 1 (bind the run grid) or 2 (no runs).
 * Picking a run clears both site lists and calls loadRunSites, which refills them for that run.
 * The chosen run and sites live in shared fields that the handler, the three item listeners and
 * onClick all read or write.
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
import android.widget.TextView;

import com.example.adapter.PinTimeAdapter;
import com.example.adapter.PlaceAdapter;
import com.example.app.ApiUrls;
import com.example.app.AppUtils;
import com.example.app.EncryptedJson;
import com.example.app.ToastUtil;
import com.example.model.CjkcPinTimeModel;
import com.example.model.PlaceModel;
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

public class CjkcBookActivity extends FinalActivity implements
	View.OnClickListener {
	@ViewInject(id = R.id.cjkc_fromto)
	private TextView cjkc_fromto;
	@ViewInject(id = R.id.cjkc_book_price)
	private TextView cjkc_book_price;
	@ViewInject(id = R.id.cjkc_t_p_gv_time)
	private MyGridView cjkc_t_p_gv_time;
	@ViewInject(id = R.id.cjkc_t_p_lv_start, click = "btnClick")
	ListView cjkc_t_p_lv_start;
	@ViewInject(id = R.id.cjkc_t_p_lv_end, click = "btnClick")
	ListView cjkc_t_p_lv_end;
	@ViewInject(id = R.id.cjkc_book_check)
	private TextView cjkc_book_check;
	@ViewInject(id = R.id.cjkc_back)
	private TextView cjkc_back;
	/**
	 * Route names and date from the Intent; start and end form the title, and all three are passed
	 * on unchanged to the order screen.
	 */
	private String cjkc_start = "", cjkc_end = "", cjkc_date = "";
	/**
	 * Run code and remaining tickets of the selected run, set from the first run in message 1 and
	 * again on each grid click.
	 */
	private String cc;
	private String ticketLeft;
	/**
	 * lc values of the chosen boarding and alighting sites, kept for the subtraction in onClick.
	 */
	private String startLc;
	private String endLc;
	private PinTimeAdapter adapter;
	private PlaceAdapter startPlaceAdapter;
	private PlaceAdapter endPlaceAdapter;
	/**
	 * Filled only by the load replies; site rows go into startPlaces or endPlaces according to
	 * their onoff value.
	 */
	private ArrayList<CjkcPinTimeModel> pinTimes = new ArrayList<CjkcPinTimeModel>();
	private ArrayList<PlaceModel> startPlaces = new ArrayList<PlaceModel>();
	private ArrayList<PlaceModel> endPlaces = new ArrayList<PlaceModel>();
	/**
	 * Current selection; onClick refuses to continue while time, goStart or goEnd is empty.
	 */
	private String time = "", goStartBm = "", goEndBm = "", goStart = "",
			goEnd = "";
	/**
	 * Route keys from the Intent; xlbh and city go into the requests, and all of them are
	 * forwarded to the order screen.
	 */
	private String xlbh;
	private String qdzbm;
	private String cxbm;
	private String zdzbm;
	private String city;
	/**
	 * Sent as rq; copied from cjkc_date in onCreate.
	 */
	private String queryDate;
	private Handler handler;
	/**
	 * App version name, sent as the v parameter of each request.
	 */
	private String version = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features once content
		// has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.cjkc_book_activity);
		// Built before the requests start, since their callbacks post to it.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Site lists are bound only when pinTimes already holds entries, because both
				// adapters are keyed to the first departure time with its colons removed, e.g.
				// "08:30" becomes "0830". loadPinTimes and loadLineSites run at the same time; when the sites come
				// first, case 1 sends this message again.
				case 0:
					if (!pinTimes.isEmpty()) {
						startPlaceAdapter = new PlaceAdapter(CjkcBookActivity.this,
								startPlaces, pinTimes.get(0).getDeptime()
										.replace(":", ""));
						cjkc_t_p_lv_start.setAdapter(startPlaceAdapter);
						goStart = startPlaces.get(0).getPlace();
						goStartBm = startPlaces.get(0).getSite_id();
						startLc = startPlaces.get(0).getLatitude();
						AppUtils
								.setListViewHeight(cjkc_t_p_lv_start, CjkcBookActivity.this);
						endPlaceAdapter = new PlaceAdapter(CjkcBookActivity.this,
								endPlaces, pinTimes.get(0).getDeptime()
										.replace(":", ""));
						cjkc_t_p_lv_end.setAdapter(endPlaceAdapter);
						goEnd = endPlaces.get(0).getPlace();
						goEndBm = endPlaces.get(0).getSite_id();
						endLc = endPlaces.get(0).getLatitude();
						AppUtils.setListViewHeight(cjkc_t_p_lv_end, CjkcBookActivity.this);
					}
					break;
				// Selects the first run by default, so a booking can proceed without any grid
				// click; its price fills the price label.
				case 1:
					if (pinTimes.isEmpty()) {
						ToastUtil.show(CjkcBookActivity.this, "该线路暂无可选班次，敬请期待");
					} else {
						cjkc_book_price.setText(pinTimes.get(0).getPrice()
								+ " 元");
						adapter = new PinTimeAdapter(CjkcBookActivity.this,
								pinTimes);
						adapter.setSelected(0);
						time = pinTimes.get(0).getDeptime();
						cc = pinTimes.get(0).getCc();
						ticketLeft = pinTimes.get(0).getYp();
						cjkc_t_p_gv_time.setAdapter(adapter);
						if (startPlaceAdapter == null && !startPlaces.isEmpty()) handler.sendEmptyMessage(0);
					}
					break;
				// Sent by loadPinTimes when the reply has no rows, after it has already shown its
				// own toast.
				case 2:
					ToastUtil.show(CjkcBookActivity.this, "该线路暂无可选班次，敬请期待");
					break;
				}
				super.handleMessage(msg);
			}

		};
		version = AppUtils.getVersionName(this);
		cjkc_start = super.getIntent().getStringExtra("cjkc_start");
		cjkc_end = super.getIntent().getStringExtra("cjkc_end");
		cjkc_date = super.getIntent().getStringExtra("cjkc_date");
		xlbh = super.getIntent().getStringExtra("xlbh");
		city = super.getIntent().getStringExtra("city");
		qdzbm = super.getIntent().getStringExtra("qdzbm");
		cxbm = super.getIntent().getStringExtra("cxbm");
		zdzbm = super.getIntent().getStringExtra("zdzbm");
		queryDate = cjkc_date;
		cjkc_fromto.setText(cjkc_start + "——" + cjkc_end);
		cjkc_book_check.setOnClickListener(this);
		cjkc_back.setOnClickListener(this);
		// loadPinTimes and loadLineSites send independent requests, and their replies may arrive in either order.
		loadPinTimes();
		loadLineSites();
		setListener();
	}

	/**
	 * 拼车时间
	 */
	private void loadPinTimes() {
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		// These fixed account and signing fields are repeated in each of the three requests; only
		// the route fields differ.
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("timestamp", "585624");
		params.put("v", version);
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("xlbh", xlbh);
		params.put("rq", queryDate);
		params.put("cityshortname", city);
		// AjaxParams.toString yields the encoded query string, which is appended to the URL for a
		// GET.
		fh.get(ApiUrls.ccjhSelectUrl + "?" + params.toString(),
				new AjaxCallBack<Object>() {

					@Override
					public void onSuccess(Object t) {
						List<JSONObject> list = EncryptedJson
								.getEncryptedObjects(t.toString(), "Table");
						if (list.isEmpty()) {
							ToastUtil.show(CjkcBookActivity.this, "暂无班次");
							handler.sendEmptyMessage(2);
						} else {
							// A row whose fields fail to read is skipped by the catch, so pinTimes
							// may hold fewer entries than the reply; if none survive, message 1
							// shows the no-runs toast.
							for (int i = 0; i < list.size(); i++) {
								try {
									String booked = list.get(i).getString(
											"\u5df2\u8ba2\u5f20\u6570");
									String trainNo = list.get(i).getString("车次");
									String seats = list.get(i).getString(
											"座位数");
									String departTime = list.get(i).getString("时间");
									String yp = list.get(i).getString("余票");
									String paid = list.get(i).getString(
											"已付款张数");
									String price = list.get(i).getString("单价");
									CjkcPinTimeModel pinTimeModel = new CjkcPinTimeModel(
											"", departTime, booked, trainNo, seats, yp,
											paid, price);
									// pinTimes is only appended to here, so the reply order
									// becomes the grid order and index 0 is the default run.
									pinTimes.add(pinTimeModel);

								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
							handler.sendEmptyMessage(1);
						}

					}

					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						;
					};
				});
	}

	/**
	 * 线路上下车站点
	 */
	private void loadLineSites() {
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("timestamp", "585624");
		params.put("v", version);
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("xlbh", xlbh);
		params.put("cityshortname", city);
		fh.get(ApiUrls.lineSiteSelectUrl + "?" + params.toString(),
				new AjaxCallBack<Object>() {

					@Override
					public void onSuccess(Object t) {
						List<JSONObject> list = EncryptedJson
								.getEncryptedObjects(t.toString(), "Table");
						// With no rows no message is sent, so the site lists stay unbound until a
						// run is clicked.
						if (!list.isEmpty()) {
							for (int i = 0; i < list.size(); i++) {
								try {
									String site = list.get(i).getString(
											"site_id");
									String place = list.get(i).getString(
											"site_name");
									String address = list.get(i).getString(
											"address");
									String latitude = list.get(i)
											.getString("lc");
									String time = list.get(i).getString(
											"runtime");
									String onOff = list.get(i)
											.getString("onoff");
									PlaceModel placeModel = new PlaceModel(site,
											time, place, latitude, onOff,
											address);
									// onoff: "1" boarding site, "0" alighting site
									if (onOff.equals("1")) {
										startPlaces.add(placeModel);
									} else if (onOff.equals("0")) {
										endPlaces.add(placeModel);
									}

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							// Sent once, after every row is sorted, so the handler sees complete
							// lists.
							handler.sendEmptyMessage(0);
						}

					}

					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						;
					};
				});
	}

	/**
	 * 所选班次的上下车站点
	 */
	private void loadRunSites(String trainNo) {
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("timestamp", "585624");
		params.put("v", version);
		params.put("refid", "123");
		params.put("secretkey", "123");
		// The run is identified by cc, date and time together; time here is the field set by the
		// grid click.
		params.put("cc", trainNo);
		params.put("rq", queryDate);
		params.put("sj", time);
		params.put("cityshortname", city);
		fh.get(ApiUrls.lineSiteSelectSjUrl + "?" + params.toString(),
				new AjaxCallBack<Object>() {

					@Override
					public void onSuccess(Object t) {
						// Unlike loadLineSites, an empty reply still rebuilds both adapters, which leaves
						// both lists empty after the clear in the grid listener.
						List<JSONObject> list = EncryptedJson
								.getEncryptedObjects(t.toString(), "Table");
						{
							for (int i = 0; i < list.size(); i++) {
								try {
									String site = list.get(i).getString(
											"site_id");
									String place = list.get(i).getString(
											"site_name");
									String address = list.get(i).getString(
											"address");
									String latitude = list.get(i)
											.getString("lc");
									// This local shadows the time field, which still holds the
									// selected departure time.
									String time = list.get(i).getString("ddsj");
									String onOff = list.get(i)
											.getString("onoff");
									// The arrival time from ddsj is shown with the "约 " prefix,
									// while loadLineSites uses runtime without a prefix.
									PlaceModel placeModel = new PlaceModel(site,
											"约 " + time, place, latitude, onOff,
											address);
									if (onOff.equals("1")) {
										startPlaces.add(placeModel);
									} else if (onOff.equals("0")) {
										endPlaces.add(placeModel);
									}

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							// The fixed key "0000" takes the place of the departure-time key used
							// in message 0.
							startPlaceAdapter = new PlaceAdapter(CjkcBookActivity.this,
									startPlaces, "0000");
							cjkc_t_p_lv_start.setAdapter(startPlaceAdapter);
							AppUtils.setListViewHeight(cjkc_t_p_lv_start, CjkcBookActivity.this);
							endPlaceAdapter = new PlaceAdapter(CjkcBookActivity.this,
									endPlaces, "0000");
							cjkc_t_p_lv_end.setAdapter(endPlaceAdapter);
							AppUtils.setListViewHeight(cjkc_t_p_lv_end, CjkcBookActivity.this);
							// the first sites are ticked again, so they are the chosen ones
							if (!startPlaces.isEmpty() && !endPlaces.isEmpty()) {
								goStart = startPlaces.get(0).getPlace();
								goStartBm = startPlaces.get(0).getSite_id();
								startLc = startPlaces.get(0).getLatitude();
								goEnd = endPlaces.get(0).getPlace();
								goEndBm = endPlaces.get(0).getSite_id();
								endLc = endPlaces.get(0).getLatitude();
							}
						}

					}

					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						;
					};
				});
	}

	/**
	 * Wires the run grid and both site lists; called once from onCreate, after the requests are
	 * started.
	 */
	private void setListener() {
		cjkc_t_p_gv_time.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The old sites are cleared and redrawn before loadRunSites appends the sites of the
				// chosen run. Without the clear, the new rows would follow the old ones. The
				// adapters are missing while no site reply has bound them.
				startPlaces.clear();
				if (startPlaceAdapter != null) startPlaceAdapter.notifyDataSetChanged();
				endPlaces.clear();
				if (endPlaceAdapter != null) endPlaceAdapter.notifyDataSetChanged();
				// the old run's sites are no longer chosen
				goStart = goStartBm = goEnd = goEndBm = "";
				// adapter is set by message 1 before the grid has any rows, so it exists whenever
				// a run can be clicked.
				adapter.setSelected(position);
				adapter.notifyDataSetChanged();
				// Read from the grid's own adapter, so position maps to the same entry as in
				// pinTimes.
				CjkcPinTimeModel model = (CjkcPinTimeModel) parent.getAdapter()
						.getItem(position);
				// time must be set before loadRunSites, because that request sends it as sj.
				time = model.getDeptime();
				cc = model.getCc();
				ticketLeft = model.getYp();
				cjkc_book_price.setText(model.getPrice() + " 元");
				loadRunSites(cc);
			}

		});
		cjkc_t_p_lv_start
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// The list has rows only once an adapter is bound, so startPlaceAdapter is
						// non-null here.
						startPlaceAdapter.setSelectedIndex(position);
						startPlaceAdapter.notifyDataSetChanged();
						PlaceModel model = (PlaceModel) parent.getAdapter()
								.getItem(position);
						// Overrides the default first-site choice made in message 0 or
						// loadRunSites.
						goStartBm = model.getSite_id();
						goStart = model.getPlace();
						startLc = model.getLatitude();

					}
				});
		cjkc_t_p_lv_end
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// As for the start list: rows exist only after endPlaceAdapter is bound.
						endPlaceAdapter.setSelectedIndex(position);
						endPlaceAdapter.notifyDataSetChanged();
						PlaceModel model = (PlaceModel) parent.getAdapter()
								.getItem(position);
						// Overrides the default first alighting site.
						goEndBm = model.getSite_id();
						goEnd = model.getPlace();
						endLc = model.getLatitude();
					}
				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cjkc_back:
			finish();
			break;
		case R.id.cjkc_book_check:
			// Checks run in the order arrival site, departure site, time, so only the first
			// missing choice is reported; goStart and goEnd are emptied on each run click and
			// refilled when that run's sites arrive.
			if (goEnd.equals("")) {
				ToastUtil.show(CjkcBookActivity.this, "请选择到达站点");
				return;
			}
			if (goStart.equals("")) {
				ToastUtil.show(CjkcBookActivity.this, "请选择出发站点");
				return;
			}
			if (time.equals("")) {
				ToastUtil.show(CjkcBookActivity.this, "请选择出发时间");
				return;
			}
			Intent intent = new Intent(CjkcBookActivity.this,
					CjkcOrderActivity.class);
			// distance between the chosen boarding and alighting sites
			int lc = Integer.parseInt(endLc) - Integer.parseInt(startLc);
			intent.putExtra("cc", cc);
			intent.putExtra("startCity", cjkc_start);
			intent.putExtra("endCity", cjkc_end);
			intent.putExtra("date", cjkc_date);
			intent.putExtra("time", time);
			intent.putExtra("goStartBm", goStartBm);
			intent.putExtra("goEndBm", goEndBm);
			intent.putExtra("goStart", goStart);
			intent.putExtra("goEnd", goEnd);
			intent.putExtra("xlbh", xlbh);
			intent.putExtra("qdzbm", qdzbm);
			intent.putExtra("zdzbm", zdzbm);
			intent.putExtra("cxbm", cxbm);
			intent.putExtra("city", city);
			// The remaining-ticket count of the selected run travels under the key "site".
			intent.putExtra("site", ticketLeft);
			intent.putExtra("lc", String.valueOf(lc));
			// Only the unit character is removed, so "25 元" is sent as "25 " with its trailing
			// space.
			intent.putExtra("price", cjkc_book_price.getText().toString().replace("元", ""));
			startActivity(intent);
			break;

		default:
			break;
		}
	}
}
