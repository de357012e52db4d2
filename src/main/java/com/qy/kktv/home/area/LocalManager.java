/*
 * Keeps the province and city lists and works out which region and city codes the app should use.
 * loadAreaData starts a background thread that runs loadData and then updateAreaData. loadData
 * reads the area JSON, parses it once into the shared province list, city map and name array, then
 * asks the IP-info service for the device's location and stores it in LocalDataPref. The getters
 * read these fields without locking, so they return null (or 0 and "") until parsing has finished.
 * getCode and getCityCode read only LocalDataPref, each falling back through a fixed chain of
 * keys.
 */
package com.qy.kktv.home.area;

import android.text.TextUtils;

import com.qy.kktv.home.LocalDataPref;
import com.qy.kktv.home.d.AreaEntity;
import com.qy.kktv.home.net.ApiManager;
import com.qy.kktv.home.utils.CustomDataManager;
import com.github.kevinsawicki.http.HttpRequest;
import com.qy.kktv.home.utils.FileUtils;
import com.qy.kktv.home.utils.JsonUtils;
import com.qy.kktv.home.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocalManager {

    /**
     * Province names in the same order as mProArray, filled by setRegionArray.
     */
    private String[] mRegionArray;                    // 省的名字的字符串数组
    private ArrayList<AreaEntity> mProArray;              // 省的名字的列表
    /**
     * Maps each province code to the list of cities that followed it in the source data.
     */
    private Map<String, ArrayList> mRegionMap;         //  地市

    private static LocalManager sInstance = null;

    private LocalManager() {
    }

    /**
     * The instance is created lazily on the first call, and every caller gets that same object.
     */
    public static LocalManager getInstance() {
        if (sInstance == null) {
            synchronized (LocalManager.class) {
                if (sInstance == null) {
                    sInstance = new LocalManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * A region the user chose takes precedence over the stored KEY_REGION_ID.
     */
    public static String getRegionID() {
        String userSetAreaCode = LocalDataPref.getInstance().getUserSettingRegionID();
        if (!TextUtils.isEmpty(userSetAreaCode)) {
            return userSetAreaCode;
        }
        return LocalDataPref.getInstance().getString(LocalDataPref.KEY_REGION_ID);
    }

    /**
     * Both steps run on the same new thread, so updateAreaData starts only after every pref write
     * in loadData is done, including when loadData stopped early on an error.
     */
    public void loadAreaData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadData();
                updateAreaData();
            }
        }).start();
    }

    public void updateAreaData() {
        CustomDataManager.getInstance().updateNativeData();
    }

    public String[] getRegionArray() {
        return mRegionArray;
    }

    /**
     * A null or empty list leaves the previous array unchanged.
     */
    private void setRegionArray(List<AreaEntity> list) {
        if (null == list || list.isEmpty()) {
            return;
        }
        mRegionArray = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            mRegionArray[i] = list.get(i).getName();
        }
    }

    // 获取所有的省列表
    public List<AreaEntity> getRegionList() {
        return mProArray;
    }

    /**
     * Returns null before the data is parsed or when no province was found.
     */
    public AreaEntity getFirstRegion() {
        if (mProArray != null && !mProArray.isEmpty()) {
            if (mProArray.size() >= 1) {
                return mProArray.get(0);
            }
        }
        return null;
    }

    /**
     * An index outside the list, or a call before loading, gives "".
     */
    public String getCodeByIndex(int index) {
        if (index >= 0 && mProArray != null && index < mProArray.size()) {
            return mProArray.get(index).getCode();
        }
        return "";
    }


    // 获取指定code的省城列表的位置
    public int getIndexByCode(String code) {
        int index = 0;
        if (StringUtils.isBlank(code))
            return 0;
        if (mProArray == null || mProArray.isEmpty())
            return 0;
        for (int i = 0; i < mProArray.size(); i++) {
            if (mProArray.get(i) != null && code.equals(mProArray.get(i).getCode())) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Unlike getIndexByCode this ignores case; it returns null when nothing matches.
     */
    public AreaEntity getRegionByCode(String code) {
        if (StringUtils.isBlank(code))
            return null;
        if (mProArray == null || mProArray.isEmpty())
            return null;
        for (AreaEntity item : mProArray) {
            if (item != null && code.equalsIgnoreCase(item.getCode()))
                return item;
        }
        return null;
    }


    /**
     * Checks the local-channel region ID first, then the stored region ID, then DEFAULT_REGION_ID.
     */
    public String getCode() {
        String localArea = LocalDataPref.getInstance().getLocalChannelRegionId();
        if (StringUtils.isBlank(localArea)) {
            localArea = LocalDataPref.getInstance().getRegionId();
        }
        if (StringUtils.isBlank(localArea)) {
            localArea = LocalDataPref.DEFAULT_REGION_ID;
        }
        return localArea;
    }

    /**
     * 获取城市ID
     */
    public String getCityCode() {
        // Uses the same fallback order as getCode, but with the city keys.
        String cityArea = LocalDataPref.getInstance().getLocalChannelCityId();
        if (StringUtils.isBlank(cityArea)) {
            cityArea = LocalDataPref.getInstance().getCityId();
        }
        if (StringUtils.isBlank(cityArea)) {
            cityArea = LocalDataPref.DEFAULT_CITY_ID;
        }
        return cityArea;
    }

    /**
     * 加载地区
     */
    private void loadData() {
        // A non-empty resource is also saved to prefs, so a later run whose resource read comes
        // back empty can still use the last copy.
        String areaData = FileUtils.loadFromResource("ar.gz", true);
        if (TextUtils.isEmpty(areaData)) {
            areaData = LocalDataPref.getInstance().getString(LocalDataPref.KEY_REGIONS);
        } else {
            LocalDataPref.getInstance().saveRegions(areaData);
        }


        // Parsing happens only while mProArray is null, so provinces are not added twice. A parse
        // failure is swallowed and leaves the lists null.
        if (!StringUtils.isBlank(areaData) && mProArray == null) {
            try {
                List<AreaEntity> list = JsonUtils.getInstance().parseFixList(areaData, AreaEntity.class);
                setProRegionList(list);
            } catch (Exception ignored) {
            }
        }
        // A failed request or bad JSON jumps to the Throwable handler at the end, which skips
        // everything after that point, including the ID lookup.
        try {
            String result = HttpRequest.get(ApiManager.getInstance().getIpInfoUrl())
                    .header("Connection", "close")
                    .connectTimeout(3000)
                    .readTimeout(5000)
                    .body();
            JSONObject ipInfo = new JSONObject(result);
            String geo = ipInfo.optString("geo");
            String desc = ipInfo.optString("desc");
            String remote = ipInfo.optString("remote");
            // 当前时间
            long curTime = ipInfo.optLong("curtime");
            LocalDataPref.getInstance().putValue(LocalDataPref.KEY_cur_time, curTime);
            // 存偏好
            LocalDataPref.getInstance().saveGeo(geo);
            LocalDataPref.getInstance().saveDesc(desc);
            LocalDataPref.getInstance().saveRemote(remote);
            LocalDataPref.getInstance().saveIP(remote);

            // For example, desc "A-B-C-D" saves country A, region B, city C and ISP D; each part
            // is saved only when present.
            String[] split = desc.split("-");
            if (split.length > 0) {
                LocalDataPref.getInstance().saveCountry(split[0]);
            }
            if (split.length > 1) {
                LocalDataPref.getInstance().saveRegion(split[1]);

            }
            if (split.length > 2) {
                LocalDataPref.getInstance().saveCity(split[2]);

            }
            if (split.length > 3) {
                LocalDataPref.getInstance().saveISP(split[3]);
            }

            // Throws, and so skips the ID lookup, when areaData is null or not a JSON array.
            JSONArray regionsJSON = new JSONArray(areaData);
            // Looks only at level "3" entries and takes the first one whose name is contained in
            // the city text. For example, city "Hangzhou City" matches name "Hangzhou", and that
            // entry's parentCode is saved as the region ID and its code as the city ID.
            if (split.length > 2) {
                if (regionsJSON.length() <= 0) return;
                String city = split[2];
                for (int i = 0; i < regionsJSON.length(); i++) {
                    JSONObject object = regionsJSON.optJSONObject(i);
                    String level = object.optString("level");
                    String code = object.optString("code");
                    String name = object.optString("name");
                    String parent = object.optString("parentCode");
                    if (level.equals("3")) {
                        if (city.contains(name)) {
                            LocalDataPref.getInstance().saveRegionId(parent);              // 省ID
                            LocalDataPref.getInstance().saveCityId(code);            // 城市ID
                            break;
                        }
                    }
                }
            }
        } catch (Throwable ignore) {
        }

    }

    public ArrayList<AreaEntity> getProArray() {
        return mProArray;
    }

    public Map<String, ArrayList> getRegionMap() {
        return mRegionMap;
    }

    /**
     * Expects each province (parentCode "CN") to be followed by its cities. A city is kept only
     * when its parent is the most recent province, so cities listed elsewhere are dropped. For
     * example, [P1, C11, C12, P2, C21] gives provinces [P1, P2] and the map {P1: [C11, C12], P2:
     * [C21]}.
     */
    private void setProRegionList(List<AreaEntity> list) {
        Map<String, ArrayList> mapItem = new HashMap<>();
        ArrayList<AreaEntity> cityItem = null;
        String province = null;
        for (int i = 0; i < list.size(); i++) {
            AreaEntity model = list.get(i);
            if (model != null) {
                if ("CN".equals(model.getParentCode())) {
                    if (cityItem != null) {
                        // A province's city list goes into the map when the next province starts.
                        mapItem.put(province, cityItem);
                    }
                    if (mProArray == null) {
                        mProArray = new ArrayList<>();
                    }

                    mProArray.add(model);
                    province = model.getCode();
                    cityItem = new ArrayList<>();
                } else {
                    if (province != null && province.equals(model.getParentCode())) {
                        cityItem.add(model);
                    }
                }

                // The last province has no following province to flush it, so it is stored here.
                if (i == list.size() - 1) {
                    if (cityItem != null) {
                        mapItem.put(province, cityItem);
                    }
                }
            }
        }
        // The name array follows province order, and the map is replaced as a whole.
        setRegionArray(mProArray);
        mRegionMap = mapItem;
    }

    /**
     * Gives 0 when the current code is not in the list, the same as a match at the first position.
     */
    public int getCurrentCodeIndex() {
        return getIndexByCode(getCode());
    }
}
