/*
 * Holds the category list and the full channel list handed in by setData, and derives further
 * lists from them. It builds the visible categories by dropping codes listed in the stored delete
 * string and, for VIP logins, shop types. It builds the local channel list for the current region
 * code, and it holds a user channel list set from outside. Lookups scan channelList in order by
 * EPG id, name or number, and getDataTypeList picks the channel list for a category, sending
 * special categories to their own lists. setData must run before the lookups and navigation calls.
 * updateNativeData rebuilds the local list, its display name and a refresh broadcast.
 */
package com.qy.kktv.home.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qy.kktv.home.KkApplication;
import com.qy.kktv.home.d.AreaEntity;
import com.qy.kktv.home.d.DataChannel;
import com.qy.kktv.home.d.DataType;
import com.qy.kktv.home.LocalDataPref;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import com.qy.kktv.home.area.LocalManager;
import unnamed.ShopChannelFilter;

public class ChannelDataManager {
    /**
     * Every category passed to setData, unfiltered and in the given order; showTypeList and the
     * category lookups are built from it.
     */
    private List<DataType> typeList;
    /**
     * Either the very same list object as typeList (no stored deletions and not VIP) or a new
     * filtered list, so changes to typeList show here only in the first case.
     */
    private List<DataType> showTypeList;
    private List<DataChannel> channelList;
    /**
     * Set only through setNativeData, which sorts it; getDataTypeList returns it for the
     * local-setting category.
     */
    private List<DataChannel> localChannelList;
    private List<DataChannel> userChannelList;
    /**
     * Set from outside; getAreaChannelList reads its channels, and nothing here assigns it
     * otherwise.
     */
    private DataType localType;

    /**
     * Eager singleton created when the class loads; every method that calls getInstance() works on
     * this same object.
     */
    private static ChannelDataManager instance = new ChannelDataManager();

    public static ChannelDataManager getInstance() {
        return instance;
    }

    /**
     * Empty body: the lists stay null until setData and setNativeData fill them.
     */
    public void init(Context context) {

    }

    /**
     * filterType 1 matches the EPG id, 2 matches the channel name, and 3 parses content as a
     * channel number; any other value matches nothing. Returns the matched channel's EPG id, or ""
     * when nothing matches. For type 3, content "12" looks up channel number 12, while non-numeric
     * content makes Integer.parseInt throw NumberFormatException, which is not caught here.
     */
    public String getCidFromVoice(int filterType, String content) {
        DataChannel channel = null;
        if (filterType == 1) {
            //guid
            channel = getInstance().getDataChannelById(content);
        } else if (filterType == 2) {
            //name
            channel = getInstance().getDataChannelByName(content);
        } else if (filterType == 3) {
            //num
            int num = Integer.parseInt(content);
            channel = getInstance().getChannelByNum(num);
        }
        if (channel == null) {
            return "";
        } else {
            return channel.getEpgId();
        }
    }

    /**
     * Exact, case-sensitive match, and the first match in list order wins. Returns null when
     * setData has not run or guid is empty.
     */
    public DataChannel getDataChannelById(String guid) {
        if (channelList == null || TextUtils.isEmpty(guid)) {
            return null;
        }

        for (DataChannel channel : channelList) {
            if (guid.equals(channel.getEpgId())) {
                return channel;
            }
        }
        return null;
    }

    public DataChannel getDataChannelByName(String name) {
        if (channelList == null || TextUtils.isEmpty(name)) {
            return null;
        }

        for (DataChannel channel : channelList) {
            if (name.equals(channel.getChannelName())) {
                return channel;
            }
        }
        return null;
    }

    /**
     * Case-insensitive on the category id and skips null entries. Each non-null type must have a
     * non-null cateId, or the comparison throws.
     */
    public DataType getDataType(String cateId) {
        if (typeList == null || TextUtils.isEmpty(cateId)) {
            return null;
        }

        for (DataType dataType : typeList) {
            if (dataType != null && dataType.getCateId().equalsIgnoreCase(cateId)) {
                return dataType;
            }
        }
        return null;
    }

