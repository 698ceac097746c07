/*
 * Exercises app helpers under Robolectric with the application context: decoding an encrypted
 * server reply, building request parameters, two preference stores, a JSON cache and pinyin
 * conversion. serverReply produces replies in the server's format, so the decoding test needs no
 * server.
 */
package com.example.app;

import static org.junit.Assert.*;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import com.example.cache.DataCache;
import java.util.Base64;
import java.util.List;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Server reply decoding, preferences, cache and pinyin, through the app's own classes. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	/** A reply as the server sends it: DES/CBC/PKCS5 of the JSON, Base64, then 8 characters the app drops. */
	static String serverReply(String json) throws Exception {
		// Key and IV are the bytes of the two literals; EncryptedJson must decrypt with the same
		// pair, or every decode here fails.
		Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
		c.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec("YOUR_KEY".getBytes())),
				new IvParameterSpec("YOUR_IV_".getBytes()));
		// The eight trailing characters are not part of the Base64 cipher text, so the reader must
		// cut them off before decoding.
		return Base64.getEncoder().encodeToString(c.doFinal(json.getBytes("UTF-8"))) + "ABCDEFGH";
	}

	@Test
	public void serverReplyDecodes() throws Exception {
		String reply = serverReply("{\"Code\":\"0000\",\"Table\":[{\"cityname\":\"青岛\"},{\"cityname\":\"济南\"}]}");
		// getEncryptedString reads a top-level string field, getEncryptedObjects turns a JSON
		// array into a list of objects in order, and decryptJson yields JSON text that contains
		// the requested key.
		assertEquals("0000", EncryptedJson.getEncryptedString(reply, "Code"));
		List<JSONObject> rows = EncryptedJson.getEncryptedObjects(reply, "Table");
		assertEquals(2, rows.size());
		assertEquals("济南", rows.get(1).getString("cityname"));
		assertEquals("0000", new JSONObject(EncryptedJson.decryptJson(reply, "Code")).getString("Code"));
		// a key the reply lacks gives an empty value, not a crash
		assertEquals("", EncryptedJson.getEncryptedString(reply, "Msg"));
	}

	@Test
	public void requestParamsCarryTheCommonOnes() {
		java.util.Map<String, String> extra = new java.util.HashMap<>();
		extra.put("method", "POST");
		extra.put("cityID", "青岛");
		String q = RequestParamsBuilder.buildRequestParams(ctx, extra).toString();
		// The caller's method=POST must replace any default method rather than appear beside it,
		// and the common meraccount parameter must still be added.
		assertTrue(q, q.contains("meraccount=123") && q.contains("method=POST") && !q.contains("method=GET"));
		assertTrue(q, q.contains("v=" + AppUtils.getVersion(ctx)));
		// The city name is percent-encoded as UTF-8, so its two characters become six escaped
		// bytes.
		assertTrue(q, q.contains("cityID=%E9%9D%92%E5%B2%9B"));
	}

	@Test
	public void preferencesKeepAndRemove() {
		PreferenceHelper prefs = new PreferenceHelper(ctx);
		prefs.putValue("token", "abc");
		assertEquals("abc", prefs.getString("token", "guest"));
		// After remove, getString returns the default it was given.
		prefs.remove("token");
		assertEquals("guest", prefs.getString("token", "guest"));
		// SharedPrefsUtil is used statically, with no context passed.
		app.web.SharedPrefsUtil.putPref("url", "http://web.example/a");
		assertEquals("http://web.example/a", app.web.SharedPrefsUtil.getPref("url", ""));
	}

	@Test
	public void cacheStoresJsonArray() throws Exception {
		DataCache cache = DataCache.getInstance(ctx);
		cache.put("lines", new JSONArray("[{\"start\":\"青岛\",\"end\":\"济南\"}]"));
		assertEquals("济南", cache.getAsJSONArray("lines").getJSONObject(0).getString("end"));
		// remove reports true for a key that was stored, and afterwards the array reads as null.
		assertTrue(cache.remove("lines"));
		assertNull(cache.getAsJSONArray("lines"));
	}

	@Test
	public void pinyinOfCityNames() {
		// Full pinyin is lower case and joined, while initials are upper case; here the digit in
		// "1号" makes the whole result empty.
		assertEquals("qingdao", PinyinUtil.toPinyin("青岛"));
		assertEquals("QD", PinyinUtil.toPinyinInitials("青岛"));
		assertEquals("", PinyinUtil.toPinyin("1号"));
	}
}
