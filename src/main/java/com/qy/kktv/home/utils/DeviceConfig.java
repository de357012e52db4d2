/*
 * Keeps device-level settings in a preferences store named DEVICE_INFO, reached through SPHelper
 * and one process-wide instance. The settings are login type, device and user identity codes, an
 * ad-equity expiry timestamp, engineer nick and phone, and the last times a red item, a product
 * dialog and a rec red item were shown or received. Readers that check mSPHelper for null fall
 * back to defaults: LOGIN_TYPE_WX, UNKNOWN_IDENTITY, -1 or an empty string. The save methods stamp
 * System.currentTimeMillis(), so the stored times are wall-clock milliseconds.
 */
package com.qy.kktv.home.utils;

import android.content.Context;

import com.qy.kktv.home.settings.SPHelper;

public class DeviceConfig {

    // 登陆设备类型 10微信 20手机号
    public static final int LOGIN_TYPE_WX = 10;
    public static final int LOGIN_TYPE_MOBILE = 20;
    /**
     * Preferences file name; every key below lives in this one store.
     */
    private static final String SP_NAME = "DEVICE_INFO";
    private static final String KEY_LOGIN_TYPE = "login_type";

    private static final String LAST_SHOW_RED_TIME = "last_show_red_time";
    private static final String LAST_SHOW_PRODUCT_DIALOG_TIME = "last_show_product_dialog_time";
    private static final String LAST_REC_RED_TIME = "last_rec_red_time";

    private static final String KEY_DEVICE_IDENTITY = "device_identity";
    private static final String EQUITY_TYPE_AD = "2";

    // 拥有免广告权益的key
    private static final String KEY_DEVICE_AD_EQUITY = "device_ad_equity";
    // 设备身份 1新装 2潜在 3忠实 4流失 5回流 6未知
    private static final int NEW_IDENTITY = 1;
    private static final int POTENTIAL_IDENTITY = 2;
    private static final int LOYAL_IDENTITY = 3;
    private static final int LOSS_IDENTITY = 4;
    private static final int RETURN_IDENTITY = 5;
    /**
     * UNKNOWN_IDENTITY is the default read when no identity key is stored, so an absent key reads
     * as 6, not as NEW_IDENTITY.
     */
    private static final int UNKNOWN_IDENTITY = 6;
    private static DeviceConfig sInstance;
    private Context mContext;
    private SPHelper mSPHelper;
    private boolean mRetry = false;
    private boolean mThirdLive = false;

    private static final String KEY_USER_IDENTITY = "user_identity";
    private static final String KEY_ENGINEER_NICK = "engineer_nick";
    private static final String KEY_ENGINEER_PHONE_NUM = "engineer_phone_num";
    private boolean mIsUpdateDeviceEquity = false;

    private DeviceConfig(Context context) {
        mContext = context;
        mSPHelper = new SPHelper(context, SP_NAME);
    }

