/*
 * Edits one passenger received in the launching intent under "passitem", in one of two modes
 * chosen by the "icon" extra. "xc" shows a student form (student name, sex, enrollment year,
 * class, two guardian contacts) and sends it to the student update URL; any other value shows the
 * ticket passenger form and sends it to the passengers URL with method SET. initFromIntent fills
 * the fields and registers listeners, and submit reads the fields back into the shared String
 * fields before building the request. For a free-ticket child, AttendantFetchListener loads
 * eligible adults and hands them to pickerHandler in a Message Bundle; the chosen ID is stored in
 * attendId and submit sends it as adultPassengerID.
 */
package com.example.newjowinway;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.example.app.ApiUrls;
import com.example.app.AppUtils;
import com.example.app.EncryptedJson;
import com.example.app.PreferenceHelper;
import com.example.app.ToastUtil;
import com.example.model.PassengerModel;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class EditPassenger extends FinalActivity implements OnClickListener {

	@ViewInject(id = R.id.editpass_name)
	private EditText nameEdit;
	@ViewInject(id = R.id.editpass_id)
	private EditText idEdit;
	@ViewInject(id = R.id.editpass_telep)
	private EditText phoneEdit;
	/**
	 * Filled by readPassengerInputs at the start of submit; passId is the ID card number that
	 * AppUtils.checkIdCard must accept before anything is sent.
	 */
	private String passName, passId, passPhone = "";// 修改后的旅客信息

	@ViewInject(id = R.id.edit_deletname)
	private ImageView deleteNameBtn;
	@ViewInject(id = R.id.edit_deletid)
	private ImageView deleteIdBtn;
	@ViewInject(id = R.id.edit_delettelep)
	private ImageView deleteTelBtn;
	@ViewInject(id = R.id.head_back)
	private TextView backView;

	@ViewInject(id = R.id.edit_pass_type)
	private TextView passTypeView;
	@ViewInject(id = R.id.edit_attend_layout)
	private LinearLayout attendLayout;
	@ViewInject(id = R.id.edit_attend_adult_name)
	private TextView attendNameView;

	/**
	 * Copied from passenger.getType(); initFromIntent labels 1 as adult, 2 as child and 3 as
	 * free-ticket child, and submit sends it back unchanged as TicketType.
	 */
	private int ticketType;
	private PassengerModel passenger;
	private boolean submitted;
	/**
	 * Read from preferences under "userid" in "xc" mode and under "token" otherwise; sent as the
	 * username parameter.
	 */
	private String userToken = "";
	private PreferenceHelper session = null;
	/**
	 * Value of the "icon" extra; "xc" selects the student form in both initFromIntent and submit.
	 */
	private String launchIcon = "";
	/**
	 * Attendant ID sent as adultPassengerID: preloaded from the passenger, replaced by the adult
	 * picked in pickerHandler, and emptied when an adult's child binding is removed.
	 */
	private String attendId = "";
	private String appVersion = "";

	@ViewInject(id = R.id.edit_xc_layout)
	private LinearLayout xcLayout;
	@ViewInject(id = R.id.edit_ticket_layout)
	private LinearLayout ticketLayout;
	@ViewInject(id = R.id.edit_adult_attendchile_layout)
	private LinearLayout attendChildLayout;
	@ViewInject(id = R.id.edit_adult_attendchile)
	private TextView attendChildText;
	@ViewInject(id = R.id.edit_deletattend_child)
	private ImageView deleteAttendChildBtn;

	@ViewInject(id = R.id.edit_stu_name)
	private EditText stuNameEdit;
	@ViewInject(id = R.id.edit_stu_jhr_name)
	private EditText jhrNameEdit;
	@ViewInject(id = R.id.edit_jhr_telep)
	private EditText jhrTelEdit;
	@ViewInject(id = R.id.edit_stu_jhr_name2)
	private EditText jhrNameEdit2;
	@ViewInject(id = R.id.edit_jhr_telep2)
	private EditText jhrTelEdit2;
	@ViewInject(id = R.id.edit_jhr_deletname)
	private ImageView deleteJhrName;
	@ViewInject(id = R.id.edit_jhr_delettelep)
	private ImageView deleteJhrTel;
	@ViewInject(id = R.id.edit_jhr_deletname2)
	private ImageView deleteJhrName2;
	@ViewInject(id = R.id.edit_jhr_delettelep2)
	private ImageView deleteJhrTel2;
	@ViewInject(id = R.id.cxqu_school_year)
	private TextView schoolYearView;
	@ViewInject(id = R.id.cxqu_school_class)
	private EditText schoolClassEdit;

	@ViewInject(id = R.id.cxxq_school_student_sex)
	private RadioGroup sexGroup;
	@ViewInject(id = R.id.student_boy)
	private RadioButton boyRadio;
	@ViewInject(id = R.id.student_girl)
	private RadioButton girlRadio;

	/**
	 * Student-form values captured by readContactInputs; stuId comes from passenger.getId() and is
	 * sent as s_id.
	 */
	private String stuName, stuSex, jhrName, jhrTel, schoolYear,
			schoolClass, stuId;
	/**
	 * sexCode is "1" for boy and "0" for girl, set once in initFromIntent and kept current by
	 * SexCheckListener; cityId comes from the "city" extra.
	 */
	private String jhrName2, jhrTel2, sexCode, cityId;

	/**
	 * Maps the checked radio button to sexCode; a checked ID matching neither button leaves
	 * sexCode unchanged.
	 */
	private class SexCheckListener implements OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (checkedId == girlRadio.getId()) {
				sexCode = "0";
			} else if (checkedId == boyRadio.getId()) {
				sexCode = "1";
			}
		}

	}

	/**
	 * Offers nine enrollment years in ascending order, from six years before the current year to
	 * two after; for a current year Y the list is Y-6 … Y, Y+1, Y+2.
	 */
	private class SchoolYearPicker implements OnClickListener {

		@Override
		public void onClick(View v) {
			final Calendar calendar = Calendar.getInstance();
			final int currentYear = calendar.get(Calendar.YEAR);
			final String yearTag1 = String.valueOf(currentYear);
			final String yearTag2 = String.valueOf(currentYear - 1);
			final String yearTag3 = String.valueOf(currentYear - 2);
			final String yearTag4 = String.valueOf(currentYear - 3);
			final String yearTag5 = String.valueOf(currentYear - 4);
			final String yearTag6 = String.valueOf(currentYear - 5);
			final String yearTag7 = String.valueOf(currentYear - 6);
			final String yearTag9 = String.valueOf(currentYear + 1);
			final String yearTag10 = String.valueOf(currentYear + 2);
			// The array is built in ascending order, so the dialog index which maps straight to
			// the label written into schoolYearView.
			final String years[] = { yearTag7, yearTag6, yearTag5, yearTag4,
					yearTag3, yearTag2, yearTag1, yearTag9, yearTag10 };

			AlertDialog.Builder builder = new AlertDialog.Builder(
					EditPassenger.this);
			builder.setTitle("入学年份").setItems(years,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							schoolYearView.setText(years[which]);
						}
					});
			builder.create().show();
		}
	}

	/**
	 * Fetches the user's passengers with PassengerType "04" and keeps only adults that can
	 * accompany a child, then passes their labels and IDs to pickerHandler.
	 */
	private class AttendantFetchListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			FinalHttp http = new FinalHttp();
			AjaxParams params = new AjaxParams();
			params.put("meraccount", "123");
			params.put("method", "GET");
			params.put("v", appVersion);
			params.put("refid", "123");
			params.put("secretkey", "123");
			params.put("username", userToken);
			params.put("PassengerType", "04");
			http.get(ApiUrls.passengersUrl + "?" + params.toString(),
					new AjaxCallBack<Object>() {
						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							ToastUtil.show(EditPassenger.this,
									"网络链接失败");
						}

						@Override
						public void onSuccess(Object o) {
							String resultJson = o.toString();
							String code = EncryptedJson.getEncryptedString(
									resultJson, "Code");
							String returnVal = EncryptedJson
									.getEncryptedString(resultJson,
											"returnvalue");
							// A response counts as usable only when Code is "0000" and returnvalue
							// is "0"; otherwise the server's Msg text is toasted.
							if (code.equals("0000") && returnVal.equals("0")) {
								List<JSONObject> data = EncryptedJson
										.getEncryptedObjects(resultJson, "Table");

								List<PassengerModel> adults = new ArrayList<PassengerModel>();
								// An empty Table toasts a request to add an adult first; a
								// non-empty Table with no eligible adults still reaches
								// pickerHandler, but with empty arrays.
								if (!data.isEmpty()) {
									PassengerModel item;
									for (int i = 0; i < data.size(); i++) {
										// JSONObject.get and getString throw when a key is
										// missing, and Integer.parseInt throws on a non-numeric
										// TicketType, so such a row is skipped by the empty catch.
										try {
											String pasId = data.get(i)
													.get("PassengerID")
													.toString();
											String pasName = data.get(i)
													.get("PassengerName")
													.toString();
											String pasIdCard = data.get(i)
													.get("CredentialsNo")
													.toString();
											String pasPhone = data.get(i)
													.get("PassengerPhone")
													.toString();
											// The value is discarded, but the lookup still throws
											// on a missing key, so rows without isdefaultgetticket
											// or minorities are skipped as well.
											data.get(i)
													.get("isdefaultgetticket")
													.toString();
											int pasType = Integer.parseInt(data
													.get(i).get("TicketType")
													.toString());
											String attendId = data.get(i)
													.getString("adultPassengerID");
											data.get(i)
													.getString("minorities");
											String attendName = data.get(i)
													.getString("adultName");
											String attendCID = data.get(i)
													.getString("adultCredentialsNo");
											// only adults not yet bound to a child can be chosen
											if (pasType == 1
													&& attendId.equals("")) {
												// Only TicketType 1 (adult) rows with an empty
												// adultPassengerID qualify, as the inline rule says;
												// the passenger's own PassengerID becomes the
												// model's ID key.
												item = new PassengerModel(
														"", pasName, pasIdCard,
														pasPhone, 0.0f, pasType,
														0, pasId);
												item.setAttendID(attendId);
												item.setAttendName(attendName);
												item.setAttendCID(attendCID);
												adults.add(item);
											}
										} catch (Exception ex) {
										}
									}
									// Two parallel arrays share one index: items holds "name(ID
									// card)" labels for display and itemIds holds the matching
									// PassengerID keys.
									String items[] = new String[adults
											.size()];
									String itemIds[] = new String[adults
											.size()];
									for (int idx = 0; idx < adults.size(); idx++) {
										items[idx] = adults.get(idx)
												.getPassName()
												+ "("
												+ adults.get(idx)
														.getPassId() + ")";
										itemIds[idx] = adults.get(idx)
												.getPassengerIDKey();
									}
									Bundle itemBundle = new Bundle();
									itemBundle.putStringArray("pas_item", items);
									itemBundle.putStringArray("pas_item_id",
											itemIds);
									// The arrays travel in the Message's Bundle under "pas_item"
									// and "pas_item_id", the keys pickerHandler reads back.
									Message tmpMsg = new Message();
									tmpMsg.setData(itemBundle);
									pickerHandler.sendMessage(tmpMsg);
								} else {
									ToastUtil.show(
											getApplicationContext(),
											"请先添加成人乘客");
								}
							} else {
								String errMsg = EncryptedJson
										.getEncryptedString(resultJson, "Msg");
								ToastUtil.show(getApplicationContext(), errMsg);
							}
						}
					});
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.yao_edit_passenger);
		initFromIntent(super.getIntent());
	}

	/**
	 * Builds the adult picker from the Bundle; tapping a row immediately sets attendId and the
	 * label, and the confirm button only closes the dialog.
	 */
	Handler pickerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final String pickerItems[] = msg.getData().getStringArray(
					"pas_item");
			final String itemIds[] = msg.getData().getStringArray(
					"pas_item_id");
			AlertDialog.Builder builder = new AlertDialog.Builder(
					EditPassenger.this);
			builder.setTitle("请选择同行成人");
			// With empty arrays the dialog shows an explanation instead of a list: no adult is
			// free, so add one or unbind an adult from its free-ticket child.
			if (pickerItems.length == 0) {
				builder.setMessage("当前没有可选择的陪同成人，可新添加成人旅客或是在修改成人旅客信息中解除乘客与免票儿童的关系");
			} else {
				builder.setSingleChoiceItems(pickerItems, 1000,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface di, int which) {
								attendId = itemIds[which];
								attendNameView.setText(pickerItems[which]);
							}
						});
			}
			builder.setPositiveButton("确  定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface di, int which) {
						}
					});
			builder.create().show();
		}
	};

	/**
	 * Calls equals on the "icon" extra, so the intent must always carry it, as well as "passitem".
	 */
	private void initFromIntent(Intent intent) {
		session = new PreferenceHelper(this);
		appVersion = AppUtils.getAppVersion(this);

		launchIcon = intent.getStringExtra("icon");
		if(launchIcon.equals("xc")){
			userToken = session.getString("userid", "");
			passenger = (PassengerModel) intent.getSerializableExtra("passitem");
			cityId = intent.getStringExtra("city");
			ticketLayout.setVisibility(View.GONE);
			xcLayout.setVisibility(View.VISIBLE);
			
			stuNameEdit.setText(passenger.getPassName());
			// The first guardian name field is filled from getPassengerIDKey, and the sex choice
			// below comes from getPassId.
			jhrNameEdit.setText(passenger.getPassengerIDKey());
			jhrTelEdit.setText(passenger.getPassTelep());
			jhrNameEdit2.setText(passenger.getContactname2());
			jhrTelEdit2.setText(passenger.getContacttel2());
			schoolYearView.setText(passenger.getS_grade());
			schoolClassEdit.setText(passenger.getS_class());
			stuId = passenger.getId();
			// Only the exact text "男" (male) selects boy; any other value selects girl. sexCode is
			// set by hand because SexCheckListener is attached only afterwards and so never sees
			// this initial check.
			if(passenger.getPassId().equals("男")){
				boyRadio.setChecked(true);
				sexCode = "1";
			}else{
				girlRadio.setChecked(true);
				sexCode = "0";
			}
			sexGroup.setOnCheckedChangeListener(new SexCheckListener());
			deleteJhrName.setOnClickListener(this);
			deleteJhrTel.setOnClickListener(this);
			deleteJhrName2.setOnClickListener(this);
			deleteJhrTel2.setOnClickListener(this);
			
			schoolYearView.setOnClickListener(new SchoolYearPicker());
		} else {
			userToken = session.getString("token", "");
			passenger = (PassengerModel) intent.getSerializableExtra("passitem");

			nameEdit.setText(passenger.getPassName());
			idEdit.setText(passenger.getPassId());
			phoneEdit.setText(passenger.getPassTelep());

			ticketType = passenger.getType();
			if (ticketType == 1) {
				passTypeView.setText("成人");
				// An adult already bound to a free-ticket child shows that child with a remove
				// button; preloading attendId keeps the binding when the form is resubmitted
				// unchanged.
				if (!passenger.getAttendName().equals("")) {
					attendChildLayout.setVisibility(View.VISIBLE);
					attendChildText.setText(passenger.getAttendName() + "("
							+ passenger.getAttendCID() + ")");
					deleteAttendChildBtn.setOnClickListener(this);
					attendId = passenger.getAttendID();
				}
			} else if (ticketType == 2) {
				passTypeView.setText("儿童");
			} else if (ticketType == 3) {
				// A free-ticket child gets a tappable attendant row that loads the adult list;
				// with no attendant yet it shows a hint instead of a name.
				passTypeView.setText("免票儿童");
				attendLayout.setVisibility(View.VISIBLE);
				attendLayout.setOnClickListener(new AttendantFetchListener());
				if (passenger.getAttendName().equals("")) {
					attendNameView.setHint("请选择陪同的成人旅客");
				} else {
					attendNameView.setText(passenger.getAttendName() + "("
							+ passenger.getAttendCID() + ")");
				}
				attendId = passenger.getAttendID();
			}

			deleteNameBtn.setOnClickListener(this);
			deleteIdBtn.setOnClickListener(this);
			deleteTelBtn.setOnClickListener(this);
			passTypeView.setOnClickListener(this);
		}

		backView.setOnClickListener(this);
	}

	private void readPassengerInputs() {
		passName = nameEdit.getText().toString();
		passId = idEdit.getText().toString();
		passPhone = phoneEdit.getText().toString();
	}
	
	/**
	 * Only the class text is trimmed; sex is taken from sexCode instead of reading the radio
	 * buttons.
	 */
	private void readContactInputs() {
		stuName = stuNameEdit.getText().toString();
		stuSex = sexCode;
		jhrName = jhrNameEdit.getText().toString();
		jhrTel = jhrTelEdit.getText().toString();
		jhrName2 = jhrNameEdit2.getText().toString();
		jhrTel2 = jhrTelEdit2.getText().toString();
		schoolYear = schoolYearView.getText().toString();
		schoolClass = schoolClassEdit.getText().toString().trim();
	}
	
	/**
	 * Message returned by AppUtils.checkIdCard; only the exact text "合法的身份证号" (valid ID number)
	 * lets the passenger request go out, and any other text is toasted.
	 */
	private String checkResult;

	/**
	 * Branches on launchIcon: "xc" sends the student form and the other branch sends the ticket
	 * passenger form.
	 */
	public void submit(View view) {
		if(launchIcon.equals("xc")){
			readContactInputs();
			submitted = true;
			if (submitted) {
				FinalHttp http = new FinalHttp();
				AjaxParams params = new AjaxParams();
				params.put("meraccount", "123");
				params.put("method", "123");
				params.put("v", appVersion);
				params.put("refid", "123");
				params.put("timestamp", "123");
				params.put("secretkey", "123");
				params.put("username", userToken);
				params.put("s_name", stuName);
				params.put("s_sex", stuSex);
				params.put("school_id", "dd");
				params.put("s_grade", schoolYear);
				params.put("s_class", schoolClass);
				params.put("contactname", jhrName);
				params.put("contacttel", jhrTel);
				params.put("contactname2", jhrName2);
				params.put("contacttel2", jhrTel2);
				params.put("s_id", stuId);
				params.put("cityID", cityId);
				http.get(ApiUrls.studentDetailUpdateUrl + "?"
						+ params.toString(), new AjaxCallBack<Object>() {

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
						}

						@Override
						public void onSuccess(Object o) {
							String result = o.toString();
							String code = EncryptedJson.getEncryptedString(
									result, "Code");
							// Success requires Code "0000" and returnvalue "0", which toasts and
							// closes the screen; another returnvalue toasts "添加失败" and another
							// Code toasts a network error. onFailure is empty, so a failed request
							// leaves the screen unchanged.
							if (code.equals("0000")) {
								String val = EncryptedJson.getEncryptedString(
										result, "returnvalue");
								if (val.equals("0")) {
									ToastUtil.show(
											getApplicationContext(),
											"修改成功");
									finish();
								} else {
									ToastUtil.show(
											getApplicationContext(),
											"添加失败");
								}
							} else {
								ToastUtil.show(
										getApplicationContext(),
										"网络连接异常");
							}
						}
					});

			} else {
				ToastUtil.show(getApplicationContext(),
						"请输入合法的手机号");
			}
		} else{
			readPassengerInputs();
			submitted = true;
			try {
				// checkIdCard is declared to throw ParseException; that is caught at the end of
				// this method and only printed, so nothing is sent.
				checkResult = AppUtils.checkIdCard(passId);
				if (submitted) {
					if (checkResult.equals("合法的身份证号")) {
						FinalHttp http = new FinalHttp();
						AjaxParams params = new AjaxParams();
						params.put("meraccount", "123");
						params.put("method", "SET");
						params.put("v", appVersion);
						params.put("refid", "123");
						params.put("secretkey", "123");
						params.put("username", userToken);
						// The original passenger's PassengerID identifies which record the SET
						// request updates.
						params.put("PassengerID", passenger.getPassengerIDKey());
						params.put("PassengerName", passName);
						params.put("CredentialsType", "1");
						params.put("CredentialsNo", passId);
						// ticketType is the value loaded at start; showPassTypeDialog cannot
						// change it.
						params.put("TicketType", ticketType + "");
						params.put("PassengerPhone", passPhone);
						params.put("isdefaultgetticket", "0");
						params.put("PassengerType", "04");
						params.put("minorities", "汉");
						params.put("adultPassengerID", attendId);
						http.get(ApiUrls.passengersUrl + "?"
								+ params.toString(), new AjaxCallBack<Object>() {

									@Override
									public void onStart() {
										super.onStart();
									}

									@Override
									public void onFailure(Throwable t,
											int errorNo, String strMsg) {
									}

									@Override
									public void onSuccess(Object o) {
										String result = o.toString();
										String code = EncryptedJson
												.getEncryptedString(result,
														"Code");
										// Here success is Code "0000" with a "Table" value of "0",
										// which toasts and finishes; every other outcome toasts
										// the server's Msg text.
										if (code.equals("0000")) {
											String val = EncryptedJson
													.getEncryptedString(result,
															"Table");
											if (val.equals("0")) {
												ToastUtil.show(
														getApplicationContext(),
														"修改成功");
												finish();
											} else {
												String errMsg = EncryptedJson
														.getEncryptedString(
																result, "Msg");
												ToastUtil.show(
														getApplicationContext(),
														errMsg);
											}
										} else {
											String errMsg = EncryptedJson
													.getEncryptedString(result,
															"Msg");
											ToastUtil.show(getApplicationContext(),
													errMsg);
										}
									}
								});
					} else {
						ToastUtil.show(getApplicationContext(),
								checkResult);
					}
				} else {
					ToastUtil.show(getApplicationContext(),
							"请输入合法的手机号");
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Lists only the current type label, so confirming writes the same text back and the passenger
	 * type effectively cannot be changed here.
	 */
	private void showPassTypeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.mipmap.ticketbook_pas);
		builder.setTitle("请选择旅客类型");
		final String currentType = passTypeView.getText().toString();
		builder.setSingleChoiceItems(new String[] { currentType }, 100,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.setPositiveButton("确  定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						passTypeView.setText(currentType);
					}
				});
		builder.create().show();
	}

	/**
	 * Dispatches clicks by view ID for every view registered with this; each delete icon clears
	 * its matching field.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			finish();
			break;
		case R.id.edit_pass_type:
			showPassTypeDialog();
			break;
		case R.id.edit_deletname:
			nameEdit.setText("");
			break;
		case R.id.edit_deletid:
			idEdit.setText("");
			break;
		case R.id.edit_delettelep:
			phoneEdit.setText("");
			break;
		// Removal needs confirmation in a non-cancelable dialog; pressing its button clears the
		// child label and attendId, so the next submit sends an empty adultPassengerID.
		case R.id.edit_deletattend_child:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("提交修改后将解除该成人与该免票儿童的绑定！");
			builder.setCancelable(false);
			builder.setPositiveButton("知道了！",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface di,
								int which) {
							attendChildText.setText("");
							attendId = "";
							di.cancel();
						}
					});
			builder.create().show();
			break;
		case R.id.edit_jhr_deletname:
			jhrNameEdit.setText("");
			break;
		case R.id.edit_jhr_deletname2:
			jhrNameEdit2.setText("");
			break;
		case R.id.edit_jhr_delettelep:
			jhrTelEdit.setText("");
			break;
		case R.id.edit_jhr_delettelep2:
			jhrTelEdit2.setText("");
			break;
		default:
			break;
		}
	}

}