    /**
     * Compares against getCateCode, not getCateId. There is no null guard, so typeList must
     * already be set and cateCode must be non-null.
     */
    public DataType getTypeByCode(String cateCode) {
        for (DataType dataType : typeList) {
            if (cateCode.equals(dataType.getCateCode())) {
                return dataType;
            }
        }
        return null;
    }

    public List<DataType> getTypeList() {
        return typeList;
    }

    /**
     * Copies typeList without null entries and without types whose name contains the fixed
     * literal. typeList must already be set, and each name must be non-null.
     */
    public List<DataType> getTypeList_UserMgr() {
        List<DataType> data = getTypeList();
        List<DataType> result = new ArrayList<DataType>();
        for (DataType dataType : data) {
            if (dataType == null) {
                continue;
            }
            //除去会员选项
            if (dataType.getCateName().contains("会员")) {
                continue;
            }
            result.add(dataType);
        }
        return result;
    }

    /**
     * Walks typeList in order, skips pay groups, and returns the first category whose resolved
     * channel list contains the channel (by equals). The favourite category is tested in that pass
     * only when loadType is 1 or the stored last category id equals the favourite literal.
     * Otherwise it is held back and checked last against the temporary collection. Example:
     * loadType 0, last id of another category, and the channel present only in favourites: the
     * loop misses every category, then the fallback returns favType.
     */
    public DataType getDataTypeByDataChannel(DataChannel dataChannel, int loadType) {
        if (dataChannel == null) {
            return null;
        }
        // The stored id decides whether favourites are searched in order or only as the last
        // resort.
        String lastCateId = LocalDataPref.getInstance().getLastCateId();
        if (typeList == null || typeList.isEmpty()) {
            return null;
        }
        DataType favType = null;
        List<DataChannel> favDataChannels = null;
        for (DataType dataType : typeList) {
            if (dataType == null) {
                continue;
            }
            if (CategoryTypes.isPayGroup(dataType)) {
                continue;
            }
            if (CategoryTypes.isFavoriteCategory(dataType)) {
                favDataChannels = LocalDataPref.getInstance().getTempCollect();
                favType = dataType;
                // 收藏分类在其他分类都未命中后再查找
                if (loadType != 1 && (TextUtils.isEmpty(lastCateId) || !"我的收藏".equals(lastCateId))) {
                    continue;
                }
            }
            if (getIndexDataChannel(dataType, dataChannel) >= 0) {
                return dataType;
            }
        }
        // favDataChannels was fetched when the favourite type was visited; it stays null if
        // typeList has no favourite category, and then this fallback is skipped.
        if (favDataChannels != null && !favDataChannels.isEmpty()) {
            for (DataChannel channel : favDataChannels) {
                if (channel == null) {
                    continue;
                }
                if (dataChannel.equals(channel)) {
                    return favType;
                }
            }
        }
        return null;
    }

    /**
     * Position of the channel (by equals) in the list getDataTypeList resolves for the category.
     * Returns -1 for a null argument, for a category with no list (pay groups, or unset local or
     * user lists) and for an absent channel.
     */
    public int getIndexDataChannel(DataType dataType, DataChannel dataChannel) {
        if (dataType == null || dataChannel == null) {
            return -1;
        }
        List<DataChannel> channels = ChannelDataManager.getInstance().getDataTypeList(dataType);
        if (channels == null) {
            return -1;
        }
        return channels.indexOf(dataChannel);
    }

    public List<DataChannel> getUserChannelList() {
        return userChannelList;
    }

    /**
     * Keeps the reference as given; later edits to the caller's list are visible through
     * getUserChannelList.
     */
    public void setUserChannelList(List<DataChannel> dataChannels) {
        userChannelList = dataChannels;
    }

    /**
     * Empties the shared list in place, which also affects whoever passed it to
     * setUserChannelList. The list must be non-null.
     */
    public void cleanUserChannel() {
        userChannelList.clear();
    }

    /**
     * Replaces both lists and then rebuilds showTypeList; with a non-empty stored delete string,
     * typeList must not be null, because the rebuild loops over it.
     */
    public void setData(List<DataType> typeList, List<DataChannel> dataChannels) {
        this.typeList = typeList;
        this.channelList = dataChannels;
        LocalManager.getInstance().getCode();
        refreshShowTypeList();
    }

