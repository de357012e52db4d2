package com.qy.kktv.home.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Login data in the private preferences file "KEY_U". A single editor is shared by every write.
 */
public class LoginPrefs {

    private SharedPreferences editor;
    private SharedPreferences.Editor editor1;

    public LoginPrefs(Context ctx) {
        editor = ctx.getSharedPreferences("KEY_U", Context.MODE_PRIVATE);
        editor1 = editor.edit();
    }

    /**
     * Wipes everything except "code", which is read first and written back after the clear.
     */
    public void clearData() {
        String code = editor.getString("code", "");
        editor1.clear().apply();
        saveCode(code);
    }

    /**
     * Each getter returns "" when the key is absent.
     */
    public String getAuthorization() {
        if (editor != null)
            return editor.getString("authorization", "");
        return "";
    }

    public String getCode() {
        if (editor != null)
            return editor.getString("code", "");
        return "";
    }

    public String getHeadImgUrl() {
        if (editor != null)
            return editor.getString("head_img_url", "");
        return "";
    }

    public String getNickname() {
        if (editor != null)
            return editor.getString("nickname", "");
        return "";
    }

    public String getUserId() {
        if (editor != null)
            return editor.getString("user_id", "");
        return "";
    }

    public void saveCode(String code) {
        if (editor1 == null)
            return;
        editor1.putString("code", code).apply();
    }

    /**
     * The ticket is keyed per user as "TC_" + id. A null id gives the key "TC_".
     */
    public void saveTicket(String ticket, String userId) {
        if (editor1 == null)
            return;
        editor1.putString("TC_" + (userId == null ? "" : userId), ticket).apply();
    }

    public void saveUserId(String userId) {
        if (editor1 == null)
            return;
        editor1.putString("user_id", userId).apply();
    }

    /**
     * A null profile writes nothing. Only nickname and head image are stored, not the user id.
     */
    public void saveUserInfo(UserProfile userProfile) {
        if (editor1 == null)
            return;
        if (userProfile == null)
            return;
        editor1.putString("nickname", userProfile.getNickname()).apply();
        editor1.putString("head_img_url", userProfile.getHeadImgUrl()).apply();
    }
}
