/*
 * Drives page loading for a WebViewActivity: it shows a loading dialog while a page loads, keeps
 * links on the app's own host inside the WebView, and hands other http(s) links to an external
 * viewer. When loading fails it goes back. onPageStarted and onPageFinished share the
 * loadingDialog field.
 */
package app.web;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.example.newjowinway.WebViewActivity;
import com.example.widgets.LoadingDialog;

public class WebPageClient extends WebViewClient {
    private static final String APP_HOST = "web.example";
    private WebViewActivity activity;
    public WebPageClient(WebViewActivity activity){
        this.activity=activity;
    }

    /**
     * Non-null only between the start of a page load and its finish; the null check in
     * onPageStarted stops a second dialog from stacking when a redirect starts another load.
     */
    private LoadingDialog loadingDialog;


    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(activity);
            loadingDialog.show();
        }
        super.onPageStarted(view, url, favicon);

    }




    @Override
    public void onPageFinished(WebView view, String url) {
        // Any exception from dismiss() is swallowed, and the field is reset only after dismiss()
        // returns normally.
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }catch (Exception e){

        }

    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The "http" prefix already matches "https" URLs, so the second test never changes the
        // result.
        if (url.startsWith("http") || url.startsWith("https")) {
            Uri uri = Uri.parse(url);
            // Host matching ignores case, and a URL with no host makes getHost() return null,
            // which compares unequal, so it is sent to the external intent path.
            if (APP_HOST.equalsIgnoreCase(uri.getHost())) {
                // load online URL
                Log.i("www",url);
                view.loadUrl(url);
            } else {
                // pages of other hosts open in the browser
                try {
                    // If no app can handle the VIEW intent, the link is only logged and nothing
                    // opens.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (ActivityNotFoundException e) {
                    Log.e("www", "no activity for " + url);
                }
            }
            // Every branch returns true, so the WebView never loads any URL itself through this
            // callback; same-host pages load only through the explicit loadUrl call above, and
            // schemes such as tel or sms are ignored.
            return true;
        } else {
            // other URl, e.g. tel sms
            return true;
        }
    }

    /**
     * This is the older callback that takes an int error code. Any reported error backs out of the
     * activity through onBackPressed.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        //网页错误后的处理
        activity.onBackPressed();
        Log.e("onReceiverError", "网页错误");
    }

}