    /**
     * The stored value is a '#'-separated list of category codes to hide. Example: "A#B" marks
     * types coded A or B as deleted and leaves them out, and marks every other non-null type as
     * not deleted. When the user is a VIP login, delShopType then runs over the result and
     * rewrites the delete flags again.
     */
    public void refreshShowTypeList() {
        String deleteTypes = LocalDataPref.getInstance().getDeleteType();
        boolean isShop = UserManager2.getInstance().isLoginVip();
        // With nothing stored, no copy is made and no delete flags are touched unless the shop
        // filter runs.
        if (TextUtils.isEmpty(deleteTypes)) {
            showTypeList = typeList;
            // 会员过滤
            if (isShop) {
                showTypeList = delShopType(showTypeList);
            }
            return;
        }

        showTypeList = new ArrayList<>();
        // Empty segments, such as from "A##B", can never match, because types with an empty code
        // are skipped in the test below.
        String[] delTypes = deleteTypes.split("#");
        for (DataType type : typeList) {
            if (type == null) {
                continue;
            }
            // Starts as kept; only an exact code match clears it, so types with an empty or null
            // code are always shown.
            boolean exsit = true;
            for (int i = 0; i < delTypes.length; i++) {
                if (type != null && !TextUtils.isEmpty(type.getCateCode()) && type.getCateCode().equals(delTypes[i])) {
                    exsit = false;
                }
            }
            if (exsit) {
                type.setDelete(false);
                showTypeList.add(type);
            } else {
                type.setDelete(true);
            }
        }

        // 会员过滤
        if (isShop) {
            showTypeList = delShopType(showTypeList);
        }
    }

    /**
     * Builds a new list without shop types or null entries. It also rewrites each type's delete flag: true for
     * shop types, false for the rest.
     */
    private List<DataType> delShopType(List<DataType> showTypeList) {
        List<DataType> result = new ArrayList<>();
        for (DataType type : showTypeList) {
            if (type == null) {
                continue;
            }
            if (type.isShopType()) {
                type.setDelete(true);
            } else {
                type.setDelete(false);
                result.add(type);
            }
        }
        return result;
    }

    public List<DataChannel> getAllChannels() {
        return channelList;
    }

    private String nativeName;

    public String getNativeName() {
        return nativeName;
    }

    /**
     * Rebuilds the local channel list for the current region code, copies it without nulls, sorts
     * it, refreshes nativeName and sends a fixed refresh broadcast through the application
     * context. Always returns true. With no region code or no channels, the local list becomes
     * empty.
     */
    public boolean updateNativeData() {
        String code = LocalManager.getInstance().getCode();
        areaChannelList = refreshAreaChannel(code);
        // The copy means the in-place sort in setNativeData reorders this new list, not
        // areaChannelList.
        List<DataChannel> result = new ArrayList<>();
        if (areaChannelList != null && !areaChannelList.isEmpty()) {
            for (DataChannel topChannel : areaChannelList) {
                if (topChannel == null) {
                    continue;
                }
                result.add(topChannel);
            }
        }
        setNativeData(result);
        updateNativeName(code);
        Intent intent = new Intent("com.belvodex.base.refresh_simple");
        KkApplication.get().sendBroadcast(intent);
        return true;
    }

    private void updateNativeName(String regionCode) {
        AreaEntity region = LocalManager.getInstance().getRegionByCode(regionCode);
        nativeName = getLocalName(region);
    }

    /**
     * Region name plus the fixed channel suffix; with a null region, the default local literal is
     * used before the suffix.
     */
    public String getLocalName(AreaEntity region) {
        String name = "本地";
        if (region != null) {
            name = region.getName();
        }
        return name + "频道";
    }

    private List<DataChannel> areaChannelList;

    /**
     * Linear scan; the first non-null channel whose number equals num wins, and null comes back
     * when none match or no list is set.
     */
    public DataChannel getChannelByNum(int num) {
        if (channelList == null || channelList.isEmpty()) {
            return null;
        }
        for (int i = 0; i < channelList.size(); i++) {
            DataChannel dataChannel = channelList.get(i);
            if (dataChannel == null) {
                continue;
            }
            if (dataChannel.getChannelNum() == num) {
                return dataChannel;
            }
        }
        return null;
    }