    /**
     * The Context passed on the first call is kept for the life of the process; contexts passed on
     * later calls are ignored.
     */
    public static DeviceConfig getInstance(Context context) {
        if (sInstance == null) {
            synchronized (DeviceConfig.class) {
                if (sInstance == null) {
                    sInstance = new DeviceConfig(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * 校验设备id
     *
     * @param uid 设备ID
     * @return 设备id合法性
     */
    public static boolean checkValidDeviceId(String uid) {
        // Example: a blank or 15-character id fails, and any non-blank id of 16 or more characters
        // passes; length() is evaluated only after StringUtils.isBlank returns false.
        return !StringUtils.isBlank(uid) && (uid.length() >= 16);
    }

    public void loadDeviceInfo() {
    }

    /**
     * 获取登陆类型
     *
     * @return 登陆方式
     */
    public int getLoginType() {
        if (mSPHelper == null) {
            return LOGIN_TYPE_WX;
        }

        int ret = mSPHelper.getInt(KEY_LOGIN_TYPE, LOGIN_TYPE_WX);
        // A stored value of, say, 30 is not a known type and is coerced to LOGIN_TYPE_WX.
        if (ret != LOGIN_TYPE_WX && ret != LOGIN_TYPE_MOBILE) {
            ret = LOGIN_TYPE_WX;
        }

        return ret;
    }

    /**
     * 新装用户
     *
     * @return 是否新装用户
     */
    public boolean isNewDeviceIdentity() {
        // Returns false both when there is no store and when the key is absent, because the
        // default 6 never equals 1.
        return mSPHelper != null && NEW_IDENTITY == mSPHelper.getInt(KEY_DEVICE_IDENTITY, UNKNOWN_IDENTITY);
    }

    /**
     * 设备身份
     *
     * @return 设备身份
     */
    public int getDeviceDefine() {
        return mSPHelper != null ? mSPHelper.getInt(KEY_DEVICE_IDENTITY, UNKNOWN_IDENTITY) : UNKNOWN_IDENTITY;
    }

    /**
     * 用户身份
     *
     * @return 用户身份
     */
    public int getUserDefine() {
        return mSPHelper != null ? mSPHelper.getInt(KEY_USER_IDENTITY, UNKNOWN_IDENTITY) : UNKNOWN_IDENTITY;
    }

    public boolean isUpdateDeviceEquity() {
        return mIsUpdateDeviceEquity;
    }

    public long getEquityTime() {
        // Returns the stored expiry in milliseconds, or -1 when none is stored; it relies on
        // mSPHelper, which the constructor always sets.
        return mSPHelper.getLong(KEY_DEVICE_AD_EQUITY, -1);
    }

    public void clearEquityAd() {
        mSPHelper.remove(KEY_DEVICE_AD_EQUITY);
    }

    /**
     * 是否有设备权益
     *
     * @return 是否有设备权益
     */
    public boolean isEquityAd() {
        // The stored value is an absolute expiry timestamp and the equity holds only while it is
        // later than now; a missing entry reads as -1 and so always gives false.
        long time = mSPHelper != null ? mSPHelper.getLong(KEY_DEVICE_AD_EQUITY, -1) : -1;
        return time > System.currentTimeMillis();
    }

    /**
     * 返回保存的engineer昵称
     *
     * @return engineer昵称
     */
    public String getEngineerNick() {
        return mSPHelper != null ? mSPHelper.getString(KEY_ENGINEER_NICK, "") : "";
    }

    /**
     * 返回保存的engineer手机号
     *
     * @return engineer手机号
     */
    public String getEngineerPhoneNum() {
        return mSPHelper != null ? mSPHelper.getString(KEY_ENGINEER_PHONE_NUM, "") : "";
    }

    public void saveRecRedTime() {
        // Stamps the current time; getLastRecRedTime reads it back, and clearRecRedTime removes it
        // so that getLong's one-argument default applies.
        mSPHelper.putLong(LAST_REC_RED_TIME, System.currentTimeMillis());
    }

    public void clearRecRedTime() {
        mSPHelper.remove(LAST_REC_RED_TIME);
    }

    public long getLastRecRedTime() {
        return mSPHelper.getLong(LAST_REC_RED_TIME);
    }

    public void saveShowRedTime() {
        mSPHelper.putLong(LAST_SHOW_RED_TIME, System.currentTimeMillis());
    }

    public void clearShowRedTime() {
        mSPHelper.remove(LAST_SHOW_RED_TIME);
    }

    public long getLastShowRedTime() {
        return mSPHelper.getLong(LAST_SHOW_RED_TIME);
    }

    public void saveShowProductDialogTime() {
        mSPHelper.putLong(LAST_SHOW_PRODUCT_DIALOG_TIME, System.currentTimeMillis());
    }

    public void clearShowProductDialogTime() {
        mSPHelper.remove(LAST_SHOW_PRODUCT_DIALOG_TIME);
    }

    public long getLastShowProductDialogTime() {
        return mSPHelper.getLong(LAST_SHOW_PRODUCT_DIALOG_TIME);
    }

    /**
     * Callback for reporting whether the device has the ad equity.
     */
    public interface EquityCallback {
        void onResult(boolean isEquity);
    }

    public boolean getShowThirdDbLive() {
        // mThirdLive starts false and is not changed anywhere in this class.
        return mThirdLive;
    }
}
