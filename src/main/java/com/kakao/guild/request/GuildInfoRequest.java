/*
 * Describes a GET for one group at /v1/groups/{id} on the guild API host over HTTPS.
 */
package com.kakao.guild.request;

import com.kakao.auth.network.request.ApiRequest;
import com.kakao.guild.helper.GameServerProtocol;

public class GuildInfoRequest extends ApiRequest {
    private final String id;

    /**
     * The id is joined into the path as given.
     */
    public GuildInfoRequest(String id) {
        this.id = id;
    }

    public String getMethod() {
        return "GET";
    }

    public String getUrl() {
        return "https://" + GameServerProtocol.GAME_GUILD_API_AUTHORITY + "/v1/groups" + "/" + id;
    }
}
