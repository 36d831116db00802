// Stand-in for the Kakao SDK's RegisteredFriendContext: which page of the friends who play the game to fetch.
package com.kakao.game;

public class RegisteredFriendContext {
    private final int offset;
    private final int limit;

    private RegisteredFriendContext(int offset, int limit) {
        this.offset = offset;
        this.limit = limit;
    }

    public static RegisteredFriendContext createContext(int offset, int limit) {
        return new RegisteredFriendContext(offset, limit);
    }

    public int getOffset() {
        return offset;
    }

    public int getLimit() {
        return limit;
    }
}
