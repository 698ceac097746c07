/*
 * Static calendar helpers for the current time, month strings, pager offsets, month grids of
 * DateInfo cells and HH:mm text. Months passed in and returned are 1-12, converted from Calendar's
 * 0-based MONTH where needed.
 */
package com.example.app;

import com.example.model.DateInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 日期工具；月份均为 1-12
 */
public class DateUtil {

	public static int getCurrentYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	public static int getCurrentMonth() {
		return Calendar.getInstance().get(Calendar.MONTH) + 1;
	}

	public static int getCurrentDay() {
		return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	}

	// 如 2024-03
	public static String getMonthString(int year, int month) {
		return String.format("%d-%02d", year, month);
	}

	/**
	 * 翻页日历中第 position 页的年或月，第500页为 year 年 month 月
	 */
	public static int getPageDateField(int position, int year, int month, String field) {
		// Counts months from year 0: page 500 is the given month, and each page step moves one
		// month. For example, month 1 on page 499 gives total = year*12 - 1, which is month 12 of
		// the previous year.
		int total = year * 12 + month - 1 + position - 500;
		return "year".equals(field) ? total / 12 : total % 12 + 1;
	}

	/**
	 * 一个月的日历格子（周日开头，前后补齐整周），highlighted 中的日期为发车日
	 */
	public static List<DateInfo> getMonthDates(String monthString, int month, List<DateInfo> highlighted) throws Exception {
		Calendar c = Calendar.getInstance();
		c.setTime(new SimpleDateFormat("yyyy-MM").parse(monthString));
		// DAY_OF_WEEK is 1 for Sunday, so a month that starts on a Wednesday (4) backs up three
		// days.
		c.add(Calendar.DAY_OF_MONTH, 1 - c.get(Calendar.DAY_OF_WEEK));// 退到周日
		List<DateInfo> dates = new ArrayList<DateInfo>();
		do {
			for (int i = 0; i < 7; i++) {
				DateInfo d = new DateInfo();
				d.setYear(c.get(Calendar.YEAR));
				d.setMonth(c.get(Calendar.MONTH) + 1);
				d.setDate(c.get(Calendar.DAY_OF_MONTH));
				// month must match the month in monthString, because this flag and the loop
				// condition both compare against it.
				d.setThisMonth(d.getMonth() == month);
				for (DateInfo h : highlighted) {
					if (h.getYear() == d.getYear() && h.getMonth() == d.getMonth() && h.getDate() == d.getDate()) {
						d.setWork(true);
					}
				}
				dates.add(d);
				c.add(Calendar.DAY_OF_MONTH, 1);
			}
		} while (c.get(Calendar.MONTH) + 1 == month);
		return dates;
	}

	// "0830" 或 "08:30" 显示为 "08:30"
	public static String formatTime(String time) {
		String t = time == null ? "" : time.replace(":", "");
		// "8:30" becomes "830", which is too short, so the original text is returned; null returns
		// null.
		if (t.length() < 4 || !t.substring(0, 4).matches("[0-9]{4}")) {
			return time;
		}
		return t.substring(0, 2) + ":" + t.substring(2, 4);
	}

	// "HH:mm" 加上 runtime 分钟
	public static String addTime(String time, String runtime) {
		try {
			String[] hm = time.split(":");
			int minutes = Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]) + Integer.parseInt(runtime.trim());
			// Wraps past midnight and drops the day: "23:50" plus "20" is 1450 minutes, shown as
			// "00:10". Any parse failure returns time unchanged.
			return String.format("%02d:%02d", minutes / 60 % 24, minutes % 60);
		} catch (Exception e) {
			return time;
		}
	}
}
