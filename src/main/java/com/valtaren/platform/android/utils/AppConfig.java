package com.valtaren.platform.android.utils;

import com.valtaren.platform.android.apis.IDispatcherCallback;

/**
 * 平台的全局设置
 */
public class AppConfig {
	/** The game's callback for the screen shown now (login, exit). */
	public static IDispatcherCallback loginCallback;
	/** Orientation given to rkInit. */
	public static int isLandscape;
}
