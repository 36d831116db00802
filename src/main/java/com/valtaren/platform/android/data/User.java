/*
 * Holds one account's profile and login data. DatabaseUtil persists only mid, token, userName,
 * nickName, password, lastLoginTime, isFast and loginStr; the other fields are never stored there.
 */
package com.valtaren.platform.android.data;

public class User {
    public String token = "token";
    public String mid;
    public String userName;
    public String nickName;
    public String password;
    public long createdDate;
    /**
     * The default of -1 makes DatabaseUtil.updateUser leave the stored login time unchanged.
     */
    public long lastLoginTime = -1L;
    public boolean isFast;
    public boolean isBindMobile = false;
    public double chargeMoney;
    public String chargeTime;
    public double consumeMoney;
    public String consumeTime;
    public int level;
    public boolean isPayPassword;
    public String icon;
    public String gender;
    public boolean isBindPhoneNumber;
    public String loginStr;
    public String lastLoginTimeStr;
    public String question;
    public String memberNum;

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }
}
