/*
 * Keeps the app's local state in two Android SharedPreferences files behind one process-wide
 * singleton. One file holds general settings; the other holds the favorites list as a single JSON
 * string. Typed put/get helpers back many single-key accessors. Favorites and self-built channels
 * are also kept in in-memory lists that callers read and change directly, and Gson turns the beans
 * to and from JSON, so each favorite change reloads, edits and rewrites the whole list. init must
 * run with a non-null Context first; until then most getters return fallback values and setters do
 * nothing.
 */
package com.qy.kktv.home;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.qy.kktv.home.area.LocalManager;
import com.qy.kktv.home.d.CollectBeanData;
import com.qy.kktv.home.d.DataChannel;
import com.qy.kktv.home.d.SelfBeanData;
import com.qy.kktv.home.d.SoftDecodeData;
import com.qy.kktv.home.d.WathFreeData;
import com.qy.kktv.home.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class LocalDataPref {

    /**
     * These string values are the keys actually stored on disk, so changing any value (not just
     * the constant name) leaves previously saved data unreachable under the new key.
     */
    public static final String KEY_DATE = "KEY_DATE";

    public static final String KEY_FAV_DATA = "KEY_FAV_DATA";
    public static final String KEY_SELFBUILD_DATA = "KEY_SLEFBUILD_DATA";
    public static final String KEY_AUTO_BOOT = "key_auto_boot";
    public static final String USER_SCALE_CBL = "USER_SCALE_mk";
    public static final String USER_DECODE_CBL = "USER_DECODE_mk";
    public final static String LOAD_LAST_CHANNEL = "LOAD_LAST_CHANNEL";
    public final static String USER_LAST_INDEX = "LAST_INDEX_";
    private final static String KEY_CHANNEL = "KEY_CHANNEL";
    private final static String KEY_CITY_ID = "key_city_id";
    private final static String KEY_COUNTRY = "key_country";
    private final static String KEY_REGION = "key_region";
    private final static String KEY_CITY = "key_city";
    private final static String KEY_ISP = "key_isp";
    private final static String KEY_IP = "ip";
    private final static String KEY_GEO = "geo";
    private final static String KEY_REMOTE = "remote";
    private final static String KEY_DESC = "desc";
    private final static String KEY_SWITCH_REVERSE = "KEY_SWITCH_REVERSE";
    private final static String KEY_USER_CITY_CODE = "key_city_code";
    public final static String KEY_USER = "KEY_USER";
    private final static String KEY_USER_REGION = "key_pv_code";
    public final static String KEY_REGION_ID = "key_region_id";
    public final static String KEY_REGIONS = "regions";
    public final static String DEFAULT_REGION_ID = "440000";
    public final static String DEFAULT_CITY_ID = "440100";
    public static final String KEY_VIP_EXPIRE_DATA = "KEY_VIP_EXPIRE_DATA";
    public static final String KEY_GET_FREE_WATCH = "KEY_GET_FREE_WATCH";
    public static final String KEY_JIYI_LAST = "KEY_JIYI_LAST";
    public static final String KEY_cur_time = "key_cur_time";
    public final static String LAST_PLAY_CHANNEL_ID = "key_LAST_PLAY_CHANNEL_ID";
    public final static String LAST_CATE_ID = "key_LAST_CATE_NAME"; //上次播放片源列表的id
    public static final String KEY_NEED_UPDATE = "need_update";
    public static final String SOFT_DECODE_URL = "SOFT_DECODE_URL";
    //是否强制更新
    public static final String IS_FORCE_UPDATE = "IS_FORCE_UPDATE";
    public static final String IS_CLICK_UPDATE = "IS_CLICK_UPDATE";
    public static final String KEY_FIRST_GET_VIP = "KEY_FIRST_GET_VIP";
    private static final String KEY_DELETE_TYPE = "KEY_DELETE_TYPE";
    private static final String AUTO_START = "auto_start";
    public static final String IS_COMPETE_SETTING_TIP = "IS_COMPETE_SETTING_TIP";
    public static final String IS_COMPETE_COLLECT_TIP = "IS_COMPETE_COLLECT_TIP";
    public static final String CHANNEL_START_SETTINGS="CHANNEL_START_SETTINGS";

    /**
     * Created eagerly when the class loads, so getInstance never returns null, but the instance
     * has no preferences until init is called.
     */
    private static LocalDataPref instance = new LocalDataPref();
    /**
     * Held only in memory and static, so it is shared by all callers and resets to false whenever
     * the process restarts.
     */
    private static boolean sIsInForeground = false;
    /**
     * Stays null until init gets a non-null Context; the null checks in the accessors depend on
     * this to fall back instead of throwing.
     */
    private SharedPreferences spf = null;
    private SharedPreferences spfCollect = null;
    private Context context = null;
    /**
     * General settings and self-built channels go to this file; favorites use NAME_COLLECT, so
     * clearing one file leaves the other intact.
     */
    private String NAME_SP = "sn_version_v3";
    private String NAME_COLLECT = "sn_collect";
    /**
     * In-memory favorites used for the fast isContainChannelCollect lookups; this class only fills
     * it through addTempCollect, addFav and addAllTempCollect, never by reading the saved JSON.
     */
    private List<DataChannel> tempCollect = new ArrayList<>();

    /**
     * Kept only in memory; no method here writes it to preferences, so it is empty after a
     * restart.
     */
    private List<DataChannel> tempVodCollect = new ArrayList<>();
    /**
     * Also the source of numbers for new self-built channels: addSelfCollect reads the number of
     * the last entry, so the list's order matters.
     */
    private List<DataChannel> selfBuildCollect = new ArrayList<>();

    private LocalDataPref() {

    }

    public static LocalDataPref getInstance() {
        return instance;
    }

    public static boolean getIsInForeground() {
        return sIsInForeground;
    }

    public static void setIsInForeground(boolean state) {
        sIsInForeground = state;
    }

    /**
     * A null Context stores the null but leaves both preference fields null, so persistence stays
     * disabled.
     */
    public void init(Context context) {
        this.context = context;
        if (context != null) {
            spf = context.getSharedPreferences(NAME_SP, Context.MODE_PRIVATE);
            spfCollect = context.getSharedPreferences(NAME_COLLECT, Context.MODE_PRIVATE);
        }
    }

    /**
     * 记录用户成功播放过的最后索引，拉单通道需要
     */
    public void putSuccessPlayIndex(String name, int index) {
        // The key is the prefix plus the name, e.g. name "abc" is saved under "LAST_INDEX_abc", so
        // each name keeps its own index.
        putValue(USER_LAST_INDEX + name, index);
    }

    /**
     * 获取拉单用户最后记忆播放的index
     */
    public int getSuccessPlayIndex(String name) {
        // Returns 0 when nothing was saved for this name, but -1 if init has not run.
        return getInt(USER_LAST_INDEX + name, 0);
    }

    /**
     * 控制按键 ，调节画面尺寸
     */
    public void putChannelScale(String channelName, int scale) {
        if (spf == null) {
            return;
        }
        // An empty or null channel name is ignored; otherwise the key is "USER_SCALE_mk_" plus the
        // name.
        if (!TextUtils.isEmpty(channelName)) {
            spf.edit().putInt(USER_SCALE_CBL + "_" + channelName, scale).commit();
        }
    }

    /**
     * 获取view尺寸
     */
    public int getChannelScale(String channelName) {
        // Returns -1 in every fallback case: init not run, empty name, or no saved scale for that
        // channel.
        if (spf == null) {
            return -1;
        }
        if (!TextUtils.isEmpty(channelName)) {
            return spf.getInt(USER_SCALE_CBL + "_" + channelName, -1);
        }
        return -1;
    }

    /**
     * 保存开机启动选置
     */
    public void putChannelStartSettings(String channelName, int setting) {
        if (spf == null) {
            return;
        }
        if (!TextUtils.isEmpty(channelName)) {
            // Saved under "CHANNEL_START_SETTINGS_" plus the channel name; an empty name is
            // skipped.
            spf.edit().putInt(CHANNEL_START_SETTINGS + "_" + channelName, setting).commit();
        }
    }


    public void putValueCollect(String key, String value) {
        if (spfCollect == null) {
            return;
        }
        // Writes to the favorites file, not the general settings file, with a synchronous commit.
        spfCollect.edit().putString(key, value).commit();
    }

    public String getCollect(String key) {
        if (spfCollect == null) {
            return "";
        }
        return spfCollect.getString(key, "");
    }


    /**
     * Each putValue overload uses commit, which writes to disk before returning, unlike putBoolean
     * below.
     */
    public void putValue(String key, String value) {
        if (spf == null) {
            return;
        }
        spf.edit().putString(key, value).commit();
    }

    public void putValue(String key, long value) {
        if (spf == null) {
            return;
        }
        spf.edit().putLong(key, value).commit();
    }

    public void putValue(String key, int value) {
        if (spf == null) {
            return;
        }
        spf.edit().putInt(key, value).commit();
    }

    public void putValue(String key, boolean value) {
        if (spf == null) {
            return;
        }
        spf.edit().putBoolean(key, value).commit();
    }

    public String getString(String key) {
        // With no default given, a missing key gives null, not an empty string.
        return getString(key, null);
    }

    public String getString(String key, String def) {
        if (spf == null) {
            // Returns null here even when a non-null default was passed, so callers that pass ""
            // can still get null before init.
            return null;
        }
        return spf.getString(key, def);
    }

    public boolean contains(String key) {
        // Unlike the other accessors, contains, remove and clearAll reach spf without a null
        // check, so they require init to have run.
        return spf.contains(key);
    }

    public void putInt(String key, int value) {
        if (spf == null) {
            return;
        }
        spf.edit().putInt(key, value).commit();
    }

    public int getInt(String key) {
        if (spf == null) {
            return -1;
        }
        // A missing key gives 0, while -1 means init has not run, unless -1 was actually stored.
        return spf.getInt(key, 0);
    }

    public int getInt(String key, int def) {
        if (spf == null) {
            return -1;
        }
        return spf.getInt(key, def);
    }

    public long getLong(String key) {
        if (spf == null) {
            return -1;
        }
        return spf.getLong(key, 0);
    }

    public long getLong(String key, long def) {
        if (spf == null) {
            return -1;
        }
        return spf.getLong(key, def);
    }

    public boolean remove(String key) {
        return spf.edit().remove(key).commit();
    }

    public boolean getBoolean(String key, boolean def) {
        if (spf == null) {
            return false;
        }
        return spf.getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        if (spf == null) {
            return;
        }
        // Uses apply, which updates memory at once and writes to disk in the background; the
        // putValue(String, boolean) overload commits synchronously instead.
        spf.edit().putBoolean(key, value).apply();
    }


    public void putVipExpireDate(String datestr) {
        putValue(KEY_VIP_EXPIRE_DATA, datestr);
    }

    public String getExpireDate() {
        return getString(KEY_VIP_EXPIRE_DATA);
    }


//    /********************************************收藏逻辑************************************************/

    public SelfBeanData getSelfBuildCollect() {
        SelfBeanData beanCollect = new SelfBeanData();
        try {
            // Reads from the general settings file; when the value is empty or Gson fails, the
            // freshly built empty SelfBeanData is returned and the error is dropped.
            String data = getString(KEY_SELFBUILD_DATA);
            if (!TextUtils.isEmpty(data)) {
                Gson gson = new Gson();
                beanCollect = gson.fromJson(data, SelfBeanData.class);
            }
        } catch (Exception ex) {
        }
        return beanCollect;
    }

    public CollectBeanData getCollect() {
        CollectBeanData beanCollect = new CollectBeanData();
        try {
            // Reads the JSON from the favorites file; missing data or a parse failure yields a new
            // empty CollectBeanData, so callers always get an object from this path.
            String data = getCollect(KEY_FAV_DATA);
            if (!TextUtils.isEmpty(data)) {
                Gson gson = new Gson();
                beanCollect = gson.fromJson(data, CollectBeanData.class);
            }
        } catch (Exception ex) {

        }
        return beanCollect;
    }

    public void addFav(DataChannel dataChannel) {
        if (dataChannel == null) {
            return;
        }
        try {
            CollectBeanData beanCollect = getCollect();
            // The saved record keeps the EPG id and name as-is and turns the category and channel
            // number into strings; the saved list is appended without any duplicate check.
            beanCollect.getData().add(new CollectBeanData.BeanCollect(dataChannel.getEpgId(), "" + dataChannel.getCategoryID(), "" + dataChannel.getChannelNum(), dataChannel.getChannelName()));
            Gson gson = new Gson();
            String jsonValue = gson.toJson(beanCollect);
            putValueCollect(LocalDataPref.KEY_FAV_DATA, jsonValue);
            // The in-memory list is updated only after the JSON is written; if serializing throws,
            // neither store changes and the error is only logged.
            addTempCollect(dataChannel);
        } catch (Exception ex) {
            LogUtil.printstackEx(ex);
        }
    }

    public boolean isContainChannelCollect(DataChannel dataChannel) {
        // Matches on channel number alone, so two channels sharing a number count as one favorite
        // here.
        if (tempCollect == null || tempCollect.size() == 0) {
            return false;
        } else {
            for (DataChannel tempDataChannel : tempCollect) {
                if (tempDataChannel.getChannelNum() == dataChannel.getChannelNum()) {
                    return true;
                }
            }
            return false;
        }

    }

    public DataChannel isContainChannelCollect(String epgId) {
        // An empty or null id returns null before the list is searched; otherwise the first
        // channel whose EPG id equals the argument is returned.
        if (TextUtils.isEmpty(epgId)) return null;
        if (tempCollect == null || tempCollect.size() == 0) {
            return null;
        } else {
            for (DataChannel tempDataChannel : tempCollect) {
                if (epgId.equals(tempDataChannel.getEpgId())) {
                    return tempDataChannel;
                }
            }
            return null;
        }

    }

    public void delFav(DataChannel dataChannel) {
        try {
            CollectBeanData beanCollect = getCollect();
            List<CollectBeanData.BeanCollect> childs = beanCollect.getData();
            //删除对应元素
            for (CollectBeanData.BeanCollect bean : childs) {
                // Channels with media type 2 match on number plus name; all others match on EPG id
                // plus number, both compared as strings such as "12".
                if (dataChannel != null && dataChannel.getMediaType() == 2) {
                    if (bean.num.equals("" + dataChannel.getChannelNum()) && bean.name.equals(dataChannel.getChannelName())) {
                        childs.remove(bean);
                        break;
                    }
                } else {
                    if (bean.channelId.equals(dataChannel.getEpgId()) && bean.num.equals("" + dataChannel.getChannelNum())) {
                        childs.remove(bean);
                        break;
                    }
                }
            }
            // Sets back the same list that was edited in place, then the whole bean is serialized
            // and written over the old value.
            beanCollect.setData(childs);
            Gson gson = new Gson();
            String jsonValue = gson.toJson(beanCollect);
            putValueCollect(LocalDataPref.KEY_FAV_DATA, jsonValue);
            // The in-memory removal relies on DataChannel equality and runs even when no saved
            // entry matched.
            removeCollect(dataChannel);
        } catch (Exception ex) {
            LogUtil.printstackEx(ex);
        }
    }

    public List<DataChannel> getTempCollect() {
        return tempCollect;
    }

    public List<DataChannel> getSelfBuildChannels() {
        return selfBuildCollect;
    }

    public void addTempCollect(DataChannel channel) {
        if (channel == null) {
            return;
        }
        if (tempCollect.size() != 0) {
            for (DataChannel tempChannel : tempCollect) {
                // The in-memory list skips a channel only when both number and EPG id match one
                // already held.
                if (tempChannel.getChannelNum() == channel.getChannelNum() && tempChannel.getEpgId().equals(channel.getEpgId())) {
                    return;
                }
            }
        }

        tempCollect.add(channel);
    }

    public List<DataChannel> addTempVodCollect(DataChannel dataChannel) {
        if (dataChannel != null) {
            // No duplicate check; the live list is returned, so callers see and can change the
            // stored state.
            tempVodCollect.add(dataChannel);
        }
        return tempVodCollect;
    }

    private void updateSelfTempChannel(DataChannel updateDataChannel) {
        if (updateDataChannel == null) {
            return;
        }
        if (selfBuildCollect == null || selfBuildCollect.size() == 0) {
            return;
        } else {
            // Swaps in the new object at the same index for every entry with the same number,
            // keeping the list order unchanged.
            for (int i = 0; i < selfBuildCollect.size(); i++) {
                DataChannel dataChannel = selfBuildCollect.get(i);
                if (dataChannel.getChannelNum() == updateDataChannel.getChannelNum()) {
                    selfBuildCollect.remove(i);
                    selfBuildCollect.add(i, updateDataChannel);
                }
            }
        }
    }

    public void addSelfChannels(DataChannel dataChannel) {
        try {
            // addSelfCollect runs first because it assigns the channel number and category, so
            // those values are in place when the same object is added to the saved bean and
            // serialized.
            addSelfCollect(dataChannel);
            SelfBeanData selfBeanData = getSelfBuildCollect();
            selfBeanData.getData().add(dataChannel);
            Gson gson = new Gson();
            String jsonValue = gson.toJson(selfBeanData);
            putValue(KEY_SELFBUILD_DATA, jsonValue);
        } catch (Exception ex) {

        }
    }

    public List<DataChannel> addSelfCollect(DataChannel newDataChannel) {
        // New self-built channels count up from the last entry's number, e.g. a list ending at 937
        // gives 938; an empty list starts at 935, and each new channel gets category 99999.
        int num = 935;
        if (selfBuildCollect == null || selfBuildCollect.size() == 0) {
            num = 935;
        } else {
            num = selfBuildCollect.get(selfBuildCollect.size() - 1).getChannelNum();
            num += 1;
        }
        if (newDataChannel != null) {
            newDataChannel.setChannelNum(num);
            newDataChannel.setCategoryID(99999);
            selfBuildCollect.add(newDataChannel);
        }
        return selfBuildCollect;
    }

    public List<DataChannel> addAllTempCollect(List<DataChannel> child) {
        // A null or empty argument changes nothing; otherwise every element is appended without
        // the duplicate check that addTempCollect applies.
        if (child == null || child.isEmpty()) {
        } else {
            tempCollect.addAll(child);
        }
        return tempCollect;
    }

    public void removeCollect(DataChannel dataChannel) {
        if (dataChannel == null) {
            return;
        } else {
            // contains and remove both use DataChannel equality, so only an equal object is
            // removed.
            if (tempCollect.contains(dataChannel)) {
                tempCollect.remove(dataChannel);
            }
        }
    }

    public void removeVodCollect(DataChannel dataChannel) {
        if (dataChannel != null) {
            tempVodCollect.remove(dataChannel);
        }
    }

    public void clearAll() {
        // Clears only the general settings file; the favorites file and the in-memory lists keep
        // their contents.
        spf.edit().clear().commit();
    }
//    /********************************************收藏逻辑************************************************/

    public WathFreeData getFreeWatch() {
        WathFreeData beanFree = new WathFreeData();
        try {
            // Missing data or a parse failure, which is logged, yields a new empty WathFreeData.
            String data = getString(KEY_GET_FREE_WATCH);
            if (!TextUtils.isEmpty(data)) {
                Gson gson = new Gson();
                beanFree = gson.fromJson(data, WathFreeData.class);
            }
        } catch (Exception ex) {
            LogUtil.printstackEx(ex);
        }
        return beanFree;
    }

    public String getLastPlayChannelId() {
        // Defaults to an empty string when no id was saved, but still returns null if init has not
        // run.
        return getString(LAST_PLAY_CHANNEL_ID, "");
    }

    public void putLastPlayChannelId(String id) {
        putValue(LAST_PLAY_CHANNEL_ID, id);
    }


    public String getLastCateId() {
        // Has no default, so a missing id gives null.
        return getString(LAST_CATE_ID);
    }

    public void putLastCateId(String id) {
        putValue(LAST_CATE_ID, id);
    }

    public List<String> getDecodeUrls() {
        // Returns null before init or when nothing is stored; malformed JSON is not caught here,
        // so the Gson exception reaches the caller.
        if (spf == null) {
            return null;
        }
        SoftDecodeData softDecodeData = new SoftDecodeData();
        String data = spf.getString(SOFT_DECODE_URL, "");
        if (!TextUtils.isEmpty(data)) {
            Gson gson = new Gson();
            softDecodeData = gson.fromJson(data, SoftDecodeData.class);
            return softDecodeData.getData();
        }
        return null;
    }

    public void setIsNeedUpdate(boolean update) {
        putBoolean(KEY_NEED_UPDATE, update);
    }

    public boolean isAutoBoot() {
        return getBoolean(KEY_AUTO_BOOT, false);
    }

    public void setAutoBoot(boolean isAutoBoot) {
        putBoolean(KEY_AUTO_BOOT, isAutoBoot);
    }

    public String getChannel() {
        return getString(KEY_CHANNEL, "");
    }

    public String getLocalChannelRegionId() {
        return getString(KEY_USER_REGION, "");
    }

    public void saveUserRegion(String code) {
        putValue(KEY_USER_REGION, code);
    }


    public String getRegionId() {
        // Comes from LocalManager, not from the preferences, so it may differ from the region
        // saved with saveRegionId.
        return LocalManager.getInstance().getRegionID();
    }

    public String getUserSettingRegionID() {
        // Reads the same key as getLocalChannelRegionId but returns null instead of "" when
        // nothing is saved.
        return getString(KEY_USER_REGION);
    }

    public String getLocalChannelCityId() {
        return getString(KEY_USER_CITY_CODE, "");
    }

    public String getCityId() {
        return getString(KEY_CITY_ID);
    }

    public void saveRegions(String regions) {
        putValue(KEY_REGIONS, regions);
    }

    public void saveGeo(String geo) {
        putValue(KEY_GEO, geo);
    }

    public void saveDesc(String desc) {
        putValue(KEY_DESC, desc);
    }

    public void saveRemote(String remote) {
        putValue(KEY_REMOTE, remote);
    }

    public void saveIP(String value) {
        putValue(KEY_IP, value);
    }

    public void saveRegionId(String value) {
        putValue(KEY_REGION_ID, value);
    }

    public void saveCityId(String value) {
        putValue(KEY_CITY_ID, value);
    }

    public void saveCountry(String value) {
        putValue(KEY_COUNTRY, value);
    }

    public void saveRegion(String value) {
        putValue(KEY_REGION, value);
    }

    public String getRegion() {
        return getString(KEY_REGION);
    }

    public void saveCity(String value) {
        putValue(KEY_CITY, value);
    }

    public void saveISP(String value) {
        putValue(KEY_ISP, value);
    }


    public boolean getSwitchReverse() {
        return getBoolean(KEY_SWITCH_REVERSE, false);
    }

    public void saveReverse(boolean b) {
        putBoolean(KEY_SWITCH_REVERSE, b);
    }

    public String getDeleteType() {
        return getString(KEY_DELETE_TYPE);
    }

    public void setDeleteType(String value) {
        putValue(KEY_DELETE_TYPE, value);
    }

    public boolean isAutoStart() {
        return getBoolean(AUTO_START, false);
    }

    public void setAutoStart(boolean isAuto) {
        putBoolean(AUTO_START, isAuto);
    }

    public boolean isRealBoot(String action) {
        // A BOOT_COMPLETED action always counts as a real boot, whatever the uptime.
        if ("android.intent.action.BOOT_COMPLETED".equals(action)) {
            return true;
        }
        // Otherwise uptime must fall between 20 000 and 90 000 ms inclusive, e.g. 45 s gives true,
        // while 10 s or 120 s give false.
        if (SystemClock.uptimeMillis() >= (20 * 1000) && SystemClock.uptimeMillis() <= (90 * 1000)) {
            return true;
        } else {
            return false;
        }
    }

}
