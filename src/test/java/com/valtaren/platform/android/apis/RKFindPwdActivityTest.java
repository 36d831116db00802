package com.valtaren.platform.android.apis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowApplication;

public class RKFindPwdActivityTest extends PlatformTestBase {

	/** The e-mail code ("ko"), the reset screen, the new password at the server, "closeAct". */
	@Test
	public void findAndResetPassword() {
		server.addAccount("find01", "oldpw1", "f+1@mail.example", null);
		RKPlatformManager.getInstance().rkLogin(game, new Calls());
		LoginActivity login = started(game, LoginActivity.class);
		view(login, "findpwd_action").performClick();
		RKFindPwdActivity find = started(login, RKFindPwdActivity.class);
		type(find, "account", "find01");
		type(find, "phonenum_email", "f+1@mail.example");
		view(find, "getVeriCode_btn").performClick();
		waitForToast(string("findpwd_getvericode_send"));
		type(find, "input_vericode", server.lastCode("find01"));
		view(find, "sure").performClick();
		RKResetPasswordActivity reset = started(find, RKResetPasswordActivity.class);
		assertEquals("find01", reset.getIntent().getStringExtra("account"));
		assertEquals("f+1@mail.example", reset.getIntent().getStringExtra("info"));
		// Robolectric hands a registered receiver the ContextImpl, Android the activity that registered it
		// (which the code casts to Activity): take the receiver out and deliver "closeAct" as Android does.
		ShadowApplication app = shadowOf(find.getApplication());
		BroadcastReceiver closer = app.getReceiversForIntent(new Intent("closeAct")).get(0);
		app.clearRegisteredReceivers();
		type(reset, "newpwd", "새비번pw+/=");
		type(reset, "resurepwd", "새비번pw+/=");
		view(reset, "sure").performClick();
		waitForToast(string("resetpwd_success"));
		assertEquals("새비번pw+/=", server.account("find01").password);
		assertTrue(reset.isFinishing());
		Intent close = app.getBroadcastIntents().get(0);
		assertEquals("closeAct", close.getAction());
		closer.onReceive(find, close);
		assertTrue(find.isFinishing());
	}
}
