/*
 * Shows the results of a custom-route query of type "dzgj" or "dzxc" in two switchable lists and
 * lets the user open a chosen line. onCreate reads the intent extras, then, if the start name is
 * empty, fires two list requests (lines already open and lines not yet open); otherwise it fires
 * one location search whose rows are split by their linestate value. Each FinalHttp callback
 * dismisses the shared loading dialog, decodes the response through EncryptedJson and swaps in a
 * new adapter; error codes from the two list requests meet in resultMessage and are read by
 * messageHandler. onRestart repeats the requests in refresh mode. Item clicks check the stored
 * login state and start the login screen or a follow-up activity with extras taken from the
 * clicked row.
 */
package com.example.newjowinway;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.adapter.RouteAlreadyAdapter;
import com.example.adapter.RouteDetailAlreadyAdapter;
import com.example.adapter.RouteDetailNoAdapter;
import com.example.adapter.RouteNoAdapter;
import com.example.adapter.SchoolRouteAdapter;
import com.example.adapter.SelectableRouteAdapter;
import com.example.adapter.XcRouteDetailAlreadyAdapter;
import com.example.adapter.XcRouteDetailNoAdapter;
import com.example.app.ApiUrls;
import com.example.app.AppUtils;
import com.example.app.EncryptedJson;
import com.example.app.PreferenceHelper;
import com.example.app.ToastUtil;
import com.example.model.RouteDetailModel;
import com.example.model.RouteModel;
import com.example.model.SchoolRouteModel;
import com.example.widgets.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

//定制结果
public class DzResultActivity extends FinalActivity implements View.OnClickListener {

    /**
     * Gets this activity as its click listener in bindListeners, so a tap reaches onClick, which
     * finishes the screen.
     */
    @ViewInject(click = "btnClick", id = R.id.head_back)
    TextView backButton;
    /**
     * Its text is set to the fixed result title in loadIntentData.
     */
    @ViewInject(click = "btnClick", id = R.id.head_text)
    TextView headTitle;
    /**
     * Shows lines already open: either the full list from loadCityRouteList or loadSchoolList, or
     * the linestate "4" rows of a search; it is hidden when an error message replaces the results.
     */
    @ViewInject(click = "btnClick", id = R.id.dz_result_listview_already)
    ListView alreadyListView;
    /**
     * Shows lines not yet open: either the list from loadCityRoutes or loadSchoolRoutes, or the
     * linestate "1" and "2" rows of a search; the radio group toggles it against alreadyListView.
     */
    @ViewInject(click = "btnClick", id = R.id.dz_result_listview_no)
    ListView noListView;
    /**
     * Its checked-change listener in bindListeners shows exactly one of the two list views at a
     * time.
     */
    @ViewInject(click = "btnClick", id = R.id.dz_result_rg)
    RadioGroup radioGroup;

    /**
     * loadIntentData registers this activity as its listener, so a tap runs the include2 case of
     * onClick, which opens LaunchCustom with dz and city.
     */
    @ViewInject(click = "butClick", id = R.id.include2)
    TextView customizeButton;
    /**
     * Receives the server Msg text when a request returns a code other than "0000"; it becomes
     * visible in place of alreadyListView.
     */
    @ViewInject(click = "butClick", id = R.id.dz_nodate)
    TextView emptyText;


    /**
     * 显示网络响应信息的开始和结束的动画
     */
    private LoadingDialog loadingDialog;

    /**
     * Set by loadCityRouteList over routeModels and attached to alreadyListView; items it returns
     * are cast to RouteModel in the already-list click handler.
     */
    private RouteAlreadyAdapter paidRouteAdapter;
    /**
     * Set by loadCityRoutes over otherRouteModels; the no-list click handler marks the tapped row
     * through setSelectedPosition before reading it.
     */
    private RouteNoAdapter otherRouteAdapter;

    /**
     * Attached to alreadyListView by loadDetailRoutesByCoords; its positions index paidDetailJsons
     * in the click handler.
     */
    private RouteDetailAlreadyAdapter paidRouteDetailAdapter;
    /**
     * Attached to noListView by loadDetailRoutesByCoords; its positions index otherDetailJsons,
     * and taps highlight the row before navigating.
     */
    private RouteDetailNoAdapter otherRouteDetailAdapter;

    /**
     * Set by loadSchoolList over schoolRouteModels; the already-list click handler casts its items
     * to SchoolRouteModel.
     */
    private SchoolRouteAdapter schoolListAdapter;
    /**
     * Set by loadSchoolRoutes over schoolNoRouteModels; taps call setSelected on it to highlight
     * the chosen school line.
     */
    private SelectableRouteAdapter schoolRouteAdapter;
    /**
     * Attached to alreadyListView by loadDetailRoutesByName over paidKeywordModels.
     */
    private XcRouteDetailAlreadyAdapter paidDetailAdapter;
    /**
     * Attached to noListView by loadDetailRoutesByName; taps highlight a row through
     * setSelectedPosition.
     */
    private XcRouteDetailNoAdapter otherDetailAdapter;

