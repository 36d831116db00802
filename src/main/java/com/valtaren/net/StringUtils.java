package com.valtaren.net;

import java.util.regex.Pattern;

public class StringUtils {
	private static final Pattern CHAR_AND_NUMBER = Pattern.compile("[A-Za-z0-9]+");
	private static final Pattern EMAIL = Pattern.compile("[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}");
	private static final Pattern MOBILE = Pattern.compile("1[0-9]{10}");

	/** null or "" */
	public static boolean isEmptyString(String s) {
		return s == null || s.length() == 0;
	}

	/** Letters and digits only (at least one). */
	public static boolean isCharAndNumber(String s) {
		return s != null && CHAR_AND_NUMBER.matcher(s).matches();
	}

	/** The password rule of fast registration: letters and digits only (the length is checked by the caller). */
	public static boolean checkPassword(String password) {
		return isCharAndNumber(password);
	}

	public static boolean isEmail(String s) {
		return s != null && EMAIL.matcher(s).matches();
	}

	/** A mobile number: 11 digits starting with 1. */
	public static boolean judgeMobileNum(String s) {
		return s != null && MOBILE.matcher(s).matches();
	}
}
