/*
 * Reports connectivity from the ConnectivityManager's active network. The context-free variants
 * use the application context from MyApplication, and the rest are aliases.
 */
package com.example.app;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.example.newjowinway.MyApplication;

/**
 * 网络是否可用
 */
public class NetworkUtil {

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service or no active network counts as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isConnected(Context context) {
		return isNetworkAvailable(context);
	}

	public static boolean isNetworkConnected(Context context) {
		return isNetworkAvailable(context);
	}

	// 无网络时为 true
	public static boolean isUnavailable() {
		return !isNetworkAvailable(MyApplication.getAppContext());
	}

	public static boolean isNetworkUnavailable() {
		return isUnavailable();
	}
}