    //已开通和未开通定制信息列表对象
    private List<RouteModel> routeModels = new ArrayList<RouteModel>();
    /**
     * Not-yet-open city lines; loadCityRoutes appends to it on the first load (type 1) and clears
     * it before refilling on restart (type 2).
     */
    private ArrayList<RouteModel> otherRouteModels = new ArrayList<RouteModel>();
    //已开通和未开通定制详细信息列表对象
    private List<RouteDetailModel> paidDetailModels = new ArrayList<RouteDetailModel>();
    /**
     * Filled in step with otherDetailJsons: a row is added to both or to neither, so index i of
     * each list comes from the same response row, which the click handlers rely on when they index
     * the JSON list by list position.
     */
    private List<RouteDetailModel> otherDetailModels = new ArrayList<RouteDetailModel>();
    //已开通和未开通定制信息json对象
    private List<JSONObject> paidDetailJsons = new ArrayList<JSONObject>();
    /**
     * Raw rows for paidDetailModels at matching indexes; the chosen row is passed whole as the
     * "detail" extra.
     */
    private List<JSONObject> otherDetailJsons = new ArrayList<JSONObject>();

    /**
     * Already-open school lines; loadSchoolList appends and never clears, and it runs only from
     * loadIntentData.
     */
    private List<SchoolRouteModel> schoolRouteModels = new ArrayList<SchoolRouteModel>();
    /**
     * Not-yet-open school lines; loadSchoolRoutes appends on type 1 and clears first on type 2.
     */
    private ArrayList<SchoolRouteModel> schoolNoRouteModels = new ArrayList<SchoolRouteModel>();
    //已开通和未开通定制详细信息列表对象
    private List<RouteDetailModel> paidKeywordModels = new ArrayList<RouteDetailModel>();
    /**
     * Search rows with linestate "1" or "2" from loadDetailRoutesByName, kept at the same indexes
     * as otherKeywordJsons.
     */
    private ArrayList<RouteDetailModel> otherKeywordModels = new ArrayList<RouteDetailModel>();
    //已开通和未开通定制信息json对象
    private List<JSONObject> paidKeywordJsons = new ArrayList<JSONObject>();
    /**
     * Raw rows parallel to otherKeywordModels; the no-list click handler sends the row at the
     * tapped position as "detail".
     */
    private List<JSONObject> otherKeywordJsons = new ArrayList<JSONObject>();

    //起始位置
    private String startName = "";
    private String startExtra = "";
    //最终位置
    private String endName = "";
    private String endExtra = "";
    /**
     * The four coordinate strings come straight from the intent and go out unchanged as origin and
     * destination query parameters.
     */
    private String startLat = "";
    private String startLng = "";
    private String endLat = "";
    private String endLng = "";

    /**
     * Read from the "dzType" extra and required: "dzgj" and "dzxc" choose the request set, any
     * other value starts no request, and the dialog shown in onCreate then stays open.
     */
    private String dzType;

    /**
     * Sent as cityID on every request and forwarded as "city" to each follow-up screen.
     */
    private String city;

    /**
     * One Message shared by all list callbacks as a flag holder: a not-yet-open list failure sets
     * arg1 to 1001, an already-open list failure sets arg2 to 1002, and obj keeps the last Msg
     * written.
     */
    Message resultMessage = new Message();

    /**
     * Read again from preferences on each item click; "0" sends the user to login, "1" proceeds,
     * and any other value does nothing.
     */
    private String loginState;

    /**
     * Sent as the "v" parameter of every request.
     */
    private String clientVersion = "";

