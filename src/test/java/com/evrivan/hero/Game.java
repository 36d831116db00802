/*
 * Restores a new process's state before each test. It resets GameSDK's statics and the library
 * state, and makes Robolectric answer the activity's bindService with the push service's binder.
 * It then launches UnityPlayerNativeActivity through its full start. Its other helpers wait for
 * AsyncTasks and main-looper work. They also read back what Unity received, from the "Unity" log,
 * and the notifications that were posted. Statics outlive a test, so each test must start with
 * fresh or start.
 */
package com.evrivan.hero;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import com.android.vending.billing.PlayBilling;
import com.evrivan.hero.sdk.GameSDK;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.kakao.auth.ISessionCallback;
import com.kakao.auth.KakaoServiceState;
import com.kakao.auth.Session;
import com.valtaren.tsdk.analytics.ValtarenMobclickEvent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** Test helper: launches the game as a fresh process would, and reads what Unity received. */
public final class Game {

    /** Empties the stand-ins and the game's statics, as in a new process, and binds push. */
    public static void fresh(ServerPushService push) throws Exception {
        KakaoServiceState.reset();
        PlayBilling.reset();
        ValtarenMobclickEvent.clear();
        GoogleSignIn.setDeviceAccount(null);
        GoogleSignIn.signOut();
        Session.getCurrentSession().close();
        // Unregisters GameSDK's session callback before the loop below nulls that field; in the
        // other order the field would already be null.
        Session.getCurrentSession().removeCallback((ISessionCallback) field(GameSDK.class,
                "callback").get(null));
        for (String name : new String[] {"callback", "rkInit", "registeredFriendList",
                "invitableFriendList", "KakaoNickName", "uuid"}) {
            Field f = field(GameSDK.class, name);
            // Booleans get false because Field.set cannot put null into a primitive field.
            f.set(null, f.getType() == boolean.class ? false : null);
        }
        // Makes sendToPushService queue again until the new binding connects, instead of sending
        // to the previous test's service.
        field(UnityPlayerNativeActivity.class, "s_pushMessenger").set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        // From now on, bindService for ServerPushService receives this binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ServerPushService.class), push.onBind(null));
    }

    private static Field field(Class<?> owner, String name) throws Exception {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** A fresh game launched as the launcher does, with its GCM token. */
    public static ActivityController<UnityPlayerNativeActivity> start(ServerPushService push)
            throws Exception {
        fresh(push);
        ActivityController<UnityPlayerNativeActivity> game =
                Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup();
        // Waits for the GCM task and its onPostExecute, so GameSDK.gcmToken is set on return.
        background();
        return game;
    }

    public static ActivityController<UnityPlayerNativeActivity> start() throws Exception {
        // Uses a service that Robolectric has already created.
        return start(Robolectric.setupService(ServerPushService.class));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the AsyncTasks run so far, then for what they posted to the main thread. */
    public static void background() throws Exception {
        FutureTask<Void> done = new FutureTask<Void>(() -> null);
        // SERIAL_EXECUTOR runs tasks one at a time in order, so this no-op finishes only after
        // every task queued before it. After 10 seconds, get throws TimeoutException.
        AsyncTask.SERIAL_EXECUTOR.execute(done);
        done.get(10, TimeUnit.SECONDS);
        // onPostExecute is posted to the main looper; idling runs it.
        idle();
    }

    /** The messages that Unity's CoroutineHost.method received, oldest first. */
    public static List<String> unity(String method) {
        String head = "UnitySendMessage CoroutineHost." + method + ": ";
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            // For method "nativePayCallback", the entry "UnitySendMessage
            // CoroutineHost.nativePayCallback: 0 p1 100" gives "0 p1 100".
            if (item.msg.startsWith(head)) {
                messages.add(item.msg.substring(head.length()));
            }
        }
        return messages;
    }

    /** Waits up to 10 s for count notifications in all, and gives each as "title: text". */
    public static List<String> notifications(int count) throws InterruptedException {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<String> posted = new ArrayList<String>();
        // At most 100 rounds of 100 ms, 10 s in all. Each round rebuilds the list from scratch, so
        // fewer than count are returned if time runs out.
        for (int wait = 0; wait < 100 && posted.size() < count; wait++) {
            Thread.sleep(100);
            posted.clear();
            for (Notification n : shadowOf(manager).getAllNotifications()) {
                posted.add(n.extras.getString(Notification.EXTRA_TITLE) + ": "
                        + n.extras.getString(Notification.EXTRA_TEXT));
            }
        }
        return posted;
    }
}
