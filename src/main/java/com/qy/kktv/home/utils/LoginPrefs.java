/*
 * Keeps the logged-in user's fields in the private "KEY_U" SharedPreferences file. All saves go
 * through one Editor made in the constructor and use apply, so they are written in the background.
 * clearData wipes every entry except "code", including tickets saved per user.
 */
package com.qy.kktv.home.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class LoginPrefs {

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    public LoginPrefs(Context ctx) {
        preferences = ctx.getSharedPreferences("KEY_U", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public void clearData() {
        // The code is read before the wipe so it can be written back afterwards.
        String code = preferences.getString("code", "");
        editor.clear().apply();
        saveCode(code);
    }

    public String getAuthorization() {
        if (preferences != null)
            return preferences.getString("authorization", "");
        return "";
    }

    public String getCode() {
        if (preferences != null)
            return preferences.getString("code", "");
        return "";
    }

    public String getHeadImgUrl() {
        if (preferences != null)
            return preferences.getString("head_img_url", "");
        return "";
    }

    public String getNickname() {
        if (preferences != null)
            return preferences.getString("nickname", "");
        return "";
    }

    public String getUserId() {
        if (preferences != null)
            return preferences.getString("user_id", "");
        return "";
    }

    public void saveCode(String code) {
        if (editor == null)
            return;
        editor.putString("code", code).apply();
    }

    public void saveTicket(String ticket, String userId) {
        if (editor == null)
            return;
        // Each ticket is stored under "TC_" plus the user id, so tickets of several users can
        // coexist. A null id gives the key "TC_".
        editor.putString("TC_" + (userId == null ? "" : userId), ticket).apply();
    }

    public void saveUserId(String userId) {
        if (editor == null)
            return;
        editor.putString("user_id", userId).apply();
    }

    public void saveUserInfo(UserProfile userProfile) {
        if (editor == null)
            return;
        if (userProfile == null)
            return;
        // Two separate applies on the shared editor. A null nickname or URL passed to putString
        // removes that key.
        editor.putString("nickname", userProfile.getNickname()).apply();
        editor.putString("head_img_url", userProfile.getHeadImgUrl()).apply();
    }
}
