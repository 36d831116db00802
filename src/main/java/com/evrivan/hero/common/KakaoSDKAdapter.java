package com.evrivan.hero.common;

import android.content.Context;

import com.evrivan.hero.UnityPlayerNativeActivity;
import com.kakao.auth.AuthType;
import com.kakao.auth.KakaoAdapter;

/**
 * What the Kakao SDK asks of the game: the sign-in types it offers and its application context.
 */
public class KakaoSDKAdapter extends KakaoAdapter {

    @Override
    public AuthType[] getAuthTypes() {
        return new AuthType[] {AuthType.KAKAO_TALK, AuthType.KAKAO_STORY, AuthType.KAKAO_ACCOUNT};
    }

    @Override
    public Context getApplicationContext() {
        return UnityPlayerNativeActivity.m_CurrentActivity.getApplicationContext();
    }
}
