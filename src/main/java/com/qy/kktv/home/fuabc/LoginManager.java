/*
 * Singleton entry point for QR login. init sets up token storage in the login_config preferences
 * and initialises LoginHelper; after that, getQRUrl fetches a WX QR for a device and startPolling
 * waits for the scan result. Each request first replaces LoginHelper's headers with fresh ones
 * from HttpHeader. Polling wraps the caller's listener so a null one is tolerated. The tag
 * recorded by startPolling decides whether a later stopPolling call stops WX polling.
 */
package com.qy.kktv.home.fuabc;

import android.content.Context;

import com.qy.kktv.home.net.ApiManager;
import com.qy.kktv.home.net.HttpHeader;
import com.qy.kktv.home.settings.SPHelper;
import com.qy.kktv.home.utils.LogUtil;
import com.qy.kktv.home.utils.UserInfo;

import java.util.Map;

public class LoginManager {

    public static final String LOCATION_MEMBER_CENTER = "vipCenter";

    private static final String SP_NAME = "login_config";
    private static final String KEY_TOKEN = "kk_token";

    private String mPollingTag = "";
    private SPHelper spHelper;
    private Context mContext;

    private static LoginManager mInstance = new LoginManager();

    public static LoginManager getInstance() {
        return mInstance;
    }

    public void init(Context context) {
        mContext = context;
        spHelper = new SPHelper(context,SP_NAME);
        LoginHelper.getInstance().init(context, "XXXXXX");
    }

    public void getQRUrl(String deviceId, QrListener listener) {
        LoginHelper.getInstance().setHeaders(HttpHeader.getHttpHeaders(mContext));
        LoginHelper.getInstance().getQRUrlWx(ApiManager.getInstance().getWXQrURL(deviceId), "login", listener);
    }

    /**
     * The login type is ignored; it returns the single WX helper's cached extra, or null before
     * any QR request.
     */
    public Map<String, String> getQRInfo(int loginType) {
        return LoginHelper.getInstance().getWxCacheQRExtra();
    }

    public void startPolling(ILoginListener loginListener, String tag, int loginType) {
        LoginHelper.getInstance().setHeaders(HttpHeader.getHttpHeaders(mContext));
        // Only the latest tag is kept, so stopping with an older tag no longer stops polling.
        mPollingTag = tag;
        ILoginListener listener = new ILoginListener() {
            @Override
            public void onSuccess(UserInfo loginInfo) {

                // The plugin update runs before the caller hears of the success.
                updatePluginLoginParams();
                if (loginListener != null) {
                    loginListener.onSuccess(loginInfo);
                }
            }

            @Override
            public void onQrInvalid(int errorCode, String message) {
                if (loginListener != null) {
                    loginListener.onQrInvalid(errorCode, message);
                }
            }

            @Override
            public void onLoginTimeOut() {
                if (loginListener != null) {
                    loginListener.onLoginTimeOut();
                }
            }
        };
        LogUtil.d("startPollingWx====>>>" );
        LoginHelper.getInstance().startPollingWx(ApiManager.getInstance().getWXLoginURL(), listener, 3);
    }

    private void updatePluginLoginParams() {
    }

    public void stopPolling(String tag) {
        if (mPollingTag == null && tag == mPollingTag) {
            LoginHelper.getInstance().stopPollingWx();
        }
        // Stops only on a matching tag, e.g. after startPolling with "login", stopPolling("home")
        // leaves polling running.
        if (mPollingTag != null && mPollingTag.equals(tag)) {
            LoginHelper.getInstance().stopPollingWx();
        }
    }

    public String getToken() {
        // Returns an empty string when no token is saved; init must have run, since spHelper is
        // created there.
        return spHelper.getString(KEY_TOKEN, "");
    }

    public void saveToken(String token) {
        spHelper.putString(KEY_TOKEN, token);
    }

}
