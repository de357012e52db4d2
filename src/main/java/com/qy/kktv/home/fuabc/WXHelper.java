/*
 * Fetches login QR codes and polls for their result through a QrPollingManager. init must run
 * first: it builds the manager with a parser that turns the poll response JSON into a UserInfo.
 * getQRUrl loads a QrInfo, stores it under its location, saves its ticket and hands the QR URL to
 * the QrListener. startPolling takes the stored QrInfo for the last requested location, adds its
 * ticket to the poll URL and reports the outcome to an ILoginListener; a successful login saves
 * the user id and drops that QrInfo.
 */
package com.qy.kktv.home.fuabc;

import android.content.Context;
import android.text.TextUtils;

import com.qy.kktv.home.d.QrInfo;
import com.qy.kktv.home.pl.BaseParser;
import com.qy.kktv.home.pl.LoopCallBack;
import com.qy.kktv.home.pl.QrPollingManager;
import com.qy.kktv.home.pl.qr.GetQrCallBack;
import com.qy.kktv.home.utils.UserInfo;
import com.qy.kktv.home.utils.UserConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WXHelper {
    /**
     * Query parameter name appended to the poll URL.
     */
    private static final String TICKET = "ticket";
    private Context mContext;
    private QrPollingManager mQrPollingManager;
    /**
     * Location of the latest getQRUrl call, null before the first; startPolling polls the QrInfo
     * stored under it.
     */
    private String mLocation = null;
    /**
     * QrInfo per location, created on the first successful load; an entry is removed once its
     * login succeeds.
     */
    private Map<String, QrInfo> mLoginUrlInfos;
    private UserConfig mUserConfig;

    /**
     * Returns null.
     */
    public Map<String, String> getExtra() {
        return null;
    }

    public void init(Context context, UserConfig userConfig) {
        mContext = context;
        mUserConfig = userConfig;
        // If the JSON is invalid, the result is null. If only fields are missing, a UserInfo with
        // them unset is returned, and polling treats it as invalid when the user id is empty.
        mQrPollingManager = new QrPollingManager<>(mContext, new BaseParser() {
            @Override
            protected Object parseResult(String info) {

                if (TextUtils.isEmpty(info))
                    return null;

                UserInfo loginInfo = null;
                try {
                    JSONObject jsonObject = new JSONObject(info);
                    loginInfo = new UserInfo();
                    // Each field has its own try, so a missing authorization still leaves the user
                    // id parsed, and the reverse.
                    try {
                        loginInfo.setAuthorization(jsonObject.getString("authorization"));
                    } catch (Exception e) {
                    }

                    try {
                        loginInfo.setUserId(jsonObject.getLong("userid"));
                    } catch (Exception e) {
                    }
                } catch (Exception e) {
                }

                return loginInfo;
            }
        });
    }

    public void startPolling(String url, ILoginListener loginListener, int expiresIn, Map<String, String> header) {
        // Requires init, a positive expiresIn, and a prior getQRUrl, which sets mLocation. Otherwise
        // nothing happens.
        if (null == mQrPollingManager || expiresIn <= 0 || mLocation == null)
            return;

        QrInfo qrInfo = null;
        if (mLoginUrlInfos != null) {
            qrInfo = mLoginUrlInfos.get(mLocation);
        }

        if (qrInfo == null)
            return;

        // The manager is asked to stop an earlier poll before this one starts.
        stopPolling();

        // Appended with no separator, so url must already end with one: "check?" becomes
        // "check?ticket=T1".
        url += (TICKET + "=" + qrInfo.getTicket());
        // The location is captured, so the callback removes the entry it polled even if a later
        // getQRUrl changes mLocation.
        final String location = mLocation;
        mQrPollingManager.startPolling(url, header, expiresIn, 3, new LoopCallBack() {
            @Override
            public void onSuccess(Object object) {
                if (null != object && object instanceof UserInfo) {
                    UserInfo loginInfo = (UserInfo) object;
                    if (TextUtils.isEmpty(loginInfo.getUserId())) {
                        if (loginListener != null)
                            loginListener.onQrInvalid(-1, null);
                    } else {
                        if (mUserConfig != null)
                            mUserConfig.saveUserId(loginInfo.getUserId());
                        if (mLoginUrlInfos != null)
                            mLoginUrlInfos.remove(location);
                        if (loginListener != null)
                            loginListener.onSuccess(loginInfo);
                    }
                } else {
                    if (loginListener != null)
                        loginListener.onQrInvalid(-1, null);
                }
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                if (loginListener != null)
                    loginListener.onQrInvalid(errCode, errMsg);
            }

            @Override
            public void onTimeout() {
                if (loginListener != null)
                    loginListener.onLoginTimeOut();
            }
        });
    }

    public void stopPolling() {
        if (mQrPollingManager != null)
            mQrPollingManager.stopPolling();
    }

    /**
     * Does nothing without a url or before init. A null location is stored as "" in mLocation and
     * as the map key, but saveTicket and the listener still receive the original null.
     */
    public void getQRUrl(String url, final String location, final QrListener qrListener, final Map<String, String> header) {
        if (TextUtils.isEmpty(url) || mQrPollingManager == null)
            return;

        if (location == null) {
            mLocation = "";
        } else {
            mLocation = location;
        }

        mQrPollingManager.loadQrCode(url, header, new GetQrCallBack() {
            @Override
            public void onSuccess(QrInfo qrInfo) {
                // Both the ticket and the QR URL must be non-empty; anything else counts as a
                // failure.
                if (qrInfo != null && !TextUtils.isEmpty(qrInfo.getTicket()) && !TextUtils.isEmpty(qrInfo.getUrl())) {
                    if (mLoginUrlInfos == null) {
                        mLoginUrlInfos = new HashMap<>();
                    }
                    mLoginUrlInfos.put(location == null ? "" : location, qrInfo);
                    if (mUserConfig != null) {
                        mUserConfig.saveTicket(qrInfo.getTicket(), location);
                    }
                    if (qrListener != null) {
                        qrListener.onSuccess(location, qrInfo.getUrl(), qrInfo.getExpire_seconds());
                    }
                } else {
                    handleError();
                }
            }

            @Override
            public void onFail() {
                handleError();
            }

            // Shared by a rejected response and a failed load; both reach the listener as onFail
            // with no detail.
            private void handleError() {
                if (qrListener != null) {
                    qrListener.onFail();
                }
            }
        });
    }
}
