// Stand-in for the Kakao SDK's GameServerProtocol: the guild API's host (a reserved example name).
package com.kakao.guild.helper;

public class GameServerProtocol {
    public static final String GAME_GUILD_API_AUTHORITY = "game-api.kakao.example";
}