    /**
     * Keeps channels whose region equals regionCode exactly and merges them through addNativeData,
     * which keeps one entry per id and orders by channel number. Returns null for an empty code or
     * when no channels are loaded; otherwise it returns a list that may be empty.
     */
    private List<DataChannel> refreshAreaChannel(String regionCode) {
        if (TextUtils.isEmpty(regionCode)) {
            return null;
        }
        //根据当前地区code 获取对应含有地区码的channel
        List<DataChannel> allChannels = ChannelDataManager.getInstance().getAllChannels();
        if (allChannels == null || allChannels.isEmpty()) {
            return null;
        }
        List<DataChannel> areaCodeList = new ArrayList<>();
        List<DataChannel> basicChannels = new ArrayList<>();
        List<DataChannel> headquartersChannels = new ArrayList<>();
        for (DataChannel dataChannel : allChannels) {
            if (dataChannel == null) {
                continue;
            }
            if (!regionCode.equals(dataChannel.getRegion())) {
                continue;
            }
            // The first match goes in directly; every later one goes through the ordered merge.
            if (areaCodeList.isEmpty()) {
                areaCodeList.add(dataChannel);
            } else {
                areaCodeList = addNativeData(dataChannel, areaCodeList);
            }

        }
        if (!headquartersChannels.isEmpty()) {
            areaCodeList.addAll(headquartersChannels);
        }
        if (!basicChannels.isEmpty()) {
            areaCodeList.addAll(basicChannels);
        }
        return areaCodeList;
    }

    /**
     * Scans from the end. index ends at the lowest position whose channel number is greater than
     * the new one, or at the list size to append. A same-id entry whose number is equal or greater
     * keeps its place and the new one is dropped; a smaller one is removed and replaced at the
     * ordered spot. Example: numbers [1(a), 5(b), 9(c)] and b with number 7: index becomes 2 and
     * sameIndex 1. Removing position 1 gives [1, 9], index drops to 1, and the result is [1, 7,
     * 9].
     */
    private List<DataChannel> addNativeData(DataChannel dataChannel, List<DataChannel> areaCodeList) {
        int i = areaCodeList.size();
        int index = i;
        int sameIndex = -1;
        for (i -= 1; i >= 0; i--) {
            DataChannel channel = areaCodeList.get(i);
            if (channel == null) {
                continue;
            }
            if (!TextUtils.isEmpty(dataChannel.getId()) && dataChannel.getId().equals(channel.getId())) {
                if (dataChannel.getChannelNum() <= channel.getChannelNum()) {
                    // 已有同一频道且频道号不大于它，不再插入
                    index = -1;
                    break;
                }
                sameIndex = i;
            }
            if (dataChannel.getChannelNum() < channel.getChannelNum()) {
                index = i;
            }
        }
        if (sameIndex == index && sameIndex >= 0 && sameIndex < areaCodeList.size()) {
            areaCodeList.set(index, dataChannel);
        }
        if (sameIndex >= 0 && sameIndex < areaCodeList.size()) {
            areaCodeList.remove(sameIndex);
        }
        if (index >= 0) {
            // Removing an entry before the insert point shifts later positions down by one, so the
            // target moves back by one.
            if (sameIndex >= 0 && sameIndex < index) {
                index--;
            }
            if (index > areaCodeList.size()) {
                index = areaCodeList.size();
            }
            areaCodeList.add(index, dataChannel);
        }
        return areaCodeList;
    }

    public void setNativeData(List<DataChannel> localChannels) {
        this.localChannelList = localChannels;
        //对本地频道按照sort_num排序（升序）
        sortLocalChannels();
    }

    /**
     * 对本地频道按照sort_num排序（升序）
     */
    private void sortLocalChannels() {
        if (localChannelList != null) {
            // Sorts in place ascending by getSortNum, so the list passed to setNativeData is
            // itself reordered; a null element would throw, which updateNativeData avoids by
            // dropping nulls first.
            Collections.sort(localChannelList, new Comparator<DataChannel>() {
                @Override
                public int compare(DataChannel o1, DataChannel o2) {
                    return o1.getSortNum() - o2.getSortNum();
                }
            });
        }
    }

