package com.kakao.guild.request;

import com.kakao.auth.network.request.ApiRequest;
import com.kakao.guild.helper.GameServerProtocol;

/**
 * Describes a GET of /v1/me/groups on the guild API host over HTTPS, listing the current user's
 * groups; it takes no parameters.
 */
public class MyGuildsRequest extends ApiRequest {

    public MyGuildsRequest() {
    }

    public String getMethod() {
        return "GET";
    }

    public String getUrl() {
        return "https://" + GameServerProtocol.GAME_GUILD_API_AUTHORITY + "/v1/me" + "/groups";
    }
}
