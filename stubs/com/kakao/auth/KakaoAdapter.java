// Stand-in for the Kakao SDK's KakaoAdapter: what the SDK asks of a game (its auth types and its application context).
package com.kakao.auth;

import android.content.Context;

public abstract class KakaoAdapter {

    public abstract AuthType[] getAuthTypes();

    public abstract Context getApplicationContext();
}
