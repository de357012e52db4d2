/*
 * Keeps the app-wide category and channel state in one eagerly created singleton. setData stores
 * the full category and channel lists and rebuilds the visible category list. updateNativeData
 * derives the channel list for the current area code. setUserChannelList receives the user's own
 * channels. getDataTypeList picks which stored list belongs to a category, and getAreaChannelList,
 * getIndexDataChannel, getPreType and getNextType all go through it, so they read the same source.
 * Lists are kept by reference, not copied, and lookups return null until the matching setter has
 * run.
 */
package com.qy.kktv.home.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qy.kktv.home.KkApplication;
import com.qy.kktv.home.LocalDataPref;
import com.qy.kktv.home.area.LocalManager;
import com.qy.kktv.home.d.AreaEntity;
import com.qy.kktv.home.d.DataChannel;
import com.qy.kktv.home.d.DataType;

import java.util.ArrayList;
import java.util.List;

public class CustomDataManager {

    /**
     * getLocalName appends this suffix after either a region name or LOCAL_CHINESE.
     */
    public static final String CHANNEL_CHINESE = "频道";
    public static final String LOCAL_CHINESE = "本地";

    private Context mContext;

    /**
     * Full category list from setData. refreshShowTypeList iterates it without a null check, so
     * setData must receive a non-null list.
     */
    private List<DataType> mDataTypeList;
    private List<DataChannel> mChannelList;
    /**
     * Either the very same object as mDataTypeList, when nothing is hidden, or a new filtered list
     * built by refreshShowTypeList.
     */
    private List<DataType> mShowDataTypeList;



    /**
     * Set from outside through setLocalType. getAreaChannelList reads this category's channels.
     */
    private DataType mLocalDataType;


    /**
     * Result of refreshAreaChannel for the last updateNativeData call. It can be null when the
     * area code is empty or no channels are loaded.
     */
    private List<DataChannel> mAllLocalChannelList;
    private List<DataChannel> mLocalChannelList; // 本地城市频道
    private List<DataChannel> mUserChannelList;// 自定义列表

    /**
     * Records the area code seen at the last setData or updateNativeData call.
     */
    private String mAreaCode;

    private String mLocalName;


    /**
     * Created when the class loads, so getInstance never returns null. Its lists stay null until
     * their setters run.
     */
    private static CustomDataManager sInstance = new CustomDataManager();

    public static CustomDataManager getInstance() {
        return sInstance;
    }

    /**
     * Stores the context only; every list stays null until setData, setNativeData and
     * setUserChannelList are called.
     */
    public void init(Context context) {
        mContext = context;
    }

    /**
     * Stores both lists by reference and then rebuilds the visible categories, so categories must
     * be non-null here.
     */
    public void setData(List<DataType> categories, List<DataChannel> channels) {
        mDataTypeList = categories;
        mChannelList = channels;
        mAreaCode = LocalManager.getInstance().getCode();
        refreshShowTypeList();
    }

    public List<DataType> getTypeList() {
        return mDataTypeList;
    }

    /**
     * The delete-type preference is a '#'-separated list of category codes. For example, "a#b"
     * hides the categories whose codes are a and b and flags them deleted, while every other
     * category is flagged not deleted. When the preference is empty, the visible list is the full
     * list itself and every category is flagged visible. Null entries are left out of a filtered
     * list.
     */
    public void refreshShowTypeList() {
        String deleteType = LocalDataPref.getInstance().getDeleteType();
        if(TextUtils.isEmpty(deleteType)) {
            mShowDataTypeList = mDataTypeList;
            for (DataType dataType : mDataTypeList) {
                if (dataType != null) {
                    dataType.setDelete(false);
                }
            }
        } else {
            mShowDataTypeList = new ArrayList<>();
            String[] hiddenCodes = deleteType.split("#");
            for (DataType dataType : mDataTypeList) {
                if (dataType == null) {
                    continue;
                }
                boolean add = true;
                for (int i = 0; i < hiddenCodes.length; i++) {
                    // A category with an empty code can never be hidden. The loop keeps scanning
                    // after a match, which only means a code listed twice has the same effect as
                    // once.
                    if(!TextUtils.isEmpty(dataType.getCateCode()) && dataType.getCateCode().equals(hiddenCodes[i])) {
                        add = false;
                    }
                }
                if(add) {
                    dataType.setDelete(false);
                    mShowDataTypeList.add(dataType);
                } else {
                    dataType.setDelete(true);
                }
            }
        }

    }

    public List<DataType> getShowTypeList() {
        return mShowDataTypeList;
    }

