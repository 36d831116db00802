// Stand-in for the Kakao SDK's Session: opens for the account that KakaoServiceState plays, and holds its tokens.
package com.kakao.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.kakao.util.exception.KakaoException;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Session {
    private static final Session currentSession = new Session();

    private final List<ISessionCallback> callbacks = new ArrayList<ISessionCallback>();
    private String accessToken;
    private String refreshToken;

    public static Session getCurrentSession() {
        return currentSession;
    }

    public void addCallback(ISessionCallback callback) {
        callbacks.add(callback);
    }

    public void removeCallback(ISessionCallback callback) {
        callbacks.remove(callback);
    }

    /**
     * Opens for the played account with new tokens, or fails when the service has no account.
     * The auth type makes no difference here.
     */
    public void open(AuthType authType, Activity activity) {
        if (KakaoServiceState.getAccount() == null) {
            for (ISessionCallback callback : callbacks) {
                callback.onSessionOpenFailed(new KakaoException("no Kakao account to sign in"));
            }
            return;
        }
        issueTokens();
    }

    /**
     * Opens without asking the user when the service has an account; otherwise stays closed and
     * tells nobody.
     */
    public boolean checkAndImplicitOpen() {
        if (KakaoServiceState.getAccount() == null) {
            return false;
        }
        issueTokens();
        return true;
    }

    private void issueTokens() {
        accessToken = UUID.randomUUID().toString().replace("-", "");
        refreshToken = UUID.randomUUID().toString().replace("-", "");
        for (ISessionCallback callback : callbacks) {
            callback.onSessionOpened();
        }
    }

    public boolean isOpened() {
        return accessToken != null;
    }

    public void close() {
        accessToken = null;
        refreshToken = null;
    }

    public boolean isProjectLogin() {
        return false;
    }

    public AuthType[] getAuthTypes() {
        return KakaoSDK.getAdapter().getAuthTypes();
    }

    /**
     * No sign-in screen of this stand-in returns a result, so no result is the session's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    /**
     * The application meta-data "com.kakao.sdk.AppKey" from the manifest.
     */
    public String getAppKey() {
        Context context = KakaoSDK.getAdapter().getApplicationContext();
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("com.kakao.sdk.AppKey");
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
