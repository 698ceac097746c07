/*
 * Context-free connectivity check that delegates to NetworkUtil with the application context.
 */
package com.example.app;

import com.example.newjowinway.MyApplication;

/**
 * 同 NetworkUtil
 */
public class NetworkUtils {

	public static boolean isNetworkAvailable() {
		return NetworkUtil.isNetworkAvailable(MyApplication.getAppContext());
	}
}
