// Stand-in for the Kakao SDK's TalkResponseCallback: the answer to a KakaoTalk request, which may find the user has no KakaoTalk.
package com.kakao.kakaotalk.callback;

import com.kakao.auth.ApiResponseCallback;

public abstract class TalkResponseCallback<T> extends ApiResponseCallback<T> {

    public abstract void onNotKakaoTalkUser();
}
