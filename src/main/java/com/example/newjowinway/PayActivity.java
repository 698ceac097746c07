/*
 * Shows a payment screen for one order that already exists and lets the user pay it through one of
 * four channels. loadIntentData reads the order from the launching Intent according to its service
 * type, fills the summary views and wires the click listener. A channel click goes to submitOrder,
 * which registers the order and payment type with the server and, only when the server answers
 * "0", hands off to the matching channel method. The PayTask and UPPayAssistEx paths do their
 * blocking or network work off the main thread and report back through payHandler and
 * unionHandler. Every channel reads the fields that loadIntentData sets once, so it must run
 * before any click is accepted.
 */
package com.example.newjowinway;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.json.mapper.JsonMapper;
import com.alipay.sdk.app.PayTask;
import com.example.app.ApiUrls;
import com.example.app.AppUtils;
import com.example.app.DesCipher;
import com.example.app.EncryptedJson;
import com.example.app.NetworkUtils;
import com.example.app.ToastUtil;
import com.example.pay.PayResult;
import com.example.model.Szrmb;
import com.example.widgets.DialogBuilder;
import com.example.widgets.LoadingDialog;
import com.switfpass.pay.MainApplication;
import com.switfpass.pay.activity.PayPlugin;
import com.switfpass.pay.bean.RequestMsg;
import com.unionpay.UPPayAssistEx;

import java.security.SecureRandom;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * Implements Runnable so that payUnionPay can start this activity itself on a new Thread; run() is
 * the request for the UnionPay tn, not part of the activity lifecycle.
 */
public class PayActivity extends FinalActivity implements View.OnClickListener, Runnable {

    /**
     * Channel codes from the "paytype" extra. The codes "A", "W" and "Y" reveal the matching
     * layouts in setPayChannels.
     */
    private String payType;
    @ViewInject(id = R.id.pay_zhi_fb)
    private LinearLayout zhiFbLayout;
    @ViewInject(id = R.id.pay_yin_lian)
    private LinearLayout yinLianLayout;
    @ViewInject(id = R.id.pay_wei_xin)
    private LinearLayout weiXinLayout;
    @ViewInject(id = R.id.pay_shu_zi)
    private LinearLayout shuZiLayout;

    @ViewInject(id = R.id.head_back)
    private TextView headBack;

    @ViewInject(id = R.id.pay_order_dis)
    private LinearLayout orderDisLayout;

    @ViewInject(id = R.id.order_pay_ticket_start)
    private TextView ticketStartText;
    @ViewInject(id = R.id.order_pay_ticket_end)
    private TextView ticketEndText;
    @ViewInject(id = R.id.order_pay_ticket_price)
    private TextView ticketPriceText;

    @ViewInject(id = R.id.order_detial)
    private TextView orderDetailText;

    // 标记业务类型
    private String serviceType;

    private String orderId;

    // 线路名称
    private String startStation;
    private String endStation;

    // 待付款项
    private String price;

    // 定制大巴
    private String dzPlace;

    private String dzDays;

    // 租车详情
    private String startPlace;
    private String endPlace;
    private int ticketAmount;
    // 车票数量
    private String ticketCount;

    // 车票日期
    private String ticketTime;

    /**
     * Holds the "Table" value from the last submitOrder response; only "0" lets a channel method
     * start.
     */
    private String responseCode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // FinalActivity binds the @ViewInject fields when the content view is set, so this has to
        // come before loadIntentData, which writes to those views. requestWindowFeature on the
        // line above must also come before setContentView, or Android rejects it.
        super.setContentView(R.layout.pay);

