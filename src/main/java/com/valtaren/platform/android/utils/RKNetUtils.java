/*
 * Runs one HTTP GET on its own thread and reports the outcome through GetResultCallback. A caller
 * builds it with a callback and URL and calls start; run then passes the stored callback to
 * sendToCode. That request uses 10-second connection and socket timeouts and follows redirects. On
 * a 200 status, the body lines are joined and passed to onSuccess; any other status or any
 * exception calls onFail. Both callbacks run on this worker thread, not the caller's.
 */
package com.valtaren.platform.android.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

/**
 * 网络请求工具类
 * 
 */
public class RKNetUtils extends Thread {

	private GetResultCallback callback;
	private String rkurl;
	private HttpClient httpClient;
	private HttpResponse httpResponse;
	private InputStream inputStream;
	private HttpEntity httpEntity;
	public static final String TAG = "qh_tsdk_anzhi";

	/**
	 * Leaves callback and rkurl null, so run fails the request unless sendToCode is given a
	 * callback.
	 */
	public RKNetUtils() {
	}

	public RKNetUtils(GetResultCallback callback, String url) {
		this.callback = callback;
		rkurl = url;
		Log.i(TAG, "url=" + url);
	}

	@Override
	public void run() {
		super.run();
		sendToCode(callback);
	}

	/**
	 * The URL always comes from the rkurl field, while the callback comes from the parameter. An
	 * exception thrown inside onSuccess is also caught below, so onFail can follow onSuccess.
	 */
	public void sendToCode(GetResultCallback callback) {
		try {
			// 1.GET提交http请求（使用默认的HttpClient,设置超时时间
			HttpGet httpGet = new HttpGet(rkurl);

			httpClient = new DefaultHttpClient();
			// 连接超时
			httpClient.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 10000);
			// 请求超时
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), 10000);
			// 连接超时
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10000);
			// 设置是否重定向
			HttpClientParams.setRedirecting(httpClient.getParams(), true);
			// 2.得到返回的数据流inputStream
			httpResponse = httpClient.execute(httpGet);
			Log.i(TAG, "codeStatus:" + httpResponse.getStatusLine().getStatusCode());
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// 3.通过HttpResponse得到HttpEntity把流转为String
				httpEntity = httpResponse.getEntity();
				inputStream = httpEntity.getContent();

				BufferedReader bufReader = new BufferedReader(new InputStreamReader(inputStream));

				String result = "";
				String line = "";

				while ((line = bufReader.readLine()) != null) {
					// Line terminators are dropped, so a multi-line body arrives as one joined
					// string.
					result += line;
				}
				callback.onSuccess(result);
			} else {
				callback.onFail();
			}
		} catch (Exception e) {
			e.printStackTrace();
			callback.onFail();
		} finally {
			try {
				if (httpResponse != null) {
					// Consuming the entity releases its stream before the connection manager is
					// shut down.
					httpResponse.getEntity().consumeContent();
				}
				if (httpClient != null) {
					httpClient.getConnectionManager().shutdown();
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
