/*
 * Describes a GET of /v1/groups/privates/search on the guild API host over HTTPS, searching
 * private groups by name.
 */
package com.kakao.guild.request;

import com.kakao.auth.network.request.ApiRequest;
import com.kakao.guild.helper.GameServerProtocol;
import com.kakao.network.helper.QueryString;

public class PrivateSearchGuildRequest extends ApiRequest {
    String name;

    public PrivateSearchGuildRequest(String name) {
        this.name = name;
    }

    public String getMethod() {
        return "GET";
    }

    public String getUrl() {
        // The name goes out as the "name" query parameter built by QueryString, rather than being
        // joined into the path like the ids of the other requests.
        QueryString qs = new QueryString();
        qs.add("name", name);
        return "https://" + GameServerProtocol.GAME_GUILD_API_AUTHORITY + "/v1/groups" + "/privates/search" + "?" + qs.toString();
    }
}
