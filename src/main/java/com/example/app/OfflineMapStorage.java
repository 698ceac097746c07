/*
 * Returns the path of an amapsdk/offlineMap directory under external storage, creating each level
 * if it is missing. Returns an empty string when external storage is not mounted.
 */
package com.example.app;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 离线地图存储使用到的方法
 * 
 */
public class OfflineMapStorage {
	
	/**
	 * 创建离线地图的路径
	 * 
	 * @return 离线地图目录，外部存储不可用时为空字符串
	 */
	public static String getOfflineMapPath(Context context) {

		String state = Environment.getExternalStorageState();

		if (state.equals(Environment.MEDIA_MOUNTED)) {

			File file = Environment.getExternalStorageDirectory();

			file = new File(file, "amapsdk");

			// mkdir creates a single level, which is why the parent is made before the child.
			if (!file.exists()) {

				file.mkdir();

			}

			file = new File(file, "offlineMap");

			if (!file.exists()) {

				file.mkdir();

			}

			// The returned path always ends with "/".
			String filepath = file.toString() + "/";

			return filepath;

		} else {

			return "";
		}
	}
}