    /**
     * Finds dataType in showTypeList by equals and steps forward, wrapping to 0. It skips nulls,
     * favourites and categories whose resolved list is null or empty. Never returns the input
     * itself: with one shown type, or no qualifying other type, the result is null. Example: [A,
     * B, C], starting at C with A empty, checks A, then returns B.
     */
    public DataType getNextType(DataType dataType) {
        if (dataType == null) {
            return null;
        }
        List<DataType> types = getShowTypeList();
        if (types == null || types.size() <= 0) {
            return null;
        }
        int index = types.indexOf(dataType);
        if (index < 0) {
            return null;
        }
        int nextIndex = index == types.size() - 1 ? 0 : index + 1;

        while (nextIndex != index) {

            List<DataChannel> channels = ChannelDataManager.getInstance().getDataTypeList(types.get(nextIndex));
            if (types.get(nextIndex) != null && !CategoryTypes.isFavoriteCategory(types.get(nextIndex)) &&
                    channels != null && channels.size() > 0) {
                return types.get(nextIndex);
            }
            if (++nextIndex >= types.size()) {
                nextIndex = 0;
            }
        }
        return null;
    }

    /**
     * Mirror of getNextType stepping backwards and wrapping to the last index, with the same skip
     * rules and null results.
     */
    public DataType getPreType(DataType dataType) {
        if (dataType == null) {
            return null;
        }
        List<DataType> types = getShowTypeList();
        if (types == null || types.size() <= 0) {
            return null;
        }
        int index = types.indexOf(dataType);
        if (index < 0) {
            return null;
        }
        int nextIndex = index == 0 ? types.size() - 1 : index - 1;

        while (nextIndex != index) {
            List<DataChannel> channels = ChannelDataManager.getInstance().getDataTypeList(types.get(nextIndex));
            if (types.get(nextIndex) != null && !CategoryTypes.isFavoriteCategory(types.get(nextIndex)) &&
                    channels != null && channels.size() > 0) {
                return types.get(nextIndex);
            }
            if (--nextIndex < 0) {
                nextIndex = types.size() - 1;
            }
        }
        return null;
    }

    /**
     * Filters the local category's channels by exact region code. Returns null, not an empty list,
     * when the code is empty, no local type is set, it has no channels, or none match.
     */
    public List<DataChannel> getAreaChannelList(String channelCode) {
        if (TextUtils.isEmpty(channelCode)) {
            return null;
        }
        DataType localType = getLocalType();
        if (localType == null) {
            return null;
        }
        List<DataChannel> allChannels = ChannelDataManager.getInstance().getDataTypeList(localType);
        if (allChannels == null || allChannels.isEmpty()) {
            return null;
        }
        List<DataChannel> cityChannels = null;
        for (DataChannel channel : allChannels) {
            if (channel == null) {
                continue;
            }
            if (channelCode.equals(channel.getRegion())) {
                if (cityChannels == null) {
                    cityChannels = new ArrayList<>();
                }
                cityChannels.add(channel);
            }
        }
        return cityChannels;
    }

    /**
     * The checks run in order: local setting, pay group, custom, favourites. A category that
     * matches several of them takes the first branch. Any other category gets its own channels
     * passed through ShopChannelFilter.deleteShop on every call.
     */
    public List<DataChannel> getDataTypeList(DataType dataType) {
        if (dataType == null) {
            return null;
        }
        //本地设置
        if (CategoryTypes.isLocalSetting(dataType)) {
            return localChannelList;
        }
        if (CategoryTypes.isPayGroup(dataType)) {
            return null;
        }
        //自定义
        if (CategoryTypes.isCustomCategory(dataType)) {
            return ChannelDataManager.getInstance().getUserChannelList();
        }
        //我的收藏
        if (CategoryTypes.isFavoriteCategory(dataType)) {
            return LocalDataPref.getInstance().getTempCollect();
        }

        return new ShopChannelFilter().deleteShop(dataType.getChannels());
    }

    public DataType getLocalType() {
        return localType;
    }

    public void setLocalType(DataType localType) {
        this.localType = localType;
    }

    public List<DataType> getShowTypeList() {
        return showTypeList;
    }
}
