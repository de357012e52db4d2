/*
 * Holds only a user id: every other setter has an empty body, so those values are dropped.
 * getUserId turns the long into its decimal text, "0" before any setUserId.
 */
package com.qy.kktv.home.utils;

public class UserInfo {


    public void setAuthorization(String token) {

    }

    public void setLoginTime(long loginTime) {

    }

    private long userId;

    public String getUserId() {
        return userId + "";
    }

    public void setUserId(long id) {
        userId = id;
    }

    public void setBandStatus(int code) {

    }

    public void setBandMsg(String msg) {

    }

    public void setVipDays(int days) {

    }

    public void setFirstLogin(boolean firstLogin) {

    }
}
