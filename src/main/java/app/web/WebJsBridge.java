/*
 * Exposes methods to page JavaScript in a WebViewActivity: login, payment, closing or going back,
 * and opening further WebView pages under a fixed base URL. Every method only posts a Runnable to
 * the Handler given to the constructor. The activity work then runs on that Handler's thread
 * instead of the WebView's JavaScript bridge thread.
 */
package app.web;

import android.content.Intent;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.example.app.AppUtils;
import com.example.newjowinway.LoginActivity;
import com.example.newjowinway.PayActivity;
import com.example.newjowinway.WebViewActivity;

public class WebJsBridge {

    private WebViewActivity activity;
    private Handler handler;

    public WebJsBridge(WebViewActivity activity, Handler handler){
        this.activity=activity;
        this.handler=handler;
    }
    //登录
    @JavascriptInterface
    public void login() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, LoginActivity.class);
                // The extra is put as an int (10), unlike the String "icon" extra that pay sends.
                intent.putExtra("icon",10);
                activity.startActivity(intent);
            }
        });
        }
    //支付
    @JavascriptInterface
    public void pay(final String shopName,final String shopdescription,final String amount,final String orderNumber,final String payType) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // shopName is never used; shopdescription is passed on even when empty, but
                // amount, orderNumber and payType must all be non-empty or only a toast is shown.
                if(!AppUtils.isEmpty(amount)&&!AppUtils.isEmpty(orderNumber)&&!AppUtils.isEmpty(payType)){
                    Intent intent = new Intent(activity, PayActivity.class);
                    intent.putExtra("zje",amount);
                    intent.putExtra("ddh",orderNumber);
                    intent.putExtra("paytype",payType);
                    intent.putExtra("icon","lvyou");
                    intent.putExtra("shangpinmiaoshu",shopdescription);
                    activity.startActivity(intent);
                }else {
                    Toast.makeText(activity,"后台参数错误",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    //返回上一个
    @JavascriptInterface
    public void finish() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        });
    }
    //前端返回上一个页面并且带修改了的参数
    @JavascriptInterface
    public void finish_UpdateUrl(final String url,final int value) {
        // With value 1 the path is appended to the base URL and saved under the "url" preference
        // before finishing; any other value only finishes the activity.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(value==1){
                    SharedPrefsUtil.putPref("url","http://web.example/androidNewAllIndex.php"+url);
                }
              //返回带修改url的上一个页面
            activity.finish();
            }
        });

    }
    //返回上一个
    @JavascriptInterface
    public void goBack() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // This runs the activity's back handling, while finish() closes the activity
                // directly.
                activity.onBackPressed();
            }
        });
    }
    //跳转新页面并且关闭校当前页面
    @JavascriptInterface
    public void startWebViewFinish(final String url) {
        // Starts a new WebViewActivity for base URL plus url, then finishes this one, so the
        // current page is gone from the back stack.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("url", "http://web.example/androidNewAllIndex.php" + url);
                activity.startActivity(intent);
                activity.finish();
            }
        });
    }
    //跳转新页面
    @JavascriptInterface
    public void startWebView(final String url) {
        // Same as startWebViewFinish, but the current activity stays open underneath.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("url", "http://web.example/androidNewAllIndex.php" + url);
                activity.startActivity(intent);
            }
        });
    }
}
