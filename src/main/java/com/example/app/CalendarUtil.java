/*
 * Calendar screen helpers: screen width in pixels, and marking one day of the shown month.
 */
package com.example.app;

import android.app.Activity;

import com.example.model.DateInfo;

import java.util.List;

/**
 * 日历界面工具
 */
public class CalendarUtil {

	public static int getScreenWidth(Activity activity) {
		return activity.getResources().getDisplayMetrics().widthPixels;
	}

	// 标记本月中的那一天（今天）
	public static void markSelectedDay(List<DateInfo> dates, int day) {
		for (DateInfo d : dates) {
			// Clears the flag on every other cell; cells from neighbouring months with the same
			// day number are never marked.
			d.setThisDay(d.isThisMonth() && d.getDate() == day);
		}
	}
}
