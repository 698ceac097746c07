/*
 * Shows a screen with two buttons. Each button opens a separate installed app or, if that app is
 * missing, offers to open its download page in the browser. Clicks from the back label and both
 * buttons all go through the single onClick. It maps each view id to an app type code for
 * launchOrDownload, and the back label just closes the screen.
 */
package com.example.newjowinway;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class FszlActivity extends Activity implements View.OnClickListener {
    private TextView headText;
    private TextView backView;
    private Button yongcheButton;
    private Button chongdianButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fszl_layout);
        headText = (TextView) findViewById(R.id.head_text);
        backView = (TextView) findViewById(R.id.head_back);
        yongcheButton = (Button) findViewById(R.id.e_yongche);
        chongdianButton = (Button) findViewById(R.id.e_chongdian);
        headText.setText("驿租车分时租赁");
        // The activity itself is the listener for all three views, so onClick must handle every id
        // registered here.
        backView.setOnClickListener(this);

        yongcheButton.setOnClickListener(this);
        chongdianButton.setOnClickListener(this);
    }


    /**
     * 启动应用程序或者下载应用程序
     */
    public void launchOrDownload(final Activity activity, final int appType) {
        // Type 1 selects one package and type 2 another; any other value leaves openIntent null,
        // so the dialog still appears but its confirm button does nothing.
        PackageManager manager = activity.getPackageManager();
        Intent openIntent = null;
        if (appType == 1) {
            openIntent = manager.getLaunchIntentForPackage("com.evlink.evcharge");
        }else  if (appType == 2) {
            openIntent = manager.getLaunchIntentForPackage("com.yilian.yiyongche");
        }
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher entry, and that null is what switches to the download offer.
        if (openIntent != null) {
            activity.startActivity(openIntent);
        } else {
            // The dialog is built on this activity rather than the passed one; every call shown
            // passes this, so they are the same.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("下载安装");
            builder.setMessage("检测到当前手机未安装相关应用，是否下载安装？");
            builder.setPositiveButton("确  定",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            // appType is final so the listener can read it later, when the user
                            // confirms, and pick the matching download page.
                            if (appType == 1) {
                                Uri uri = Uri
                                        .parse("http://www.91elian.com/ev-link_download.html");
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                activity.startActivity(intent);
                            } else if (appType == 2) {
                                Uri uri = Uri
                                        .parse("http://a.app.qq.com/o/simple.jsp?pkgname=com.yilian.yiyongche");
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                activity.startActivity(intent);
                            }
                        }
                    });
            builder.create().show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back:
                finish();
                break;
            case R.id.e_yongche:
                // e_yongche maps to type 2 and e_chongdian to type 1, the reverse of the order in
                // launchOrDownload.
                launchOrDownload(this, 2);
                break;
            case R.id.e_chongdian:
                launchOrDownload(this, 1);
                break;
        }
    }
}
