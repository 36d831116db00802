/*
 * Describes a GET of /v1/me/groups/pendings on the guild API host over HTTPS, for the current
 * user's pending groups.
 */
package com.kakao.guild.request;

import com.kakao.auth.network.request.ApiRequest;
import com.kakao.guild.helper.GameServerProtocol;

public class MyPendingsRequest extends ApiRequest {

    public String getMethod() {
        return "GET";
    }

    public String getUrl() {
        return "https://" + GameServerProtocol.GAME_GUILD_API_AUTHORITY + "/v1/me" + "/groups/pendings";
    }
}
