package com.example.newjowinway;

import android.content.Intent;

/**
 * Activity结果回调接口
 */
public interface ActivityResultListener {
	/**
	 * 接收结果回调
	 * 
	 * @param requestCode
	 *            请求码
	 * @param resultCode
	 *            结果码
	 * @param data
	 *            数据
	 */
	public void deliverResult(int requestCode, int resultCode, Intent data);

}
