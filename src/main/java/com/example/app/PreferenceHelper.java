/*
 * Wraps the SharedPreferences file named "shard" for the given Context. putValue picks the editor
 * method matching the value's runtime type and commits synchronously. remove deletes a key only
 * when it is present, and the getters read values back with a caller-supplied default. The two
 * static fields are key names, not stored values.
 */
package com.example.app;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {
	/**
	 * 添加缓存使用的变量
	 */
	public static String loginStateKey = "isloginstate";
	
	public static String firstRunKey = "isfirst";

	/**
	 * Every call opens the preferences by name again, so this Context is the only state held.
	 */
	public Context context = null;

	/**
	 * 
	 * @param context 上下文
	 */
	public PreferenceHelper(Context context) {
		this.context = context;
	}

	/**
	 * 缓存永久保存(shard)
	 * 
	 * @param key 键
	 * @param value 值
	 */
	public void putValue(String key, Object value) {

		// Mode 0 is Context.MODE_PRIVATE.
		SharedPreferences.Editor editor = context.getSharedPreferences("shard", 0).edit();

		// The branch order decides the stored type. A Double or Short falls to the last branch and
		// is stored as text, so it must be read back with getString.
		if (value instanceof String) {

			editor.putString(key, value.toString());
		} else if (value instanceof Boolean) {

			editor.putBoolean(key, Boolean.parseBoolean(value.toString()));
		} else if (value instanceof Float) {

			editor.putFloat(key, Float.parseFloat(value.toString()));
		} else if (value instanceof Integer) {

			editor.putInt(key, Integer.parseInt(value.toString()));
		} else if (value instanceof Long) {

			editor.putLong(key, Long.parseLong(value.toString()));
		} else {

			// A null value matches no instanceof test and reaches this line, where toString throws
			// NullPointerException.
			editor.putString(key, value.toString());
		}

		// commit writes synchronously and blocks the calling thread until the value is stored.
		editor.commit();
	}

	/**
	 * 根据key删除对应的缓存值(shard)
	 * 
	 * @param key 键
	 */
	public void remove(String key) {

		SharedPreferences sp = context.getSharedPreferences("shard", 0);

		if (sp.contains(key)) {

			sp.edit().remove(key).commit();
		}
	}

	/**
	 * 根据 key 从 preferences 中查找相应的 string 值(shard)
	 * 
	 * @param key 键
	 * @param value 默认值
	 * @return 查找到的值
	 */
	public String getString(String key, String value) {

		return context.getSharedPreferences("shard", 0).getString(key, value);
	}

	/**
	 * 根据 key 从 preferences 中查找相应的 int 值(shard)
	 * 
	 * @param key 键
	 * @param value 默认值
	 * @return 查找到的值
	 */
	public int getInt(String key, int value) {

		return context.getSharedPreferences("shard", 0).getInt(key, value);
	}

}
