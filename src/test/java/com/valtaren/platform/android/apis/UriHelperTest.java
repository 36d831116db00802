/*
 * Exercises the HTTP layer directly against the platform server, after a real login supplies a mid
 * and token. ValtarenNetLib's code and reset calls, the e-mail update URL and both pay URL forms
 * are checked first. The thread-based helpers RKNetUtils, HttpPostUtils and HttpGetUtils each
 * report through a ResultCallback, which Result captures; run starts each helper and waits for its
 * answer. Myhandler's message codes are then mapped to their toasts. Finally the server is
 * stopped, and the helpers must report failure.
 */
package com.valtaren.platform.android.apis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valtaren.net.ValtarenNetLib;
import com.valtaren.platform.android.utils.Des3;
import com.valtaren.platform.android.utils.HttpTool;
import com.valtaren.platform.android.utils.RKNetUtils;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class UriHelperTest extends PlatformTestBase {

	/**
	 * body is written on the helper's thread and read by the waiting test thread, hence volatile;
	 * null means no answer yet, and a failure is stored as "failed".
	 */
	private static final class Result implements ResultCallback {
		volatile String body;
		public void onSuccess(String result) { body = result; }
		public void onFail() { body = "failed"; }
	}

	/**
	 * The helpers are Thread subclasses; waitFor also idles the main looper, so answers posted to
	 * it are delivered.
	 */
	private static String run(Thread call, Result result) {
		call.start();
		waitFor(() -> result.body != null);
		return result.body;
	}

	/**
	 * Issues a GET on url and returns the "rc" field of the JSON reply.
	 */
	private static int rc(String url) throws Exception {
		return new JSONObject(HttpGetS.getUserNameAndEmail(url)).getInt("rc");
	}

	/** ValtarenNetLib, the URL builders, the HTTP helpers against the server, and Myhandler's toasts. */
	@Test
	public void netCalls() throws Exception {
		server.addAccount("net001", "pass01", "n+1@mail.example", null);
		login("net001", "pass01");
		String mid = UriHelper.currentUser.mid;
		String token = UriHelper.currentUser.token;

		ValtarenNetLib lib = ValtarenNetLib.getService(game);
		assertEquals("0", lib.getVeriCode("net001", "n+1@mail.example").getCode());
		// The new password goes out Des3-encoded, yet the server account then holds the plain
		// "newpw1".
		assertEquals("0", lib.getResetPassword("net001", "n+1@mail.example", Des3.encode("newpw1"), server.lastCode("net001")).getCode());
		assertEquals("newpw1", server.account("net001").password);

		assertEquals(0, rc(UriHelper.getUpdateEmailUrl("m+1@mail.example")));
		assertEquals("m+1@mail.example", server.account("net001").email);

		String pay = UriHelper.getPayUrl(null, null, "Gold", "100", "1.00", "order1");
		assertTrue(pay, pay.startsWith(HttpConstants.alipayBaseUrl + "?gid=30014&rkuid=" + mid + "&amount=1.00&"));
		assertTrue(pay, pay.contains("&token=" + token + "&orderid=order1&"));
		assertTrue(UriHelper.getPayUrl("555", "u1", "Gold", "100", "1.00", "o").startsWith(HttpConstants.rkpayBaseUrl + "?gid=555&rkuid=u1&"));
		Result page = new Result();
		Result missing = new Result();
		RKNetUtils first = new RKNetUtils(page, pay);
		RKNetUtils second = new RKNetUtils(missing, HttpConstants.base + "/missing");
		// The pay URL's page is served with this text, while the unserved path comes back as
		// onFail.
		assertTrue(run(first, page).contains("Payment is not available"));
		assertEquals("failed", run(second, missing));

		Result trade = new Result();
		// The server answers rc 1 to the trade post and keeps the JSON body exactly as sent.
		assertEquals(1, new JSONObject(run(new HttpPostUtils("{\"orderid\":\"order1\"}", trade), trade)).getInt("rc"));
		assertEquals(Collections.singletonList("{\"orderid\":\"order1\"}"), server.trades());
		// HttpTool.post gives an empty string, not an exception, when the path is not served.
		assertEquals("", HttpTool.post(HttpConstants.base + "/missing", new ArrayList<>()));

		Result log = new Result();
		// The '&' and '+' arrive unchanged at the server, so the helper encodes the text for the
		// query.
		run(new HttpGetUtils("java.lang.IllegalStateException: a & b+c", log), log);
		assertEquals(Collections.singletonList("java.lang.IllegalStateException: a & b+c"), server.errorLogs());
		Result logout = new Result();
		// The mid and token form of HttpGetUtils logs out: rc 0, and the server clears the
		// account's token.
		assertEquals(0, new JSONObject(run(new HttpGetUtils(mid, token, logout), logout)).getInt("rc"));
		assertNull(server.account("net001").token);

		Myhandler handler = new Myhandler(game);
		// The codes and toasts arrays pair by index: code -1 gives "reqserverror", 31 gives
		// "logoutsuccessed", and so on.
		int[] codes = { -1, 0, 1, 3, 31, 32, 10, 12 };
		String[] toasts = { "reqserverror", "loginsuccessed", "usernameorpwdinvalid", "regandloginsuccessed",
				"logoutsuccessed", "logoutfailed", "paychangesuccessed", "paymentopenlater" };
		for (int i = 0; i < codes.length; i++) {
			handler.sendEmptyMessage(codes[i]);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(string(toasts[i]), ShadowToast.getTextOfLatestToast());
		}
		// Code 2 toasts the message's own object rather than a resource string.
		handler.obtainMessage(2, "from the server").sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("from the server", ShadowToast.getTextOfLatestToast());

		// With the server gone, the helpers report a failure.
		server.stop();
		Result down = new Result();
		// With nothing listening, both the GET helper and the page loader end in onFail.
		assertEquals("failed", run(new HttpGetUtils(mid, token, down), down));
		Result downPage = new Result();
		assertEquals("failed", run(new RKNetUtils(downPage, pay), downPage));
	}

}