    /**
     * Receives the what=1 messages sent by the list callbacks and decides from resultMessage
     * whether to show the empty text.
     */
    Handler messageHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dz_result);
        // The dialog is created and shown before loadIntentData starts requests, so each callback
        // has a dialog to dismiss; whichever callback runs first dismisses it and nulls the field.
        loadingDialog = LoadingDialog.create(this);
        loadingDialog.show();
        loadIntentData();
        bindListeners();
        // Created after the requests in loadIntentData have been started; the list callbacks reach
        // it only from their response handlers.
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // what=1 is the only code sent to this handler, always through sendEmptyMessage,
                // so the payload lives in resultMessage rather than in msg.
                if (msg.what == 1) {
                    int arg1 = resultMessage.arg1;
                    int arg2 = resultMessage.arg2;
                    // The message shows only when both flags are set, i.e. both list requests
                    // failed; for example, if only the already-open list fails, arg2 is 1002 but
                    // arg1 stays 0, and the lists stay as they are.
                    if (arg1 == 1001 && arg2 == 1002) {
                        emptyText.setText(resultMessage.obj.toString());
                        emptyText.setVisibility(View.VISIBLE);
                        alreadyListView.setVisibility(View.GONE);
                    }
                }
            }
        };
    }

    //读取传递过来的数据
    private void loadIntentData() {
        headTitle.setText("查询结果");
        // Read before any request is built, because every request sends it as "v".
        clientVersion = AppUtils.getClientVersion(this);
        Intent intent = getIntent();
        city = intent.getStringExtra("city");
        startName = getIntent().getStringExtra("start_name");
        startLat = getIntent().getStringExtra("start_lat");
        startLng = getIntent().getStringExtra("start_lng");
        endName = getIntent().getStringExtra("end_name");
        endLat = getIntent().getStringExtra("end_lat");
        endLng = getIntent().getStringExtra("end_lng");
        // All extras are read before the branch below, since the request methods read these fields
        // when they build their parameters.
        dzType = getIntent().getStringExtra("dzType");
        //定制类型为dzgj
        if (dzType.equals("dzgj")) {
            // An empty start name means a browse of the whole city: the already-open list and the
            // not-yet-open list (type 1, append) are fetched separately; a missing extra gives
            // null, which is not "", so it takes the search branch instead.
            if ("".equals(startName)) {
                loadCityRouteList();
                loadCityRoutes(1);
            } else {
                // With a start name, one search returns both kinds of lines, split later by
                // linestate.
                loadDetailRoutesByCoords();
            }
        } else if (dzType.equals("dzxc")) {
            // Same split as the dzgj branch, but against the school endpoints and the school
            // adapters.
            if ("".equals(startName)) {
                loadSchoolList();
                loadSchoolRoutes(1);
            } else {
                loadDetailRoutesByName();
            }
        }
        customizeButton.setOnClickListener(DzResultActivity.this);
    }

    //校车定制中使用的位置查询
    private void loadDetailRoutesByName() {
        // Builds GET query parameters from fixed account fields, the client version, both
        // coordinates with their keywords and the city, and appends them after "?" to the school
        // search URL.
        AjaxParams params = new AjaxParams();
        params.put("meraccount", "123");
        params.put("method", "123");
        params.put("v", clientVersion);
        params.put("refid", "123");
        params.put("secretkey", "123");
        params.put("originLatitude", startLat);
        params.put("originLongitude", startLng);
        params.put("originkeywords", startName);
        params.put("destinationLatitude", endLat);
        params.put("destinationLongitude", endLng);
        params.put("destinationkeywords", endName);
        params.put("cityID", city);
        FinalHttp finalHttp = new FinalHttp();
        finalHttp.get(ApiUrls.dataSearchLocalXcUrl + "?" + params.toString(), new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                // Dismisses the shared dialog whatever the response code, so the spinner ends even
                // when the body reports an error.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                // Only Code "0000" reads the Table rows; any other code shows the Msg text
                // instead.
                String code = EncryptedJson.getEncryptedString(o.toString(), "Code");
                if (code.equals("0000")) {
                    try {
                        List<JSONObject> jsons = EncryptedJson.getEncryptedObjects(o.toString(), "Table");
                        // All four keyword lists are cleared together before parsing, so a reload
                        // from onRestart replaces rows instead of adding duplicates and the model
                        // and JSON lists stay the same length.
                        paidKeywordModels.clear(); otherKeywordModels.clear(); paidKeywordJsons.clear(); otherKeywordJsons.clear();
                        for (int i = 0; i < jsons.size(); i++) {
                            RouteDetailModel detailModel = new RouteDetailModel();
                            JSONObject json = jsons.get(i);
                            // Fields are copied in this order; a missing key throws at that field,
                            // leaves the later ones unset and shows a toast, but the model still
                            // goes on to the linestate check below.
                            try {
                                detailModel.setOriginname(json.getString("originname"));
                                detailModel.setOrigindistance(json.getString("origindistance"));
                                detailModel.setOriginxy(json.getString("originxy"));
                                detailModel.setStartname(json.getString("startname"));
                                detailModel.setStartxy(json.getString("startxy"));
                                detailModel.setStarttime(json.getString("starttime"));
                                detailModel.setEndname(json.getString("endname"));
                                detailModel.setEndxy(json.getString("endxy"));
                                detailModel.setEndtime(json.getString("endtime"));
                                detailModel.setDestinationname(json.getString("destinationname"));
                                detailModel.setDestinationdistance(json.getString("destinationdistance"));
                                detailModel.setDestinationxy(json.getString("destinationxy"));
                                detailModel.setLineid(json.getString("lineid"));
                                detailModel.setLinestate(json.getString("linestate"));
                                detailModel.setQdzbm(json.getString("qdzbm"));
                                detailModel.setZdzbm(json.getString("zdzbm"));
                                detailModel.setQdzmc(json.getString("qdzmc"));
                                detailModel.setZdzmc(json.getString("zdzmc"));
                                detailModel.setLinename(json.getString("linename"));
                                detailModel.setPrice(json.getString("price"));
                                detailModel.setDcyxsj(json.getString("dcyxsj"));
                                detailModel.setYzmseats(json.getString("yzmseats"));
                            } catch (JSONException e) {
                                ToastUtil.show(getApplicationContext(), "暂无线路");
                            }
                            // If linestate was never set because an earlier field was missing, it
                            // matches none of the cases below and the row is dropped from both
                            // lists.
                            String routeStatus = detailModel.getLinestate();
                            // Statuses "1" and "2" go to the not-yet-open list and "4" to the
                            // already-open list; any other value is skipped. For example, rows
                            // with linestate 4, 1, 3 give paid [row0], other [row1], and row2
                            // appears nowhere.
                            if ("1".equals(routeStatus) || "2".equals(routeStatus)) {
                                otherKeywordModels.add(detailModel);
                                otherKeywordJsons.add(json);
                            } else if ("4".equals(routeStatus)) {
                                paidKeywordModels.add(detailModel);
                                paidKeywordJsons.add(json);
                            }
                            // New adapters are built on every loop pass, so after the last row
                            // both views show the complete lists; with an empty Table this call
                            // sets no adapter.
                            paidDetailAdapter = new XcRouteDetailAlreadyAdapter(DzResultActivity.this, paidKeywordModels);
                            otherDetailAdapter = new XcRouteDetailNoAdapter(DzResultActivity.this, otherKeywordModels);
                            alreadyListView.setAdapter(paidDetailAdapter);
                            noListView.setAdapter(otherDetailAdapter);
                        }
                    } catch (Exception e) {
                        ToastUtil.show(getApplicationContext(), "暂无线路");
                    }
                } else {
                    // Only alreadyListView is hidden here; noListView keeps its current visibility
                    // and contents.
                    String msg = EncryptedJson.getEncryptedString(o.toString(), "Msg");
                    emptyText.setText(msg);
                    emptyText.setVisibility(View.VISIBLE);
                    alreadyListView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }
        });
    }

    //dzgj定制中使用的位置查询
    private void loadDetailRoutesByCoords() {
        // Same request and parsing as loadDetailRoutesByName, but against the dzgj search URL and
        // filling the detail lists and RouteDetail adapters.
        AjaxParams params = new AjaxParams();
        params.put("meraccount", "123");
        params.put("method", "123");
        params.put("v", clientVersion);
        params.put("refid", "123");
        params.put("secretkey", "123");
        params.put("originLatitude", startLat);
        params.put("originLongitude", startLng);
        params.put("originkeywords", startName);
        params.put("destinationLatitude", endLat);
        params.put("destinationLongitude", endLng);
        params.put("destinationkeywords", endName);
        params.put("cityID", city);
        FinalHttp finalHttp = new FinalHttp();
        Log.i("www", ApiUrls.dataSearchLocalUrl);
        finalHttp.get(ApiUrls.dataSearchLocalUrl + "?" + params.toString(), new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                // Code "0000" is the only success value; anything else shows the Msg text in
                // emptyText.
                String code = EncryptedJson.getEncryptedString(o.toString(), "Code");
                if (code.equals("0000")) {
                    try {
                        List<JSONObject> jsons = EncryptedJson.getEncryptedObjects(o.toString(), "Table");
                        // Cleared together so that onRestart reloads replace rows and the index
                        // pairing between paidDetailModels/paidDetailJsons and
                        // otherDetailModels/otherDetailJsons holds.
                        paidDetailModels.clear(); otherDetailModels.clear(); paidDetailJsons.clear(); otherDetailJsons.clear();
                        for (int i = 0; i < jsons.size(); i++) {
                            RouteDetailModel detailModel = new RouteDetailModel();
                            JSONObject json = jsons.get(i);
                            try {
                                detailModel.setOriginname(json.getString("originname"));
                                detailModel.setOrigindistance(json.getString("origindistance"));
                                detailModel.setOriginxy(json.getString("originxy"));
                                detailModel.setStartname(json.getString("startname"));
                                detailModel.setStartxy(json.getString("startxy"));
                                detailModel.setStarttime(json.getString("starttime"));
                                detailModel.setEndname(json.getString("endname"));
                                detailModel.setEndxy(json.getString("endxy"));
                                detailModel.setEndtime(json.getString("endtime"));
                                detailModel.setDestinationname(json.getString("destinationname"));
                                detailModel.setDestinationdistance(json.getString("destinationdistance"));
                                detailModel.setDestinationxy(json.getString("destinationxy"));
                                detailModel.setLineid(json.getString("lineid"));
                                detailModel.setLinestate(json.getString("linestate"));
                                detailModel.setQdzbm(json.getString("qdzbm"));
                                detailModel.setZdzbm(json.getString("zdzbm"));
                                detailModel.setQdzmc(json.getString("qdzmc"));
                                detailModel.setZdzmc(json.getString("zdzmc"));
                                detailModel.setLinename(json.getString("linename"));
                                detailModel.setPrice(json.getString("price"));
                                detailModel.setDcyxsj(json.getString("dcyxsj"));
                                detailModel.setYzmseats(json.getString("yzmseats"));
                            } catch (JSONException e) {
                                ToastUtil.show(getApplicationContext(), "暂无线路");
                            }
                            // Same status split as in the school search: "1"/"2" go to the other
                            // list, "4" to the paid list, anything else is dropped.
                            String routeStatus = detailModel.getLinestate();
                            if ("1".equals(routeStatus) || "2".equals(routeStatus)) {
                                otherDetailModels.add(detailModel);
                                otherDetailJsons.add(json);
                            } else if ("4".equals(routeStatus)) {
                                paidDetailModels.add(detailModel);
                                paidDetailJsons.add(json);
                            }
                            // Adapters are rebuilt each pass; the last pass leaves them over the
                            // full lists.
                            paidRouteDetailAdapter = new RouteDetailAlreadyAdapter(DzResultActivity.this, paidDetailModels);
                            otherRouteDetailAdapter = new RouteDetailNoAdapter(DzResultActivity.this, otherDetailModels);
                            alreadyListView.setAdapter(paidRouteDetailAdapter);
                            noListView.setAdapter(otherRouteDetailAdapter);
                        }
                    } catch (Exception e) {
                        // A failure outside a single row's fields stops the loop with a toast;
                        // rows already added stay listed.
                        ToastUtil.show(getApplicationContext(), "暂无线路");
                    }
                } else {
                    // A non-success code shows Msg and hides only the already-open list.
                    String msg = EncryptedJson.getEncryptedString(o.toString(), "Msg");
                    emptyText.setText(msg);
                    emptyText.setVisibility(View.VISIBLE);
                    alreadyListView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // Network failure only closes the dialog.
                super.onFailure(t, errorNo, strMsg);
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }
        });
    }

    /**
     * Wires the back button, the radio toggle between the two lists, and the two item-click
     * handlers; it runs once, from onCreate.
     */
    private void bindListeners() {
        backButton.setOnClickListener(DzResultActivity.this);
        //单选按钮,已开通和未开通切换
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other checked id leaves both lists as they are.
                switch (checkedId) {
                    case R.id.dz_result_rg_already:
                        alreadyListView.setVisibility(View.VISIBLE);
                        noListView.setVisibility(View.GONE);
                        break;
                    case R.id.dz_result_rg_no:
                        alreadyListView.setVisibility(View.GONE);
                        noListView.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }
        });

        //已开通线路点击事件
        alreadyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // One intent is filled differently per case; city and dz are added to every case
                // before it starts.
                Intent intent = new Intent();

                // Login state is read at click time, so a login completed after this screen opened
                // is honoured without reloading.
                PreferenceHelper preferenceHelper = new PreferenceHelper(getApplicationContext());
                loginState = preferenceHelper.getString(PreferenceHelper.loginStateKey, "0");

                if (loginState.equals("0")) {
                    intent.setClass(DzResultActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else if (loginState.equals("1")) {
                    // Four cases: search results (start name set) versus full lists, for dzxc and
                    // for dzgj; the cast below must match the model type of the adapter that case
                    // installed.
                    if (dzType.equals("dzxc")) {
                        if (null != startName && !"".equals(startName)) {
                            // With a start name the view holds XcRouteDetailAlreadyAdapter rows,
                            // so the item is a RouteDetailModel and paidKeywordJsons at the same
                            // position is its raw row.
                            RouteDetailModel model = (RouteDetailModel) parent.getAdapter().getItem(position);
                            intent.setClass(DzResultActivity.this, DzMapPlaceActivity1.class);
                            intent.putExtra("id", model.getLineid());
                            intent.putExtra("style", 1);
                            intent.putExtra("detail", paidKeywordJsons.get(position).toString());
                            intent.putExtra("xllx", "ykt");
                        } else {
                            // Without a start name the view holds SchoolRouteAdapter rows, so the
                            // item is a SchoolRouteModel; the school name sent is the model's end
                            // field.
                            SchoolRouteModel model = (SchoolRouteModel) parent.getAdapter().getItem(position);
                            intent.setClass(DzResultActivity.this, XcDzTimeAndPlaceActivity.class);
                            intent.putExtra("icon", "as");
                            intent.putExtra("id", model.getLineid());
                            intent.putExtra("school_name", model.getEnd());
                            intent.putExtra("school_id", model.getSchool_id());
                        }
                    } else {
                        // dzgj search result: the raw row from paidDetailJsons goes along, plus
                        // the first and last stop names for the map screen.
                        if (null != startName && !"".equals(startName)) {
                            RouteDetailModel model = (RouteDetailModel) parent.getAdapter().getItem(position);
                            intent.setClass(DzResultActivity.this, DzMapPlaceActivity1.class);
                            intent.putExtra("id", model.getLineid());
                            intent.putExtra("style", 1);
                            intent.putExtra("detail", paidDetailJsons.get(position).toString());
                            intent.putExtra("xllx", "ykt");
                            intent.putExtra("lineStart", model.getQdzmc());
                            intent.putExtra("lineEnd", model.getZdzmc());
                        } else {
                            // dzgj full list: only the line id and the "ykt" kind go to
                            // DzTimeAndPlaceActivity.
                            RouteModel model = (RouteModel) parent.getAdapter().getItem(position);
                            intent.setClass(DzResultActivity.this, DzTimeAndPlaceActivity.class);
                            intent.putExtra("icon", "as");
                            intent.putExtra("id", model.getLineid());
                            intent.putExtra("xllx", "ykt");
                        }
                    }
                    // Added after the branches, so every follow-up screen receives the city and
                    // the query type.
                    intent.putExtra("city", city);
                    intent.putExtra("dz", dzType);
                    startActivity(intent);
                }
            }
        });
        //未开通定制线路点击事件
        noListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every case below ends at DzMapPlaceActivity1, set after the extras are filled.
                Intent intent = new Intent();

                final PreferenceHelper preferenceHelper = new PreferenceHelper(getApplicationContext());
                loginState = preferenceHelper.getString(PreferenceHelper.loginStateKey, "0");
                if (loginState.equals("0")) {
                    intent.setClass(DzResultActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else if (loginState.equals("1")) {
                    if (dzType.equals("dzxc")) {
                        // This handler checks startName against "" only, unlike the already-list
                        // handler, which also checks for null.
                        if ("".equals(startName)) {
                            // Marks the tapped row as selected and refreshes the list before
                            // leaving, so the highlight is visible on return.
                            schoolRouteAdapter.setSelected(position);
                            schoolRouteAdapter.notifyDataSetChanged();
                            SchoolRouteModel model = (SchoolRouteModel) parent.getAdapter().getItem(position);
                            intent.putExtra("price", model.getPrice());
                            intent.putExtra("id", model.getLineid());
                            // style 0 marks a full-list entry sent with price and school fields;
                            // the search branches send style 1 with the raw JSON row as "detail".
                            intent.putExtra("style", 0);
                            intent.putExtra("school_id", model.getSchool_id());
                            intent.putExtra("school_name", model.getEnd());
                            intent.putExtra("linestate", model.getLinestate());
                            intent.putExtra("xllx", "dkt");
                        } else {
                            // The destination stop code and name of the search row are sent as
                            // school_id and school_name.
                            otherDetailAdapter.setSelectedPosition(position);
                            otherDetailAdapter.notifyDataSetChanged();
                            RouteDetailModel model = (RouteDetailModel) parent.getAdapter().getItem(position);
                            intent.putExtra("id", model.getLineid());
                            intent.putExtra("style", 1);
                            // The position indexes otherKeywordJsons, which lines up with the
                            // adapter only because the models and JSON rows were added in the same
                            // order.
                            intent.putExtra("detail", otherKeywordJsons.get(position).toString());
                            intent.putExtra("xllx", "dkt");
                            intent.putExtra("school_id",model.getZdzbm());
                            intent.putExtra("school_name",model.getZdzmc());
                            intent.putExtra("linestate",model.getLinestate());
                        }
                    } else {
                        if ("".equals(startName)) {
                            // dzgj full list: the row is highlighted, then price, id and linestate
                            // go to the map screen with style 0.
                            otherRouteAdapter.setSelectedPosition(position);
                            otherRouteAdapter.notifyDataSetChanged();
                            RouteModel model = (RouteModel) parent.getAdapter().getItem(position);
                            intent.putExtra("price", model.getPrice());
                            intent.putExtra("id", model.getLineid());
                            intent.putExtra("style", 0);
                            intent.putExtra("xllx", "dkt");
                            intent.putExtra("linestate", model.getLinestate());
                        } else {
                            // dzgj search result: the row is highlighted and its raw JSON is sent
                            // with style 1.
                            otherRouteDetailAdapter.setSelectedPosition(position);
                            otherRouteDetailAdapter.notifyDataSetChanged();
                            RouteDetailModel model = (RouteDetailModel) parent.getAdapter().getItem(position);
                            intent.putExtra("id", model.getLineid());
                            intent.putExtra("style", 1);
                            intent.putExtra("detail", otherDetailJsons.get(position).toString());
                            intent.putExtra("xllx", "dkt");
                            intent.putExtra("linestate", model.getLinestate());
                        }
                    }
                    intent.putExtra("city", city);
                    intent.putExtra("dz", dzType);
                    // Kind "dkt" and this target hold for all four not-yet-open cases.
                    intent.setClass(DzResultActivity.this, DzMapPlaceActivity1.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * On return to this screen the dialog is shown again and only the not-yet-open list (type 2,
     * clear then refill) or the search is reloaded; the already-open lists from loadCityRouteList
     * and loadSchoolList are kept as they are.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        loadingDialog = LoadingDialog.create(this);
        loadingDialog.show();
        if (dzType.equals("dzgj")) {
            if ("".equals(startName)) {
                loadCityRoutes(2);
            } else {
                loadDetailRoutesByCoords();
            }
        } else if (dzType.equals("dzxc")) {
            if ("".equals(startName)) {
                loadSchoolRoutes(2);
            } else {
                loadDetailRoutesByName();
            }
        }
    }

    //已开通校车定制线路列表
    private void loadSchoolList() {
        // Requests the already-open school lines for the city with method GETPAYING; rows are
        // appended to schoolRouteModels without clearing.
        AjaxParams params = new AjaxParams();
        params.put("meraccount", "123");
        params.put("method", "GETPAYING");
        params.put("v", clientVersion);
        params.put("refid", "123");
        params.put("secretkey", "123");
        params.put("cityID", city);
        FinalHttp finalHttp = new FinalHttp();
        finalHttp.get(ApiUrls.altLineListYktNoSiteUrl + "?" + params.toString(), new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                // Code "0000" fills the list; any other code goes through the handler instead of
                // setting emptyText directly.
                String code = EncryptedJson.getEncryptedString(o.toString(), "Code");
                if (code.equals("0000")) {
                    List<JSONObject> jsons = EncryptedJson.getEncryptedObjects(o.toString(), "Table");
                    for (int i = 0; i < jsons.size(); i++) {
                        SchoolRouteModel routeModel = new SchoolRouteModel();
                        try {
                            // Fields are read row by row; a missing key stops the copy for that
                            // row, but the partly filled model is still added.
                            routeModel.setStart(jsons.get(i).getString("qdzmc"));
                            routeModel.setEnd(jsons.get(i).getString("school_name"));
                            routeModel.setPrice(jsons.get(i).getString("perprice"));
                            routeModel.setLineid(jsons.get(i).getString("lineid"));
                            routeModel.setLinename(jsons.get(i).getString("linename"));
                            routeModel.setSchool_id(jsons.get(i).getString("school_id"));
                            routeModel.setLinestate(jsons.get(i).getString("linestate"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        schoolRouteModels.add(routeModel);
                    }
                    // The adapter is built once, after all rows, and replaces any earlier adapter
                    // on alreadyListView.
                    schoolListAdapter = new SchoolRouteAdapter(DzResultActivity.this, schoolRouteModels);
                    alreadyListView.setAdapter(schoolListAdapter);
                } else {
                    String msg = EncryptedJson.getEncryptedString(o.toString(), "Msg");
                    // The message is sent first and the flag fields are set after it; the handler
                    // reads the fields only when it runs and needs arg1 from the other list
                    // request before anything is shown.
                    messageHandler.sendEmptyMessage(1);
                    resultMessage.arg2 = 1002;
                    resultMessage.obj = msg;
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // Failure only dismisses the dialog; resultMessage is not touched, so the empty
                // text is not shown for network errors.
                super.onFailure(t, errorNo, strMsg);
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }
        });
    }

    //定制线路列表
    private void loadSchoolRoutes(final int type) {
        // type 1 appends to schoolNoRouteModels (first load from loadIntentData); type 2 clears it
        // first (reload from onRestart), so a refresh does not duplicate rows.
        AjaxParams params = new AjaxParams();
        params.put("meraccount", "123");
        params.put("method", "GETPAYING");
        params.put("v", clientVersion);
        params.put("refid", "123");
        params.put("secretkey", "123");
        params.put("cityID", city);
        FinalHttp finalHttp = new FinalHttp();
        finalHttp.get(ApiUrls.altLineListDktNoSiteUrl + "?" + params.toString(), new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                // Only "0000" rebuilds the list; any other code sets the not-yet-open failure
                // flag.
                String code = EncryptedJson.getEncryptedString(o.toString(), "Code");
                if (code.equals("0000")) {
                    List<JSONObject> jsons = EncryptedJson.getEncryptedObjects(o.toString(), "Table");
                    if (1 == type) {
                        for (int i = 0; i < jsons.size(); i++) {
                            SchoolRouteModel routeModel = new SchoolRouteModel();
                            try {
                                routeModel.setStart(jsons.get(i).getString("qdzmc"));
                                routeModel.setEnd(jsons.get(i).getString("school_name"));
                                routeModel.setPrice(jsons.get(i).getString("perprice"));
                                routeModel.setLineid(jsons.get(i).getString("lineid"));
                                // Unlike the already-open list, these rows also carry the yzmseats
                                // count as persons.
                                routeModel.setPersons(jsons.get(i).getString("yzmseats"));
                                routeModel.setLinename(jsons.get(i).getString("linename"));
                                routeModel.setSchool_id(jsons.get(i).getString("school_id"));
                                routeModel.setLinestate(jsons.get(i).getString("linestate"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Added even if a field above was missing, so a malformed row still
                            // takes a position in the list.
                            schoolNoRouteModels.add(routeModel);
                        }
                    } else if (2 == type) {
                        // Clearing before the loop keeps the list equal to the latest response on
                        // each restart.
                        schoolNoRouteModels.clear();
                        for (int i = 0; i < jsons.size(); i++) {
                            SchoolRouteModel routeModel = new SchoolRouteModel();
                            try {
                                routeModel.setStart(jsons.get(i).getString("qdzmc"));
                                routeModel.setEnd(jsons.get(i).getString("school_name"));
                                routeModel.setPrice(jsons.get(i).getString("perprice"));
                                routeModel.setLineid(jsons.get(i).getString("lineid"));
                                routeModel.setPersons(jsons.get(i).getString("yzmseats"));
                                routeModel.setLinename(jsons.get(i).getString("linename"));
                                routeModel.setSchool_id(jsons.get(i).getString("school_id"));
                                routeModel.setLinestate(jsons.get(i).getString("linestate"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            schoolNoRouteModels.add(routeModel);
                        }
                    }
                    // A new adapter is built for both types; with any other type value the list is
                    // left unchanged but gets a fresh adapter.
                    schoolRouteAdapter = new SelectableRouteAdapter(DzResultActivity.this, schoolNoRouteModels);
                    noListView.setAdapter(schoolRouteAdapter);
                } else {
                    String msg = EncryptedJson.getEncryptedString(o.toString(), "Msg");
                    // Sets the not-yet-open failure flag after sending the message; the handler
                    // shows the Msg only if the already-open request has also set arg2.
                    messageHandler.sendEmptyMessage(1);
                    resultMessage.arg1 = 1001;
                    resultMessage.obj = msg;
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // Network failure only closes the dialog, with no flag set.
                super.onFailure(t, errorNo, strMsg);
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }
        });
    }

    //定制行车线路列表
    private void loadCityRouteList() {
        // dzgj counterpart of loadSchoolList: fetches the already-open city lines and appends them
        // to routeModels, which is never cleared.
        AjaxParams params = new AjaxParams();
        params.put("meraccount", "123");
        params.put("method", "123");
        params.put("v", clientVersion);
        params.put("refid", "123");
        params.put("secretkey", "123");
        params.put("cityID", city);
        FinalHttp finalHttp = new FinalHttp();
        finalHttp.get(ApiUrls.lineListYktNoSiteUrl + "?" + params.toString(), new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                // Only "0000" parses rows; another code sets the already-open failure flag.
                String code = EncryptedJson.getEncryptedString(o.toString(), "Code");
                if (code.equals("0000")) {
                    List<JSONObject> jsons = EncryptedJson.getEncryptedObjects(o.toString(), "Table");
                    for (int i = 0; i < jsons.size(); i++) {
                        RouteModel routeModel = new RouteModel();
                        try {
                            // Start and end are the first and last stop names of the line; a
                            // missing key leaves the rest of that row's fields unset.
                            routeModel.setStart(jsons.get(i).getString("qdzmc"));
                            routeModel.setEnd(jsons.get(i).getString("zdzmc"));
                            routeModel.setPrice(jsons.get(i).getString("price"));
                            routeModel.setLineid(jsons.get(i).getString("lineid"));
                            routeModel.setLinestate(jsons.get(i).getString("linestate"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        routeModels.add(routeModel);
                    }
                    // The adapter is built once after the loop and attached to alreadyListView.
                    paidRouteAdapter = new RouteAlreadyAdapter(DzResultActivity.this, routeModels);
                    alreadyListView.setAdapter(paidRouteAdapter);
                } else {
                    // Sends what=1 and marks the already-open list as failed with arg2 1002; the
                    // empty text appears only if arg1 is also 1001.
                    String msg = EncryptedJson.getEncryptedString(o.toString(), "Msg");
                    messageHandler.sendEmptyMessage(1);
                    resultMessage.arg2 = 1002;
                    resultMessage.obj = msg;
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // On failure only the dialog is dismissed.
                super.onFailure(t, errorNo, strMsg);
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }
        });
    }

    //定制线路列表
    private void loadCityRoutes(final int type) {
        // dzgj counterpart of loadSchoolRoutes: type 1 appends the not-yet-open lines, type 2
        // clears otherRouteModels before refilling it.
        AjaxParams params = new AjaxParams();
        params.put("meraccount", "123");
        params.put("method", "123");
        params.put("v", clientVersion);
        params.put("refid", "123");
        params.put("secretkey", "123");
        params.put("cityID", city);
        FinalHttp finalHttp = new FinalHttp();
        finalHttp.get(ApiUrls.lineListDktNoSiteUrl + "?" + params.toString(), new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                String code = EncryptedJson.getEncryptedString(o.toString(), "Code");
                // The success check matches the other requests: only "0000" continues.
                if (code.equals("0000")) {
                    List<JSONObject> jsons = EncryptedJson.getEncryptedObjects(o.toString(), "Table");
                    if (1 == type) {
                        for (int i = 0; i < jsons.size(); i++) {
                            RouteModel routeModel = new RouteModel();
                            try {
                                routeModel.setStart(jsons.get(i).getString("qdzmc"));
                                routeModel.setEnd(jsons.get(i).getString("zdzmc"));
                                routeModel.setPrice(jsons.get(i).getString("price"));
                                routeModel.setLineid(jsons.get(i).getString("lineid"));
                                // Seat count yzmseats is stored as persons, which is read only in
                                // this not-yet-open list.
                                routeModel.setPersons(jsons.get(i).getString("yzmseats"));
                                routeModel.setLinestate(jsons.get(i).getString("linestate"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            otherRouteModels.add(routeModel);
                        }
                    } else if (2 == type) {
                        // Cleared only on type 2, so a restart shows just the latest rows; type 1
                        // relies on the list still being empty from construction.
                        otherRouteModels.clear();
                        for (int i = 0; i < jsons.size(); i++) {
                            RouteModel routeModel = new RouteModel();
                            try {
                                routeModel.setStart(jsons.get(i).getString("qdzmc"));
                                routeModel.setEnd(jsons.get(i).getString("zdzmc"));
                                routeModel.setPrice(jsons.get(i).getString("price"));
                                routeModel.setLineid(jsons.get(i).getString("lineid"));
                                routeModel.setPersons(jsons.get(i).getString("yzmseats"));
                                routeModel.setLinestate(jsons.get(i).getString("linestate"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            otherRouteModels.add(routeModel);
                        }
                    }
                    // Rebuilt after parsing and attached to noListView, replacing the previous
                    // adapter.
                    otherRouteAdapter = new RouteNoAdapter(DzResultActivity.this, otherRouteModels);
                    noListView.setAdapter(otherRouteAdapter);
                } else {
                    String msg = EncryptedJson.getEncryptedString(o.toString(), "Msg");
                    // Sets the not-yet-open failure flag; together with arg2 from
                    // loadCityRouteList it makes the handler show the Msg.
                    messageHandler.sendEmptyMessage(1);
                    resultMessage.arg1 = 1001;
                    resultMessage.obj = msg;
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // Network failure only closes the dialog.
                super.onFailure(t, errorNo, strMsg);
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }
        });
    }

    /**
     * Receives clicks from the back button and the customize button; any other view id does
     * nothing.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.head_back:
                finish();
                break;
            // Opens the custom-request screen with the same query type and city as this search.
            case R.id.include2:
                intent.setClass(DzResultActivity.this, LaunchCustom.class);
                intent.putExtra("dz", dzType);
                intent.putExtra("city", city);
                startActivity(intent);
                break;
        }
    }
}
