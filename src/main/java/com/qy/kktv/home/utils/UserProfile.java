/*
 * Plain holder for a user's head image URL, nickname and id. LoginPrefs.saveUserInfo stores the
 * first two of these and not the id.
 */
package com.qy.kktv.home.utils;

public class UserProfile {
    private String headImgUrl;
    private String nickname;
    private String userid;

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public String getNickname() {
        return nickname;
    }

    public String getUserid() {
        return userid;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }
}
