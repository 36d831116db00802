package com.valtaren.platform.android.apis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.valtaren.net.ValtarenNetLib;
import com.valtaren.platform.android.data.DatabaseUtil;
import com.valtaren.platform.android.utils.AppConfig;
import com.valtaren.platform.android.utils.ResourceUtils;
import com.valtaren.server.PlatformServer;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The platform server on port 443 for each test class, the game's activity after rkInit, and waiting. */
@RunWith(PlatformTestRunner.class)
public abstract class PlatformTestBase {
	protected static PlatformServer server;
	protected Activity game;

	/** The game's IDispatcherCallback: records "finished <data>", "cancel", "error <e>". */
	protected static class Calls implements IDispatcherCallback {
		public final List<String> events = new CopyOnWriteArrayList<String>();
		public void onFinished(String data) { events.add("finished " + data); }
		public void onCancel() { events.add("cancel"); }
		public void onError(String error) { events.add("error " + error); }
		public String last() { return events.isEmpty() ? null : events.get(events.size() - 1); }
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
		server = null;
	}

	@Before
	public void resetAndInit() throws Exception {
		// Started inside the sandbox: its TLS then comes from the same provider as the app's.
		if (server == null) {
			server = new PlatformServer();
			server.start();
		}
		UriHelper.clearAPPinfo();
		AppConfig.loginCallback = null;
		DatabaseUtil.destory();
		Field service = ValtarenNetLib.class.getDeclaredField("service");
		service.setAccessible(true);
		service.set(null, null);
		game = Robolectric.buildActivity(Activity.class).setup().get();
		RKPlatformManager.getInstance().rkInit(game, "30014", 2);
	}

	/** Idles the main looper until ok holds, for up to 10 s. */
	protected static void waitFor(BooleanSupplier ok) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (ok.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Lets every AsyncTask queued so far finish (they run one after another) and their results reach the main looper. */
	protected static void drainAsyncTasks() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.execute(done::countDown);
		assertTrue(done.await(10, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected String string(String name) {
		return ResourceUtils.getString(name, game);
	}

	protected static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static View view(Activity a, String id) {
		return a.findViewById(ResourceUtils.getId(id, a));
	}

	protected static void type(Activity a, String id, String text) {
		((TextView) view(a, id)).setText(text);
	}

	protected static String text(Activity a, String id) {
		return ((TextView) view(a, id)).getText().toString();
	}

	/** Waits until from starts an activity, checks its class, and builds it with that intent. */
	protected static <T extends Activity> T started(Activity from, Class<T> cls) {
		Intent[] it = new Intent[1];
		waitFor(() -> (it[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(cls.getName(), it[0].getComponent().getClassName());
		return Robolectric.buildActivity(cls, it[0]).setup().get();
	}

	/** Logs name in as the game does: rkLogin, then the login screen's fields and button. */
	protected Calls login(String name, String password) {
		Calls calls = new Calls();
		RKPlatformManager.getInstance().rkLogin(game, calls);
		LoginActivity login = started(game, LoginActivity.class);
		type(login, "edt_usn", name);
		type(login, "e_pwd", password);
		view(login, "login").performClick();
		waitFor(() -> calls.last() != null);
		return calls;
	}
}
