/*
 * Fetches the lines between two stations for a date and lists them; tapping one opens
 * CjkcBookActivity. onCreate builds a Handler before initView reads the extras and calls
 * loadLines. The HTTP callback appends parsed rows to the shared lines list and sends message 1 to
 * bind the list or message 2 to show a failure toast. A loading dialog opens in onStart and closes
 * in onSuccess or onFailure.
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

import com.example.adapter.PinLineAdapter;
import com.example.app.ApiUrls;
import com.example.app.AppUtils;
import com.example.app.EncryptedJson;
import com.example.app.ToastUtil;
import com.example.model.CjkcPinLine;
import com.example.widgets.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class CjkcPinLineActivity extends FinalActivity implements
		View.OnClickListener {

	@ViewInject(id = R.id.head_text)
	private TextView headTitle;

	@ViewInject(id = R.id.head_back)
	private TextView headBack;

	@ViewInject(id = R.id.cjkc_pinline_listview)
	private ListView lineListView;

	/**
	 * Filled by the onSuccess callback, then read by the adapter and by the item click listener by
	 * position, so list order equals display order.
	 */
	private List<CjkcPinLine> lines = new ArrayList<CjkcPinLine>();

	private PinLineAdapter lineAdapter;

	private Handler handler;

	private LoadingDialog loadingDialog;

	private String start;

	private String end;

	private String city;

	private String date;

	private String startStationCode;

	private String endStationCode;

	private String xfg;

	private String version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.cjkc_pin_line_activitylay);

		// Must exist before initView runs, because loadLines' callbacks send their results to this
		// handler.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {

				case 1:
					lineAdapter = new PinLineAdapter(CjkcPinLineActivity.this, lines);
					lineListView.setAdapter(lineAdapter);
					lineListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {

							Intent intent = new Intent(
									CjkcPinLineActivity.this,
									CjkcBookActivity.class);

							intent.putExtra("cjkc_start", start);

							intent.putExtra("cjkc_end", end);

							intent.putExtra("cjkc_date", date);

							// The line number and car type code come from the tapped row, while
							// the stations, city and date are forwarded from this screen's own
							// extras.
							intent.putExtra("xlbh", lines.get(position)
									.getLineNum());

							intent.putExtra("city", city);
							intent.putExtra("qdzbm", startStationCode);
							intent.putExtra("zdzbm", endStationCode);

							intent.putExtra("cxbm", lines.get(position)
									.getCarBh());

							startActivity(intent);

						}

					});
					break;

				case 2:
					ToastUtil.show(CjkcPinLineActivity.this, "加载失败");
					break;

				default:
					break;
				}
			}

		};

		initView();
	}

	private void loadLines() {

		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();

		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("timestamp", "585624");
		params.put("v", version);// 版本号
		params.put("refid", "123");
		params.put("secretkey", "123");

		params.put("qdzbm", startStationCode);// 起点站编码

		params.put("zdzbm", endStationCode);// 终点站编码

		params.put("Xfg", xfg);// 新分公司标识

		params.put("rq", date);// 乘车日期

		params.put("cityshortname", city);// 城市名

		fh.get(ApiUrls.ccjhSelectPj2Url + "?" + params.toString(),
				new AjaxCallBack<Object>() {

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);

						// Dismissing and nulling the dialog makes the close happen once, whichever
						// callback arrives.
						if (loadingDialog != null) {
							loadingDialog.dismiss();
							loadingDialog = null;
						}
						handler.sendEmptyMessage(2);

					}

					@Override
					public void onStart() {
						super.onStart();
						loadingDialog = LoadingDialog.create(CjkcPinLineActivity.this);
						loadingDialog.show();
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);

						if (loadingDialog != null) {
							loadingDialog.dismiss();
							loadingDialog = null;
						}

						List<JSONObject> rows = EncryptedJson
								.getEncryptedObjects(t.toString(), "Table1");

						// An empty Table1 sends message 2, so no adapter is set and only the
						// failure toast appears.
						if (!rows.isEmpty()) {
							try {
								// Each row's values are trimmed. If a key is missing, get throws
								// and the loop stops, but the rows parsed so far stay in lines and
								// message 1 is still sent.
								for (int i = 0; i < rows.size(); i++) {
									String lineNum = rows.get(i).get("线路编号")
											.toString().trim();
									String lineName = rows.get(i).get("线路名称")
											.toString().trim();
									String startPoint = rows.get(i).get("起点").toString()
											.trim();
									String endPoint = rows.get(i).get("终点").toString()
											.trim();
									String route = rows.get(i).get("途径").toString()
											.trim();
									String unitPrice = rows.get(i).get("单价").toString()
											.trim();
									String runTime = rows.get(i).get("运行时间")
											.toString().trim();
									String carType = rows.get(i).get("车型").toString()
											.trim();
									String carTypeNum = rows.get(i).get("车型编号")
											.toString().trim();
									String seatCount = rows.get(i).get("座位数")
											.toString().trim();

									// The unit price gets the 元 suffix here, so the model holds it
									// in display form.
									CjkcPinLine line = new CjkcPinLine(lineName, startPoint, endPoint,
											unitPrice + "元", runTime, route, lineNum, carType, seatCount, carTypeNum);

									lines.add(line);

								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}

							handler.sendEmptyMessage(1);

						} else {
							handler.sendEmptyMessage(2);
						}
					}

				});

	}

	private void initView() {
		start = super.getIntent().getStringExtra("start");
		end = super.getIntent().getStringExtra("end");
		city = super.getIntent().getStringExtra("city");

		startStationCode = super.getIntent().getStringExtra("qdzbm");
		endStationCode = super.getIntent().getStringExtra("zdzbm");

		// The date is converted once with AppUtils.toQueryDate and then used both as the rq query
		// value and as the cjkc_date extra.
		date = AppUtils.toQueryDate(super.getIntent().getStringExtra("date"));
		xfg = super.getIntent().getStringExtra("xFg");

		headTitle.setText(start + "-" + end);

		version = AppUtils.getVersionName(this);

		// Runs after every query field is set, since loadLines reads them when it builds the
		// request.
		loadLines();

		headBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			this.finish();
			break;

		default:
			break;
		}
	}

}
