// Stand-in for the Kakao SDK's FriendInfo: one friend as the service describes it.
package com.kakao.friends.response.model;

public class FriendInfo {
    private final String uuid;
    private final long id;
    private final long serviceUserId;
    private final boolean appRegistered;
    private final String profileNickname;
    private final String profileThumbnailImage;
    private final String talkOs;
    private final boolean allowedMsg;

    public FriendInfo(String uuid, long id, long serviceUserId, boolean appRegistered,
            String profileNickname, String profileThumbnailImage, String talkOs,
            boolean allowedMsg) {
        this.uuid = uuid;
        this.id = id;
        this.serviceUserId = serviceUserId;
        this.appRegistered = appRegistered;
        this.profileNickname = profileNickname;
        this.profileThumbnailImage = profileThumbnailImage;
        this.talkOs = talkOs;
        this.allowedMsg = allowedMsg;
    }

    public String getUUID() {
        return uuid;
    }

    public long getId() {
        return id;
    }

    public long getServiceUserId() {
        return serviceUserId;
    }

    public boolean isAppRegistered() {
        return appRegistered;
    }

    public String getProfileNickname() {
        return profileNickname;
    }

    public String getProfileThumbnailImage() {
        return profileThumbnailImage;
    }

    public String getTalkOs() {
        return talkOs;
    }

    public boolean isAllowedMsg() {
        return allowedMsg;
    }
}
