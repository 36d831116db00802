/*
 * Builds account-service requests as GET query strings, or as a POST for the password change, and
 * sends them through one shared HttpClientString. Each JSON reply is wrapped in a BaseBean. Every
 * request method starts from the network-error bean and replaces it only when a non-empty reply
 * parses, so callers never get null and treat code "0" as success. The app id, current user, base
 * address, version and language are read from static UriHelper and HttpConstants fields, which
 * must be set before these methods run. getService hands out one process-wide instance built on
 * the application context.
 */
package com.valtaren.net;

import android.content.Context;

import com.valtaren.platform.android.apis.HttpConstants;
import com.valtaren.platform.android.apis.UriHelper;
import com.valtaren.platform.android.bean.BaseBean;
import com.valtaren.platform.android.utils.ResourceUtils;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Arrays;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import org.json.JSONException;

public class ValtarenNetLib {
	private static final String TAG = "valtarenNetLib";
	private static final String UTF_8 = "utf-8";
	
	/**
	 * Created lazily by getService and guarded by the class lock, because that method is static
	 * synchronized.
	 */
	private static ValtarenNetLib service = null;
	
	Context context = null;
	protected HttpClientString client = null;
	
	public ValtarenNetLib(Context con){
		context = con;
		client = new HttpClientString(context);
	}

	
	/**
	 * The application context is stored, not the caller's, so the cached instance does not hold on
	 * to an Activity; the context from the first call serves every later call.
	 */
	public static synchronized ValtarenNetLib getService(Context context) {
		if (service == null) {
			service = new ValtarenNetLib(context.getApplicationContext());
		}
		return service;
	}
	/**
	 * Reads HttpConstants.base on every call and adds the slash that relative paths such as
	 * "mobile/bind" expect.
	 */
	public static String baseUrl() {
		StringBuilder uri = new StringBuilder();
		uri.append(HttpConstants.base).append("/");
		return uri.toString();
	}

	/** What a request that got no answer gives instead of null: the network error message. */
	private BaseBean networkError() {
		// Code "-1" never equals "0", so the activity treats this bean as a failure and shows its
		// message.
		return new BaseBean("-1", ResourceUtils.getString("networkerror", context));
	}
	
	/**
	 * 发送验证码
	 * @param mobile
	 */
	public BaseBean getSmsCode(String mobile) {
		BaseBean bean = networkError();
		// Without a logged-in user there is no mid or token to send, so no request is made and a
		// fixed init-failure message is returned.
		if(UriHelper.currentUser==null){
			bean = new BaseBean("-1", "user初始化失败");
		}else{
			StringBuilder url = new StringBuilder();
			// The time parameter carries the current millisecond clock, so each request URL
			// differs.
			url.append(baseUrl())
			.append("mobile/send/code?gid=")
			.append(UriHelper.appId)
			.append("&rkuid=")
			.append(UriHelper.currentUser.mid)
			.append("&token=")
			.append(UriHelper.currentUser.token)
			.append("&mobile=")
			.append(mobile)
			.append("&time=")
			.append(System.currentTimeMillis())
			.append("&v=")
			.append(HttpConstants.version);
			// Only the path is logged, not the query that carries the token.
			AppLog.i("url", "获取短信验证码url=" + baseUrl() + "mobile/send/code");
			String jsonStr;
			try {
				jsonStr = client.get(url.toString());
				// A null or empty body keeps the network-error bean, and a body that fails to
				// parse throws JSONException and keeps it too.
				if (jsonStr != null && !"".equals(jsonStr)) {
					OAJSONObject jsonObject = new OAJSONObject(jsonStr);
					bean = new BaseBean(jsonObject);
				}
			} catch (AppException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (NetDisconnectException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return bean;
	}
	
	/**
	 * 提交绑定手机
	 * @param mobile
	 * @param code
	 * @return
	 */
	public BaseBean getSubmitBindPhone(String mobile, String code) {
		BaseBean bean = networkError();
		StringBuilder url = new StringBuilder();
		url.append(baseUrl())
		.append("mobile/bind?")
		.append("gid=")
		.append(UriHelper.appId)
		.append("&rkuid=")
		.append(UriHelper.currentUser.mid)
		.append("&token=")
		.append(UriHelper.currentUser.token)
		.append("&mobile=")
		.append(mobile)
		.append("&code=")
		.append(code)
		.append("&time=")
		.append(System.currentTimeMillis())
		.append("&v=")
		.append(HttpConstants.version);
		AppLog.i("url", "绑定手机号码 url=" + baseUrl() + "mobile/bind");
		String jsonStr;
		try {
			jsonStr = client.get(url.toString());
			if (jsonStr != null && !"".equals(jsonStr)) {
				OAJSONObject jsonObject = new OAJSONObject(jsonStr);
				bean = new BaseBean(jsonObject);
			}
		} catch (AppException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NetDisconnectException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bean;
	}
	/**
	 * 设置密码
	 * @param account
	 * @param info
	 * @param pwd
	 * @param code
	 * @return
	 */
	public BaseBean getResetPassword(String account, String info, String pwd, String code) {
		BaseBean bean = networkError();
		StringBuilder url = new StringBuilder();
		url.append(baseUrl())
		   .append("find/pwd?")
		   .append("gid=")
		   .append(UriHelper.appId)
		   .append("&account=")
		   .append(URLEncoder.encode(account))
		   .append("&code=")
		   .append(URLEncoder.encode(code))
		   .append("&info=")
		   .append(URLEncoder.encode(info))
		   .append("&time=")
		   .append(System.currentTimeMillis())
		   .append("&v=")
		   .append(HttpConstants.version);
		AppLog.i("url", "域名：" + baseUrl() + "绑定手机号码url=" + baseUrl() + "find/pwd");
		String jsonStr;
		try {
			// The password goes in the POST body, never in the URL.
			jsonStr = client.post(url.toString(), Arrays.<NameValuePair>asList(new BasicNameValuePair("pwd", pwd)));
			if (jsonStr != null && !"".equals(jsonStr)) {
				OAJSONObject jsonObject = new OAJSONObject(jsonStr);
				bean = new BaseBean(jsonObject);
			}
		} catch (AppException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NetDisconnectException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bean;
	}
	
	public BaseBean getVeriCode(String account, String info) {
		BaseBean bean = networkError();
		// The code channel follows the app language: "zh" sends by mobile, and any other value,
		// such as "ko", sends by email.
		String method = "email";
		if(HttpConstants.language.equals("zh")) {
			method = "mobile";
		}
		StringBuilder url = new StringBuilder();
		url.append(baseUrl())
		   .append("send/pwd/code?")
		   .append("gid=")
		   .append(UriHelper.appId)
		   .append("&account=")
		   .append(URLEncoder.encode(account))
		   .append("&info=")
		   .append(URLEncoder.encode(info))
		   .append("&method=")
		   .append(method)
		   .append("&time=")
		   .append(System.currentTimeMillis())
		   .append("&v=")
		   .append(HttpConstants.version);
		AppLog.i("url", "绑定手机号码 url=" + url);
		String jsonStr;
		try {
			jsonStr = client.get(url.toString());
			if (jsonStr != null && !"".equals(jsonStr)) {
				OAJSONObject jsonObject = new OAJSONObject(jsonStr);
				bean = new BaseBean(jsonObject);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bean;
	}
}
