/*
 * Static helpers with no shared state: app version lookup, device identifiers, input checks, date
 * string conversion, coordinate parsing and ListView sizing. Several methods are plain aliases
 * that forward to one implementation, so changing the base method changes all of them.
 */
package com.example.app;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.amap.api.services.core.LatLonPoint;

import java.net.NetworkInterface;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 公共工具：版本号、设备信息、输入校验、日期格式、列表高度
 */
public class AppUtils {

	/**
	 * 版本名，作为请求参数 v
	 */
	public static String getVersionName(Context context) {
		// Any lookup failure gives an empty string instead of an exception.
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getAppVersion(Context context) {
		return getVersionName(context);
	}

	public static String getVersion(Context context) {
		return getVersionName(context);
	}

	public static String getClientVersion(Context context) {
		return getVersionName(context);
	}

	// 版本号，与服务器的版本比较
	public static int getVersionCode(Context context) {
		try {
			// Returns 0 on failure, which is lower than any positive version code.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	// wlan0 的 MAC 地址，取不到时为系统默认值
	public static String getMacAddress() {
		try {
			// Throws when the interface is absent or has no address; the catch below turns either
			// case into the fixed fallback.
			byte[] mac = NetworkInterface.getByName("wlan0").getHardwareAddress();
			StringBuilder sb = new StringBuilder();
			for (byte b : mac) {
				// Each byte becomes two lowercase hex digits, with a colon before every byte
				// except the first, so a six-byte address gives six colon-separated pairs.
				sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			return "02:00:00:00:00:00";
		}
	}

	public static boolean isEmpty(String s) {
		// Text made only of whitespace counts as empty.
		return s == null || s.trim().length() == 0;
	}

	// 8-20位，同时包含数字和字母
	public static boolean isValidPassword(String pwd) {
		// The lookaheads need at least one digit and one letter, and the character class allows
		// only ASCII letters and digits; "abc12345" passes, while "abcdefgh" and "abc_1234" fail.
		return pwd != null && pwd.matches("^(?=.*[0-9])(?=.*[A-Za-z])[0-9A-Za-z]{8,20}$");
	}

	// 出生年份在14年以内为儿童
	public static boolean isChildBirthYear(int year) {
		// Future years also count as child years, because the difference goes negative.
		return Calendar.getInstance().get(Calendar.YEAR) - year < 14;
	}

	/**
	 * Each code is wrapped in commas so the lookup below matches only a whole entry.
	 */
	private static final String PROVINCES = ",11,12,13,14,15,21,22,23,31,32,33,34,35,36,37,41,42,43,44,45,46,50,51,52,53,54,61,62,63,64,65,71,81,82,";
	/**
	 * One weight for each of the 17 body digits, applied in order by the checksum loop.
	 */
	private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

	/**
	 * 校验18位身份证号：地区、出生日期、校验位；合法时返回"合法的身份证号"，否则返回错误提示
	 */
	public static String validateIdCard(String id) throws ParseException {
		if (id == null || id.length() != 18) {
			return "身份证号码长度应该为18位";
		}
		String body = id.substring(0, 17);
		if (!body.matches("[0-9]{17}")) {
			return "身份证号码除最后一位外都应为数字";
		}
		if (!PROVINCES.contains("," + id.substring(0, 2) + ",")) {
			return "身份证地区编码错误";
		}
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
		f.setLenient(false);
		// Strict parsing with a ParsePosition returns null instead of throwing when the date
		// cannot exist, such as month 13 or day 32.
		Date birth = f.parse(id.substring(6, 14), new ParsePosition(0));
		if (birth == null || birth.after(new Date()) || Integer.parseInt(id.substring(6, 10)) < 1900) {
			return "身份证生日无效";
		}
		// Weighted digit sum; for example, if all 17 digits were 1 the sum would be 100, and 100 %
		// 11 = 1 selects '0' as the required last character.
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (body.charAt(i) - '0') * ID_WEIGHTS[i];
		}
		// The last character is upper-cased before comparing, so a lowercase x is accepted.
		if ("10X98765432".charAt(sum % 11) != Character.toUpperCase(id.charAt(17))) {
			return "身份证无效，不是合法的身份证号码";
		}
		return "合法的身份证号";
	}

	public static String checkIdCard(String id) throws ParseException {
		return validateIdCard(id);
	}

	// 显示日期 yyyy-MM-dd 转为查询参数 rq（yyyyMMdd）
	public static String formatDate(String date) {
		// Removes every hyphen; null becomes an empty string.
		return date == null ? "" : date.replace("-", "");
	}

	public static String toQueryDate(String date) {
		return formatDate(date);
	}

	// 查询日期 yyyyMMdd 转回 yyyy-MM-dd
	public static String toDisplayDate(String date) {
		// Null, or anything that is not exactly eight digits, is returned unchanged.
		if (date == null || !date.matches("[0-9]{8}")) {
			return date;
		}
		return date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6);
	}

	public static String getMonthText(int month) {
		return month + "月";
	}

	// "lat,lng" 转为坐标点
	public static LatLonPoint parseLatLon(String xy) {
		// The first part is latitude and the second is longitude. Text without a comma throws
		// ArrayIndexOutOfBoundsException, and a non-numeric part throws NumberFormatException.
		String[] parts = xy.split(",");
		return new LatLonPoint(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
	}

	/**
	 * ScrollView 中的 ListView 按全部行的高度展开
	 */
	public static void setListViewHeight(ListView listView, Context context) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		// Rows are measured at most screen width with unbounded height, so each one reports its
		// natural height.
		int width = View.MeasureSpec.makeMeasureSpec(context.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.AT_MOST);
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// Asks the adapter for a new row at every position, so each call builds every row
			// once.
			View item = adapter.getView(i, null, listView);
			item.measure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers count only between rows: three 100 px rows with 2 px dividers give 304 px, and
		// an empty list gives 0. The list must already have layout params, which means it has been
		// added to a parent.
		params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	/**
	 * 行内按钮可点击，并展开列表高度
	 */
	public static void bindListItemClick(ListView listView, Activity activity) {
		// Lets focusable views inside the rows get focus and clicks; the height is then recomputed
		// from the current adapter.
		listView.setItemsCanFocus(true);
		setListViewHeight(listView, activity);
	}
}