    /**
     * Matches on the EPG id rather than getId and returns the first hit in load order.
     */
    public DataChannel getDataChannelById(String id) {
        if(mChannelList == null || TextUtils.isEmpty(id) ) {
            return null;
        }
        for (DataChannel channel : mChannelList) {
            if(id.equals(channel.getEpgId())) {
                return channel;
            }
        }
        return null;
    }

    /**
     * The first channel with this exact name (the other version's voice "play by name").
     */
    public DataChannel getDataChannelByName(String name) {
        if (mChannelList == null || TextUtils.isEmpty(name)) {
            return null;
        }
        for (DataChannel channel : mChannelList) {
            if (name.equals(channel.getChannelName())) {
                return channel;
            }
        }
        return null;
    }

    /**
     * The category with this cate id, ignoring case (the other version's lookup by a channel's
     * parent category).
     */
    public DataType getDataType(String cateId) {
        if (mDataTypeList == null || TextUtils.isEmpty(cateId)) {
            return null;
        }
        for (DataType dataType : mDataTypeList) {
            if (dataType != null && cateId.equalsIgnoreCase(dataType.getCateId())) {
                return dataType;
            }
        }
        return null;
    }

    /**
     * Returns the local category's channels whose region equals code. It returns null rather than
     * an empty list when there is no code, no local category, no channels or no match.
     */
    public List<DataChannel> getAreaChannelList(String code) {
        if(TextUtils.isEmpty(code)) {
            return null;
        }
        DataType dataType = getLocalType();
        if(dataType == null) {
            return null;
        }
        // Goes through getDataTypeList, so a local-setting category yields mLocalChannelList
        // instead of its own channels.
        List<DataChannel> channelList = CustomDataManager.getInstance().getDataTypeList(dataType);
        if(channelList == null || channelList.isEmpty()) {
            return null;
        }
        List<DataChannel> result = null;
        for (DataChannel channel : channelList) {
            if(channel == null) continue;
            if (code.equals(channel.getRegion())) {
                if(result == null) {
                    result = new ArrayList<>();
                }
                result.add(channel);
            }
        }
        return result;
    }

    /**
     * Rebuilds the local channel list for the current area code, stores it, updates the display
     * name and then broadcasts a refresh. The stored list is never null: it is empty when there is
     * no code or no match. The new list is stored before the broadcast, so receivers that read
     * getDataTypeList already see it. Returns true on every path.
     */
    public boolean updateNativeData() {
        String code = LocalManager.getInstance().getCode();
        mAllLocalChannelList = refreshAreaChannel(code);
        List<DataChannel> channels = new ArrayList<>();
        if (mAllLocalChannelList != null && !mAllLocalChannelList.isEmpty()) {
            for (DataChannel channel : mAllLocalChannelList) {
                if (channel == null) {
                    continue;
                }
                channels.add(channel);
            }
        }
        CustomDataManager.getInstance().setNativeData(channels);
        updateNativeName(code);
        // Receivers of this action are expected to reload their view of the local channels.
        Intent intent = new Intent("com.belvodex.base.refresh_simple");
        KkApplication.get().sendBroadcast(intent);
        mAreaCode = code;
        return true;
    }


    private void updateNativeName(String code) {
        AreaEntity regionEntity = LocalManager.getInstance().getRegionByCode(code);
        mLocalName = CustomDataManager.getInstance().getLocalName(regionEntity);
    }

    public String getNativeName() {
        return mLocalName;
    }

    public void setNativeData(List<DataChannel> localChannelList) {
        mLocalChannelList = localChannelList;
    }

    /**
     * For a null region the result is LOCAL_CHINESE followed by CHANNEL_CHINESE; otherwise it is
     * the region's name followed by CHANNEL_CHINESE.
     */
    public String getLocalName(AreaEntity regionEntity ) {
        return (regionEntity == null? LOCAL_CHINESE : regionEntity.getName()) + CHANNEL_CHINESE ;
    }

    /**
     * Collects every loaded channel whose region equals areaCode. addNativeData keeps them ordered
     * by channel number with at most one entry per id. Returns null for an empty code or when no
     * channels are loaded.
     */
    private List<DataChannel> refreshAreaChannel(String areaCode) {
        if(TextUtils.isEmpty(areaCode)) {
            return null;
        }
        List<DataChannel> resultList = CustomDataManager.getInstance().getAllChannels();
        if(resultList == null || resultList.isEmpty()) {
            return null;
        }
        List<DataChannel> localChannels = new ArrayList<>();
        List<DataChannel> allLocalChannels = new ArrayList<>();
        List<DataChannel> cityChannels = new ArrayList<>();
        for (DataChannel channel : resultList) {
            if(channel == null) continue;
            if(areaCode.equals(channel.getRegion())) {
                // The first match needs no ordering, so it goes in directly.
                if(localChannels.isEmpty()) {
                    localChannels.add(channel);
                } else {
                    localChannels = addNativeData(channel, localChannels);
                }

            }
        }
        if(!cityChannels.isEmpty()) {
            localChannels.addAll(cityChannels);
        }
        if(!allLocalChannels.isEmpty()) {
            localChannels.addAll(allLocalChannels);
        }
        return localChannels;
    }

