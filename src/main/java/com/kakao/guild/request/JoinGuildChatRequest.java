/*
 * Describes a POST to /v1/groups/{id}/chats/members on the guild API host over HTTPS, sent to that
 * group's chat member list.
 */
package com.kakao.guild.request;

import com.kakao.auth.network.request.ApiRequest;
import com.kakao.guild.helper.GameServerProtocol;

public class JoinGuildChatRequest extends ApiRequest {

    private final String id;

    public JoinGuildChatRequest(String id) {
        this.id = id;
    }

    public String getMethod() {
        return "POST";
    }

    public String getUrl() {
        return "https://" + GameServerProtocol.GAME_GUILD_API_AUTHORITY + "/v1/groups" + "/" + id + "/chats/members";
    }
}
