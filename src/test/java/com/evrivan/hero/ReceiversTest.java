/*
 * Drives the broadcasts the game reacts to. After Game.start, a time tick starts ServerPushService
 * only while the activity manager's shadow lists it as not running. The destroy action then
 * relaunches the game activity. Started services and activities are read from the application's
 * shadow in the order they were queued.
 */
package com.evrivan.hero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.Collections;

/** The time tick that the start listens to, and the relaunch on "com.evrivan.hero.destroy". */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    @Test
    public void timeTickRestartsTheStoppedServiceAndDestroyRelaunchesTheGame() throws Exception {
        Game.start();
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = shadowOf(app);
        // Drops services queued by the start, so the next check sees only what the tick triggers.
        shadowApp.clearStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        // Runs the queued work so the receiver has acted before the check.
        Game.idle();
        assertEquals(ServerPushService.class.getName(),
                shadowApp.getNextStartedService().getComponent().getClassName());

        // With the service now listed as running, a tick must start nothing.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, ServerPushService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        Game.idle();
        assertNull(shadowApp.getNextStartedService());

        // The receiver is called directly rather than through a broadcast; starting an activity
        // from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, which the last check masks out
        // of the flags.
        new MyReceiver().onReceive(app, new Intent("com.evrivan.hero.destroy"));
        Intent relaunch = shadowApp.getNextStartedActivity();
        assertEquals(UnityPlayerNativeActivity.class.getName(),
                relaunch.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK,
                relaunch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
