package com.valtaren.platform.android.apis;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps callbacks while an activity is started: the caller puts the id in the intent, and the
 * started activity takes the callback back out by that id. Ids start at 1, so the default 0 of a
 * missing extra never matches.
 */
public class ActivityCallbackManager {
	private static final Map<Long, IDispatcherCallback> callbacks = new HashMap<Long, IDispatcherCallback>();
	private static long lastId = 0;

	public static synchronized long addCallback(IDispatcherCallback callback) {
		lastId++;
		callbacks.put(lastId, callback);
		return lastId;
	}

	public static synchronized boolean isCallbackExist(long id) {
		return callbacks.containsKey(id);
	}

	public static synchronized IDispatcherCallback removeCallback(long id) {
		return callbacks.remove(id);
	}
}
