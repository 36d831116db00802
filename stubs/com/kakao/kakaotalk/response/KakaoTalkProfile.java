// Stand-in for the Kakao SDK's KakaoTalkProfile: the user's own KakaoTalk profile.
package com.kakao.kakaotalk.response;

public class KakaoTalkProfile {
    private final String nickName;
    private final String thumbnailUrl;
    private final String countryISO;

    public KakaoTalkProfile(String nickName, String thumbnailUrl, String countryISO) {
        this.nickName = nickName;
        this.thumbnailUrl = thumbnailUrl;
        this.countryISO = countryISO;
    }

    public String getNickName() {
        return nickName;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getCountryISO() {
        return countryISO;
    }
}
