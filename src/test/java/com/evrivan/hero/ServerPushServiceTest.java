/*
 * Checks how messages that Unity schedules through UnityPlayerNativeActivity reach the push
 * service and are posted as notifications. The @Before method builds, creates and starts a fresh
 * service, and each test hands it to the game. after() then runs pending work, moves the main
 * looper's clock on and waits until the expected total of notifications exists. Each message is
 * text, a seconds offset and a repeat flag joined by bars.
 */
package com.evrivan.hero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

/**
 * Unity's scheduled messages, handed to the push service by the start and posted by its thread.
 * Instrumenting the game's package puts its clock on Robolectric's, which the tests move on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.evrivan.hero")
public class ServerPushServiceTest {
    private ServerPushService push;

    @Before
    public void startService() {
        // startCommand(0, 1) passes flags 0 and start id 1; the time-tick test later sends start
        // id 2 itself.
        push = Robolectric.buildService(ServerPushService.class).create().startCommand(0, 1).get();
    }

    /** Moves the clock on, then waits for the service's thread to have posted count in all. */
    private static List<String> after(Duration time, int count) throws Exception {
        Game.idle();
        // Idles first so queued requests reach the service before the clock moves past them.
        shadowOf(Looper.getMainLooper()).idleFor(time);
        // The count is a running total, so each returned list also holds every earlier
        // notification.
        return Game.notifications(count);
    }

    @Test
    public void dueMessagesArePostedPastOnesNextDayAndClearDropsThem() throws Exception {
        Game.start(push);
        // An offset of -600 lies ten minutes in the past, so it is not due now and shows only
        // after a day; 0 is due at once.
        UnityPlayerNativeActivity.addPushMessage("Later|-600|false");
        UnityPlayerNativeActivity.addPushMessage("Now|0|false");
        // Two seconds is enough for the due message but not for the past one.
        assertEquals(List.of("New message: Now"), after(Duration.ofSeconds(2), 1));
        assertEquals(List.of("New message: Now", "New message: Later"),
                after(Duration.ofDays(1), 2));
        // A message added and then cleared must never show, while one added after the clear still
        // does.
        UnityPlayerNativeActivity.addPushMessage("Gone|0|false");
        UnityPlayerNativeActivity.clearPushMessages();
        UnityPlayerNativeActivity.addPushMessage("Next|0|false");
        assertEquals(List.of("New message: Now", "New message: Later", "New message: Next"),
                after(Duration.ofSeconds(2), 3));
    }

    @Test
    public void trueInAnyCaseRepeatsDaily() throws Exception {
        Game.start(push);
        // The flag is upper case here; a second posting after a day shows it is still read as
        // true.
        UnityPlayerNativeActivity.addPushMessage("Daily|0|TRUE");
        assertEquals(List.of("New message: Daily"), after(Duration.ofSeconds(2), 1));
        assertEquals(List.of("New message: Daily", "New message: Daily"),
                after(Duration.ofDays(1), 2));
    }

    @Test
    public void timeTicksRunTheRestartCheckOnceUntilDestroy() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A second start command sets up the tick listener; the empty second poll shows the tick
        // restarted the service once only.
        push.onStartCommand(new Intent(), 0, 2);
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        Game.idle();
        assertEquals(ServerPushService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService());
        // After onDestroy a tick starts nothing, so the listener goes with the service.
        push.onDestroy();
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        Game.idle();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void requestsMadeBeforeTheServiceIsBoundReachIt() throws Exception {
        // The message is added after create but before start and resume, so the request exists
        // before the service is bound and must still reach it.
        Game.fresh(push);
        ActivityController<UnityPlayerNativeActivity> game =
                Robolectric.buildActivity(UnityPlayerNativeActivity.class).create();
        UnityPlayerNativeActivity.addPushMessage("Early|0|false");
        game.start().resume();
        assertEquals(List.of("New message: Early"), after(Duration.ofSeconds(2), 1));
    }
}
