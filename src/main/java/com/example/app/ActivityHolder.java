/*
 * Static slot holding a single Activity reference, which other code sets and reads.
 */
package com.example.app;

import android.app.Activity;

/**
 * 启动下载更新前记下当前界面
 */
public class ActivityHolder {
	public static Activity activity;
}
