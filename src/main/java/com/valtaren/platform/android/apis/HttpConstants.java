/*
 * Holds the shared request settings and the endpoint addresses, each built by appending a path to
 * base.
 */
package com.valtaren.platform.android.apis;

public class HttpConstants {

	/**
	 * Sent as the v parameter on requests.
	 */
	public static String version = "1.6.1";
	public static int TimeInterval = 30;
	public static boolean hasService = false;
	/**
	 * ValtarenNetLib.getVeriCode compares this with "zh" to choose between SMS and email.
	 */
	public static String language = "zh";

	public static final String ZH = "zh";
	public static final String KO = "ko";
	public static String base = "";

	static {
		base = "https://gateway.example";
	}

	public static String showUrl = base + "/banner/show";
	public static String clickUrl = base + "/banner/click";

	//登录地址
	public static final String loginUrl = base +"/oauth2/login";
	public static final String user_url = base +"/oauth/generate";
	public static final String fastloginurl=base+"/oauth2/fastlogin";
	//支付接口
	public static final String payUrl = base+"/api/mobile/trade";
	//退出登陆接口
	public static final String logoutUrl=base+"/oauth/logout";
	public static final String notify_url = base+"/api/mobile/notify";
	public static final String update_email_url = base+"/oauth/update_profile";
	//设置、修改密码
	public static final String resetpwd_url=base+"/oauth2/change/pwd";
	
	
	//基地，用于拼接充值渠道
	 public static final String alipayBaseUrl = base+"/api/wappay";
	 //支付web充值接口前缀
	 public static final String rkpayBaseUrl = base+"/nouser/wappay";

	public static final String exceptionBase = "https://errorlog.example";

	public static final String exceptionUrl = exceptionBase + "/error/content";
}
