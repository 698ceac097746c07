/*
 * Shows a list for the user to pick from, chosen by the "icon" extra: travellers for a ticket
 * ("ck"), ticket collectors ("qpr") or students ("xsxx"). onCreate reads the extras for that mode,
 * and initMode sets the title, shows one of two list views and starts one of three asynchronous
 * loads, each filling its own list and then installing an adapter on it. The confirm button reads
 * the checked rows back, checks per-order limits in "ck" mode, and returns the choice through
 * setResult with code 20, 21 or 22. onRestart empties and reloads the current mode's list, so
 * people added in AddPassenger show up on return.
 */
package com.example.newjowinway;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.adapter.PassengerAdapter;
import com.example.adapter.PassengerListAdapter;
import com.example.app.ApiUrls;
import com.example.app.AppUtils;
import com.example.app.EncryptedJson;
import com.example.app.PreferenceHelper;
import com.example.app.ToastUtil;
import com.example.model.PassengerModel;
import com.example.widgets.LoadingDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ChoosePassenger extends FinalActivity implements View.OnClickListener {
	
	@ViewInject(id = R.id.back)
	private TextView bt_back;

	@ViewInject(id = R.id.title)
	private TextView tv_title;

	@ViewInject(id = R.id.addperson)
	private RelativeLayout rl_addperson;

	@ViewInject(id = R.id.person_listView)
	private ListView personListView;

	@ViewInject(id = R.id.qpr_listView)
	private ListView qprListView;

	@ViewInject(id = R.id.add)
	private TextView bt_add;

	@ViewInject(id = R.id.textView1)
	private TextView tv_tip;

	@ViewInject(id = R.id.choosepass_child_icon)
	private TextView tv_child_icon;

	private LoadingDialog dialog;

	private Intent intent;

	/**
	 * Copied into every PassengerModel built from the traveller and collector data; it is 0 when
	 * the caller passes no "price" extra.
	 */
	private float ticketPrice;

	private float childPrice;

	private String studentId;

	private String cityID;

	private String token;

	/**
	 * Set only in "ck" mode. "1" allows child tickets and "0" forbids them, both when rows are
	 * filtered and when the order is checked; mpetFlag plays the same role for free child tickets.
	 */
	private String hasChildTicket;

	private List<PassengerModel> ticketList = new ArrayList<PassengerModel>();
	private List<PassengerModel> qprList = new ArrayList<PassengerModel>();
	/**
	 * One list per mode: ticketList for "ck", qprList for "qpr" and xcList for "xsxx". Each load
	 * only appends, so the lists are cleared before any reload.
	 */
	private List<PassengerModel> xcList = new ArrayList<PassengerModel>();

	private PassengerAdapter adapter;

	private PassengerListAdapter qprAdapter;

	private PassengerListAdapter studentAdapter;

	/**
	 * Positions of the checked rows, rebuilt on every getTicketPerson call.
	 */
	List<Integer> checkedList = new ArrayList<Integer>();

	/**
	 * The mode key that decides every branch in loading, clicks, back handling and onRestart.
	 */
	private String icon = "";

	private List<PassengerModel> list = new ArrayList<PassengerModel>();

	private int count = 0;

	private String mpetFlag = "";

	private String verCode = "";

	private PreferenceHelper prefs = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.choosepass);

		// 得到跳转到本页的Intent
		intent = super.getIntent();
		// 得到Intent传递的参数
		icon = intent.getStringExtra("icon");

		// Sent as the "v" parameter of every request.
		verCode = AppUtils.getVersionName(this);
		if (icon.equals("xsxx")) {// 选择学生信息模式
			studentId = intent.getStringExtra("school_id");
		} else if (icon.equals("ck")) {// 选择乘客模式
			ticketPrice = intent.getFloatExtra("price", 0);

			// The extra key is read as "chilePrice", exactly as spelled here.
			childPrice = intent.getFloatExtra("chilePrice", 0);
			hasChildTicket = intent.getStringExtra("hasChildticket");
			mpetFlag = intent.getStringExtra("mpetflag");
		}

		// Runs after the extras are read, so hasChildTicket and mpetFlag are set before initMode
		// compares them.
		initMode(icon);// 根据传递过来的模式，绕道不同的分支
	}

	/**
	 * 根据传递过来的模式，绕道不同的分支
	 * 
	 * @param mode
	 */
	private void initMode(String mode) {
		prefs = new PreferenceHelper(this);
		if (mode.equals("ck")) {// 选择乘客模式
			tv_title.setText("选择旅客");

			// In "ck" and "qpr" modes the stored "token" is sent as the username; "xsxx" sends the
			// stored "userid" instead.
			token = prefs.getString("token", "");

			personListView.setVisibility(View.VISIBLE);
			// Picks the notice from the two flags: both "0" blocks both child kinds;
			// hasChildTicket "1" with mpetFlag "0" blocks only free child tickets; "0" with "1"
			// blocks only child tickets. When both are "1", none of these branches runs.
			if (hasChildTicket.equals("0") && mpetFlag.equals("0")) {
				tv_child_icon.setVisibility(View.VISIBLE);
				tv_child_icon.setText("该车次暂不能购买儿童票,免票儿童票");
			} else if (hasChildTicket.equals("1") && mpetFlag.equals("0")) {
				tv_child_icon.setVisibility(View.VISIBLE);
				tv_child_icon.setText("该车次暂不能购买免票儿童票");
			} else if (hasChildTicket.equals("0") && mpetFlag.equals("1")) {
				tv_child_icon.setVisibility(View.VISIBLE);
				tv_child_icon.setText("该车次暂不能购买儿童票");
			}

			loadTicketPerson();
		} else if (mode.equals("qpr")) {// 选择取票人模式
			tv_title.setText("添加取票人");

			token = prefs.getString("token", "");

			qprListView.setVisibility(View.VISIBLE);

			loadQpr();
		} else if (mode.equals("xsxx")) {// 选择学生信息模式
			tv_title.setText("选择学生信息");

			token = prefs.getString("userid", "");

			cityID = getIntent().getStringExtra("city");

			tv_tip.setText("添加学生信息");

			qprListView.setVisibility(View.VISIBLE);

			loadXc();
		}

		// The same three listeners serve every mode; onClick tells the modes apart through icon.
		bt_back.setOnClickListener(this);

		bt_add.setOnClickListener(this);

		rl_addperson.setOnClickListener(this);
	}

	/**
	 * 加载出行人网络数据
	 * 
	 * @return void
	 */
	private void loadTicketPerson() {
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "GET");
		params.put("v", verCode);
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("username", token);
		params.put("PassengerType", "04");
		// The parameters are added to the passenger URL as its query string. The request asks for
		// PassengerType "04", the same as loadQpr.
		fh.get(ApiUrls.passengersUrl + "?" + params.toString(),
				new AjaxCallBack<Object>() {

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						// Both failure and success dismiss the dialog and null it, so the next
						// load, for example from onRestart, makes a fresh dialog in onStart.
						if (dialog != null) {
							dialog.dismiss();
							dialog = null;
						}
					};

					@Override
					public void onStart() {
						dialog = LoadingDialog.createDialog(ChoosePassenger.this);
						dialog.show();
					};

					@Override
					public void onSuccess(Object o) {
						if (dialog != null) {
							dialog.dismiss();
							dialog = null;
						}

						String code = EncryptedJson.getEncryptedString(o.toString(), "Code");
						// "0000" means success; any other code shows the server's "Msg" text.
						if (code.equals("0000")) {

							List<JSONObject> jsonList = EncryptedJson
									.getEncryptedObjects(o.toString(), "Table");

							if (!jsonList.isEmpty()) {
								for (int i = 0; i < jsonList.size(); i++) {

									String passID;
									String name;
									String credentialsNo;
									String tel;
									String def;// 默认取票人
									int type;// 出行人类型
									String attendid;// 关联成人ID
									String attendname;// 关联姓名
									String minorities;// 少数名族
									String attendCID;// 关联人的证件号
									// A missing key makes JSONObject throw, and a non-numeric
									// TicketType makes parseInt throw; either way only that row is
									// skipped.
									try {
										JSONObject json = jsonList.get(i);
										passID = json.get("PassengerID")
												.toString();
										name = json.get("PassengerName")
												.toString();
										credentialsNo = json.get("CredentialsNo")
												.toString();
										tel = json.get("PassengerPhone")
												.toString();
										def = json.get("isdefaultgetticket")
												.toString();
										type = Integer.parseInt(json.get(
												"TicketType").toString());
										attendid = json
												.getString("adultPassengerID");
										minorities = json
												.getString("minorities");
										attendname = json.getString("adultName");
										attendCID = json
												.getString("adultCredentialsNo");
										PassengerModel model = new PassengerModel(
												"", name, credentialsNo, tel, ticketPrice,
												type, 0, passID);

										model.setAttendID(attendid);
										model.setAttendName(attendname);
										model.setAttendCID(attendCID);

										// Type 1 rows are always kept. Type 3 rows are kept only
										// when mpetFlag is "1", and type 2 only when
										// hasChildTicket is "1". For example, a type 2 row with
										// hasChildTicket "0" is dropped, and so is any other type
										// value.
										if (type == 1) {
											model.setBlingIcon(1);
											ticketList.add(model);

										} else if (type == 3) {
											model.setBlingIcon(0);
											if (mpetFlag.equals("1")) {
												ticketList.add(model);
											} else if (mpetFlag.equals("0")) {

											}

										} else if (type == 2) {
											model.setBlingIcon(1);
											if (hasChildTicket.equals("1")) {
												ticketList.add(model);

											} else if (hasChildTicket
													.equals("0")) {

											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}

								}
								// The adapter is built even when every row was filtered out. Its
								// positions match ticketList indexes, which getTicketPerson relies
								// on.
								adapter = new PassengerAdapter(
										ChoosePassenger.this, ticketList);
								adapter.setMode(1);
								adapter.setSelectedPosition(1);
								personListView.setAdapter(adapter);
							} else {
								// Reached when the server returns success but an empty "Table".
								ToastUtil.show(getApplicationContext(),
										"您还没有添加过乘客，可在添加常用人中添加");
							}

						} else {
							String msg = EncryptedJson.getEncryptedString(o.toString(), "Msg");
							ToastUtil.show(getApplicationContext(), msg);
						}
					};
				});
	}

	/**
	 * 加载取票人数据
	 * 
	 * @return void
	 */
	private void loadQpr() {

		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "GET");
		params.put("v", verCode);
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("username", token);
		params.put("PassengerType", "04");
		fh.get(ApiUrls.passengersUrl + "?" + params.toString(),
				new AjaxCallBack<Object>() {

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						if (dialog != null) {
							dialog.dismiss();
							dialog = null;
						}
					};

					@Override
					public void onStart() {
						dialog = LoadingDialog.createDialog(ChoosePassenger.this);
						dialog.show();
					};

					@Override
					public void onSuccess(Object o) {
						if (dialog != null) {
							dialog.dismiss();
							dialog = null;
						}

						String code = EncryptedJson.getEncryptedString(o.toString(), "Code");

						// Rows are read only when Code is "0000" and returnvalue is "0". A
						// returnvalue other than "0" gets the same "no passengers" message as an
						// empty table.
						if (code.equals("0000")) {
							String returnvalue = EncryptedJson.getEncryptedString(
									o.toString(), "returnvalue");
							if (returnvalue.equals("0")) {

								List<JSONObject> jsonList = EncryptedJson
										.getEncryptedObjects(o.toString(),
												"Table");

								if (!jsonList.isEmpty()) {

									for (int i = 0; i < jsonList.size(); i++) {
										String passID;
										String name;
										String credentialsNo;
										String tel;
										String def;// 默认取票人
										int type;// 出行人类型
										String attendid;// 关联成人ID
										String attendname;// 关联姓名
										String minorities;// 少数名族
										String attendCID;// 关联人的证件号

										try {
											JSONObject json = jsonList.get(i);
											passID = json.get("PassengerID")
													.toString();// 出行人ID
											name = json.get("PassengerName")
													.toString();// 出行人姓名
											credentialsNo = json.get("CredentialsNo")
													.toString();// 出行人身份证号
											tel = json.get("PassengerPhone")
													.toString();// 出行人联系电话
											def = json.get("isdefaultgetticket")
													.toString();// 是否默认取票人
											type = Integer.parseInt(json.get(
													"TicketType").toString());// 旅客类型
											attendid = json
													.getString("adultPassengerID");// 关联成人ID
											minorities = json
													.getString("minorities");// 少数民族
											attendname = json
													.getString("adultName");// 关联成人姓名
											attendCID = json
													.getString("adultCredentialsNo");// 关联成人证件号

											// Only type 1 rows become collector choices, so child
											// rows never reach qprList.
											if (type == 1) {
												PassengerModel model = new PassengerModel(
														"", name, credentialsNo, tel,
														ticketPrice, type, 0,
														passID);

												model.setAttendID(attendid);
												model.setAttendName(attendname);
												model.setAttendCID(attendCID);
												qprList.add(model);
											}

										} catch (Exception e) {// 含非数字的 TicketType，只跳过该行
											e.printStackTrace();
										}
									}
									qprAdapter = new PassengerListAdapter(
											ChoosePassenger.this, qprList);
									// Installed with mode "ticket" on qprListView;
									// getSelectedQrPerson later reads this list view's rows
									// against qprList.
									qprAdapter.setMode("ticket");

									qprListView.setAdapter(qprAdapter);
								} else {
									ToastUtil.show(getApplicationContext(),
											"您还没有添加过乘客，可在添加常用人中添加");
								}
							} else {
								ToastUtil.show(getApplicationContext(),
										"您还没有添加过乘客，可在添加常用人中添加");
							}
						} else {
							// A failed code shows a fixed network message here, unlike
							// loadTicketPerson, which shows the server's Msg.
							ToastUtil.show(getApplicationContext(), "网络连接异常");
						}
					};
				});
	}

	/**
	 * 加载学生信息数据
	 * 
	 * @return void
	 */
	private void loadXc() {

		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		// Requests the student detail URL with method "GETPAYING" and the city passed in the
		// "city" extra. This load shows no loading dialog and does not check Code before reading
		// "Table".
		params.put("method", "GETPAYING");
		params.put("v", verCode);
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("username", token);
		params.put("cityID", cityID);
		fh.get(ApiUrls.studentDetailUrl + "?" + params.toString(),
				new AjaxCallBack<Object>() {

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}

					@Override
					public void onSuccess(Object o) {

						List<JSONObject> jsonList = EncryptedJson
								.getEncryptedObjects(o.toString(), "Table");

						if (!jsonList.isEmpty()) {

							for (int i = 0; i < jsonList.size(); i++) {
								try {

									String sid = jsonList.get(i).get("s_id")
											.toString();
									String sname = jsonList.get(i)
											.get("s_name").toString();
									String sexCode = jsonList.get(i)
											.get("s_sex").toString();
									String contactName1 = jsonList.get(i)
											.get("contactname1").toString();
									String contactTel1 = jsonList.get(i)
											.get("contacttel1").toString();
									String contactName2 = jsonList.get(i)
											.get("contactname2").toString();
									String contactTel2 = jsonList.get(i)
											.get("contacttel2").toString();
									String grade = jsonList.get(i)
											.get("s_grade").toString();
									String s_class = jsonList.get(i)
											.get("s_class").toString();
									String balance = jsonList.get(i)
											.get("balance").toString();
									float s_balance = Float
											.parseFloat(balance);

									String sex = "";

									// Only "1" maps to 男; any other code, including an empty one,
									// maps to 女.
									if (sexCode.equals("1")) {
										sex = "男";
									} else {
										sex = "女";
									}

									// Student data is packed into the traveller model: the student
									// id goes first, the sex text takes the credentials slot, the
									// balance the price slot and the first contact name the last
									// slot, with the second contact, grade and class set
									// afterwards.
									PassengerModel model = new PassengerModel(
											sid, sname, sex, contactTel1,
											s_balance, 0, 0, contactName1);

									model.setContactname2(contactName2);
									model.setContacttel2(contactTel2);
									model.setS_class(s_class);
									model.setS_grade(grade);

									xcList.add(model);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							studentAdapter = new PassengerListAdapter(
									ChoosePassenger.this, xcList);
							// The adapter gets the city and mode "xc"; it sits on qprListView, so
							// getSchoolInfo reads the same list view against xcList.
							studentAdapter.setCity(cityID);
							studentAdapter.setMode("xc");
							qprListView.setAdapter(studentAdapter);
						} else {
							ToastUtil.show(getApplicationContext(),
									"您还没有添加过乘客，可在添加常用人中添加");
						}
					}
				});
	}

	// 处理返回、确认选择和添加常用人的点击
	@Override
	public void onClick(View v) {
		// Shared by the confirm branches as the result Intent and by the add branch as the launch
		// Intent for AddPassenger.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.back:
			Intent backIntent = new Intent();
			// The back button returns code 22 in every mode: index 1 when no student is checked,
			// otherwise index 2 plus the checked students under "qpr". Outside "xsxx" mode
			// getSchoolInfo is empty, so index is 1.
			if (getSchoolInfo().isEmpty()) {
				backIntent.putExtra("index", 1);
			} else {
				backIntent.putExtra("index", 2);
				backIntent.putExtra("qpr", (Serializable) getSchoolInfo());
			}
			setResult(22, backIntent);
			finish();

			break;
		case R.id.add:
			if (icon.equals("ck")) {
				if (getTicketPerson().isEmpty()) {
					ToastUtil.show(ChoosePassenger.this, "请选择乘客");
				} else {
					List<PassengerModel> ticketPerson = getTicketPerson();

					// Counts the selected travellers by ticket type; types other than 1, 2 and 3
					// are not counted.
					int adultCount = 0;
					int childCount = 0;
					int freeChildCount = 0;
					for (int i = 0; i < ticketPerson.size(); i++) {
						switch (ticketPerson.get(i).getType()) {
						case 1:
							adultCount = adultCount + 1;
							break;

						case 2:
							childCount = childCount + 1;
							break;

						case 3:
							freeChildCount = freeChildCount + 1;
							break;
						}
					}
					// Checks run in order and only the first failure is shown. For example, 2
					// adults and 1 child with hasChildTicket "1" and mpetFlag "0" pass every check
					// and return code 20; 0 adults and 1 child pass the child checks and then fail
					// the one-adult rule.
					if (adultCount > 3) {
						ToastUtil.show(this, "每单最多购买3张成人票");
					} else if (hasChildTicket.equals("0") && childCount > 0) {
						ToastUtil.show(this, "该车次暂时不能购买儿童票");
					} else if (hasChildTicket.equals("1") && childCount > 2) {
						ToastUtil.show(this, "每单最多购买2张儿童票");
					} else if (mpetFlag.equals("0") && freeChildCount > 0) {
						ToastUtil.show(this, "该车次暂时不能购买免票儿童票");
					} else if (mpetFlag.equals("1") && freeChildCount > 3) {
						ToastUtil.show(this, "每单最多购买3张免票儿童票");
					} else if (adultCount < 1) {
						ToastUtil.show(this, "每单至少应有1张成人票");
					} else {
						intent.putExtra("passenger", (Serializable) ticketPerson);
						setResult(20, intent);
						finish();
					}
				}
			} else if (icon.equals("qpr")) {
				if (getSelectedQrPerson().isEmpty()) {
					ToastUtil.show(ChoosePassenger.this, "请选择取票人");
				} else {
					intent.putExtra("qpr", (Serializable) getSelectedQrPerson());
					setResult(21, intent);
					finish();
				}
			} else if (icon.equals("xsxx")) {
				// In "xsxx" mode the checked students are returned under "qpr" with code 22, even
				// when none is checked.
				intent.putExtra("qpr", (Serializable) getSchoolInfo());
				setResult(22, intent);
				finish();
			}

			break;
		case R.id.addperson:
			// Only student mode passes the city and school id on to AddPassenger; the other modes
			// pass just the mode key.
			if (icon.equals("xsxx")) {
				intent.setClass(this, AddPassenger.class);
				intent.putExtra("icon", icon);
				intent.putExtra("city", cityID);
				intent.putExtra("school_id", studentId);
				startActivity(intent);
			} else {
				intent.setClass(this, AddPassenger.class);
				intent.putExtra("icon", icon);
				startActivity(intent);
			}

			break;

		default:
			break;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Each mode empties its own list and refreshes its adapter before reloading; the load
		// callback then installs a new adapter over the refilled list.
		if (icon.equals("xsxx")) {
			xcList.clear();
			if (studentAdapter != null) studentAdapter.notifyDataSetChanged();
			loadXc();
		} else if (icon.equals("ck")) {
			// Each load appends to its list, so the list is cleared before reloading. Without
			// this, rows would appear twice after coming back from AddPassenger. The list view is
			// told at once, so it shows no stale rows while the reload is out.
			ticketList.clear();
			if (adapter != null) adapter.notifyDataSetChanged();
			loadTicketPerson();
		} else if (icon.equals("qpr")) {
			qprList.clear();
			if (qprAdapter != null) qprAdapter.notifyDataSetChanged();
			loadQpr();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press counts, not repeats from holding the key. "xsxx" returns index
		// 1 with no selection and "qpr" returns its selection, both with code 22, where the
		// confirm button uses 21 for "qpr". In "ck" mode no result is set here and the back press
		// goes straight to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			if (icon.equals("xsxx")) {
				intent.putExtra("index", 1);
				setResult(22, intent);
				finish();
			} else if (icon.equals("qpr")) {
				intent.putExtra("qpr", (Serializable) getSelectedQrPerson());
				setResult(22, intent);
				finish();
			}

		}

		return super.onKeyDown(keyCode, event);
	}

	// 取票人
	private List<PassengerModel> getSelectedQrPerson() {
		List<PassengerModel> qrPerson = new ArrayList<PassengerModel>();

		// Row i is built by the adapter (rows off screen included), so it is qprList item i.
		for (int i = 0; i < qprListView.getCount(); i++) {
			ListView list = qprListView;
			// getView is given no view to reuse, so it builds a fresh row whose radio state comes
			// from the adapter.
			View view = list.getAdapter().getView(i, null, list);
			RadioButton radio = (RadioButton) view
					.findViewById(R.id.radioButton);
			// Called only in "qpr" mode, where qprListView shows qprList, so index i is valid in
			// qprList.
			if (radio.isChecked()) {
				qrPerson.add(qprList.get(i));
			}
		}

		return qrPerson;
	}

	// 选中的学生信息
	private List<PassengerModel> getSchoolInfo() {
		List<PassengerModel> qrPerson = new ArrayList<PassengerModel>();

		// The same per-item rows, here against xcList. In qpr mode the rows come from qprList
		// while xcList stays empty, so the isEmpty test keeps xcList from being indexed. In ck
		// mode qprListView has no adapter, so the count is 0 and the result is empty.
		for (int i = 0; i < qprListView.getCount(); i++) {
			ListView list = qprListView;
			View view = list.getAdapter().getView(i, null, list);
			RadioButton radio = (RadioButton) view
					.findViewById(R.id.radioButton);
			if (radio.isChecked() && !xcList.isEmpty()) {
				qrPerson.add(xcList.get(i));
			}
		}

		return qrPerson;
	}

	// 出行人
	private List<PassengerModel> getTicketPerson() {
		// Cleared first because onClick calls this method twice in a row; without it the second
		// call would collect each selection twice.
		checkedList.clear();
		List<PassengerModel> ticketPerson = new ArrayList<PassengerModel>();

		// 列表未加载成功时还没有适配器
		if (adapter != null) {
			// checkedStates is indexed like ticketList. For example, states false, true, true give
			// checkedList 1, 2, and the result is ticketList items 1 and 2.
			for (int i = 0; i < adapter.checkedStates.size(); i++) {
				if (adapter.checkedStates.get(i)) {
					checkedList.add(i);
				}
			}
		}

		// When nothing is checked, or no adapter exists yet, the result is an empty list, which
		// onClick reports as "请选择乘客".
		if (checkedList.size() != 0) {
			for (int i = 0; i < checkedList.size(); i++) {
				ticketPerson.add(ticketList.get(checkedList.get(i)));
			}
		}

		return ticketPerson;
	}
}
