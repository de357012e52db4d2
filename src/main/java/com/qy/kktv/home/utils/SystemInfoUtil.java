/*
 * Gathers device facts from Android system services, Build fields and /proc/meminfo, and stores
 * several device-class flags in the SYSTEM_INFO preferences file through SPHelper. The static
 * helpers read values directly, and many of them catch their own failures and return an empty
 * string or a fallback. generateDeviceId joins several of these values and hashes the result with
 * AgentHttpTool.md5. The singleton instance owns the stored flags. identifyDeviceType decides
 * phone versus non-phone from a factory override, SIM state, an Ethernet MAC, stored touch support
 * and sensors, in that order, and saves the answer that isMobile later returns.
 */
package com.qy.kktv.home.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.qy.kktv.home.settings.SPHelper;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SystemInfoUtil {
    private static final String TAG = SystemInfoUtil.class.getSimpleName();
    private static final String KEY_IS_MOBILE = "IS_MOBILE";
    private static final String KEY_IS_MOBILE_AD = "IS_MOBILE_AD";
    private static final String KEY_FACTORY_MODE = "IS_FACTORY_MODE";
    private static final String KEY_IS_SUPPORT_TOUCH = "IS_SUPPORT_TOUCH";
    private static final String KEY_IS_SUPPORT_KEYBOARD = "IS_SUPPORT_KEYBOARD";
    private static final String KEY_USER_SELECTED_NOT_MOBILE_AD = "USER_SELECTED_NOT_MOBILE_AD";

    private final SPHelper mSpHelper;
    private Context mContext;
    private static SystemInfoUtil sInstance;
    public static final String SP_NAME = "SYSTEM_INFO";
    private static final String MEMINFO_FILE_PATH = "/proc/meminfo";

    private SystemInfoUtil(Context context) {
        mContext = context;
        mSpHelper = new SPHelper(context, SP_NAME);
    }

    /**
     * A lazy singleton with double-checked locking. The context from the first call is kept in
     * mContext and SPHelper for the singleton's lifetime, and contexts passed later are ignored.
     */
    public static SystemInfoUtil getInstance(Context context) {
        if (sInstance == null) {
            synchronized (SystemInfoUtil.class) {
                if (sInstance == null) {
                    sInstance = new SystemInfoUtil(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * 获取系统安装时间
     */
    public static long getInstallTime(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            if (pi != null && pi.firstInstallTime <= System.currentTimeMillis()) {
                return pi.firstInstallTime;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return System.currentTimeMillis();
    }

    public static long getTotalRAM(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null!");
        }
        long result;
        // API 16 and up reads MemoryInfo.totalMem. Older versions parse /proc/meminfo instead.
        if (Build.VERSION.SDK_INT >= 16) {
            ActivityManager actManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            actManager.getMemoryInfo(memInfo);
            result = memInfo.totalMem;
        } else {
            result = getTotalRAMForUnderApi15();
        }
        return result;
    }

    /**
     * Reads only the first line of /proc/meminfo, keeps the last run of digits on it, treats that
     * number as kB and multiplies by 1024. Example: MemTotal: 2048000 kB gives 2048000 * 1024 =
     * 2097152000 bytes. An unreadable file returns -1. If the line has no digits, value stays
     * empty and Long.parseLong throws NumberFormatException, which the IOException catch does not
     * catch.
     */
    private static long getTotalRAMForUnderApi15(){
        long size = -1;
        try {
            RandomAccessFile reader = new RandomAccessFile(MEMINFO_FILE_PATH, "r");
            String load = reader.readLine();
            Pattern p = Pattern.compile("(\\d+)");
            Matcher m = p.matcher(load);

            String value = "";
            while (m.find()) {
                value = m.group(1);
            }

            reader.close();

            size = Long.parseLong(value) * 1024;
        }catch (IOException e){
        }
        return size;
    }

    /**
     * A null context gives an empty string; otherwise the method returns whatever
     * Settings.Secure.getString yields, which can be null.
     */
    public static String getAndroidId(Context context) {
        if(context == null){
            return "";
        }

        String androidDeviceSn = "";
        try {
            androidDeviceSn = Settings.Secure.getString(context.getContentResolver(), "android_id");
        } catch (Exception e) {
        }
        return androidDeviceSn;
    }

    /**
     * First tries a method named getLEUIDeviceId via getDeclaredMethod, which only finds methods
     * declared on the manager's exact runtime class. If that lookup or call throws, it falls back
     * to getDeviceId. If that throws as well, for example with a SecurityException when the
     * permission is missing, it returns an empty string.
     */
    public static String getIMEI(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = "";
        if(tm == null){
            return deviceId;
        }

        try {
            Class<?> tmClass = tm.getClass();
            Method getDeviceIdMethod = tmClass.getDeclaredMethod("getLEUIDeviceId");
            deviceId = (String) getDeviceIdMethod.invoke(tm);
        } catch (Exception e) {
            try {
                deviceId = tm.getDeviceId();
            } catch (Exception e1) {
            }
        }
        return deviceId;
    }

    /**
     * The parts are appended in a fixed order before hashing, so a change in any part or in the
     * order yields a different id. Empty parts add nothing, while a null part is appended as the
     * text null.
     */
    public static String generateDeviceId(Context context) {
        StringBuilder builder = new StringBuilder();
        builder.append(getIMEI(context));// IMEI
        builder.append(getDeviceName()); // DEVICE_NAME
        builder.append(getBrandName()); // BrandName
        builder.append(NetworkUtils.getWlanMac(context));// wlan
        builder.append(NetworkUtils.getEthMac());// ETH_MAC
        builder.append(getAndroidId(context));//android ID
        return AgentHttpTool.md5(builder.toString());
    }

    public static String getDeviceName(){
        return Build.MODEL;
    }

    /**
     * Turns spaces in the brand into underscores, so Some Brand becomes Some_Brand.
     */
    public static String getBrandName(){
        String brand = Build.BRAND;

        // An empty brand gives "" here, not the "-" that replaceSpaces would return.
        if(TextUtils.isEmpty(brand)){
            return "";
        }

        return replaceSpaces(brand);
    }

    /**
     * 用“_”来替换掉字符串中间的空格
     *
     * @param data 原数据
     * @return 修改过后的数据（若原数据为空返回"-"）
     */
    public static String replaceSpaces(String data) {
        if (TextUtils.isEmpty(data)) {
            return "-";
        }
        return data.replace(" ", "_");
    }

    /**
     * 给使用SIM卡的手机特征标识
     * 返回true为有SIM卡
     */
    private static boolean isHaveSim(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if(tm == null){
            return false;
        }

        // A SIM counts as present when it is ready or held behind a network, PIN or PUK lock.
        // Absent, unknown and other states return false.
        int simState = tm.getSimState();
        return simState == TelephonyManager.SIM_STATE_NETWORK_LOCKED
                || simState == TelephonyManager.SIM_STATE_READY
                || simState == TelephonyManager.SIM_STATE_PIN_REQUIRED
                || simState == TelephonyManager.SIM_STATE_PUK_REQUIRED;
    }

    /**
     * 判断是否静音
     */
    public static boolean isMute(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // From API 23 this checks only the music stream's mute flag. Earlier versions also count
        // zero music volume or a ringer mode of silent or vibrate as muted.
        if (Build.VERSION.SDK_INT >= 23) {
            return audioManager.isStreamMute(AudioManager.STREAM_MUSIC);
        } else {
            return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0 || audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
        }
    }

    /**
     * Builds a query-string fragment with short keys for brand, model, release, SDK level and
     * board. The values are appended as they are, without encoding.
     */
    public static String getSystemInfo() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("b1="+Build.BRAND);
        stringBuffer.append("&m1="+Build.MODEL);
        stringBuffer.append("&r1="+Build.VERSION.RELEASE);
        stringBuffer.append("&a1="+Build.VERSION.SDK_INT);
        stringBuffer.append("&b2="+Build.BOARD);
        return stringBuffer.toString();
    }

    /**
     * Returns 1 when the stored touch flag is true and 0 otherwise; an unset flag counts as 0.
     */
    public int getDeviceType() {
        return mSpHelper.getBoolean(KEY_IS_SUPPORT_TOUCH, false) ? 1 : 0;
    }

    public void putIsSupportTouch(boolean isSupportTouch) {
        mSpHelper.putBoolean(KEY_IS_SUPPORT_TOUCH, isSupportTouch);
    }

    public boolean isSupportTouch() {
        return mSpHelper.getBoolean(KEY_IS_SUPPORT_TOUCH, false);
    }

    public void putIsMobile(boolean isMobile) {
        mSpHelper.putBoolean(KEY_IS_MOBILE, isMobile);
    }

    public boolean isMobile() {
        return mSpHelper.getBoolean(KEY_IS_MOBILE, false);
    }

    public void userSelectedNotIsMobileAd() {
        mSpHelper.putBoolean(KEY_USER_SELECTED_NOT_MOBILE_AD, true);
    }

    public void putIsMobileAd(boolean isMobileAd) {
        mSpHelper.putBoolean(KEY_IS_MOBILE_AD, isMobileAd);
    }

    /**
     * An opt-out saved by userSelectedNotIsMobileAd overrides the stored ad flag. Nothing in this
     * class writes that opt-out back to false, so it stays in force.
     */
    public boolean isUserPriorityMobileAd() {
        if (mSpHelper.getBoolean(KEY_USER_SELECTED_NOT_MOBILE_AD, false)) {
            return false;
        } else {
            return mSpHelper.getBoolean(KEY_IS_MOBILE_AD, false);
        }
    }

    public boolean isMobileAd() {
        return mSpHelper.getBoolean(KEY_IS_MOBILE_AD, false);
    }

    public void putFactoryMode(boolean factoryMode) {
        mSpHelper.putBoolean(KEY_FACTORY_MODE, factoryMode);
    }

    public boolean getFactoryMode() {
        return mSpHelper.getBoolean(KEY_FACTORY_MODE, false);
    }

    /**
     * Reports only whether a factory value was ever stored, not the value itself. Storing false
     * still makes this method return true, and getFactoryMode then returns false.
     */
    public boolean isFactoryMode() {
        return mSpHelper.contains(KEY_FACTORY_MODE);
    }

    public boolean getIsSupportKeyboard() {
        return mSpHelper.getBoolean(KEY_IS_SUPPORT_KEYBOARD, false);
    }

    public void putIsSupportKeyboard(boolean isSupportKeyboard) {
        mSpHelper.putBoolean(KEY_IS_SUPPORT_KEYBOARD, isSupportKeyboard);
    }

    /**
     * Touch support comes from the stored flag, so putIsSupportTouch must run first for it to
     * count. Example: no factory key, no SIM, an empty Ethernet MAC, a false touch flag and all
     * four sensors present gives isMobile true.
     */
    public void identifyDeviceType(Context context) {
        //手机or非手机判断
        if (isFactoryMode()) {
            putIsMobile(getFactoryMode());
        } else {
            if (isHaveSim(context)) {
                putIsMobile(true);
            } else {
                if (!TextUtils.isEmpty(NetworkUtils.getEthMac())) {
                    putIsMobile(false);
                } else {
                    if (isSupportTouch()) {
                        putIsMobile(true);
                    } else {
                        if (haveSensors()) {
                            putIsMobile(true);
                        } else {
                            putIsMobile(false);
                        }
                    }
                }
            }
        }

    }

    /**
     * Returns true only if all four sensor types exist. It uses mContext from construction, not
     * the context passed to identifyDeviceType.
     */
    private boolean haveSensors() {
        SensorManager sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor0 = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);//加速度传感器
        Sensor sensor1 = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);//光传感器
        Sensor sensor2 = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);// 磁场传感器
        Sensor sensor3 = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);// 距离传感器

        if (sensor0 != null && sensor1 != null && sensor2 != null && sensor3 != null) {
            return true;
        } else {
            return false;
        }
    }

}
