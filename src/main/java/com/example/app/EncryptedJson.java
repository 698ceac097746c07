/*
 * Decrypts a server response with DesCipher after dropping its last 8 characters, then parses the
 * plaintext as a JSON object. One field is then pulled out as a string, or the raw plaintext is
 * returned, or an array field is returned as a list of objects. JSON errors are caught, leaving an
 * empty string or an empty list.
 */
package com.example.app;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * des解密返回json对象
 * 
 */
public class EncryptedJson {
	
	public static String getEncryptedString(String strJson,String key) {
		
		/* 解密服务器返回来的json字符串 */
		String decryptStr = DesCipher.decrypt(strJson.substring(0, strJson.length()-8),"YOUR_KEY", "YOUR_IV_");

		String resultString="";

		try {
			
			JSONObject jsonObject = new JSONObject(decryptStr);
			
			resultString = jsonObject.getString(key);
			
		} catch (JSONException e) {
			
			e.printStackTrace();
			
		}
		
		return resultString;
	}

	public static String decryptJson(String strJson,String key) {
		/* 解密服务器返回来的json字符串 */
		String decryptStr = DesCipher.decrypt(strJson.substring(0, strJson.length()-8),"YOUR_KEY", "YOUR_IV_");
		try {
			
			JSONObject jsonObject = new JSONObject(decryptStr);
			
			// The lookup result is discarded. The decrypted text is returned whether or not
			// parsing and the lookup succeeded.
			jsonObject.getString(key);
			
		} catch (JSONException e) {

		}
		return decryptStr;
	}
	
	public static List<JSONObject> getEncryptedObjects(String strJson,String key){
		String decryptStr = DesCipher.decrypt(strJson.substring(0, strJson.length()-8),"YOUR_KEY", "YOUR_IV_");

		List<JSONObject> list=new ArrayList<JSONObject>();
		
		try {
			
			JSONObject jsonObject = new JSONObject(decryptStr);
			
			// If the field is not an array, the cast throws ClassCastException rather than
			// JSONException, so that case is not caught here.
			JSONArray arrayObjs=(JSONArray) jsonObject.get(key);
			
			for (int i = 0; i < arrayObjs.length(); i++) {
				list.add((JSONObject) arrayObjs.get(i));
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return list;
	}
	
}
