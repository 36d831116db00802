/*
 * Drives the login banner end to end against the platform server. After a real login,
 * rkLoginShowBanner starts NoticeActivity, which loads its image from the server. Ticking the
 * checkbox stores loginShow=false and today's date in the "valtaren_show" prefs, so a second
 * rkLoginShowBanner starts nothing. Clicking the image opens GGWebViewActivity on the banner page,
 * and the server records one click report. Last, an activity built with an image URL that does not
 * load must still dismiss its loading dialog.
 */
package com.valtaren.platform.android.apis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.ImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class NoticeActivityTest extends PlatformTestBase {

	/** The login banner, "don't show today" in prefs, the banner page and its click report. */
	@Test
	public void loginBanner() throws Exception {
		server.addAccount("notice01", "pass01", "n@mail.example", null);
		login("notice01", "pass01");
		server.setBanner(null, "7");
		RKPlatformManager.getInstance().rkLoginShowBanner(game);
		NoticeActivity notice = started(game, NoticeActivity.class);
		ImageView image = (ImageView) view(notice, "gg_image_iv");
		waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
		// A width of 64 shows the server's image was actually decoded, not just that some drawable
		// was set.
		assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

		view(notice, "show_banner_cb").performClick();
		SharedPreferences prefs = game.getSharedPreferences("valtaren_show", 0);
		assertFalse(prefs.getBoolean("loginShow", true));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), prefs.getString("date", ""));
		RKPlatformManager.getInstance().rkLoginShowBanner(game);
		// Draining lets any AsyncTask the call queued finish and post back, so a null below means
		// nothing was started, rather than nothing started yet.
		drainAsyncTasks();
		assertNull(shadowOf(game).getNextStartedActivity());

		shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		image.performClick();
		GGWebViewActivity web = started(notice, GGWebViewActivity.class);
		assertEquals("https://gateway.example/banner/page",
				shadowOf((WebView) view(web, "gg_rk_webview")).getLastLoadedUrl());
		// The click report reaches the server asynchronously, so the test waits for exactly one
		// before reading it.
		waitFor(() -> server.clicks().size() == 1);
		Map<String, String> click = server.clicks().get(0);
		assertEquals("7", click.get("adid"));
		// A banner opened from login reports adtype "0"; the exit screen's link reports "2".
		assertEquals("0", click.get("adtype"));
		assertEquals(server.account("notice01").rkuid, click.get("uid"));
		// This is the app id that rkInit received in the base class's setup.
		assertEquals("30014", click.get("appid"));

		// An image that does not load takes the spinner down too.
		Intent missing = new Intent().putExtra("imageUrl", HttpConstants.base + "/missing.png").putExtra("from", "0");
		Robolectric.buildActivity(NoticeActivity.class, missing).setup();
		// Taken right after setup, the latest dialog is the spinner shown while the image loads.
		Dialog spinner = ShadowDialog.getLatestDialog();
		waitFor(() -> !spinner.isShowing());
	}
}
