/*
 * A blocking GET that returns the reply body as text. It returns null for any non-200 status and
 * for any exception, so callers cannot tell a network failure from a bad status. Each call makes
 * its own client and shuts it down afterwards. It must not run on the main thread.
 */
package com.valtaren.platform.android.apis;

import com.valtaren.platform.android.utils.MyLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

/**
 * 同步 GET 请求（必须在子线程调用）
 */
public class HttpGetS {
	private static final String TAG = "qh_plat";

	/**
	 * @param url 请求地址
	 * @return HTTP 200 时返回内容，否则返回 null
	 */
	public static String getUserNameAndEmail(String url) {
		HttpClient httpclient = null;
		BufferedReader br = null;
		try {
			HttpGet httpget = new HttpGet(url);
			httpclient = new DefaultHttpClient();
			// Redirects are followed, so a 3xx ends in the status of the final answer.
			HttpClientParams.setRedirecting(httpclient.getParams(), true);
			// 设置连接超时和Socket超时
			HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 10000);
			HttpConnectionParams.setSoTimeout(httpclient.getParams(), 10000);
			HttpResponse response = httpclient.execute(httpget);
			// Any status other than 200 is logged with its URL and gives null.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				MyLog.e(TAG, "status " + response.getStatusLine().getStatusCode() + " for " + url);
				return null;
			}
			br = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
			StringBuilder reply = new StringBuilder();
			String line;
			// readLine drops line breaks, so a body of "a\nb" comes back as "ab".
			while ((line = br.readLine()) != null) {
				reply.append(line);
			}
			return reply.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// The reader is closed, and the client's connections are freed, on every path,
			// including the early null return.
			try {
				if (br != null) {
					br.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (httpclient != null) {
				httpclient.getConnectionManager().shutdown();
			}
		}
	}
}
