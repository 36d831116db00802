// Stand-in for the Kakao SDK's QueryString: builds a URL query from key/value pairs.
package com.kakao.network.helper;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class QueryString {
    private final StringBuilder query = new StringBuilder();

    public void add(String key, String value) {
        if (query.length() > 0) {
            query.append('&');
        }
        query.append(URLEncoder.encode(key, StandardCharsets.UTF_8)).append('=')
                .append(URLEncoder.encode(value, StandardCharsets.UTF_8));
    }

    /** The pairs as "key=value" joined by '&', both URL-encoded in UTF-8. */
    @Override
    public String toString() {
        return query.toString();
    }
}
