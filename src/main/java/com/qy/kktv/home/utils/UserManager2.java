/*
 * Process-wide holder of login state in the "tv_user" SharedPreferences file. A non-empty user id
 * marks the user as logged in, and the profile sits beside it as Gson JSON. The single instance is
 * built when the class loads and calls KkApplication.get() at that moment, so the application must
 * exist before first use. Writes use commit and finish before returning.
 */
package com.qy.kktv.home.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.qy.kktv.home.KkApplication;
import com.qy.kktv.home.d.LoginModel;
import com.qy.kktv.home.d.UserInfoModel;

public class UserManager2 {
    private static UserManager2 instance = new UserManager2();
    private String userInfoKey = "KEY_USER_INFO";
    private String userIdKey = "KEY_USER_ID";
    private SharedPreferences preferences;

    private UserManager2() {
        preferences = KkApplication.get().getSharedPreferences("tv_user", Context.MODE_PRIVATE);
    }

    public static UserManager2 getInstance() {
        return instance;
    }

    public void clearLogin() {
        if (preferences != null) {
            // The clear on the next line removes both keys anyway, including the one just blanked.
            preferences.edit().putString(userInfoKey, "").commit();
            preferences.edit().clear().commit();
        }
    }

    public String getUserId() {
        return preferences.getString(userIdKey, "");
    }


    public UserInfoModel getUserInfo() {
        // Info is returned only while an id is stored, so after clearLogin this is null without
        // any JSON being read.
        if (!isLogin()) {
            return null;
        }
        try {

            String userData = preferences.getString(userInfoKey, "");
            // JSON that fails to parse lands in the catch and gives null, and an empty string also
            // makes Gson return null.
            UserInfoModel beans = new Gson().fromJson(userData, UserInfoModel.class);
            return beans;
        } catch (Exception ex) {
        }
        return null;
    }


    public boolean isLogin() {
        return !TextUtils.isEmpty(getUserId());
    }

    /**
     * Both VIP checks are false when no id is stored or the info can't be read. Each getUserInfo
     * call parses the stored JSON again.
     */
    public boolean isLoginNotVip() {
        if (TextUtils.isEmpty(getUserId()))
            return false;
        else
            return getUserInfo() != null && !getUserInfo().getUserVip();
    }

    public boolean isLoginVip() {
        if (TextUtils.isEmpty(getUserId()))
            return false;
        else
            return getUserInfo() != null && getUserInfo().getUserVip();
    }

    public void putUserId(String value) {
        if (value != null) {
            preferences.edit().putString(userIdKey, value).commit();
        }
    }


    public void putUserInfo(UserInfoModel userInfo) {
        if (userInfo != null) {
            preferences.edit().putString(userInfoKey, new Gson().toJson(userInfo)).commit();
            // The + "" turns whatever getUserId returns into text, so the value is never null and
            // putUserId always stores it.
            putUserId(userInfo.getUserId() + "");
        }
    }

    public void saveUser(LoginModel user) {
        if (user != null) {
            putUserId(user.getUserId() + "");
        }
    }
}
