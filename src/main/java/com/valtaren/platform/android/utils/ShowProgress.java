package com.valtaren.platform.android.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One progress dialog at a time; call both methods on the UI thread.
 */
public class ShowProgress {
	private static ProgressDialog progressDialog;

	public static void ShowProgressOn(Context context, String title, String message) {
		ShowProgressOff();
		progressDialog = ProgressDialog.show(context, title, message);
	}

	public static void ShowProgressOff() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			progressDialog = null;
		}
	}
}