        loadIntentData();
    }

    private void loadIntentData(){
        // The "icon" extra is required: equals is called on it, so a missing extra throws a
        // NullPointerException before any view is filled.
        serviceType = super.getIntent().getStringExtra("icon");


        payType = super.getIntent().getStringExtra("paytype");
        // The "paytype" extra must be present too, because setPayChannels calls split on it.
        this.setPayChannels(payType);

        // 版本号
        signVersion =  AppUtils.getVersionName(this);

        // Each service type reads its own set of extras; a type not listed here leaves orderId and
        // price null, and the channel methods then fail when they parse price.
        if (serviceType.equals("ticket")){

            orderId = super.getIntent().getStringExtra("orderID");

            price = super.getIntent().getStringExtra("price");

            // Calling trim on these extras means "start", "end", "ticketTime" and "ticketCount"
            // must all be supplied for a ticket order.
            startStation = super.getIntent().getStringExtra("start").trim();
            endStation = super.getIntent().getStringExtra("end").trim();
            ticketTime = super.getIntent().getStringExtra("ticketTime").trim();
            ticketCount = super.getIntent().getStringExtra("ticketCount").trim();

            ticketStartText.setText(super.getIntent().getStringExtra("start"));
            ticketEndText.setText(super.getIntent().getStringExtra("end"));
            // The price shown here comes from the "zje" extra, while the amount sent to the server
            // comes from the "price" extra read above.
            ticketPriceText.setText(super.getIntent().getStringExtra("zje"));
        } else if (serviceType.equals("dz")){
            orderDisLayout.setVisibility(View.GONE);
            orderDetailText.setVisibility(View.VISIBLE);
            orderId = super.getIntent().getStringExtra("orderID");

            dzPlace =  super.getIntent().getStringExtra("dzPlace").trim();
            dzDays =  super.getIntent().getStringExtra("dzDays").trim();
            price = super.getIntent().getStringExtra("price");
            orderDetailText.setText("预定从"+dzPlace+"共计： "+dzDays+"天，费用共计："+price+"元。");

        }else if (serviceType.equals("dzxc")){
            orderDisLayout.setVisibility(View.GONE);
            orderDetailText.setVisibility(View.VISIBLE);
            orderId = super.getIntent().getStringExtra("orderID");
            price = super.getIntent().getStringExtra("price").trim();
            String detail = super.getIntent().getStringExtra("detail");
            orderDetailText.setText("预定"+detail+"定制校车，费用共计："+price+"元。");

        } else if(serviceType.equals("cjyz")) {
            orderDisLayout.setVisibility(View.GONE);
            orderDetailText.setVisibility(View.VISIBLE);
            orderId = super.getIntent().getStringExtra("orderID");
            price = super.getIntent().getStringExtra("zje");
            startPlace = super.getIntent().getStringExtra("start");
            endPlace = super.getIntent().getStringExtra("end");
            // Defaults to 0 when "amount" is absent, so the summary would then read 0 tickets.
            ticketAmount = super.getIntent().getIntExtra("amount", 0);
            orderDetailText.setText("购买从"+startPlace+" 至 "+endPlace+"共"+ticketAmount+"张票，共计："+price+"元。");
        } else if(serviceType.equals("lvyou")) {
            orderDisLayout.setVisibility(View.GONE);
            orderDetailText.setVisibility(View.VISIBLE);
            productDesc = super.getIntent().getStringExtra("shangpinmiaoshu");
            // Travel orders carry their order id in "ddh" rather than "orderID".
            orderId = super.getIntent().getStringExtra("ddh");
            price = super.getIntent().getStringExtra("zje");
            orderDetailText.setText("购买 "+productDesc+" 共计:"+price+"元。");
        }

        // Listeners are attached only after the order fields are filled, so a click never reaches
        // submitOrder with empty order data.
        zhiFbLayout.setOnClickListener(this);

        yinLianLayout.setOnClickListener(this);

        weiXinLayout.setOnClickListener(this);
        shuZiLayout.setOnClickListener(this);

        headBack.setOnClickListener(this);
    }

    /**
     * Only reveals layouts and never hides any, so a channel whose code is not found keeps its
     * initial visibility. The digital-currency option is made visible whenever the split yields at
     * least one element.
     */
    private void setPayChannels(String payChannels){
        String[] channels = payChannels.split("|");
        for (int i=0;i<channels.length;i++){
            if (channels[i].equals("A")){
                zhiFbLayout.setVisibility(View.VISIBLE);
            } else if (channels[i].equals("W")){
                weiXinLayout.setVisibility(View.VISIBLE);
            } else if(channels[i].equals("Y")){
                yinLianLayout.setVisibility(View.VISIBLE);
            }
            shuZiLayout.setVisibility(View.VISIBLE);
        }
    }


    private LoadingDialog loadingDialog;

    /**
     * Built on the activity's thread, so results posted here from AlipayRunnable's worker thread
     * are handled where toasts and startActivity are allowed.
     */
    private Handler payHandler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultInfo = payResult.getResult();

                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {

                        // 从返回内容中获取订单号字段

                        if (resultInfo.contains("out_trade_no")) {
                            // Cuts the trade number out of the raw result text. For resultInfo
                            // out_trade_no="A1"&subject=..., indexOrder is 0, so the start is 14.
                            // "subject" sits at 18, so the end is 16, and thirdOrder becomes A1.
                            // The two characters after the 12-letter key and the two before
                            // "subject" are dropped.
                            int indexOrder = resultInfo.indexOf("out_trade_no");
                            String thirdOrder = resultInfo.substring(indexOrder + 14, resultInfo.indexOf("subject") - 2);
                            ToastUtil.showToast(PayActivity.this, "支付成功");
                            // The trade number found above goes to PayResultActivity as "orderid",
                            // together with result "success".
                            Intent intent = new Intent(PayActivity.this, PayResultActivity.class);
                            intent.putExtra("result", "success");
                            intent.putExtra("orderid", thirdOrder);
                            startActivity(intent);
                            finish();
                        } else {
                            System.out.println("ddd");
                        }
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        if (TextUtils.equals(resultStatus, "8000")) {
                            ToastUtil.showToast(PayActivity.this, "支付结果确认中");
                        } else {
                            ToastUtil.showToast(PayActivity.this, "支付失败");
                        }
                    }
                    break;
                }
                case 2: {
                    ToastUtil.showToast(PayActivity.this, "检查结果为：" + msg.obj);
                }
                default:
                    break;
            }
        };
    };

    @Override
    public void onClick(View v) {
        // The channel numbers 1 to 4 chosen here are the same codes submitOrder uses to pick both
        // the paymenttype text and the method to call on success.
        switch (v.getId()){
            case R.id.pay_zhi_fb:
                submitOrder(1);
                break;

            case R.id.pay_yin_lian:
                submitOrder(2);
                break;

            case R.id.pay_wei_xin:
                submitOrder(3);
                break;

            case R.id.pay_shu_zi:
                // With no network this branch does nothing at all: no toast and no request.
                if (NetworkUtils.isNetworkAvailable()) {
                    if (isAppInstalled(this, ApiUrls.appPackageName)) {

                        submitOrder(4);
                    } else {
                        // When the wallet app is missing, no order is submitted. The dialog only
                        // offers to open the download page in a browser, and "取消" just closes it.
                        new DialogBuilder(this).setup()
                                .setMessage("未安装数字人民币APP，请下载数字人民币APP。")
                                .setPositiveButton("去下载", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Uri uri = Uri.parse("https://pilot.app.ecny.pbcdci.cn/download/index.html");
                                        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                                        startActivity(intent);
                                    }
                                }).setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).show();
                    }
                }

                break;

            case R.id.head_back:
                finish();
                break;
        }
    }

    /*
    * 检查应用是否安装
    */

    public static boolean isAppInstalled(Context context, String packagename) {
        // Installation is detected by whether getPackageInfo succeeds. A NameNotFoundException
        // means the package is absent and yields false.
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
            e.printStackTrace();
        }
        return installed;
    }

    private void payDigitalCurrency(){
        // An unknown service type leaves the body as an empty string rather than failing.
        String productName = "";
        if (serviceType.equals("ticket")) {
            productName = "[易达]长途售票";
        } else if (serviceType.equals("dzxc")) {
            productName = "[易达]定制校车";
        } else if (serviceType.equals("dz")) {
            productName = "[易达]定制服务";
        } else if (serviceType.equals("cjyz")){
            productName = "[易达]约租车";
        }  else if (serviceType.equals("lvyou")){
            productName = "[易达]旅游";
        }

        // 获取数字人民币连接：
        int priceTotal = Math.round(Float.parseFloat(price) * 100.0F);

        // priceTotal is the price in cents: "25.50" gives 25.5 × 100 = 2550 after rounding. A null
        // or non-numeric price throws before any request is sent.
        FinalHttp http = new FinalHttp();
        AjaxParams params = new AjaxParams();

        params.put("meraccount","123");
        params.put("method","123");
        params.put("v",signVersion);
        params.put("refid","123");
        params.put("timestamp","123");
        params.put("secretkey","123");

        params.put("orderid", orderId);
        params.put("pricetotal", String.valueOf(priceTotal));
        params.put("body",productName);
        params.put("sourceApplication","exampleapp://pay.example");

        Log.i("www",ApiUrls.digitalRmbUrl+"?"+params.toString());
        http.get(ApiUrls.digitalRmbUrl+"?"+params.toString(), new AjaxCallBack<Object>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {

            }

            @Override
            public void onSuccess(Object obj){
                try {
                    String encryptedJson = obj.toString();
                    // The response text is decrypted first, and the resulting JSON is then mapped
                    // onto Szrmb. The wallet link is read only from that mapped object.
                    String decryptedJson = EncryptedJson.decryptJson(encryptedJson, "token_id");
                    Szrmb payResponse = new JsonMapper().fromJson(decryptedJson, Szrmb.class);
                    // Code "ACB00001" means no payment can start for this order; any other code is
                    // treated as success, and its pay_info is opened as a URI.
                    if(payResponse.getCode().equals("ACB00001")){
                        //再次下单
                        ToastUtil.showToast(getApplicationContext(), "请取消当前订单重新下单");
                    }else {
                        //获取数字人民币支付跳转接口
                        String wallet_url = payResponse.getPay_info();
                        System.out.println(wallet_url);
                        //使用intent调用数字人民币
                        Uri uri = Uri.parse(wallet_url);
                        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                        startActivity(intent);
                    }
                } catch (IllegalArgumentException e) {
                    ToastUtil.showToast(getApplicationContext(), "非法的支付参数");
                }
            }
        });

    }

    private String productDesc = "";

    private void payWeChat() {
        // Builds the same product names as payDigitalCurrency, and an unknown service type again
        // leaves the body empty.
        String productName = "";
        if (serviceType.equals("ticket")) {
            productName = "[易达]长途售票";
        } else if (serviceType.equals("dzxc")) {
            productName = "[易达]定制校车";
        } else if (serviceType.equals("dz")) {
            productName = "[易达]定制服务";
        } else if (serviceType.equals("cjyz")){
            productName = "[易达]约租车";
        }  else if (serviceType.equals("lvyou")){
            productName = "[易达]旅游";
        }

        // 获取微信支付的token_id
        int priceTotal = Math.round(Float.parseFloat(price) * 100.0F);


        // The price is converted to cents exactly as in payDigitalCurrency, so a price of "8" is
        // sent as 800.
        FinalHttp http = new FinalHttp();
        AjaxParams params = new AjaxParams();

        params.put("meraccount","123");
        params.put("method","123");
        params.put("v",signVersion);
        params.put("refid","123");
        params.put("timestamp","123");
        params.put("secretkey","123");

        params.put("orderid", orderId);
        params.put("pricetotal", String.valueOf(priceTotal));
        params.put("body",productName);

        Log.i("www",ApiUrls.wftTokenUrl+"?"+params.toString());
        http.get(ApiUrls.wftTokenUrl+"?"+params.toString(), new AjaxCallBack<Object>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {

            }

            @Override
            public void onSuccess(Object obj){
                // Only the "token_id" field is kept from the response; the plugin below needs
                // nothing else from the server.
                String token = EncryptedJson.getEncryptedString(obj.toString(), "token_id");
                RequestMsg msg = new RequestMsg();
                //微信app支付类型
                msg.setTokenId(token);
                msg.setTradeType(MainApplication.WX_APP_TYPE);
                //微信分配的AppID
                msg.setAppId("YOUR_WECHAT_APP_ID");
                // Hands the token to PayPlugin, which runs the rest of the payment; this method
                // does not wait for or read any result.
                PayPlugin.unifiedAppPay(PayActivity.this,msg);
            }
        });
    }


    private String signVersion = "";

    /**
     * payChannel is final because the anonymous callback reads it later to choose the channel
     * method. The server must accept the order before any channel-specific request is made.
     */
    private void submitOrder(final int payChannel) {

        // 向服务器提交订单信息，成功后按支付渠道发起支付
        FinalHttp http = new FinalHttp();
        AjaxParams params = new AjaxParams();


        params.put("meraccount","123");
        params.put("method","123");
        params.put("v",signVersion);
        params.put("refid","123");
        params.put("timestamp","123");
        params.put("secretkey","123");


        params.put("outtradeno", orderId);
        if (payChannel == 1) {
            params.put("paymenttype","支付宝客户端");
        } else if (payChannel == 2) {
            params.put("paymenttype","银联手机");
        } else if (payChannel == 3) {
            params.put("paymenttype","微信手机");
        } else if (payChannel == 4) {
            params.put("paymenttype","数字人民币");
        }

        params.put("sellerid","123");
        params.put("itbpay","123");

        params.put("price", "123");
        params.put("quantity", "123");
        // totalfee carries the raw price string as received, unlike the channel requests, which
        // send an integer amount in cents.
        params.put("totalfee", price);
        params.put("paymethod", "123");
        params.put("ip","123");
        params.put("antiphisingkey", "123");

        params.put("subject","123");
        params.put("showurl","123");
        params.put("body","123");
        System.out.println("订单信息"+ApiUrls.paySendUrl+"?"+params.toString());

        http.get(ApiUrls.paySendUrl+"?"+params.toString(), new AjaxCallBack<Object>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // Both failure and success dismiss the dialog and null the field, so the next
                // submission creates a fresh dialog in onStart.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                // The loading dialog is shown when the request starts and stays up until one of
                // the two callbacks clears it.
                loadingDialog = LoadingDialog.create(PayActivity.this);
                loadingDialog.show();
            }

            @Override
            public void onSuccess(Object obj) {
                super.onSuccess(obj);
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                // The server's verdict is read from the "Table" field. The lookup is called
                // without a null check, so a response lacking a usable value fails at equals.
                responseCode = EncryptedJson.getEncryptedString(obj.toString(), "Table");
                // "0" together with channel 1, 2, 3 or 4 dispatches to the matching method; any
                // other code, or an unknown channel, only shows the invalid-parameters toast.
                if (responseCode.equals("0") && (payChannel == 1)) {
                    payAlipay();
                } else if (responseCode.equals("0") && (payChannel == 2)) {
                    payUnionPay();
                } else if (responseCode.equals("0") && (payChannel == 3)){
                    payWeChat();
                } else if(responseCode.equals("0") && (payChannel == 4)) {

                    payDigitalCurrency();
                } else {
                    ToastUtil.showToast(getApplicationContext(),"非法的支付参数");
                }
            }
        });

    }

    private final static String unionPayUrl = ApiUrls.getTnUrl;
    private void payUnionPay(){
        // Runs this activity's run() on a new thread to fetch the tn; the result returns through
        // unionHandler.
        new Thread(this).start();
    }


    /**
     * Created on the activity's thread, so the dialog and startPay run there even though the tn
     * arrives from the callback started in run().
     */
    private Handler unionHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            String tn;
            // 此处的TN即为从服务端获取到的TN
            if( msg.obj == null || ((String)msg.obj).length() == 0 ) {
                AlertDialog.Builder builder = new AlertDialog.Builder(PayActivity.this);
                builder.setTitle("错误提示");
                builder.setMessage("网络连接失败,请重试!");
                builder.setNegativeButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }); builder.create().show(); } else {
                tn = (String) msg.obj;
                // The tn is trimmed because the pay control is given the value exactly as the
                // server sent it, surrounding whitespace included.
                UPPayAssistEx.startPay(PayActivity.this, null, null, tn.trim(), payMode);
            }
        }

    };


    /**
     * Reads the "pay_result" extra returned to this activity. A null Intent is ignored, and every
     * other result shows a dialog.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        if (data == null) {
            return;
        }
        String msg = "";
        /*
        * 支付控件返回字符串:success、fail、cancel
        * 分别代表支付成功，支付失败，支付取消
        * */
        String payResult = data.getExtras().getString("pay_result");
        if (payResult.equalsIgnoreCase("success")) {
            msg = "支付成功！";
        } else if (payResult.equalsIgnoreCase("fail")) {
            msg = "支付失败！";
        } else if (payResult.equalsIgnoreCase("cancel")) {
            msg = "用户取消了支付";
        }

        // A result other than success, fail or cancel leaves msg empty, so it falls to the else
        // branch and shows a dialog with no message.
        if (msg.contains("支付成功")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("支付结果通知");
            builder.setMessage(msg);
            builder.setInverseBackgroundForced(true);
            builder.setNegativeButton("确定",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens PayResultActivity without the "result" and "orderid" extras
                            // that the payHandler success path sends.
                            Intent intent=new Intent(PayActivity.this, PayResultActivity.class);
                            startActivity(intent);
                            finish();
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("支付结果通知");
            builder.setMessage(msg);
            builder.setInverseBackgroundForced(true);
            builder.setNegativeButton("确定",

                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        }
    }

    /**
     * 生成由大写字母和数字组成的随机字符串
     */
    public static String generateRandomString(Integer length) {
        // Builds the string one character at a time. Each position is 50/50 letter or digit, so
        // any single letter has a 1 in 52 chance and any single digit 1 in 20. A length of 4 could
        // yield "7QA2". A null length throws when it is unboxed.
        String s = "";
        SecureRandom r = new SecureRandom();
        for (int i = 0; i < length; i++) {
            if (r.nextBoolean()) {
                s += (char) ('A' + r.nextInt(26));
            } else {
                s += String.valueOf(r.nextInt(10));
            }
        }
        return s;
    }

    /**
     * Asks the signature endpoint to build the order string, then passes the server's reply
     * unchanged to AlipayRunnable. Nothing is sent to PayTask until that reply arrives.
     */
    private void payAlipay() {
        // 获取已签名的订单信息

        /*
         * 合作者身份ID
         */
        String partner = "YOUR_ALIPAY_PARTNER_ID";
        String seller = "seller@shop.example";

        String productName = "";
        String timeout = "";
        // A fresh 32-character value per call. Every field below is encrypted with it, so no two
        // requests reuse the same pairing.
        String sig = generateRandomString(32);
        // Ticket orders get a 15m timeout and all other known types 30m. An unknown service type
        // leaves both the subject and the timeout empty.
        if (serviceType.equals("ticket")) {
            productName = "[易达]"+startStation+"至"+endStation+ticketTime+ticketCount+"张";
            timeout = "15m";
        } else if (serviceType.equals("dzxc")) {
            productName = "[易达]";
            timeout = "30m";
        } else if (serviceType.equals("dz")) {
            productName = "[易达]"+dzPlace+dzDays+"天";
            timeout = "30m";
        } else if(serviceType.equals("cjyz")){
            productName = "[易达]" + startPlace + "至" + endPlace + "乘客"+ticketAmount+"人";
            timeout = "30m";
        } else if (serviceType.equals("lvyou")){
            productName = "[易达]";
            timeout = "30m";
        }

        FinalHttp http = new FinalHttp();

        AjaxParams params = new AjaxParams();
        // Each value is encrypted, trimmed and then wrapped in double quotes, so what is sent is
        // "<ciphertext>" with the quotes included.
        params.put("partner", "\""+DesCipher.encrypt(partner, sig, "YOUR_KEY").trim()+"\"");
        params.put("seller_id",  "\""+DesCipher.encrypt(seller, sig, "YOUR_KEY").trim()+"\"");
        params.put("out_trade_no", "\""+DesCipher.encrypt(orderId, sig, "YOUR_KEY").trim()+"\"");
        params.put("subject", "\""+DesCipher.encrypt(productName, sig, "YOUR_KEY").trim()+"\"");
        params.put("body", "\""+DesCipher.encrypt("易达旅途公司", sig, "YOUR_KEY").trim()+"\"");
        params.put("total_fee",  "\""+DesCipher.encrypt(price,sig, "YOUR_KEY").trim()+"\"");
        params.put("notify_url", "\""+DesCipher.encrypt("http://api.transit.example/notifyurl.aspx", sig, "YOUR_KEY").trim()+"\"");
        params.put("service", "\""+DesCipher.encrypt("mobile.securitypay.pay", sig, "YOUR_KEY").trim()+"\"");
        params.put("payment_type",  "\""+DesCipher.encrypt("1", sig, "YOUR_KEY").trim()+"\"");
        params.put("_input_charset",  "\""+DesCipher.encrypt("utf-8", sig, "YOUR_KEY").trim()+"\"");
        params.put("it_b_pay",  "\""+DesCipher.encrypt(timeout, sig, "YOUR_KEY").trim()+"\"");
        params.put("return_url",  "\""+DesCipher.encrypt("m.alipay.com", sig, "YOUR_KEY").trim()+"\"");
        // The same random value is sent alongside unencrypted, quoted like the other fields.
        params.put("ys_p_item","\""+sig+"\"");

        http.post("http://api.transit.example/signatures.aspx",
                params,
                new AjaxCallBack<Object>() {
                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                    }

                    @Override
                    public void onSuccess(Object obj) {
                        super.onSuccess(obj);
                        // The whole response body becomes the order info for PayTask; it is not
                        // parsed or checked here.
                        Runnable payRunnable = new AlipayRunnable(obj.toString());
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    }
                });

    }

    /**
     * Runs the blocking PayTask.pay call off the main thread and passes the raw result string to
     * payHandler as message 1.
     */
    private class AlipayRunnable implements Runnable {
        private String orderInfo;

        public AlipayRunnable(String orderInfo) {
            this.orderInfo = orderInfo;
        }

        @Override
        public void run() {
            // 构造PayTask 对象
            PayTask alipay = new PayTask(PayActivity.this);
            // 调用支付接口，获取支付结果
            String result = alipay.pay(orderInfo, true);

            // what = 1 is the only case in payHandler that parses a PayTask result.
            Message msg = new Message();
            msg.what = 1;
            msg.obj = result;
            payHandler.sendMessage(msg);
        }
    }

    @Override
    public void run() {
        FinalHttp http = new FinalHttp();
        AjaxParams params = new AjaxParams();



        params.put("meraccount","123");
        params.put("method","123");
        params.put("v",signVersion);
        params.put("refid","123");
        params.put("timestamp","123");
        params.put("secretkey","123");


        // The tn request uses the same cents rule as the other channels: "3.20" becomes 320.
        params.put("pricetotal", String.valueOf(Math.round(Float.parseFloat(price)*100)));

        params.put("orderid", orderId);

        // 从服务器获得tn
        Log.i("sss",ApiUrls.getTnUrl+"?"+params.toString());
        // The response is handled in the callback below rather than returned, so run() itself ends
        // as soon as the request is issued.
        http.get(ApiUrls.getTnUrl+"?"+params.toString(), new AjaxCallBack<Object>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                ToastUtil.showToast(PayActivity.this,"银联接口失败");
            }

            @Override
            public void onSuccess(Object obj) {
                super.onSuccess(obj);
                // The tn is read from the "Table" field of the response and forwarded even when it
                // is null or empty; unionHandler is the one that rejects those.
                String uPayTN = EncryptedJson.getEncryptedString(obj.toString(), "Table");
                // 形成使用银联支付信息，发送给支付平台
                Message msg = unionHandler.obtainMessage();
                msg.obj = uPayTN;
                unionHandler.sendMessage(msg);
            }
        });
    }

    // 支付终端类型
    private final String payMode = "00";
}
