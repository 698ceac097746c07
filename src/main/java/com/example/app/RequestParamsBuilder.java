/*
 * Builds AjaxParams for a request. Five fixed fields come first: meraccount, method, v, refid and
 * secretkey, with v taken from AppUtils.getVersion. Every entry of the caller's map is added after
 * them.
 */
package com.example.app;

import android.content.Context;

import java.util.Map;

import net.tsz.afinal.http.AjaxParams;

/**
 * http 请求参数
 * 
 * 
 */
public class RequestParamsBuilder {

	/**
	 * 生成带公共参数的请求参数
	 * @param context 上下文
	 * @param requestParams 额外的请求参数
	 * @return 请求参数
	 */
	public static AjaxParams buildRequestParams(Context context,Map<String, String> requestParams) {
		
		String version = AppUtils.getVersion(context);
		
		AjaxParams params = new AjaxParams();
		
		params.put("meraccount", "123");
		
		params.put("method", "GET");
		
		params.put("v", version);
		
		params.put("refid", "123");
		
		params.put("secretkey", "123");
		
		// requestParams must not be null, because isEmpty is called on it. Caller entries are put
		// after the fixed fields.
		if(!requestParams.isEmpty()){
			
			for (String  key : requestParams.keySet()) {
				
				params.put(key, requestParams.get(key));
				
			}
			
		}
		return params;
	}
}
