/*
 * Turns integer codes posted to this handler into toasts on one activity. It holds the activity
 * only weakly, so a queued message does not keep a closed activity alive; once the activity is
 * collected, messages are dropped. Most known codes pick a string resource by name. Code 2 shows
 * the message object as text, and any other code does nothing.
 */
package com.valtaren.platform.android.apis;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.valtaren.platform.android.utils.ResourceUtils;
import com.valtaren.platform.android.utils.RkUtil;

import java.lang.ref.WeakReference;

public class Myhandler extends Handler {
	/**
	 * get() returns null once the activity has been garbage collected, and handleMessage then
	 * skips the message.
	 */
	private final WeakReference<Activity> mActivity;

	public Myhandler(Activity activity) {
		mActivity = new WeakReference<Activity>(activity);
	}

	@Override
	public void handleMessage(Message msg) {
		Activity activity = mActivity.get();
		if (activity != null) {
			switch (msg.what) {
			case -1:
				RkUtil.showToast(activity,
						ResourceUtils.getString("reqserverror", activity));
				break;
			case 0:
				RkUtil.showToast(activity,
						ResourceUtils.getString("loginsuccessed", activity));
				break;
			case 1:
				RkUtil.showToast(activity,
						ResourceUtils.getString("usernameorpwdinvalid", activity));
				break;
			case 2:
				// String.valueOf turns a null obj into the literal text "null" rather than
				// throwing.
				RkUtil.showToast(activity, String.valueOf(msg.obj));
				break;
			case 3:
				RkUtil.showToast(activity,
						ResourceUtils.getString("regandloginsuccessed", activity));
				break;
			case 31:
				RkUtil.showToast(activity,
						ResourceUtils.getString("logoutsuccessed", activity));
				break;
			case 32:
				RkUtil.showToast(activity,
						ResourceUtils.getString("logoutfailed", activity));
				break;
			case 10:
				RkUtil.showToast(activity, 
						ResourceUtils.getString("paychangesuccessed", activity));
				break;
			case 12: 
				RkUtil.showToast(activity,
						ResourceUtils.getString("paymentopenlater", activity));
				break;
			// Codes not listed, for example 11, are ignored without any toast.
			default:
				break;
			}
		}
	}

}
