/*
 * Binds a phone number to a logged-in account through BindPhoneNumActivity, against the server
 * that PlatformTestBase runs. A short number is refused, a valid one gets an SMS code and a
 * countdown, a submit with no network is refused, and the same submit with the network back binds
 * the number.
 */
package com.valtaren.platform.android.apis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class BindPhoneNumActivityTest extends PlatformTestBase {

	/** A number that is not a mobile number is refused; the SMS code with the countdown, then the bind. */
	@Test
	public void bindPhoneNumber() {
		server.addAccount("bind01", "pass01", "b@mail.example", null);
		login("bind01", "pass01");
		BindPhoneNumActivity a = Robolectric.buildActivity(BindPhoneNumActivity.class, new Intent()).setup().get();
		// Ten digits are refused with the input error toast.
		type(a, "phone_number_edittext", "1381234567");
		view(a, "obtain_code_button").performClick();
		assertEquals(string("inputerrortips"), ShadowToast.getTextOfLatestToast());
		type(a, "phone_number_edittext", "13812345678");
		view(a, "obtain_code_button").performClick();
		waitForToast(string("getcodesuccessed"));
		// While counting down, the button shows the seconds, "s", a line break and the getCode
		// label, for example "59s" above it.
		String countdown = "s\n" + string("getCode");
		waitFor(() -> text(a, "obtain_code_button").matches("[0-9]+" + countdown));
		// Stops the countdown so it does not keep running through the rest of the run.
		a.timer.cancel();
		// Requesting a code must not bind the number yet.
		assertNull(server.account("bind01").phone);
		type(a, "sms_verification_code_edittext", server.lastCode("13812345678"));
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// The saved network info is put back below, so the second submit runs with the network
		// restored.
		shadowOf(cm).setActiveNetworkInfo(null);
		view(a, "submit_button").performClick();
		waitForToast(string("networkerror"));
		shadowOf(cm).setActiveNetworkInfo(network);
		view(a, "submit_button").performClick();
		waitForToast(string("bind_succed"));
		assertEquals("13812345678", server.account("bind01").phone);
		// A successful bind stores the number on the server and finishes the activity.
		assertTrue(a.isFinishing());
	}
}
