// Stand-in for the Kakao SDK's AuthType: the ways a session can be opened.
package com.kakao.auth;

public enum AuthType {
    KAKAO_TALK,
    KAKAO_TALK_EXCLUDE_NATIVE_LOGIN,
    KAKAO_STORY,
    KAKAO_ACCOUNT
}
