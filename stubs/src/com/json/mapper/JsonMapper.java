// Stand-in for a JSON mapper library (not the vendor's code): fromJson hands on to Gson.
package com.json.mapper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class JsonMapper {

	/** Malformed JSON gives an IllegalArgumentException. */
	public <T> T fromJson(String json, Class<T> type) {
		try {
			return new Gson().fromJson(json, type);
		} catch (JsonParseException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
