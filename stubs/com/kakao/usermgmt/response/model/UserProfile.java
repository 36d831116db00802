// Stand-in for the Kakao SDK's UserProfile: the signed-in user's id and properties.
package com.kakao.usermgmt.response.model;

import java.util.Map;

public class UserProfile {
    private final long id;
    private final Map<String, String> properties;

    public UserProfile(long id, Map<String, String> properties) {
        this.id = id;
        this.properties = properties;
    }

    public long getId() {
        return id;
    }

    public String getProperty(String key) {
        return properties.get(key);
    }

    @Override
    public String toString() {
        return "UserProfile{id=" + id + ", properties=" + properties + "}";
    }
}
