/*
 * Checks the memory figures MemoryHelper reports and the view intent it fires for a link, on a
 * game activity started through Game. The Dalvik figure comes from the shadow below, the free
 * memory from a MemoryInfo set on the activity manager's shadow, and the total is compared with
 * the first line of the host's own /proc/meminfo.
 */
package com.evrivan.hero;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Debug;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.nio.file.Files;
import java.nio.file.Paths;

/** The memory figures and the web link that Unity asks MemoryHelper for. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MemoryHelperTest.ProcessMemory.class)
public class MemoryHelperTest {

    /** Robolectric answers no process memory; this one has 20480 kB of Dalvik private dirty. */
    @Implements(ActivityManager.class)
    public static class ProcessMemory extends ShadowActivityManager {
        /**
         * Answers the per-process lookup for any pids asked with a single entry.
         */
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo info = new Debug.MemoryInfo();
            info.dalvikPrivateDirty = 20480;
            return new Debug.MemoryInfo[] {info};
        }
    }

    @Test
    public void memoryFiguresAndOpenUrl() throws Exception {
        UnityPlayerNativeActivity game = Game.start().get();
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // 512 MiB in bytes, which the assertion below expects back as 512 in megabytes.
        info.availMem = 512L * 1024 * 1024;
        shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE))
                .setMemoryInfo(info);
        assertEquals(512f, MemoryHelper.getmem_UNUSED(game), 0f);
        // The shadow's 20480 kB comes back as 20, that is 20480 / 1024.
        assertEquals(20f, MemoryHelper.getmem_USED(game), 0f);
        // The first line of /proc/meminfo holds the total; stripping every non-digit leaves just
        // its kB number, which must match exactly, so the result depends on the machine running
        // it.
        String total = Files.readAllLines(Paths.get("/proc/meminfo")).get(0);
        assertEquals(Long.parseLong(total.replaceAll("\\D", "")), MemoryHelper.getmem_TOLAL());

        MemoryHelper.OpenUrl("http://gateway.example/news?id=1");
        Intent view = shadowOf(game).getNextStartedActivity();
        // The link must come back unchanged as the data of an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://gateway.example/news?id=1"), view.getData());
    }
}
