/*
 * Read-only record of the logged-in user: id, name, VIP flag and expiry date, the last kept as
 * unparsed text.
 */
package com.qy.kktv.home.d;

/**
 * The logged-in user as stored in prefs tv_user.
 */
public class UserInfoModel {
    private String userId;
    private boolean userVip;
    private String userName;
    private String expireDate;

    public String getUserId() {
        return userId;
    }

    public boolean getUserVip() {
        return userVip;
    }

    public String getUserName() {
        return userName;
    }

    public String getExpireDate() {
        return expireDate;
    }
}
