package com.valtaren.net;

import android.content.Context;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * GET and form POST requests whose answer is read as text (call off the UI thread).
 */
public class HttpClientString {
	private final Context context;

	public HttpClientString(Context context) {
		this.context = context;
	}

	/**
	 * @return the body of an HTTP 200 answer
	 * @throws NetDisconnectException when no network is connected
	 * @throws AppException on any other status
	 */
	public String get(String url) throws AppException, IOException, NetDisconnectException {
		return execute(new HttpGet(url));
	}

	/** The same as get, with form sent as the POST body. */
	public String post(String url, List<NameValuePair> form) throws AppException, IOException, NetDisconnectException {
		HttpPost post = new HttpPost(url);
		post.setEntity(new UrlEncodedFormEntity(form, "utf-8"));
		return execute(post);
	}

	private String execute(HttpUriRequest request) throws AppException, IOException, NetDisconnectException {
		if (!NetUtils.checkConnected(context)) {
			throw new NetDisconnectException();
		}
		HttpClient client = new DefaultHttpClient();
		try {
			HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
			HttpConnectionParams.setSoTimeout(client.getParams(), 10000);
			HttpResponse response = client.execute(request);
			int status = response.getStatusLine().getStatusCode();
			if (status != HttpStatus.SC_OK) {
				throw new AppException("HTTP status " + status);
			}
			return EntityUtils.toString(response.getEntity(), "utf-8");
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
