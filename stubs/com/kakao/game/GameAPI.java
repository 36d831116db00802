// Stand-in for the Kakao SDK's GameAPI: answers the game's requests from KakaoServiceState, on the caller's thread.
package com.kakao.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;

import com.kakao.auth.ApiResponseCallback;
import com.kakao.auth.ErrorCode;
import com.kakao.auth.KakaoServiceState;
import com.kakao.auth.Session;
import com.kakao.friends.response.FriendsResponse;
import com.kakao.friends.response.model.FriendInfo;
import com.kakao.kakaotalk.callback.TalkResponseCallback;
import com.kakao.kakaotalk.response.KakaoTalkProfile;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.callback.LogoutResponseCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GameAPI {

    public static void requestLogout(LogoutResponseCallback callback) {
        Session.getCurrentSession().close();
        callback.onCompleteLogout();
    }

    /**
     * Signs the played account up to the app and answers its user id. This stand-in keeps no
     * sign-up properties.
     */
    public static void requestSignUp(ApiResponseCallback<Long> callback,
            Map<String, String> properties) {
        KakaoServiceState.Account account = KakaoServiceState.getAccount();
        if (!Session.getCurrentSession().isOpened() || account == null) {
            callback.onSessionClosed(new ErrorResult(ErrorCode.SESSION_CLOSED_CODE.getErrorCode()));
            return;
        }
        account.signedUp = true;
        callback.onSuccess(account.userId);
    }

    public static void requestRegisteredFriends(ApiResponseCallback<FriendsResponse> callback,
            RegisteredFriendContext context) {
        if (signedUpAccount(callback) != null) {
            callback.onSuccess(new FriendsResponse(page(KakaoServiceState.getRegisteredFriends(),
                    context.getOffset(), context.getLimit())));
        }
    }

    public static void requestInvitableFriends(ApiResponseCallback<FriendsResponse> callback,
            InvitableFriendContext context) {
        if (signedUpAccount(callback) != null) {
            callback.onSuccess(new FriendsResponse(page(KakaoServiceState.getInvitableFriends(),
                    context.getOffset(), context.getLimit())));
        }
    }

    public static void requestSendImageMessage(TalkResponseCallback<Boolean> callback,
            FriendInfo friend, String templateId, Map<String, String> params, Bitmap image) {
        send(callback, "image", friend, templateId, params, image);
    }

    public static void requestSendGameMessage(TalkResponseCallback<Boolean> callback,
            FriendInfo friend, String templateId, Map<String, String> params) {
        send(callback, "game", friend, templateId, params, null);
    }

    public static void requestSendInviteMessage(TalkResponseCallback<Boolean> callback,
            FriendInfo friend, String templateId, Map<String, String> params) {
        send(callback, "invite", friend, templateId, params, null);
    }

    public static void requestTalkProfile(TalkResponseCallback<KakaoTalkProfile> callback) {
        if (signedUpAccount(callback) == null) {
            return;
        }
        KakaoTalkProfile profile = KakaoServiceState.getTalkProfile();
        if (profile == null) {
            callback.onNotKakaoTalkUser();
        } else {
            callback.onSuccess(profile);
        }
    }

    /**
     * Asks whether to block (or, when blocked, to allow again) game messages. OK flips the
     * account's "msg_blocked" property and answers true; Cancel only closes the dialog.
     */
    public static void showMessageBlockDialog(Activity activity,
            final ApiResponseCallback<Boolean> callback) {
        final KakaoServiceState.Account account = signedUpAccount(callback);
        if (account == null) {
            return;
        }
        final boolean blocked = "true".equals(account.properties.get("msg_blocked"));
        new AlertDialog.Builder(activity)
                .setMessage(blocked ? "Allow game messages from friends again?"
                        : "Block game messages from friends?")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        account.properties.put("msg_blocked", String.valueOf(!blocked));
                        callback.onSuccess(true);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Delivers the message as KakaoServiceState says: fails with its error code, or records it
     * and answers true.
     */
    private static void send(TalkResponseCallback<Boolean> callback, String kind,
            FriendInfo friend, String templateId, Map<String, String> params, Bitmap image) {
        if (signedUpAccount(callback) == null) {
            return;
        }
        Integer failureCode = KakaoServiceState.getSendFailure();
        if (failureCode != null) {
            callback.onFailure(new ErrorResult(failureCode));
            return;
        }
        KakaoServiceState.recordSent(
                new KakaoServiceState.SentMessage(kind, friend, templateId, params, image));
        callback.onSuccess(true);
    }

    /**
     * The played account when its session is open and it has signed up to the app; otherwise
     * answers onSessionClosed or onNotSignedUp and gives null.
     */
    private static KakaoServiceState.Account signedUpAccount(ApiResponseCallback<?> callback) {
        KakaoServiceState.Account account = KakaoServiceState.getAccount();
        if (!Session.getCurrentSession().isOpened() || account == null) {
            callback.onSessionClosed(new ErrorResult(ErrorCode.SESSION_CLOSED_CODE.getErrorCode()));
            return null;
        }
        if (!account.signedUp) {
            callback.onNotSignedUp();
            return null;
        }
        return account;
    }

    private static List<FriendInfo> page(List<FriendInfo> friends, int offset, int limit) {
        int from = Math.min(offset, friends.size());
        int to = (int) Math.min(friends.size(), (long) offset + limit);
        return new ArrayList<FriendInfo>(friends.subList(from, to));
    }
}
