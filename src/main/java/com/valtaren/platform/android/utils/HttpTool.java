/*
 * Sends a blocking form-encoded POST and returns the response body as one string. The parameters
 * are UTF-8 encoded, and the connect timeout is 10 seconds. A non-200 status or an I/O error
 * yields an empty string instead of an exception.
 */
package com.valtaren.platform.android.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

public class HttpTool {
	/**
	 * 通过Apache提供的一组类库，完成post请求
	 * @param url
	 * 			请求的URL
	 * @param param
	 * 			参数列表
	 * @return
	 */
	public static String post(String url, List<NameValuePair> param) {
		// A new client is built for every call and its connection manager is shut down in finally,
		// so no connections outlive the request.
		HttpClient client = new DefaultHttpClient();
		//设置联网超时时间
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
		HttpPost httpPost = new HttpPost(url);
		String strResult = "";
		// 设置post 参数
		BufferedReader reader = null;
		// Stays null unless the status is 200, which is what turns every other outcome into the
		// empty string.
		StringBuffer sb = null;
		try {
			HttpEntity e = new UrlEncodedFormEntity(param, "utf-8");
			httpPost.setEntity(e);
			// 发送并接收反馈结果
			HttpResponse response = client.execute(httpPost);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				sb = new StringBuffer();
				String line;
				// readLine drops the line terminators, so a multi-line body comes back with its
				// lines joined directly.
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			client.getConnectionManager().shutdown();
		}
		if (sb != null) {
			strResult = sb.toString();
		}
		return strResult;
	}
}
