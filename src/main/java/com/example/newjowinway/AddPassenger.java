/*
 * Adds either a student or a passenger to the signed-in account, choosing the form from the icon
 * extra of the starting intent: xsxx shows the student form, and any other value shows the
 * passenger form. initViews wires the pickers for the chosen form. submit copies and checks the
 * visible form, then sends it as query parameters in a GET request; on success the callbacks show
 * a toast and close the screen. For passengers, the type dialog, PassengerListLoader and
 * passengerListHandler together fill adultPassengerId, which submitPassenger sends with the other
 * fields.
 */
package com.example.newjowinway;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.app.ApiUrls;
import com.example.app.AppUtils;
import com.example.app.EncryptedJson;
import com.example.app.NetworkUtil;
import com.example.app.PreferenceHelper;
import com.example.app.RequestParamsBuilder;
import com.example.app.ToastUtil;
import com.example.model.PassengerModel;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * The suppression covers the lint warning raised by the anonymous Handler subclass held in
 * passengerListHandler.
 */
@SuppressLint("HandlerLeak")
public class AddPassenger extends FinalActivity {
	
	@ViewInject(id = R.id.addpass_name)
	private EditText nameInput;
	@ViewInject(id = R.id.addpass_id)
	private EditText idInput;
	@ViewInject(id = R.id.addpass_telep)
	private EditText phoneInput;

	@ViewInject(id = R.id.addpass_type)
	private TextView typeText;
	@ViewInject(id = R.id.attend_adult_name)
	private TextView attendAdultName;
	@ViewInject(id = R.id.attend_layout)
	private LinearLayout attendLayout;
	
	private String passengerName;
	private String passengerId;
	private String passengerPhone;
	/**
	 * Holds the key of the chosen accompanying adult, set in passengerListHandler's dialog. It is
	 * cleared when the type dialog is confirmed with a type other than 3, and submitPassenger
	 * sends it whatever its value.
	 */
	private String adultPassengerId = "";
	
	@ViewInject(id = R.id.head_back)
	private TextView backButton;
	@ViewInject(id = R.id.head_text)
	private TextView titleText;
	private boolean formValid;
	private PreferenceHelper prefs = null;
	
	private String entryType = "";
	private String idCheckResult;

	// 学生信息params

	private String city;

	private String schoolId = "";
	private String studentName;

	/**
	 * The type dialog sets this to the picked list index plus one. It stays 0 until a type is
	 * picked, and only the value 1 skips the child birth-year check in submit.
	 */
	private int ticketType;

	private String studentSex;
	private String contactName;

	private String contactPhone;
	private String contactName2;
	private String contactPhone2;
	private String schoolGrade;
	private String schoolClass;

	@ViewInject(id = R.id.cxqu_school_year)
	private TextView schoolYearText;
	@ViewInject(id = R.id.cxqu_school_class)
	private EditText schoolClassInput;

	@ViewInject(id = R.id.add_layout_stu)
	private LinearLayout stuLayout;
	@ViewInject(id = R.id.add_layout_pas)
	private LinearLayout pasLayout;
	@ViewInject(id = R.id.addpass_stu_name)
	private EditText stuNameInput;
	@ViewInject(id = R.id.cxxq_school_student_sex)
	private RadioGroup sexGroup;
	@ViewInject(id = R.id.student_boy)
	private RadioButton boyRadio;
	@ViewInject(id = R.id.student_girl)
	private RadioButton girlRadio;
	@ViewInject(id = R.id.addpass_stu_jhr_name)
	private EditText contactNameInput;
	@ViewInject(id = R.id.addpass_stu_jhr_telep)
	private EditText contactPhoneInput;
	@ViewInject(id = R.id.addpass_stu_jhr_name1)
	private EditText contactName2Input;
	@ViewInject(id = R.id.addpass_stu_jhr_telep1)
	private EditText contactPhone2Input;

