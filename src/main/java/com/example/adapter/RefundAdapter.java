/*
 * Lists the passengers of one order, each as a string map, and lets a passenger's seat be
 * refunded. Order-wide values given to the constructor (order ids, username, status) are shared by
 * every row. Each row shows name, ID number, insurance text, seat number and seat type, and shows
 * its refund button only for certain order statuses. Tapping the button sends a GET request for
 * that row's seat. A Code of 0000 in the reply opens TuiPiaoActivity with the refund amounts; any
 * other code shows the reply's Msg as a toast.
 */
package com.example.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.example.app.ApiUrls;
import com.example.app.AppUtils;
import com.example.app.EncryptedJson;
import com.example.app.ToastUtil;
import com.example.newjowinway.R;
import com.example.newjowinway.TuiPiaoActivity;

import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class RefundAdapter extends BaseAdapter {

    private Context context;
    private String appVersion = "";
    private String username = "";
    private String orderType;
    /**
     * orderId goes into the request and is also passed to the next screen. outOrderId is only
     * passed to the next screen.
     */
    String orderId, outOrderId;
    private List<Map<String, String>> orders;
    private String orderStatus;// 订单状态

    public RefundAdapter(Context context, List<Map<String, String>> orders, String orderStatus, String orderType,
                         String username, String orderId, String outOrderId) {
        this.context = context;
        this.orders = orders;
        this.orderStatus = orderStatus;
        this.orderType = orderType;
        this.orderId = orderId;
        this.outOrderId = outOrderId;
        this.username = username;
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Row data is read by the keys name, idCard, insStr, seatno and seatfg.
        Map<String, String> passenger = orders.get(position);
        RefundHolder refundHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.order_tic_ddxq_item, null);
            refundHolder = new RefundHolder();
            refundHolder.nameView = (TextView) convertView
                    .findViewById(R.id.tic_order_ddxq_tv_ccr_name);
            refundHolder.idCardView = (TextView) convertView
                    .findViewById(R.id.tic_order_ddxq_tv_ccr_id);
            refundHolder.insuranceView = (TextView) convertView
                    .findViewById(R.id.tic_order_ddxq_tv_ccr_ins);
            refundHolder.refundButton = (Button) convertView
                    .findViewById(R.id.tuipiao_btn);
            refundHolder.seatNoView = (TextView) convertView
                    .findViewById(R.id.seatno_tv);
            refundHolder.seatTypeView = (TextView) convertView
                    .findViewById(R.id.seattype_tv);
            convertView.setTag(refundHolder);
        } else {
            refundHolder = (RefundHolder) convertView.getTag();
        }
        // Any exception while binding is printed, and the row is returned bound only as far as it
        // got.
        try {
            final String name = passenger.get("name");
            final String idCard = passenger.get("idCard");
            String insStr = passenger.get("insStr");
            final String seatNo = passenger.get("seatno");
            final String seatFg = passenger.get("seatfg");
            refundHolder.nameView.setText(name);
            refundHolder.idCardView.setText(idCard);
            refundHolder.insuranceView.setText(insStr);
            refundHolder.seatNoView.setText("座位号：" + seatNo);
            refundHolder.seatTypeView.setText(seatFg);

            // These are substring matches on the order status, so any status containing one of the
            // three phrases shows the button. orderStatus must not be null.
            if (orderStatus.contains("已付款") || orderStatus.contains("已退票")
                    || orderStatus.contains("退款已发起")) {
                refundHolder.refundButton.setVisibility(View.VISIBLE);
            } else {
                refundHolder.refundButton.setVisibility(View.GONE);
            }
            // A fresh listener replaces the old one on every bind, with seatNo captured per bind.
            // A recycled row's button therefore refunds the seat of the row it now shows.
            refundHolder.refundButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    requestRefund(seatNo);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Builds the query for this order and seat and sends it asynchronously. The result is handled
     * only in onSuccess below.
     */
    private void requestRefund(final String seatNo) {
        // The app version is sent as parameter v.
        appVersion = AppUtils.getAppVersion(context);
        FinalHttp fh = new FinalHttp();
        AjaxParams params = new AjaxParams();
        params.put("meraccount", "123");
        params.put("method", "REFUNDISVALID");
        params.put("v", appVersion);
        params.put("refid", "123");
        params.put("secretkey", "123");
        params.put("timestamp", "585624");
        params.put("username", username);
        params.put("orderid", orderId);
        params.put("seatno", seatNo);
        // The parameters are appended to the URL as a query string, so all of them travel in the
        // URL, including username, order id and seat.
        fh.get(ApiUrls.orderRefundUrl + "?" + params.toString(),
                new AjaxCallBack<Object>() {

                    @Override
                    public void onFailure(Throwable t, int errorNo,
                                          String strMsg) {
                    }

                    @Override
                    public void onSuccess(Object t) {
                        // Code, PrefundPrice and PrefundFee are each read from the reply's text by
                        // key. The fee is forwarded under the extra name sxf.
                        String code = EncryptedJson.getEncryptedString(
                                t.toString(), "Code");
                        String prefundPrice = EncryptedJson.getEncryptedString(
                                t.toString(), "PrefundPrice");
                        String refundFee = EncryptedJson.getEncryptedString(
                                t.toString(), "PrefundFee");
                        // Only the exact code 0000 counts as success. Any other code falls through
                        // to the message toast.
                        if (code.equals("0000")) {
                            // The next screen receives the order ids, both amounts as strings, the
                            // username, this seat and an icon value of 1.
                            Intent i = new Intent(context,
                                    TuiPiaoActivity.class);
                            i.putExtra("orderid", orderId);
                            i.putExtra("outorderID", outOrderId);
                            i.putExtra("prefundPrice", prefundPrice);
                            i.putExtra("sxf", refundFee);
                            i.putExtra("username", username);// 发起退票的下单人信息
                            i.putExtra("seatno", seatNo);
                            i.putExtra("icon", 1);
                            context.startActivity(i);
                        } else {
                            String msg = EncryptedJson.getEncryptedString(
                                    t.toString(), "Msg");
                            ToastUtil.showToast(context, msg);
                        }
                    }
                });

    }

    /**
     * Cached as the row tag so recycled rows skip the view lookups.
     */
    private static class RefundHolder {
        public TextView nameView;
        public TextView idCardView;
        public TextView seatNoView;
        public TextView seatTypeView;
        public TextView insuranceView;
        public Button refundButton;
    }
}
