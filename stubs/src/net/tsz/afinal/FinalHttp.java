// Stand-in for afinal's FinalHttp (not the real library): each request runs on a worker thread over HttpURLConnection, callbacks come on the main thread.
package net.tsz.afinal;

import static java.nio.charset.StandardCharsets.UTF_8;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class FinalHttp {

	private int timeout = 10000;
	private int retries;
	private String userAgent;

	public void configTimeout(int timeout) {
		this.timeout = timeout;
	}

	/** Extra attempts when the server could not be reached (a request that got there is never repeated). */
	public void configRequestExecutionRetryCount(int count) {
		retries = count;
	}

	public void configUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	public void get(String url, AjaxCallBack<? super String> callBack) {
		send(url, null, callBack);
	}

	/** Sends the params as an application/x-www-form-urlencoded body. */
	public void post(String url, AjaxParams params, AjaxCallBack<? super String> callBack) {
		send(url, params.toString(), callBack);
	}

	private void send(String url, String form, AjaxCallBack<? super String> cb) {
		Handler main = new Handler(Looper.getMainLooper());
		main.post(cb::onStart);
		// Each request starts its own new thread in this stub, unlike afinal, which runs requests
		// on a shared fixed thread pool.
		new Thread(() -> {
			Runnable result;
			try {
				HttpURLConnection c = connect(url, form);
				int code = c.getResponseCode();
				if (code >= 300) {
					String msg = c.getResponseMessage();
					result = () -> cb.onFailure(new IOException("HTTP " + code + " " + msg), code, msg);
				} else {
					try (InputStream in = c.getInputStream()) {
						String body = new String(in.readAllBytes(), UTF_8);
						result = () -> cb.onSuccess(body);
					}
				}
				c.disconnect();
			} catch (Exception e) {
				result = () -> cb.onFailure(e, 0, e.toString());
			}
			main.post(result);
		}, "FinalHttp").start();
	}

	private HttpURLConnection connect(String url, String form) throws IOException {
		for (int attempt = 0; ; attempt++) {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setConnectTimeout(timeout);
			c.setReadTimeout(timeout);
			if (userAgent != null) c.setRequestProperty("User-Agent", userAgent);
			try {
				if (form != null) {
					c.setRequestMethod("POST");
					c.setDoOutput(true);
					c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					try (OutputStream out = c.getOutputStream()) {
						out.write(form.getBytes(UTF_8));
					}
				}
				c.getResponseCode();
				return c;
			} catch (ConnectException e) {
				if (attempt >= retries) throw e;
			}
		}
	}
}
