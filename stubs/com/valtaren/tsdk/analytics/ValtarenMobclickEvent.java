// Stand-in for the Valtaren analytics SDK: records the reported events in memory and logs them.
package com.valtaren.tsdk.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ValtarenMobclickEvent {
    private static final List<String> events = new ArrayList<String>();

    public static void onEvent(Context context, String eventId) {
        record("onEvent " + eventId);
    }

    public static void onResume(Context context) {
        record("onResume");
    }

    public static void onPause(Context context) {
        record("onPause");
    }

    /** What was reported, oldest first: "onEvent <id>", "onResume", "onPause". */
    public static List<String> getEvents() {
        return new ArrayList<String>(events);
    }

    public static void clear() {
        events.clear();
    }

    private static void record(String event) {
        events.add(event);
        Log.d("Analytics", event);
    }
}