	/**
	 * Set by SexChangeListener to "0" for girl and "1" for boy. It stays null until a button is
	 * checked, and isStudentFormValid rejects the form while it is null.
	 */
	private String sexCode;
	/**
	 * Sent as the username parameter. Student mode reads it from the userid preference and
	 * passenger mode from token.
	 */
	private String userId;
	private String appVersion = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before setContentView, because Android refuses window features once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.ticketorder_addpassenger);
		// Runs after setContentView, which is where FinalActivity fills the @ViewInject fields;
		// touching them earlier would find null.
		initViews();
	}
	
	private void initViews() {
		prefs = new PreferenceHelper(this);
		//getting type from last page
		entryType = super.getIntent().getStringExtra("icon");
		//getting app version
		appVersion = AppUtils.getAppVersion(this);

		// The launching intent must carry the icon extra, since its value is dereferenced here
		// without a null check.
		if (entryType.equals("xsxx")) {
			// 接受所带参数
			schoolId = super.getIntent().getStringExtra("school_id");
			city = super.getIntent().getStringExtra("city");

			stuLayout.setVisibility(android.view.View.VISIBLE);
			pasLayout.setVisibility(android.view.View.GONE);
			titleText.setText("添加学生");
			schoolYearText.setOnClickListener(new SchoolYearPicker());
			sexGroup.setOnCheckedChangeListener(new SexChangeListener());
			//查询学生的username
			userId = prefs.getString("userid", "");
		} else {
			titleText.setText("添加乘客");
			typeText.setOnClickListener(new PassengerTypeListener());
			userId = prefs.getString("token", "");
		}
		backButton.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Only copies the trimmed texts; all checking happens in submit.
	 */
	private void loadPassengerFields() {
		this.passengerName = nameInput.getText().toString().trim();
		this.passengerId = idInput.getText().toString().trim();
		this.passengerPhone = phoneInput.getText().toString().trim();
	}

	// 得到相应的学生的信息
	private boolean isStudentFormValid() {
		// Besides checking, this copies every student value into the fields that submit sends, so
		// it must run before the request is built.
		studentName = stuNameInput.getText().toString().trim();
		studentSex = sexCode;
		contactName = contactNameInput.getText().toString().trim();
		contactPhone = contactPhoneInput.getText().toString().trim();
		contactName2 = contactName2Input.getText().toString().trim();
		contactPhone2 = contactPhone2Input.getText().toString().trim();

		schoolGrade = schoolYearText.getText().toString().trim();
		schoolClass = schoolClassInput.getText().toString().trim();

		// Every field is required, including both contacts. For example, a form with no second
		// contact phone returns false and submit shows the complete-the-form toast.
		if (studentName.equals("") || studentSex == null || studentSex.equals("")
				|| contactName.equals("") || contactPhone.equals("")
				|| schoolGrade.equals("") || schoolClass.equals("")
				|| contactName2.equals("") || contactPhone2.equals("")) {
			return false;
		}

		return true;
	}

	public void submit(View view){
		// Nothing is read from the form when offline; only a toast appears.
		if (!NetworkUtil.isNetworkAvailable(getApplicationContext())) {

			ToastUtil.show(getApplicationContext(), "网络连接失败!");
			return;
		}

		if (entryType.equals("xsxx")) {
			//如果格式检测正确
			// 添加学生
			if (isStudentFormValid()) {
				formValid = true;
				if (formValid) {
					// 数据加载并且添加学生JSON信息
					FinalHttp http = new FinalHttp();
					AjaxParams params = new AjaxParams();
					// All fields go into the URL of a GET request rather than a body.
					params.put("meraccount", "123");
					params.put("method", "123");
					params.put("v", appVersion);
					params.put("refid", "123");
					params.put("timestamp", "123");
					params.put("secretkey", "123");

					params.put("username", userId); // 获取username
					params.put("s_name", studentName);
					params.put("s_sex", studentSex);
					params.put("school_id", schoolId);
					params.put("s_grade", schoolGrade);
					params.put("s_class", schoolClass);
					params.put("contactname", contactName);
					params.put("contacttel", contactPhone);
					params.put("contactname2", contactName2);
					params.put("contacttel2", contactPhone2);
					params.put("cityID", city);
					// JSON信息调用添加学生接口
					http.get(ApiUrls.studentDetailUpdateUrl + "?"
							+ params.toString(), new AjaxCallBack<Object>() {
						public void onSuccess(Object t) {
							// 获取数据并解析
							String jsonRetured = t.toString();

							String code = EncryptedJson.getEncryptedString(
									jsonRetured, "Code");
							// Success needs both Code 0000 and returnvalue 0. A 0000 with any
							// other returnvalue counts as a failed add, and any other Code is
							// shown as a network error.
							if (code.equals("0000")) {
								String returnValue = EncryptedJson
										.getEncryptedString(jsonRetured,
												"returnvalue");
								if (returnValue.equals("0")) {
									ToastUtil.show(getApplicationContext(),
											"添加成功");
									AddPassenger.this.finish();
								} else {
									ToastUtil.show(getApplicationContext(),
											"添加失败");
								}
							} else {
								ToastUtil.show(getApplicationContext(),
										"网络连接异常");
							}
						}

						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							ToastUtil.show(getApplicationContext(), "网络连接异常");
						}
					});
				} else {
					ToastUtil.show(getApplicationContext(), "请输入合法的手机号");
				}
			} else {
				ToastUtil.show(getApplicationContext(), "请完善学生信息");
			}

		} else {
			// 添加乘客
			//读取乘客信息
			loadPassengerFields();

			//若乘车人为小孩
			boolean isChild = true;
			// 验证表单
			formValid = true;
			try {
				// 身份证号中的大写X改为小写
				if (this.passengerId.contains("X")) {
					// Upper-case X is lowered before validation, so the validator and the server
					// both see the lower-case form.
					this.passengerId = this.passengerId.replace("X", "x");
				}
				
				
				//检验身份证号码是否合格
				idCheckResult = AppUtils.validateIdCard(this.passengerId);
				/////////判断是否为儿童//////////////
				//根据身份证中的出生年份判断
				if(ticketType != 1 && idCheckResult.equals("合法的身份证号")){
					// Characters at indices 6 to 9 of the ID are read as the birth year. This only
					// runs after the ID passed validation, so the substring and the parse have the
					// digits they need.
					int year = Integer.parseInt(passengerId.substring(6, 10));
					isChild = AppUtils.isChildBirthYear(year);
				}
				if (formValid) {
					if(idCheckResult.equals("合法的身份证号")){
						//当乘车人类型为成人时
						if(ticketType == 1){
							submitPassenger();
						}else{
							//乘车人为小孩的检测工作
							if(isChild){
								submitPassenger();
							}else{
								ToastUtil.show(getApplicationContext(), "请输入合法儿童身份证号");
							}
						}
					}else{
						ToastUtil.show(getApplicationContext(), idCheckResult);
					}
				} else {
					ToastUtil.show(getApplicationContext(), "请输入合法的手机号");
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			
			
		}
	
		
	}
	
	//当通过表单验证时，提交乘客参数并发送网络请求
	private void submitPassenger(){
		//正常则发送添加乘车请求
		FinalHttp http = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "POST");
		params.put("v", appVersion);
		params.put("refid", "123");
		params.put("secretkey", "123");

		params.put("username", userId); // 获取username
		params.put("PassengerName", this.passengerName);
		// Credential type, passenger type, the default-ticket flag and the ethnicity value are
		// fixed; only the name, ID, phone, ticket type and accompanying adult come from the form.
		params.put("CredentialsType", "1");
		params.put("CredentialsNo", this.passengerId);
		params.put("TicketType", ticketType+"");
		params.put("PassengerPhone", this.passengerPhone);
		params.put("isdefaultgetticket", "0");
		params.put("PassengerType", "04");
		params.put("minorities", "汉");
		params.put("adultPassengerID", adultPassengerId);

		System.out.println("添加乘车人信息接口" + ApiUrls.passengersUrl);
		http.get(ApiUrls.passengersUrl + "?" + params.toString(),
				new AjaxCallBack<Object>() {
					public void onSuccess(Object t) {
						// t.toString()是从服务器那里得到的数据
						String jsonRetval = t.toString();
						String code = EncryptedJson.getEncryptedString(
								jsonRetval, "Code");
						String msg = EncryptedJson.getEncryptedString(
								jsonRetval, "Msg");
						if (code.equals("0000")) {
							String table = EncryptedJson
									.getEncryptedString(jsonRetval,
											"Table");
							// Table 0 means added and closes the screen, and 3 means the ID is
							// already on the account. Any other Table value, or a Code other than
							// 0000, shows the server's Msg.
							if (table.equals("0")) {
								ToastUtil.show(getApplicationContext(),
										"添加成功");
								AddPassenger.this.finish();
							} else if (table.equals("3")) {
								ToastUtil.show(getApplicationContext(),
										"当前身份证号已添加过，请勿重复使用");
							} else {
								ToastUtil.show(getApplicationContext(),
										msg);
							}
						} else {
							ToastUtil.show(getApplicationContext(), msg);
						}
					}

					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						ToastUtil.show(getApplicationContext(), "网络连接异常");
					}
				});
	}

	// 选择旅客类型
	private class PassengerTypeListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			AlertDialog.Builder builder = new Builder(AddPassenger.this);
			builder.setIcon(R.mipmap.ticketbook_pas);
			builder.setTitle("请选择旅客类型");
			// Tapping an item sets typeText and ticketType at once. The OK button only decides
			// whether the accompanying-adult row is shown.
			builder.setSingleChoiceItems(R.array.passtype, 100,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							String[] passType = getResources()
									.getStringArray(R.array.passtype);
							AddPassenger.this.typeText
									.setText(passType[which]);

							// For example, the third entry (index 2) gives ticketType 3, which
							// reveals the adult picker on OK.
							AddPassenger.this.ticketType = which + 1;
						}
					});
			builder.setPositiveButton("确  定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if(AddPassenger.this.ticketType == 3){
								AddPassenger.this.attendLayout.setVisibility(View.VISIBLE);
								// The row only gets its click listener once type 3 is confirmed,
								// so the adult list cannot be fetched before then.
								AddPassenger.this.attendLayout.setOnClickListener(new PassengerListLoader());
							}else{
								AddPassenger.this.adultPassengerId = "";
								AddPassenger.this.attendLayout.setVisibility(View.GONE);
							}
						}
					});
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}
	
	//从网络中下载乘车人列表并进行显示
	private class PassengerListLoader implements OnClickListener{
		@Override
		public void onClick(View v) {
			FinalHttp http = new FinalHttp();
			Map<String,String> paramsMap = new HashMap<String,String>();
			paramsMap.put("username", userId);
			paramsMap.put("PassengerType","04");
			// Here RequestParamsBuilder supplies the request parameters, unlike the two submit
			// requests, which build theirs inline.
			AjaxParams params = RequestParamsBuilder.buildRequestParams(AddPassenger.this, paramsMap);

			http.get(ApiUrls.passengersUrl + "?" + params.toString(),new AjaxCallBack<Object>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					ToastUtil.show(AddPassenger.this, "网络链接失败");
				}

				@Override
				public void onSuccess(Object t) {
					String responseStr = t.toString();
					String code = EncryptedJson.getEncryptedString(responseStr,"Code");
					String returnValue = EncryptedJson.getEncryptedString(responseStr, "returnvalue");

					if (code.equals("0000")) {
						if (returnValue.equals("0")) {

							// The Table entries come back as JSON objects, each read field by
							// field below.
							List<JSONObject> pasList = EncryptedJson.getEncryptedObjects(responseStr,"Table");
							List<PassengerModel> cutList = new ArrayList<PassengerModel>();
							if(!pasList.isEmpty()){
								for (int i = 0; i < pasList.size(); i++) {
									try {
										String pid = pasList.get(i).get("PassengerID")
												.toString();
										String pname = pasList.get(i).get("PassengerName")
												.toString();
										String pcid = pasList.get(i)
												.get("CredentialsNo").toString();
										String pphone = pasList.get(i)
												.get("PassengerPhone").toString();
										String pbuy = pasList.get(i)
												.get("isdefaultgetticket").toString();
										// Any missing or unparsable field throws, and the catch
										// skips just that entry, leaving the rest of the list
										// intact.
										int ptype = Integer.parseInt(pasList.get(i).get(
												"TicketType").toString());
										String attendID = pasList.get(i).getString("adultPassengerID");
										String minorities = pasList.get(i).getString("minorities");
										String attendName = pasList.get(i).getString("adultName");
										String attendCid = pasList.get(i).getString("adultCredentialsNo");

										// Only entries with TicketType 1 and an empty
										// adultPassengerID are offered. For example, of three
										// entries, one of type 3 and one type-1 entry already
										// linked to an adult are dropped, so one choice remains.
										if(ptype == 1){
											if(attendID.equals("")){
												cutList.add(new PassengerModel("", pname, pcid, pphone, 0, ptype, 0, pid));
												cutList.get(cutList.size()-1).setAttendID(attendID);
												cutList.get(cutList.size()-1).setAttendName(attendName);
												cutList.get(cutList.size()-1).setAttendCID(attendCid);
											}
										}
									}catch (Exception e) {
									}
								}
								// The two arrays stay index-aligned, so a dialog position maps
								// straight to its passenger key.
								String[] items = new String[cutList.size()];
								final String[] itemIds = new String[cutList.size()];
								for(int k = 0;k<cutList.size();k++){
									items[k] = cutList.get(k).getPassName()+"("+cutList.get(k).getPassId()+")";
									itemIds[k] = cutList.get(k).getPassengerIDKey();
								}
								Bundle pasArray = new Bundle();
								pasArray.putStringArray("pas_item", items);
								pasArray.putStringArray("pas_item_id", itemIds);
								Message msg = new Message();
								msg.setData(pasArray);
								// The dialog is built in passengerListHandler from these arrays,
								// which travel in the message's Bundle.
								passengerListHandler.sendMessage(msg);
							}else{
								// Reached only when the server list is empty. A non-empty list
								// whose entries are all filtered out still reaches the handler
								// with zero items.
								ToastUtil.show(getApplicationContext(), "请先添加成人乘客");
							}
						}else{
							String msg = EncryptedJson.getEncryptedString(t.toString(),"Msg");
							ToastUtil.show(getApplicationContext(), msg);
						}
					} else {
						String msg = EncryptedJson.getEncryptedString(t.toString(),"Msg");
						ToastUtil.show(getApplicationContext(), msg);
					}
				}
			});
		}
	}

	
	/**
	 * The no-argument Handler is bound to the looper of the thread that creates the activity, so
	 * handleMessage runs there.
	 */
	Handler passengerListHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final String[] items = msg.getData().getStringArray("pas_item");
			final String[] itemIds = msg.getData().getStringArray("pas_item_id");

			AlertDialog.Builder builder = new Builder(AddPassenger.this);
			builder.setTitle("请选择同行成人");
			 
			// With zero eligible adults the dialog only explains the situation and offers no
			// choice, so adultPassengerId is left as it was.
			if(items.length == 0){
				builder.setMessage("当前没有可选择的陪同成人，可新添加成人旅客或是在修改成人旅客信息中解除乘客与免票儿童的关系");
			}else{
				
				builder.setSingleChoiceItems(items, 1000,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// A tap stores the key and shows the label at once; the OK button
							// below does nothing but close the dialog.
							AddPassenger.this.adultPassengerId = itemIds[which];
							AddPassenger.this.attendAdultName.setText(items[which]);
						}
					});
			 
				builder.setPositiveButton("确  定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						});
			}
			AlertDialog dialog = builder.create();
			dialog.show();
			
			
			
		}
	};
	
	// 学年显示popup
	private class SchoolYearPicker implements OnClickListener {

		@Override
		public void onClick(View v) {
			// The list offers nine years, from six before the current year through two after it;
			// with current year Y that is Y-6 to Y+2.
			final Calendar calendar = Calendar.getInstance();
			final int year = calendar.get(Calendar.YEAR);
			
			final String[] years = { String.valueOf(year - 6),
					String.valueOf(year - 5), String.valueOf(year - 4),
					String.valueOf(year - 3), String.valueOf(year - 2),
					String.valueOf(year - 1), String.valueOf(year), String.valueOf(year + 1),
					String.valueOf(year + 2) };			
			
			new AlertDialog.Builder(AddPassenger.this).setTitle("入学年份")
					.setItems(years, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The picked year string becomes the grade text that
							// isStudentFormValid reads back as s_grade.
							schoolYearText.setText(years[which]);
						}
					}).create().show();
		}
	}

	// 学生性别转换
	private class SexChangeListener implements RadioGroup.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Checked ids that match neither button leave sexCode unchanged.
			if (checkedId == girlRadio.getId()) {
				sexCode = "0";
			} else if (checkedId == boyRadio.getId()) {
				sexCode = "1";
			}
		}
	}
}
