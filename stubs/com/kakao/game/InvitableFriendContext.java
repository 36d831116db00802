// Stand-in for the Kakao SDK's InvitableFriendContext: which page of the invitable friends to fetch.
package com.kakao.game;

public class InvitableFriendContext {
    private final int offset;
    private final int limit;

    private InvitableFriendContext(int offset, int limit) {
        this.offset = offset;
        this.limit = limit;
    }

    public static InvitableFriendContext createContext(int offset, int limit) {
        return new InvitableFriendContext(offset, limit);
    }

    public int getOffset() {
        return offset;
    }

    public int getLimit() {
        return limit;
    }
}
