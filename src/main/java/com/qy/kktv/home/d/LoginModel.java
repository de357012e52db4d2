/*
 * Login result: the user id and whether the user is VIP. vipUser is false when the field is
 * absent.
 */
package com.qy.kktv.home.d;

/**
 * "data" of a successful login poll.
 */
public class LoginModel {
    private String userId;
    private boolean vipUser;

    public String getUserId() {
        return userId;
    }

    public boolean getVipUser() {
        return vipUser;
    }
}
