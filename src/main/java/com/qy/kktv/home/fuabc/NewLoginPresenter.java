/*
 * Drives a QR-code login screen: display shows a cached or placeholder QR bitmap for a location
 * and, one second later on the main-thread handler, asks LoginManager for a fresh QR URL. The
 * QrListener turns that URL into a bitmap, caches the URL per location and login type, pushes it
 * to the INewLoginView and starts polling, and the ILoginListener reports the poll result back to
 * the view. mShow, mLoginType and the bitmap fields are shared by these callbacks, so init must
 * run before display. hide stops polling and makes any late QR reply be ignored.
 */
package com.qy.kktv.home.fuabc;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.qy.kktv.home.KkApplication;
import com.qy.kktv.home.utils.DeviceConfig;
import com.qy.kktv.home.utils.DeviceUtil;
import com.qy.kktv.home.utils.UserInfo;
import com.qy.kktv.home.utils.QrCodeUtils;

import java.util.HashMap;
import java.util.Map;

public class NewLoginPresenter implements LoginPresenter {
    /**
     * Static, so it is shared by every instance; each display call overwrites it.
     */
    private static Object sSpecified = null;
    public static Object getSpecified() {
        return sSpecified;
    }

    public static void setSpecified(Object specified) {
        NewLoginPresenter.sSpecified = specified;
    }

    private static final int MSG_GET_QR = 1;

    private static final int MSG_SHOW_FINISH_EFFECT = 2;

    /**
     * True between display and hide; QR replies are applied only while it is set.
     */
    private boolean mShow = false;
    /**
     * Location from the last display that got past its early return; used for the cache key and
     * for polling.
     */
    private String mLocation = "";

    /**
     * Login type captured when the QR request is sent; a reply is applied only if the view still
     * reports the same type.
     */
    private int mLoginType = DeviceConfig.LOGIN_TYPE_WX;

    private INewLoginView mLoginView;
    private int mQrSize;
    private boolean mCacheImg = true;
    /**
     * Bitmap that encodes mShowQrUrl; a replaced bitmap is recycled only after the view has been
     * given the new one.
     */
    private Bitmap mQrBitmap;

    // default bitmap, will recycle when show other bitmap
    private Bitmap mDefaultQrBitmap;

    /**
     * QR URLs keyed by getKey, so showing a location again can put its last code up at once
     * without waiting for the network.
     */
    private Map<String, String> mQrUrl;

    /**
     * URL encoded in mQrBitmap, empty while the default bitmap is shown; comparing it with a new
     * URL avoids rebuilding an identical bitmap.
     */
    private String mShowQrUrl;

    /**
     * Extra view data keyed by QR URL, passed to updateQr from display and removed on login
     * success.
     */
    private Map<String, Map<String, String>> mExtras;

    @Override
    public void init(INewLoginView loginView, int qrSize, boolean cacheQr) {
        mLoginView = loginView;
        mQrSize = qrSize;
        mCacheImg = cacheQr;
    }

    private ILoginListener mLoginListener = new ILoginListener() {
        @Override
        public void onSuccess(UserInfo loginInfo) {
            if (mLoginView != null)
                mLoginView.loginSuccess();
            Message message = mMainHandler.obtainMessage();
            message.what = MSG_SHOW_FINISH_EFFECT;
            message.obj = loginInfo;
            mMainHandler.sendMessageDelayed(message, 2000);

            if (mQrUrl != null)
                mQrUrl.remove(getKey());
            if (mExtras != null)
                mExtras.remove(mShowQrUrl);
        }

        @Override
        public void onLoginTimeOut() {
            if (mLoginView != null)
                mLoginView.qrInvalid();
        }

        @Override
        public void onQrInvalid(int errorCode, String errorMsg) {
            if (mLoginView != null)
                mLoginView.wxFail(errorCode, errorMsg);
        }
    };

