/*
 * Sends one form field named "data" as a POST to HttpConstants.payUrl on a background thread and
 * hands the reply to a ResultCallback. The caller constructs the object and calls start(). The
 * request uses 10-second connect and read timeouts. Status 200 delivers the body to onSuccess;
 * anything else calls onFail. The finally block releases the response and shuts the client down.
 */
package com.valtaren.platform.android.apis;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpPostUtils extends Thread {

	private HttpClient httpclient;
	private HttpPost httppost;
	private HttpResponse response;
	private String ser_url = "";
	private String Postdata = "";
	private ResultCallback callback;

	public HttpPostUtils(String data, ResultCallback cb) {
		callback = cb;
		this.ser_url = HttpConstants.payUrl;
		Postdata = data;
	}

	public void run() {
		super.run();
		sendToCode();
	}

	private void sendToCode() {
		try {
			httppost = new HttpPost(ser_url);

			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			// 设置参数
			nvps.add(new BasicNameValuePair("data", Postdata));

			// The single pair is URL-encoded as UTF-8, so a value such as "a b" is sent as
			// data=a+b.
			httppost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
			httpclient = new DefaultHttpClient();
			httpclient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			httpclient.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 10000);
			response = httpclient.execute(httppost);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// EntityUtils reads the whole body into one string, and line breaks are kept.
				String result = EntityUtils.toString(response.getEntity());
				// Only carriage returns are stripped, so "ok\r\n" becomes "ok\n".
				result = result.replaceAll("\r", "");
				callback.onSuccess(result);
			} else
				callback.onFail();

		} catch (Exception e) {
			e.printStackTrace();
			// A failure thrown from inside onSuccess also ends here, so both callbacks can fire
			// for one request.
			callback.onFail();
		} finally {
			try {
				if (response != null)
					response.getEntity().consumeContent();
				if (httpclient != null)
					httpclient.getConnectionManager().shutdown();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
