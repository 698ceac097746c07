/*
 * Downloads an app package in a started service and opens the installer. onStartCommand posts a
 * notification, then a worker thread streams url into appName.apk under the external files
 * directory and updates that notification with progress. At the end the notification shows success
 * or failure text, and the service stops for this startId.
 */
package com.example.newjowinway;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.content.FileProvider;

import com.example.app.ActivityHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包到应用的外部文件目录，通知栏显示进度，下载完成后打开安装
 */
public class UpdateService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String appName = intent.getStringExtra("app_name");
		final String url = intent.getStringExtra("url");
		final NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		final Notification.Builder builder = new Notification.Builder(this)
				.setSmallIcon(android.R.drawable.stat_sys_download)
				.setContentTitle(appName).setContentText("正在下载新版本");
		// From API 26 on, a notification without a channel is not shown.
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel("update", "版本更新", NotificationManager.IMPORTANCE_LOW));
			builder.setChannelId("update");
		}
		// Id 1 is used for every update, so each notify replaces the previous one.
		manager.notify(1, builder.build());
		new Thread() {
			public void run() {
				String text;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					long total = conn.getContentLength();
					// The same file name is reused, so a new download overwrites the old file.
					File file = new File(getExternalFilesDir(null), appName + ".apk");
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file);
					byte[] buffer = new byte[8192];
					long done = 0;
					int shown = -1;
					for (int n; (n = in.read(buffer)) != -1;) {
						out.write(buffer, 0, n);
						done += n;
						// The product is computed in long to avoid overflow: with total 4,000,000
						// and done 1,000,000, percent is 25. An unknown length (-1) keeps the
						// percent at 0 and makes the bar indeterminate.
						int percent = total > 0 ? (int) (done * 100 / total) : 0;
						// Posting only when the percent changes limits the updates to about 101,
						// instead of one per 8 KB block.
						if (percent != shown) {
							shown = percent;
							manager.notify(1, builder.setProgress(100, percent, total <= 0).build());
						}
					}
					out.close();
					in.close();
					text = "下载完成：" + file.getPath();
					// 用启动下载的界面打开安装包
					ActivityHolder.activity.startActivity(new Intent(Intent.ACTION_VIEW)
							.setDataAndType(FileProvider.getUriForFile(UpdateService.this, getPackageName() + ".fileprovider", file),
									"application/vnd.android.package-archive")
							.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
				} catch (IOException e) {
					text = "下载失败，请稍后重试";
				}
				// setProgress(0, 0, false) removes the bar and leaves only the final text.
				manager.notify(1, builder.setProgress(0, 0, false).setContentText(text).build());
				stopSelf(startId);
			}
		}.start();
		// The service is not restarted after being killed, so an interrupted download does not
		// resume.
		return START_NOT_STICKY;
	}
}
