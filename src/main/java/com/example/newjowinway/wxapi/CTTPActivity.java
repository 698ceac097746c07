/*
 * Shows the user's long-distance bus orders that are paid or have a refund started, and opens a
 * detail screen for a tapped order. onCreate binds the views, reads the stored token and app
 * version, then starts an asynchronous GET. Its callback filters the decoded rows into the shared
 * orders list and posts message 1. On that message the handler builds an OrderAdapter over the
 * same list and installs the item click listener. The back header closes the screen.
 */
package com.example.newjowinway.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.adapter.OrderAdapter;
import com.example.app.ApiUrls;
import com.example.app.AppUtils;
import com.example.app.EncryptedJson;
import com.example.app.PreferenceHelper;
import com.example.model.OrderModel;
import com.example.newjowinway.R;
import com.example.newjowinway.TicketDdxqActivity;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class CTTPActivity extends FinalActivity implements View.OnClickListener {
    @ViewInject(id = R.id.mine_order_list_cttp, click = "btnClick")
    ListView orderList;
    @ViewInject(id = R.id.head_back, click = "btnClick")
    TextView backButton;
    @ViewInject(id = R.id.head_text, click = "btnClick")
    TextView titleView;
    private OrderAdapter adapter;
    /**
     * Read from preferences in initData and sent as the username query parameter.
     */
    private String token = "";
    private Handler handler;
    private PreferenceHelper prefs = null;
    private String version = "";
    /**
     * Shared by the network callback, which appends matching orders, and by the adapter and click
     * listener, which read it by position.
     */
    private ArrayList<OrderModel> orders = new ArrayList<OrderModel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, otherwise Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.cttp_layout);
        // initData must run before loadOrders because the request reads the version and token that
        // it fills in.
        initData();
        loadOrders();
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Message 1 is the only one handled, and each one builds a new adapter and
                // listener over the current orders list.
                if (msg.what == 1) {
                    adapter = new OrderAdapter(CTTPActivity.this, orders);
                    orderList.setAdapter(adapter);
                    orderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent intent = new Intent(CTTPActivity.this, TicketDdxqActivity.class);
                            // The tapped position indexes orders directly, which holds because the
                            // adapter shows that same list in the same order.
                            intent.putExtra("orderID", orders.get(position).getOrderID());
                            intent.putExtra("outOrderID", orders.get(position).getOutsideorderid());

                            intent.putExtra("fg", orders.get(position).getFg());
                            intent.putExtra("refundbuttonfg", orders.get(position).getRefundbuttonfg());
                            startActivity(intent);
                        }
                    });

                }
            }
        };

    }

    private void initData() {
        titleView.setText("我的订单");
        version = AppUtils.getVersion(CTTPActivity.this);
        prefs = new PreferenceHelper(this);
        // Falls back to an empty string when no token is stored, and that empty value is still
        // sent.
        token = prefs.getString("token", "");
        backButton.setOnClickListener(this);
    }

    private void loadOrders() {
        FinalHttp fh = new FinalHttp();
        AjaxParams params = new AjaxParams();
        params.put("meraccount", "123");
        params.put("method", "GET");
        params.put("v", version);
        params.put("refid", "123");
        params.put("secretkey", "123");
        params.put("timestamp", "585624");
        params.put("username", token);
        // The parameters are appended to the URL as a query string rather than passed as a
        // separate argument.
        fh.get(ApiUrls.ordersUrl + "?" + params.toString(), new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                // Rows are read only when returnvalue is "0"; any other value leaves orders empty
                // and sends no message.
                if (EncryptedJson.getEncryptedString(t.toString(), "returnvalue").equals("0")) {
                    List<JSONObject> rows = EncryptedJson.getEncryptedObjects(t.toString(), "Jyxorder");
                    for (int i = 0; i < rows.size(); i++) {
                        try {
                            // A missing key makes get throw JSONException, which is caught for
                            // this row alone, so later rows are still read.
                            String ordertype = rows.get(i).get("ordertype").toString();
                            String fg = rows.get(i).get("fg").toString();
                            // only long-distance bus orders that are paid or whose refund was started
                            boolean isSelect = ordertype.equals("长途车") && (fg.contains("已付款") || fg.contains("退款已发起"));
                            if (isSelect) {
                                String startname = rows.get(i).get("startname").toString();
                                String endname = rows.get(i).get("endname").toString();
                                String cc = rows.get(i).get("cc").toString();
                                String fcsj = rows.get(i).get("fcsj").toString();
                                String outsideorderid = rows.get(i).get("outorderid").toString();
                                String refundbuttonfg = rows.get(i).getString("refundbuttonfg");

                                // Keeps the last six characters of fcsj, so "abc123456" gives
                                // "123456"; fcsj needs at least six characters, and a shorter
                                // value throws StringIndexOutOfBoundsException, which the
                                // JSONException catch does not handle.
                                String sj = fcsj.substring(fcsj.length() - 6, fcsj.length());
                                String orderId = rows.get(i).get("orderid").toString();
                                // Empty strings fill the model slots this screen doesn't use.
                                OrderModel order = new OrderModel("", cc, fcsj, startname, endname, sj, "", "", "", fg, orderId, ordertype, outsideorderid);
                                order.setRefundbuttonfg(refundbuttonfg);
                                orders.add(order);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Sent once per row, whether or not the row matched, so a response with
                        // three rows rebuilds the adapter three times and an empty one never does.
                        handler.sendEmptyMessage(1);
                    }

                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the head_back view closes the screen; other clicks are ignored.
        if (v.getId() == R.id.head_back) {
            finish();
        }
    }

}
