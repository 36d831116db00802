/*
 * Drives LoginActivity and its dialogs through rkLogin, against accounts on the server from
 * PlatformTestBase. Each flow passes a Calls recorder as the listener and reads the outcomes it
 * gets: finished with the server's JSON, error, or cancel. Requests answer off the main thread,
 * hence the waits. The second test swaps the server for a local HTTPS one on port 443 that returns
 * chosen status codes and bodies.
 */
package com.valtaren.platform.android.apis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.valtaren.platform.android.data.DatabaseUtil;
import com.valtaren.platform.android.data.User;
import com.valtaren.platform.android.utils.ResourceUtils;
import com.valtaren.server.PlatformServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends PlatformTestBase {

	private LoginActivity open(Calls calls) {
		// started() returns the LoginActivity that rkLogin started from the game.
		RKPlatformManager.getInstance().rkLogin(game, calls);
		return started(game, LoginActivity.class);
	}

	private static TextView in(Dialog d, String id) {
		return (TextView) d.findViewById(ResourceUtils.getId(id, d.getContext()));
	}

	/** Opens the fast registration dialog: the server's generated name is shown in it. */
	private Dialog fastDialog(LoginActivity a) {
		view(a, "fast_login").performClick();
		// Waits until the latest dialog is the one holding the generated name field.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && in(ShadowDialog.getLatestDialog(), "display_getuser") != null);
		return ShadowDialog.getLatestDialog();
	}

	/** Saved accounts, account login, wrong password, fast registration with the e-mail form, cancel. */
	@Test
	public void loginRegisterAndCancel() throws Exception {
		String rkuid = server.addAccount("login01", "pass01", "l@mail.example", null);
		DatabaseUtil db = DatabaseUtil.getInstance(game);
		// Two saved users; the later login time, 2000, puts the second user in the fields first.
		for (String[] u : new String[][] { { rkuid, "login01", "pass01", "1000" }, { "9", "login02", "pass02", "2000" } }) {
			User user = new User();
			user.mid = u[0];
			user.userName = u[1];
			user.password = u[2];
			user.lastLoginTime = Long.parseLong(u[3]);
			db.saveUser(user);
		}
		Calls calls = new Calls();
		LoginActivity a = open(calls);
		assertEquals("login02", text(a, "edt_usn"));
		assertEquals("pass02", text(a, "e_pwd"));
		view(a, "spiner_btn").performClick();
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Position 1 of the dropdown is the older user, so the list runs latest first.
		list.performItemClick(null, 1, 1);
		assertEquals("login01", text(a, "edt_usn"));
		assertEquals("pass01", text(a, "e_pwd"));

		type(a, "e_pwd", "wrong1");
		view(a, "login").performClick();
		// The listener gets the error before the toast, and the platform stays logged out.
		waitFor(() -> calls.last() != null);
		assertEquals("error fail", calls.last());
		waitForToast("wrong account or password");
		assertFalse(UriHelper.isLogined);

		type(a, "e_pwd", "pass01");
		view(a, "login").performClick();
		// Two events in all, the earlier error and now finished, whose JSON content carries the
		// server's rkuid and token; the token is also saved to the local user table.
		waitFor(() -> calls.events.size() == 2);
		JSONObject content = new JSONObject(calls.last().substring("finished ".length())).getJSONObject("content");
		assertEquals(rkuid, content.getString("rkuid"));
		assertEquals(server.account("login01").token, content.getString("token"));
		assertEquals(server.account("login01").token, db.getAllUser()[0].token);
		assertTrue(a.isFinishing());

		RKPlatformManager.getInstance().rkLogout(game);
		Calls fast = new Calls();
		a = open(fast);
		Dialog d = fastDialog(a);
		String name = in(d, "display_getuser").getText().toString();
		String password = in(d, "pwd_reset").getText().toString();
		// The generated password is rk followed by 12 lower-case letters or digits.
		assertTrue(password, password.matches("rk[a-z0-9]{12}"));
		// textView5 opens the disclaimer, and its button1 closes it.
		in(d, "textView5").performClick();
		Dialog disclaimer = ShadowDialog.getLatestDialog();
		in(disclaimer, "button1").performClick();
		assertFalse(disclaimer.isShowing());
		// The first click on imageView1 leaves the disclaimer unticked, so OK is refused and no
		// account is made; the second click ticks it again.
		d.findViewById(ResourceUtils.getId("imageView1", a)).performClick();
		in(d, "ok_btn").performClick();
		waitForToast(string("plsreadrekoodisclaimer"));
		assertNull(server.account(name));
		d.findViewById(ResourceUtils.getId("imageView1", a)).performClick();
		in(d, "ok_btn").performClick();
		// The account is created with the generated password before the e-mail form appears, and
		// has no e-mail yet.
		waitFor(() -> ShadowDialog.getLatestDialog() != d && in(ShadowDialog.getLatestDialog(), "email") != null);
		assertEquals(password, server.account(name).password);
		assertNull(server.account(name).email);
		Dialog emailForm = ShadowDialog.getLatestDialog();
		// An address whose domain has no dot is refused and the activity stays open.
		in(emailForm, "email").setText("kim@mail");
		in(emailForm, "ok_btn").performClick();
		assertEquals(string("emailinputinvalid"), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		in(emailForm, "email").setText("kim+game@mail.example");
		in(emailForm, "ok_btn").performClick();
		// The listener gets finished at once on OK, while the e-mail reaches the server
		// afterwards, hence the wait below.
		assertEquals(1, fast.events.size());
		assertTrue(fast.last().startsWith("finished "));
		waitFor(() -> "kim+game@mail.example".equals(server.account(name).email));
		assertEquals(name, UriHelper.currentUser.userName);

		RKPlatformManager.getInstance().rkLogout(game);
		Calls cancel = new Calls();
		// Cancel on the login screen and on the fast dialog both report cancel.
		view(open(cancel), "cancel_btn").performClick();
		assertEquals("cancel", cancel.last());
		Calls cancelFast = new Calls();
		in(fastDialog(open(cancelFast)), "cancel_btn").performClick();
		assertEquals("cancel", cancelFast.last());
	}

	/** Outside "ko" an account without e-mail is logged in; a failed answer ends in onError and hides the progress. */
	@Test
	public void otherLanguageAndFailedAnswers() throws Exception {
		server.addAccount("login03", "pass03", null, null);
		// With the language set to en, an account without an e-mail logs in straight away.
		HttpConstants.language = "en";
		assertTrue(login("login03", "pass03").last().startsWith("finished "));
		RKPlatformManager.getInstance().rkLogout(game);
		server.stop();
		String[] answer = new String[2];
		HttpsServer bad = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
		bad.setHttpsConfigurator(new HttpsConfigurator(PlatformServer.tls()));
		bad.createContext("/", ex -> {
			byte[] b = answer[1].getBytes();
			ex.sendResponseHeaders(Integer.parseInt(answer[0]), b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		bad.start();
		try {
			// Each pair is an HTTP status and body: a 500, an rc of 0 without content fields, and
			// a nonzero rc must all end in an error.
			for (String[] a : new String[][] { { "500", "{}" }, { "200", "{\"rc\":0,\"content\":{}}" }, { "200", "{\"rc\":3}" } }) {
				answer[0] = a[0];
				answer[1] = a[1];
				assertTrue(login("login03", "pass03").last().startsWith("error "));
				// Running the main looper lets the progress dialog's dismissal happen before it is
				// checked.
				shadowOf(Looper.getMainLooper()).idle();
				assertFalse(ShadowDialog.getLatestDialog().isShowing());
			}
		} finally {
			bad.stop(0);
			// Restarted in finally so later runs find the normal server even after a failed
			// assertion.
			server.start();
		}
	}

	/** The fast registration's rules: name and password 6 to 16 letters or digits, a valid e-mail or none. */
	@Test
	public void fastRegistrationRules() {
		Calls calls = new Calls();
		Dialog d = fastDialog(open(calls));
		// Each row is name, password, e-mail and the resource name of the expected toast: a
		// five-letter name, a five-character password, then an address without a dotted domain.
		String[][] refused = {
				{ "abcde", "rk1234", "", "inputfour_sixth" },
				{ "abcdef", "rk123", "", "passwordinvalidtips" },
				{ "abcdef", "rk1234", "kim@mail", "emailinputinvalid" } };
		for (int i = 0; i < refused.length; i++) {
			in(d, "display_getuser").setText(refused[i][0]);
			in(d, "pwd_reset").setText(refused[i][1]);
			in(d, "email").setText(refused[i][2]);
			in(d, "ok_btn").performClick();
			// One new toast per refused click, so no other toast is raised along the way.
			assertEquals(i + 1, ShadowToast.shownToastCount());
			assertEquals(string(refused[i][3]), ShadowToast.getTextOfLatestToast());
		}
		// None of the refused rows created an account.
		assertNull(server.account("abcdef"));
		// Sixteen characters for both name and password, with a valid e-mail, are accepted and
		// stored as given.
		in(d, "display_getuser").setText("abcdefghijklmnop");
		in(d, "pwd_reset").setText("rk12345678901234");
		in(d, "email").setText("k.lee@mail.example");
		in(d, "ok_btn").performClick();
		waitFor(() -> calls.last() != null);
		assertTrue(calls.last().startsWith("finished "));
		assertEquals("rk12345678901234", server.account("abcdefghijklmnop").password);
		assertEquals("k.lee@mail.example", server.account("abcdefghijklmnop").email);
	}
}
