/*
 * Stores and reads single values in the private "share_data" SharedPreferences file, choosing the
 * typed accessor from the runtime type of the value or default passed in. All writes go through
 * ApplyCompat, and the Context comes from AppContextHolder.
 */
package app.web;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SharedPrefsUtil {

	/**
	 * Each call opens its own editor and writes exactly one key. Types that are not String,
	 * Integer, Boolean, Float or Long are stored as their toString(), so a Double such as 1.5 is
	 * saved as the string "1.5".
	 */
	public static void putPref(String name, Object value) {
		SharedPreferences pref = AppContextHolder
				.getContext().getSharedPreferences("share_data", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		
		if (value instanceof String) {
			editor.putString(name, (String) value);
		} else if (value instanceof Integer) {
			editor.putInt(name, (Integer) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(name, (Boolean) value);
		} else if (value instanceof Float) {
			editor.putFloat(name, (Float) value);
		} else if (value instanceof Long) {
			editor.putLong(name, (Long) value);
		} else {
			//暂不支持直接传入的类型，那就存入value的toSting();
			editor.putString(name, value.toString());
		}
		ApplyCompat.applyEditor(editor);
	}

	/**
	 * The default decides which getter is used, so getPref("n", 0) reads an int; a default of any
	 * other type, or a null default, returns null without reading anything.
	 */
	public static Object getPref(String name, Object value) {
		SharedPreferences pref = AppContextHolder
				.getContext().getSharedPreferences("share_data", Context.MODE_PRIVATE);

		if (value instanceof String) {
			return pref.getString(name, (String) value);
		} else if (value instanceof Integer) {
			return pref.getInt(name, (Integer) value);
		} else if (value instanceof Boolean) {
			return pref.getBoolean(name, (Boolean) value);
		} else if (value instanceof Float) {
			return pref.getFloat(name, (Float) value);
		} else if (value instanceof Long) {
			return pref.getLong(name, (Long) value);
		}
		return null;
	}

	/**
	 * Uses apply() through reflection when the editor has it, otherwise
	 * falls back to commit().
	 */
	private static class ApplyCompat {
		/**
		 * The method is looked up once, when ApplyCompat is first used, and is null if the Editor
		 * class has no apply().
		 */
		private static final Method applyMethod = lookupApplyMethod();

		private static Method lookupApplyMethod() {
			try {
				return SharedPreferences.Editor.class.getMethod("apply");
			} catch (NoSuchMethodException e) {
				return null;
			}
		}

		/**
		 * apply() saves asynchronously. If the reflective call fails with one of the three caught
		 * exceptions, that failure is dropped and the code falls through to commit(), which writes
		 * synchronously.
		 */
		public static void applyEditor(SharedPreferences.Editor editor) {
			try {
				if (applyMethod != null) {
					applyMethod.invoke(editor);
					return;
				}
			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
			editor.commit();
		}
	}

	/**
	 * Removes every key in "share_data", including the "url" value written by WebJsBridge.
	 */
	public static void clearAll() {
		SharedPreferences pref = AppContextHolder
				.getContext().getSharedPreferences("share_data", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.clear();
		ApplyCompat.applyEditor(editor);
	}

}