    /**
     * Scans from the end, so insertIndex ends at the lowest position whose channel number is
     * greater than the new one's, or at size when none is. For example, numbers [1,5] with a new 3
     * give insertIndex 1 and the result [1,3,5]. If a channel with the same id and a smaller
     * number exists, it is removed and the new one inserted: [2(x),5] plus x with 4 becomes
     * [4(x),5]. If the same id already has a number equal or greater, the loop breaks with
     * insertIndex -1 and the new channel is not inserted.
     */
    private List<DataChannel> addNativeData(DataChannel insertChannel, List<DataChannel> channelList) {
        int delIndex = -1;
        int insertIndex = channelList.size();
        for (int i = channelList.size() - 1; i >= 0 ; i--) {
            DataChannel cha = channelList.get(i);
            if(cha == null) {
                continue;
            }
            if (!TextUtils.isEmpty(insertChannel.getId()) && insertChannel.getId().equals(cha.getId())) {
                if (insertChannel.getChannelNum() <= cha.getChannelNum()) {
                    insertIndex = -1;
                    break;
                } else {
                    delIndex = i;
                }
            }
            if (insertChannel.getChannelNum() < cha.getChannelNum()) {
                insertIndex = i;
            }
        }
        if (delIndex == insertIndex && delIndex >= 0 && delIndex < channelList.size()) {
            channelList.set(insertIndex, insertChannel);
        }
        if (delIndex >= 0 && delIndex < channelList.size()) {
            channelList.remove(delIndex);
        }
        if (insertIndex >= 0) {
            // Removing an element before the insert point shifts later elements left by one, so
            // the target index moves down with them.
            if (delIndex >= 0 && delIndex < insertIndex) {
                insertIndex--;
            }
            if (insertIndex > channelList.size()) {
                insertIndex = channelList.size();
            }
            channelList.add(insertIndex, insertChannel);
        }
        return channelList;
    }

    public List<DataChannel> getAllChannels() {
        return mChannelList;
    }


    /**
     * Matches the category code.
     */
    public DataType getTypeByCode(String cateCode) {
        // Neither mDataTypeList nor cateCode is checked, so setData must have run and cateCode
        // must be non-null. The first category with an equal code wins.
        for (DataType dataType : mDataTypeList) {
            if(cateCode.equals(dataType.getCateCode())) {
                return dataType;
            }

        }
        return null;
    }

    /**
     * Returns the first category, in list order, whose channel list contains the channel. A
     * favorites category is matched in place only when playIndex is 1 or the last category id is
     * the favorites name. Otherwise favorites are a fallback, checked after all other categories
     * against the temp collect list. For example, with playIndex 0, a channel found in both
     * favorites and another category resolves to the other category.
     */
    public DataType getDataTypeByDataChannel(DataChannel channel, int playIndex) {
        if(channel == null) return null;
        String cateId = LocalDataPref.getInstance().getLastCateId();
        if (mDataTypeList == null || mDataTypeList.isEmpty()) {
            return null;
        }
        DataType favorite = null;
        List<DataChannel> favoriteChannels = null;
        for (DataType dataType : mDataTypeList) {
            if (dataType == null) {
                continue;
            }
            if (CategoryUtils.isFavoriteCategory(dataType)) {
                favorite = dataType;
                favoriteChannels = LocalDataPref.getInstance().getTempCollect();
                if(playIndex == 1 || (!TextUtils.isEmpty(cateId) && "我的收藏".equals(cateId))) {
                    int index = getIndexDataChannel(dataType, channel);
                    if ( index >= 0 ) {
                        return dataType;
                    }
                }
                continue;
            }
            int index = getIndexDataChannel(dataType, channel);
            if ( index >= 0 ) {
                return dataType;
            }

        }
        // This fallback uses the favorites list read during the loop; if several categories count
        // as favorites, the last one seen is returned.
        if(favoriteChannels != null && !favoriteChannels.isEmpty()) {
            for (DataChannel cha : favoriteChannels) {
                if(cha != null && channel.equals(cha)) {
                    return favorite;
                }
            }
        }
        return null;
    }

