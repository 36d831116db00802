// Stand-in for Google Cloud Messaging's GcmPubSub: keeps each token's topic subscriptions in memory.
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GcmPubSub {
    private static GcmPubSub instance;

    private final Map<String, Set<String>> topicsByToken = new HashMap<String, Set<String>>();

    public static synchronized GcmPubSub getInstance(Context context) {
        if (instance == null) {
            instance = new GcmPubSub();
        }
        return instance;
    }

    /**
     * Only records the pair in memory and never throws, while the real GcmPubSub subscribes over
     * the network and can throw IOException.
     */
    public synchronized void subscribe(String token, String topic, Bundle extras)
            throws IOException {
        Set<String> topics = topicsByToken.get(token);
        if (topics == null) {
            topics = new HashSet<String>();
            topicsByToken.put(token, topics);
        }
        topics.add(topic);
    }

    public synchronized void unsubscribe(String token, String topic) throws IOException {
        Set<String> topics = topicsByToken.get(token);
        if (topics != null) {
            topics.remove(topic);
        }
    }

    /** The topics this token is subscribed to now. */
    public synchronized Set<String> getTopics(String token) {
        Set<String> topics = topicsByToken.get(token);
        return topics == null ? new HashSet<String>() : new HashSet<String>(topics);
    }
}
