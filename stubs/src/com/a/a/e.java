// Stand-in for an obfuscated JSON writer (not the vendor's code): a(obj) hands on to Gson's toJson.
package com.a.a;

import com.google.gson.Gson;

public class e {

	public String a(Object obj) {
		return new Gson().toJson(obj);
	}
}
