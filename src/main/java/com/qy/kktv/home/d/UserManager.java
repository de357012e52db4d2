/*
 * Process-wide singleton that turns a stored-user check into a FreshUserEvent for subscribers.
 */
package com.qy.kktv.home.d;

import com.qy.kktv.home.utils.UserManager2;

import org.greenrobot.eventbus.EventBus;

/**
 * Refreshes the user info. No user-info route exists, so getUserInfo re-reads the stored user
 * through UserManager2 and, when there is one, posts FreshUserEvent.
 */
public class UserManager {
    /**
     * Built when the class loads, so getInstance needs no locking.
     */
    private static UserManager instance = new UserManager();
    private boolean fromNotLogin;

    private UserManager() {
    }

    public static UserManager getInstance() {
        return instance;
    }

    public void getUserInfo() {
        UserInfoModel userInfo = UserManager2.getInstance().getUserInfo();
        // With no stored user nothing is posted, so subscribers keep what they show.
        if (userInfo != null) {
            EventBus.getDefault().post(new FreshUserEvent());
        }
    }

    public void setFromNotLogin(boolean fromNotLogin) {
        this.fromNotLogin = fromNotLogin;
    }
}
