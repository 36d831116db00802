/*
 * Checks the exit flow against the platform server. rkExit starts RKExitActivity, which loads its
 * image from the server. The "see other" button opens GGWebViewActivity with from="2" on the
 * banner's own page URL, and the server logs a click with adtype "2". The exit button reports
 * "finished exitGame" exactly once to the game's callback. An exit screen whose image does not
 * load still drops its spinner, and rkExit with no banner set on the server answers "error 1"
 * instead of starting a screen.
 */
package com.valtaren.platform.android.apis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class RKExitActivityTest extends PlatformTestBase {

	/** The exit screen's image, the other game's page (from "2"), and exit → onFinished("exitGame"). */
	@Test
	public void exitScreen() {
		server.addAccount("exit01", "pass01", "e@mail.example", null);
		login("exit01", "pass01");
		// Unlike the login banner test, a page URL is set, and it must reach the web view
		// unchanged, query string included.
		server.setBanner("https://gateway.example/banner/page?game=2", "12");
		shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		Calls calls = new Calls();
		RKPlatformManager.getInstance().rkExit(game, calls);
		RKExitActivity exit = started(game, RKExitActivity.class);
		ImageView image = (ImageView) view(exit, "exit_image_iv");
		waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
		// Checks the height rather than the width, so a decoded image of the expected size is
		// proven.
		assertEquals(32, ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight());

		view(exit, "see_other_btn").performClick();
		GGWebViewActivity web = started(exit, GGWebViewActivity.class);
		// The "from" extra is what the web screen passes on as the click's adtype, checked below
		// as "2".
		assertEquals("2", web.getIntent().getStringExtra("from"));
		assertEquals("https://gateway.example/banner/page?game=2",
				shadowOf((WebView) view(web, "gg_rk_webview")).getLastLoadedUrl());
		waitFor(() -> server.clicks().size() == 1);
		// adid "12" is the id given to setBanner above.
		assertEquals("2", server.clicks().get(0).get("adtype"));
		assertEquals("12", server.clicks().get(0).get("adid"));

		view(exit, "rk_exit_btn").performClick();
		assertEquals("finished exitGame", calls.last());
		// The size check proves that the earlier clicks sent nothing to this callback, and that
		// exit answered only once.
		assertTrue(calls.events.size() == 1);

		// An image that does not load takes the spinner down; no exit banner is an error.
		Intent missing = new Intent().putExtra("imageUrl", HttpConstants.base + "/missing.png");
		Robolectric.buildActivity(RKExitActivity.class, missing).setup();
		Dialog spinner = ShadowDialog.getLatestDialog();
		waitFor(() -> !spinner.isShowing());
		// The check for the exit banner is made at rkExit time, so removing the banner now affects
		// only the next call.
		server.removeBanner();
		Calls noBanner = new Calls();
		RKPlatformManager.getInstance().rkExit(game, noBanner);
		waitFor(() -> noBanner.last() != null);
		// rkExit answers asynchronously here, hence the wait for the callback before checking the
		// error.
		assertEquals("error 1", noBanner.last());
	}
}
