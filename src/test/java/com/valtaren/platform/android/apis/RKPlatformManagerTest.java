/*
 * Walks RKPlatformManager through its states. The test first forces the manager back to
 * uninitialised and checks that four calls only toast and start nothing. rkInit then sets the app
 * id, language and orientation. A real login makes rkIsLogin true and sets the current user. A
 * second rkLogin only toasts, and rkLogout clears the user; the callback used throughout never
 * receives an event.
 */
package com.valtaren.platform.android.apis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.valtaren.platform.android.utils.AppConfig;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RKPlatformManagerTest extends PlatformTestBase {

	/** Before rkInit and before a login the calls only toast; rkInit, rkIsLogin and rkLogout. */
	@Test
	public void initLoginStateAndLogout() throws Exception {
		RKPlatformManager m = RKPlatformManager.getInstance();
		Field isInit = RKPlatformManager.class.getDeclaredField("isInit");
		isInit.setAccessible(true);
		// The base class's setup already ran rkInit, so the flag is cleared by reflection to reach
		// the uninitialised branch.
		isInit.set(m, false);
		Calls calls = new Calls();

		m.rkLogin(game, calls);
		assertEquals(string("plsinit"), ShadowToast.getTextOfLatestToast());
		m.rkLogout(game);
		m.rkLoginShowBanner(game);
		m.rkExit(game, calls);
		// Some of these toasts are shown from async work, so the queue is drained before they are
		// counted.
		drainAsyncTasks();
		// Four calls give four toasts: rkLogin says "plsinit", and the latest toast, from a later
		// call, says "plslogin".
		assertEquals(4, ShadowToast.shownToastCount());
		assertEquals(string("plslogin"), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(game).getNextStartedActivity());

		m.rkInit(game, "30014", 2);
		assertEquals("30014", UriHelper.appId);
		assertEquals("ko", HttpConstants.language);
		assertEquals(2, AppConfig.isLandscape);
		assertFalse(m.rkIsLogin());

		String rkuid = server.addAccount("state01", "pass01", "s@mail.example", null);
		assertTrue(login("state01", "pass01").last().startsWith("finished "));
		assertTrue(m.rkIsLogin());
		assertEquals(rkuid, UriHelper.currentUser.mid);
		// The second rkLogin uses the callback from before init, so the empty-events check below
		// covers both refused logins.
		m.rkLogin(game, calls);
		waitForToast(string("alreadlylogin"));
		m.rkLogout(game);
		assertFalse(m.rkIsLogin());
		assertNull(UriHelper.currentUser);
		assertTrue(calls.events.isEmpty());
	}
}
