/*
 * Keeps the user's login details in one private SharedPreferences file: a code, an authorization
 * value, a user id, a nickname, a head image URL and tickets keyed by sub-code. The file and a
 * single shared editor are opened once in the constructor. Every save writes through that editor
 * with apply(), and every getter returns an empty string when its key is absent.
 */
package com.qy.kktv.home.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class UserConfig {
    /**
     * Name of the preferences file; all keys below live in it.
     */
    private static final String SP_NAME = "KEY_U";

    private static final String AUTHORIZATION = "authorization";

    private static final String USER_ID = "user_id";

    private static final String CODE = "code";

    private static final String NICKNAME = "nickname";

    private static final String HEDA_IMG_URL = "head_img_url";

    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    public UserConfig(Context context) {
        mSharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();
    }

    public void clearData() {
        // The code is read before the clear so that it can be written back and survive clearData;
        // every other key is removed.
        String code = mSharedPreferences.getString(CODE, "");
        mEditor.clear().apply();
        saveCode(code);
    }


    public void saveTicket(String ticket, String subCode) {
        if (null == mEditor) {
            return;
        }
        // The key is "TC_" followed by the sub-code, so each sub-code has its own ticket slot; a
        // null sub-code maps to plain "TC_", the same slot as an empty one.
        mEditor.putString("TC_" + (null == subCode ? "" : subCode), ticket).apply();
    }

    public void saveCode(String code) {
        if (null == mEditor) {
            return;
        }
        mEditor.putString(CODE, code).apply();
    }

    public String getCode() {
        if (null != mSharedPreferences) {
            return mSharedPreferences.getString(CODE, "");
        }
        return "";
    }

    public String getAuthorization() {
        if (null != mSharedPreferences) {
            return mSharedPreferences.getString(AUTHORIZATION, "");
        }
        return "";
    }

    public void saveUserId(String userId) {
        if (null == mEditor) {
            return;
        }
        mEditor.putString(USER_ID, userId).apply();
    }

    public String getUserId() {
        if (null != mSharedPreferences) {
            return mSharedPreferences.getString(USER_ID, "");
        }
        return "";
    }

    public void saveUserInfo(UserProfile info) {
        if (null == mEditor || null == info) {
            return;
        }
        // Each field is applied on its own. A null value passed to putString removes that key, so
        // the matching getter then returns "".
        mEditor.putString(NICKNAME, info.getNickname()).apply();
        mEditor.putString(HEDA_IMG_URL, info.getHeadImgUrl()).apply();
    }

    public String getNickname() {
        if (null != mSharedPreferences) {
            return mSharedPreferences.getString(NICKNAME, "");
        }
        return "";
    }

    public String getHeadImgUrl() {
        if (null != mSharedPreferences) {
            return mSharedPreferences.getString(HEDA_IMG_URL, "");
        }
        return "";
    }

}
