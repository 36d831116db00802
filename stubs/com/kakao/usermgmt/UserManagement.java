// Stand-in for the Kakao SDK's UserManagement: answers who is signed in, from KakaoServiceState.
package com.kakao.usermgmt;

import com.kakao.auth.ErrorCode;
import com.kakao.auth.KakaoServiceState;
import com.kakao.auth.Session;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.callback.MeResponseCallback;
import com.kakao.usermgmt.response.model.UserProfile;

import java.util.HashMap;

public class UserManagement {

    public static void requestMe(MeResponseCallback callback) {
        KakaoServiceState.Account account = KakaoServiceState.getAccount();
        if (!Session.getCurrentSession().isOpened() || account == null) {
            callback.onSessionClosed(new ErrorResult(ErrorCode.SESSION_CLOSED_CODE.getErrorCode()));
        } else if (KakaoServiceState.getMeFailure() != null) {
            callback.onFailure(new ErrorResult(KakaoServiceState.getMeFailure()));
        } else if (!account.signedUp) {
            callback.onNotSignedUp();
        } else {
            callback.onSuccess(new UserProfile(account.userId,
                    new HashMap<String, String>(account.properties)));
        }
    }
}
