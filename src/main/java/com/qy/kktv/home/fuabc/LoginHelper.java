/*
 * Process-wide singleton that holds the app id, the user config and the request headers for WX QR
 * login, and hands them to a lazily created WXHelper. init must run first, because without its
 * context no helper is created. getQRUrlWx creates the helper on first use and requests a QR.
 * startPollingWx polls only once a helper exists, and otherwise reports an invalid QR with code -1
 * at once. Before each request, the app id, user id and authorization are written into the shared
 * header map.
 */
package com.qy.kktv.home.fuabc;

import android.content.Context;
import android.text.TextUtils;

import com.qy.kktv.home.utils.UserConfig;

import java.util.HashMap;
import java.util.Map;

public class LoginHelper {

    private static final String HEADER_APP_ID = "XX";
    private static final String HEADER_USER_ID = "userid";
    private static final String HEADER_AUTHORIZATION = "authorization";

    private Context mContext;
    private WXHelper mWxHelper;
    private Map<String, String> mHeaders;
    private LoginHelper() {

    }
    private String mAppId;


    private UserConfig mUserConfig;
    private static LoginHelper sInstance;

    public static LoginHelper getInstance() {
        if (sInstance == null) {
            synchronized (LoginHelper.class) {
                if (sInstance == null) {
                    sInstance = new LoginHelper();
                }
            }
        }
        return sInstance;
    }

    public void init(Context context, String appId) {
        mContext = context;
        mUserConfig = new UserConfig(context);
        mAppId = appId;
    }

    private void initWxHelper() {
        if (mWxHelper == null && mContext != null) {
            mWxHelper = new WXHelper();
            mWxHelper.init(mContext, mUserConfig);
        }
    }

    /**
     * The map is kept by reference and later gets the three identity headers put into it, so the
     * caller's map changes.
     */
    public void setHeaders(Map<String, String> headers) {
        mHeaders = headers;
    }

    public void startPollingWx(String url, ILoginListener listener, int expiresIn) {
        if (mWxHelper != null) {
            addHeader();
            mWxHelper.startPolling(url, listener, expiresIn, mHeaders);
        } else if (listener != null) {
            listener.onQrInvalid(-1, null);
        }
    }

    private void addHeader() {

        if (mHeaders == null) {
            mHeaders = new HashMap<>();
        }
        mHeaders.put(HEADER_APP_ID, mAppId);
        mHeaders.put(HEADER_USER_ID, mUserConfig.getUserId());
        mHeaders.put(HEADER_AUTHORIZATION, mUserConfig.getAuthorization());
    }

    public void stopPollingWx() {
        if (mWxHelper != null) {
            mWxHelper.stopPolling();
        }
    }

    public void getQRUrlWx(String url, String tag, QrListener listener) {
        // A null or empty URL returns without calling the listener.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        initWxHelper();
        addHeader();
        mWxHelper.getQRUrl(url, tag, listener, mHeaders);
    }

    public Map<String, String> getWxCacheQRExtra() {
        if (mWxHelper != null) {
            return mWxHelper.getExtra();
        }
        return null;
    }

    /**
     * Counts as logged in only when init has run and the stored user id is non-empty.
     */
    public boolean isLogin() {
        return mUserConfig != null && !TextUtils.isEmpty(mUserConfig.getUserId());
    }
}
