/*
 * Runs one HTTP GET on its own thread and reports the result to a ResultCallback. The constructor
 * picks the URL from UriHelper: an exception report, a logout, or a login. The caller constructs
 * the object and calls start(). run() then calls sendToCode(), which sends the request with
 * 10-second timeouts. On status 200 it joins the body lines and passes the text to onSuccess; any
 * other status or exception calls onFail. Both callbacks run on this worker thread, and the
 * finally block always releases the response and the connection manager.
 */
package com.valtaren.platform.android.apis;

import com.valtaren.platform.android.utils.MyLog;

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
 * Each instance is a Thread, so it can be started only once; a new request needs a new object.
 */
public class HttpGetUtils extends Thread {
	private HttpClient httpclient;
	private HttpGet httpget;
	private HttpResponse response;
	private HttpEntity entity;
	private InputStream inputStream;
	private String ser_url = "";
	public static final String TAG = "qh_plat";
	private ResultCallback callback;

	public HttpGetUtils(String exception, ResultCallback cb) {
		MyLog.i(TAG, "0000" + ser_url);
		callback = cb;
		// The exception text goes into the request URL, so the whole report travels in the query.
		ser_url = UriHelper.sendExcepitionLogUrl(exception);
		MyLog.i(TAG,"send exception url : "+ser_url);
	}

	
	public HttpGetUtils(String mid,String token,ResultCallback cb){
		this.callback=cb;
		ser_url = UriHelper.getLogoutUrl(mid,token);
	}
	
	public HttpGetUtils(String userName, String password, String email,boolean isFast,
			ResultCallback cb) {
		callback = cb;
		ser_url = UriHelper.getLoginUrl(userName, password, email,isFast);
	}
	
	@Override
	public void run() {
		super.run();
		// sendToCode() does the network call on whichever thread calls it, so calling it directly
		// instead of start() would block the caller.
		sendToCode();
	}

	public void sendToCode() {

		try {
			httpget = new HttpGet(ser_url);
			httpclient = new DefaultHttpClient();
			// Redirects are followed automatically, so a 3xx reply ends up as the final target's
			// status.
			HttpClientParams.setRedirecting(httpclient.getParams(), true);
			
			// 设置连接超时和Socket超时
			HttpConnectionParams.setConnectionTimeout(httpclient.getParams(),
					10000);
			HttpConnectionParams.setSoTimeout(httpclient.getParams(), 10000);
			response = httpclient.execute(httpget);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				entity = response.getEntity();
				inputStream = entity.getContent();
				BufferedReader br = new BufferedReader(new InputStreamReader(
						inputStream));
				String strLine = "";
				String strReply = "";
				// readLine() drops line terminators, so a body "a\nb" reaches onSuccess as "ab".
				while ((strLine = br.readLine()) != null) {
					strReply = strReply + strLine;
				}
				callback.onSuccess(strReply);
			} else {
				callback.onFail();
			}

		} catch (Exception e) {
			e.printStackTrace();
			// onSuccess is called inside the try, so an exception it throws also leads to onFail
			// here.
			callback.onFail();
		} finally {
			// This cleanup runs after success or failure; the null checks cover an exception
			// thrown before execute() returned.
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