    private QrListener mGetQrListener = new QrListener() {
        @Override
        public void onSuccess(String location, String url, long expireTime) {
            if (mShow && mLoginType == mLoginView.getLoginType()) {
                if (mQrUrl == null)
                    mQrUrl = new HashMap<>();
                if (mExtras == null)
                    mExtras = new HashMap<>();

                if (!TextUtils.isEmpty(url)) {
                    mQrUrl.put(getKey(), url);
                }

                // Same URL as the bitmap already shown: reuse it and only restart polling.
                if (mQrBitmap != null && !TextUtils.isEmpty(mShowQrUrl) && mShowQrUrl.equals(url)) {
                    if (mLoginView != null)
                        mLoginView.updateQr(mQrBitmap, null);

                    LoginManager.getInstance().startPolling(mLoginListener, mLocation, mLoginType);
                    return;
                }

                if (!TextUtils.isEmpty(url)) {
                    // The old bitmap is kept until the view holds the new one, then recycled
                    // together with the default placeholder.
                    Bitmap recycleBitmap = mQrBitmap;
                    try {
                        mQrBitmap = QrCodeUtils.createQRCodeDeleteWhite(url, mQrSize, 0);
                        // mShowQrUrl changes only when the bitmap was built, so it keeps matching
                        // mQrBitmap.
                        mShowQrUrl = url;
                    } catch (Exception exception) {
                        mQrBitmap = null;
                    }

                    if (mQrBitmap != null) {
                        if (mLoginView != null)
                            mLoginView.updateQr(mQrBitmap, null);

                        LoginManager.getInstance().startPolling(mLoginListener, mLocation, mLoginType);

                        recycleDefaultBitmap();
                        recycleBitmap(recycleBitmap);
                    } else {
                        if (mLoginView != null) {
                            mLoginView.loginFail();
                        }
                    }
                }
            }
        }

        @Override
        public void onFail() {
            if (mShow && mLoginType == mLoginView.getLoginType()) {
                if (null == mQrBitmap) {
                    if (mLoginView != null) {
                        mLoginView.loginFail();
                    }
                } else {
                    LoginManager.getInstance().startPolling(mLoginListener, mLocation, mLoginType);
                }
            }
        }
    };

    @Override
    public void display(String location, Object specified) {
        sSpecified = specified;
        if (mShow && !TextUtils.isEmpty(location) && location.equals(mLocation) && mLoginType == mLoginView.getLoginType())
            return;

        mLocation = location;

        mShow = true;

        String url = "";
        if (mQrUrl != null)
            url = mQrUrl.get(getKey());

        if (mQrBitmap != null && !TextUtils.isEmpty(url) && url.equals(mShowQrUrl)) {
            if (mLoginView != null)
                mLoginView.updateQr(mQrBitmap, mExtras!=null?mExtras.get(url):null);

            recycleDefaultBitmap();
        } else {
            if (!TextUtils.isEmpty(url)) {
                Bitmap recycleBitmap = mQrBitmap;
                mShowQrUrl = url;
                try {
                    mQrBitmap = QrCodeUtils.createQRCodeDeleteWhite(url, mQrSize, 0);
                } catch (Exception exception) {
                    mQrBitmap = null;
                }
                if (mLoginView != null)
                    mLoginView.updateQr(mQrBitmap, mExtras!=null?mExtras.get(url):null);

                recycleDefaultBitmap();
                recycleBitmap(recycleBitmap);
            } else {
                mShowQrUrl = "";
                // The default bitmap is built once and kept until a real code replaces it and
                // recycles it.
                if (mDefaultQrBitmap == null) {
                    try {
                        mDefaultQrBitmap = QrCodeUtils.createQRCodeDeleteWhite("", mQrSize, 0);
                    } catch (Exception exception) {
                    }
                }
                if (mLoginView != null)
                    mLoginView.updateQr(mDefaultQrBitmap, null);

                recycleBitmap(mQrBitmap);
                mQrBitmap = null;
            }
        }

        // A pending request is removed first, so several display calls within one second send a
        // single QR request.
        mMainHandler.removeMessages(MSG_GET_QR);
        mMainHandler.sendEmptyMessageDelayed(MSG_GET_QR, 1000);
    }

    private void recycleDefaultBitmap() {
        recycleBitmap(mDefaultQrBitmap);
        mDefaultQrBitmap = null;
    }

    /**
     * Null is skipped and any failure while recycling is swallowed.
     */
    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            try {
                bitmap.recycle();
            } catch (Exception e) {

            }
        }
    }


    @Override
    public void hide() {
        // Clearing mShow makes a QR reply still in flight be ignored.
        mShow = false;
        LoginManager.getInstance().stopPolling(mLocation);
    }

    @Override
    public void refresh() {
        // A changed login type needs the full display path to switch cache entries; otherwise the
        // QR URL is fetched again directly with the device id.
        if (mLoginType != mLoginView.getLoginType())
            display(mLocation, sSpecified);
        else {
            mLoginType = mLoginView.getLoginType();
            LoginManager.getInstance().getQRUrl(DeviceUtil.getdiid(KkApplication.get()), mGetQrListener);
        }
    }

    public void stopPolling() {
        LoginManager.getInstance().stopPolling(mLocation);
    }

    /**
     * Bound to the main looper, so both delayed messages run on the UI thread.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_GET_QR) {
                // The login type is captured just before the request and checked again when the
                // reply arrives.
                mLoginType = mLoginView.getLoginType();
                LoginManager.getInstance().getQRUrl(DeviceUtil.getdiid(KkApplication.get()), mGetQrListener);
            } else if (msg.what == MSG_SHOW_FINISH_EFFECT) {
                mLoginView.hideAll();
            } else {
                super.handleMessage(msg);
            }
        }
    };

    /**
     * Uses the view's current login type, not mLoginType; for example location "home" with type 2
     * gives "home_2".
     */
    private String getKey() {
        return mLocation + "_" + mLoginView.getLoginType();
    }
}