    /**
     * indexOf relies on DataChannel.equals, so a match does not need to be the same object.
     */
    public int getIndexDataChannel(DataType channelGroup, DataChannel channel) {
        if(channelGroup == null || channel == null) {
            return -1;
        }
        List<DataChannel> channels = CustomDataManager.getInstance().getDataTypeList(channelGroup);
        if (channels != null) {
            return channels.indexOf(channel);
        } else {
            return -1;
        }
    }

    /**
     * Walks backwards through the visible categories with wrap-around, skipping favorites and any
     * category whose channel list is null or empty. For example, with [A, B (empty), C] and A
     * current, the walk starts at C and returns it. The walk stops on reaching the start again, so
     * the current category is never returned and null means no other category qualifies.
     */
    public DataType getPreType(DataType dataType) {
        if(dataType == null) {
            return null;
        }
        List<DataType> dataTypeList = getShowTypeList();
        if(dataTypeList == null || dataTypeList.size() <= 0) {
            return null;
        }
        int curIndex = dataTypeList.indexOf(dataType);
        if (curIndex < 0) {
            return null;
        }
        int preIndex;
        if (curIndex == 0) {
            preIndex = dataTypeList.size() - 1;
        } else {
            preIndex = curIndex - 1;
        }
        while (preIndex != curIndex) {
            List<DataChannel> channelList = CustomDataManager.getInstance().getDataTypeList(dataTypeList.get(preIndex));
            if (dataTypeList.get(preIndex) != null && CategoryUtils.isFavoriteCategory(dataTypeList.get(preIndex))) {
                preIndex--;
                if (preIndex < 0) {
                    preIndex = dataTypeList.size() - 1;
                }
                continue;
            }
            if (channelList == null || channelList.size() <= 0) {
                preIndex--;
                if (preIndex < 0) {
                    preIndex = dataTypeList.size() - 1;
                }
                continue;
            }
            return dataTypeList.get(preIndex);
        }
        return null;
    }

    /**
     * Mirror of getPreType that walks forwards: with [A, B (empty), C] and A current, B is skipped
     * and C is returned.
     */
    public DataType getNextType(DataType dataType) {
        if(dataType == null) {
            return null;
        }
        List<DataType> dataTypeList = getShowTypeList();
        if (dataTypeList == null || dataTypeList.size() <= 0) {
            return null;
        }
        int curIndex = dataTypeList.indexOf(dataType);
        if (curIndex < 0) {
            return null;
        }
        int nextIndex;
        if (curIndex == dataTypeList.size() - 1) {
            nextIndex = 0;
        } else {
            nextIndex = curIndex + 1;
        }
        while (nextIndex != curIndex) {
            List<DataChannel> channelList = CustomDataManager.getInstance().getDataTypeList(dataTypeList.get(nextIndex));

            if (dataTypeList.get(nextIndex) != null && CategoryUtils.isFavoriteCategory(dataTypeList.get(nextIndex))) {
                nextIndex ++;
                if (nextIndex >= dataTypeList.size()) {
                    nextIndex = 0;
                }
                continue;
            }
            if (channelList == null || channelList.size() <= 0) {
                nextIndex ++;
                if (nextIndex >= dataTypeList.size()) {
                    nextIndex = 0;
                }
                continue;
            }
            return dataTypeList.get(nextIndex);
        }
        return null;
    }

    /**
     * The checks run in a fixed order (local setting, custom, favorites, then the category's own
     * channels), so a category matching several tests gets the first one. The returned lists are
     * the live stored objects, not copies.
     */
    public List<DataChannel> getDataTypeList(DataType dataType) {
        if (dataType == null) {
            return null;
        }
        if (CategoryUtils.isLocalSetting(dataType)) {
            return mLocalChannelList;
        } else if (CategoryUtils.isCustomCategory(dataType)) {
            return CustomDataManager.getInstance().getUserChannelList();
        } else if (CategoryUtils.isFavoriteCategory(dataType)) {
            return LocalDataPref.getInstance().getTempCollect();
        }
        return dataType.getChannels();
    }

    public DataType getLocalType() {
        return mLocalDataType;
    }
    public void setLocalType(DataType dataType) {
        mLocalDataType = dataType;
    }


    public List<DataChannel> getUserChannelList() {
        return mUserChannelList;
    }

    public void setUserChannelList(List<DataChannel> userChannelList) {
        this.mUserChannelList = userChannelList;
    }


    /**
     * Empties the list in place, so anyone holding it from getUserChannelList sees it empty too.
     */
    public void cleanUserChannel() {
        // Requires setUserChannelList to have supplied a non-null list first.
        mUserChannelList.clear();
    }
}
