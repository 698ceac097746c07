/*
 * Splits a payment result string into resultStatus and result once, in the constructor. A missing
 * key or null input gives an empty string.
 */
package com.example.pay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付宝返回串：resultStatus={..};memo={..};result={..}
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		resultStatus = getValue(rawResult, "resultStatus");
		result = getValue(rawResult, "result");
	}

	// key={值}，值一直取到下一个 ;key={ 或结尾
	private static String getValue(String raw, String key) {
		// A value ends only at a } followed by ;key={ or the end of the string, so result={a}b}
		// yields a}b. The leading anchor stops one key from matching inside another.
		Matcher m = Pattern.compile("(?:^|;)" + key + "=\\{(.*?)\\}(?=;\\w+=\\{|$)", Pattern.DOTALL)
				.matcher(raw == null ? "" : raw);
		return m.find() ? m.group(1) : "";
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
