// Stand-in for afinal's AjaxParams (not the real library): request parameters, written as a URL-encoded query.
package net.tsz.afinal.http;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class AjaxParams {

	private final Map<String, String> params = new LinkedHashMap<>();

	/** A null value is not sent. */
	public void put(String key, String value) {
		if (value != null) params.put(key, value);
	}

	/** k1=v1&k2=v2, keys and values URL-encoded in UTF-8. */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (sb.length() > 0) sb.append('&');
			sb.append(URLEncoder.encode(e.getKey(), UTF_8)).append('=').append(URLEncoder.encode(e.getValue(), UTF_8));
		}
		return sb.toString();
	}
}
