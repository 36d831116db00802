/*
 * Builds each guild request and checks the HTTP method and full URL it reports, with nothing sent
 * over the network.
 */
package com.kakao.guild.request;

import static org.junit.Assert.assertEquals;

import com.kakao.auth.network.request.ApiRequest;

import org.junit.Test;

/** Each guild request's HTTP method and URL. */
public class GuildRequestsTest {
    private static final String API = "https://game-api.kakao.example/v1";

    private static void check(String method, String url, ApiRequest request) {
        assertEquals(method, request.getMethod());
        assertEquals(url, request.getUrl());
    }

    @Test
    public void methodsAndUrls() {
        check("GET", API + "/groups/42", new GuildInfoRequest("42"));
        check("POST", API + "/groups/42/chats/members", new JoinGuildChatRequest("42"));
        check("GET", API + "/me/groups", new MyGuildsRequest());
        check("GET", API + "/me/groups/banneds", new MyBannedsRequest());
        check("GET", API + "/me/groups/pendings", new MyPendingsRequest());
        // The name is form-encoded into the query: the space becomes + and the ampersand %26.
        check("GET", API + "/groups/privates/search?name=a+b%26c",
                new PrivateSearchGuildRequest("a b&c"));
    }
}
