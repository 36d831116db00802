// Stand-in for the Kakao service's servers: the played service's side. Whoever plays the service (a test, the start example) puts its state in here, and reads back what was sent.
package com.kakao.auth;

import android.graphics.Bitmap;

import com.kakao.friends.response.model.FriendInfo;
import com.kakao.kakaotalk.response.KakaoTalkProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The played Kakao service. The stand-in SDK answers only from what is put in here: no account
 * means no session, no talk profile means not a KakaoTalk user, and friends are only those given.
 */
public class KakaoServiceState {

    /**
     * The account that signs in on this device.
     */
    public static class Account {
        public final long userId;
        /** User properties, e.g. "msg_blocked" → "true" or "false". */
        public final Map<String, String> properties = new HashMap<String, String>();
        /** Whether the account has signed up to this app. */
        public boolean signedUp;

        public Account(long userId, boolean signedUp) {
            this.userId = userId;
            this.signedUp = signedUp;
        }
    }

    /**
     * One message the service delivered: kind "image", "game" or "invite".
     */
    public static class SentMessage {
        public final String kind;
        public final FriendInfo friend;
        public final String templateId;
        public final Map<String, String> params;
        /** The image of an "image" message, else null. */
        public final Bitmap image;

        public SentMessage(String kind, FriendInfo friend, String templateId,
                Map<String, String> params, Bitmap image) {
            this.kind = kind;
            this.friend = friend;
            this.templateId = templateId;
            this.params = new HashMap<String, String>(params);
            this.image = image;
        }

        @Override
        public String toString() {
            return kind + " to " + friend.getUUID() + " template " + templateId + " " + params;
        }
    }

    private static Account account;
    private static KakaoTalkProfile talkProfile;
    private static List<FriendInfo> registeredFriends = new ArrayList<FriendInfo>();
    private static List<FriendInfo> invitableFriends = new ArrayList<FriendInfo>();
    private static Integer sendFailureCode;
    private static Integer meFailureCode;
    private static final List<SentMessage> sentMessages = new ArrayList<SentMessage>();

    /** Forgets everything above and everything sent. */
    public static void reset() {
        account = null;
        talkProfile = null;
        registeredFriends = new ArrayList<FriendInfo>();
        invitableFriends = new ArrayList<FriendInfo>();
        sendFailureCode = null;
        meFailureCode = null;
        sentMessages.clear();
    }

    /** The signed-in account, or null for none (then a session cannot open). */
    public static void setAccount(Account newAccount) {
        account = newAccount;
    }

    public static Account getAccount() {
        return account;
    }

    /** The account's KakaoTalk profile, or null when it is not a KakaoTalk user. */
    public static void setTalkProfile(KakaoTalkProfile profile) {
        talkProfile = profile;
    }

    public static KakaoTalkProfile getTalkProfile() {
        return talkProfile;
    }

    /** Friends who play this game. */
    public static void setRegisteredFriends(List<FriendInfo> friends) {
        registeredFriends = new ArrayList<FriendInfo>(friends);
    }

    public static List<FriendInfo> getRegisteredFriends() {
        return registeredFriends;
    }

    /** Friends who may be invited. */
    public static void setInvitableFriends(List<FriendInfo> friends) {
        invitableFriends = new ArrayList<FriendInfo>(friends);
    }

    public static List<FriendInfo> getInvitableFriends() {
        return invitableFriends;
    }

    /** Every message send fails with this error code (e.g. -531); null makes sends succeed. */
    public static void setSendFailure(Integer errorCode) {
        sendFailureCode = errorCode;
    }

    public static Integer getSendFailure() {
        return sendFailureCode;
    }

    /** The signed-in user's profile request fails with this error code; null makes it succeed. */
    public static void setMeFailure(Integer errorCode) {
        meFailureCode = errorCode;
    }

    public static Integer getMeFailure() {
        return meFailureCode;
    }

    /** Called by the stand-in SDK for each message the service delivered. */
    public static void recordSent(SentMessage message) {
        sentMessages.add(message);
    }

    /** The messages delivered so far, oldest first. */
    public static List<SentMessage> getSentMessages() {
        return new ArrayList<SentMessage>(sentMessages);
    }
}
