/*
 * Holds the SDK's shared login state in static fields and builds the request URLs for login,
 * logout, error reports, payment and email update. init must run first: it sets appId, which most
 * of these URLs include, and a cleaned device model. isLogined and currentUser are read by the
 * payment, email and error-report builders and reset by clearAPPinfo.
 */
package com.valtaren.platform.android.apis;

import android.content.Context;
import android.os.Build;

import com.valtaren.exception.DeviceInfo;
import com.valtaren.platform.android.data.User;
import com.valtaren.platform.android.database.MD5;
import com.valtaren.platform.android.utils.Des3;
import com.valtaren.platform.android.utils.MyLog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;

public class UriHelper {
	public static final String TAG = UriHelper.class.getSimpleName();
	public static String appId = null;
	public static boolean isLogined = false;
	public static boolean isMobAgent = true;
	public static User currentUser = null;
	public static String mds = "solbero_phone";
	public static String phone_model;
	public static String muid = "";
	/**
	 * Kept between calls. It stays "unkown" until sendExcepitionLogUrl sees a logged-in user, then
	 * keeps the last mid even after logout.
	 */
	private static String uid = "unkown";
	public static void init(Context context,String appid){
		appId = appid;
		phone_model = Build.MODEL;
		if(phone_model==null){
			phone_model = "unknown";
		}
		// Removes | ( ) * - space & { } + and . from the model; for example, "A B-1.0" becomes
		// "AB10".
		phone_model = phone_model.replace("|","");
		phone_model = phone_model.replace("(","");
		phone_model = phone_model.replace(")","");
		phone_model = phone_model.replace("*","");
		phone_model = phone_model.replace("-","");
		phone_model = phone_model.replace(" ","");
		phone_model = phone_model.replace("&","");
		phone_model = phone_model.replace("{","");
		phone_model = phone_model.replace("}","");
		phone_model = phone_model.replace(" ","");
		phone_model = phone_model.replace("+","");
		phone_model = phone_model.replace(".","");
		MyLog.i("phone_model",phone_model);
	}
	/**
	 * Signs the request: each key=value pair is collected, the list is sorted as whole strings,
	 * joined with & and hashed with MD5 to form sign. The signed set includes pwd and src. The URL
	 * carries pwd only for fast login and never carries src. The device value is signed as is but
	 * sent URL-encoded.
	 */
	public static String getLoginUrl(String name,String pwd,String email,boolean isFast){
		String tm = String.valueOf(System.currentTimeMillis());
		ArrayList<String> olds = new ArrayList<String>();
		olds.add("gid="+appId);
		olds.add("account="+name);
		String desc3EncodeStr=pwd;
		// Only fast login encodes the password, first with Des3 and then with URL encoding; for
		// normal login, pwd appears only in the signature.
		if(isFast){
			try {
				 desc3EncodeStr = URLEncoder.encode(Des3.encode(pwd));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		olds.add("pwd="+desc3EncodeStr);
		olds.add("src="+mds);
		olds.add("device="+phone_model);
		olds.add("time="+tm);
		olds.add("from=android");
		olds.add("v="+HttpConstants.version);
		if(email!=null){
			olds.add("email="+email);
		}
		// Sorting fixes the signature's order regardless of insertion order: account= comes before
		// device=, and email= before from= and gid=.
		Collections.sort(olds);
		String sig = "";
		// Joins all but the last entry with a trailing &, then appends the last one, so
		// ["a=1","b=2"] gives "a=1&b=2".
		for(int i=0;i<olds.size()-1;i++){
			sig+=olds.get(i);
			sig+="&";
		}
		String sign = MD5.getMD5(sig+olds.get(olds.size()-1));
		StringBuffer sb = new StringBuffer();
		if(!isFast){
			sb.append(HttpConstants.loginUrl);
		}else{
			sb.append(HttpConstants.fastloginurl);
		}
        sb.append("?gid=").append(appId);
        sb.append("&").append("account=").append(name);
        if(isFast){
        	sb.append("&").append("pwd=").append(desc3EncodeStr);
        }
        sb.append("&").append("time=").append(tm);
        if(email!=null){
        	sb.append("&").append("email=").append(email);
        }
        sb.append("&").append("from=android");
        sb.append("&").append("device="+URLEncoder.encode(phone_model));
        sb.append("&").append("sign=").append(sign).append("&v="+HttpConstants.version);
        return sb.toString();
	}
	/**
	 * Builds the logout URL from the user's mid and token; unlike login, it carries no sign value.
	 */
	public static String getLogoutUrl(String mid,String token){
		String tm = String.valueOf(System.currentTimeMillis());
		StringBuffer sb = new StringBuffer();
		sb.append(HttpConstants.logoutUrl);
		sb.append("?gid=").append(appId);
		sb.append("&").append("rkuid=").append(mid);
		sb.append("&").append("time=").append(tm);
		sb.append("&").append("token=").append(token);
		sb.append("&").append("v=").append(HttpConstants.version);
		return sb.toString();
	}
	
	
	
	/**
	 * Builds an error-report URL with the exception text and device model URL-encoded as UTF-8.
	 * With no appId yet, it stores "unkown" into appId itself, so later builders see that value.
	 * If encoding throws, the result is null.
	 */
	public static String sendExcepitionLogUrl(String exception){
		MyLog.i("---", "appId:" + appId + ",uid:");
		if(appId == null){
			appId = "unkown";
		}else if(isLogined) {
            uid = currentUser.getMid();
		}
		String url = null;
		MyLog.i("---", "=========uid:" + uid);
		try{
			url = "https://log.example/error/content"
					.concat("?exception=").concat(URLEncoder.encode(exception, "UTF-8"))
					.concat("&device=").concat(URLEncoder.encode(DeviceInfo.getDeviceModel(), "UTF-8"))
					.concat("&gid=").concat(appId)
					.concat("&time=").concat(String.valueOf(System.currentTimeMillis()))
					.concat("&uid=").concat(uid)
					.concat("&v=").concat(HttpConstants.version);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return url;
	}
	
	public static String getUserUrl(){
		return HttpConstants.user_url;
	}
	/**
	 * A null p_gid switches to appId and the alipay base URL; otherwise the rkpay base URL is
	 * used. A null p_uid takes the current user's mid, which needs a logged-in user. With no user,
	 * the token is the literal "token".
	 */
	public static String getPayUrl(String p_gid,String p_uid,String title,String desc,String amount,String orderid){
		MyLog.i(TAG, "p_gid = " + p_gid + ",p_uid = " + p_uid);
		String gameid = p_gid;
		String userid = p_uid;
		String token = "token";
		String baseUrl = HttpConstants.rkpayBaseUrl;
		if(p_gid==null){
			gameid = appId;
			baseUrl = HttpConstants.alipayBaseUrl;
		}
		if(p_uid == null){
			userid = currentUser.mid;
		}
		if(currentUser!=null){
			token = currentUser.token;
		}
		
		String url = baseUrl.concat("?gid=".concat(gameid)
				.concat("&rkuid=").concat(userid)
				.concat("&amount=").concat(amount)
				.concat("&title=").concat(title)
				.concat("&desc=").concat(desc)
				.concat("&token=").concat(token)
				.concat("&orderid=").concat(orderid)
				.concat("&type=1")
				.concat("&time=").concat(String.valueOf(System.currentTimeMillis())))
				.concat("&v=").concat(HttpConstants.version);
		
		return url;
	}
	/**
	 * Needs currentUser set; of the values appended, only the email is URL-encoded.
	 */
	public static String getUpdateEmailUrl(String emails){
		return new StringBuilder(HttpConstants.update_email_url).append("?rkuid=")
				.append(UriHelper.currentUser.mid).append("&token=")
				.append(UriHelper.currentUser.token).append("&email=")
				.append(URLEncoder.encode(emails)).append("&gid=").append(UriHelper.appId)
				.append("&v="+HttpConstants.version).toString();
	}
	/**
	 * Used by rkLogout; the uid field kept for error reports is left unchanged.
	 */
	public static void clearAPPinfo(){
		isLogined = false;
		currentUser = null;
	}
}
