/*
 * Category record that groups DataChannel lists and defines fixed ids for built-in categories such
 * as favourites, payment and self-built ones. Its Parcel form carries only id, type and cateName,
 * so cateId, cateCode, delete and the channel list are lost across a Parcel. copyChannels prepares
 * a category's channels: it skips nulls, flags channels that match a favourites list, passes each
 * match to LocalDataPref's temporary favourites and stamps the category's cateId on every channel
 * it keeps.
 */
package com.qy.kktv.home.d;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.qy.kktv.home.LocalDataPref;

import java.util.ArrayList;
import java.util.List;

public class DataType implements Parcelable {
    /**
     * Each numeric id below is paired with a string of the same digits; change both together so
     * the numeric and text forms keep matching.
     */
    public static final int LOCAL_NATIVE_CATE = 12220;        // 本地所有channel集合
    public static final String LOCAL_NATIVE_STR = "12220";
    public static final int ID_COLLECT = 88888;
    public static final String ID_COLLECT_STR = "88888";
    public static final String ID_COLLECT_NAME = "我的收藏";
    public static final int ID_PAY = 18888;
    public static final String ID_PAY_STR = "18888";
    public static final String ID_PAY_NAME = "开通会员";
    public static final int ID_SHARECODE = 999999;
    public static final String ID_SHARECODE_STR = "999999";
    public static final int ID_EXISPODE = 676868;
    public static final int ID_SELFBUILD = 69991;//自建的分类
    public static final String ID_SELFBUILD_STR = "69991";//自建的分类
    public static final String FAVORITE_CATEGORY_IDENTIFIER = "fav";
    private int id;// 分类ID
    private String type;
    private String cateId;
    private String cateName;
    private String cateCode;
    private boolean delete;
    private List<DataChannel> channels;
    public static final Creator<DataType> CREATOR = new Creator<DataType>() {
        @Override
        public DataType createFromParcel(Parcel in) {
            return new DataType(in);
        }

        @Override
        public DataType[] newArray(int size) {
            return new DataType[size];
        }
    };

    public DataType(Parcel in) {
        // Reads the three fields in the same order writeToParcel writes them.
        this.id = in.readInt();
        this.type = in.readString();
        this.cateName = in.readString();
    }

    public DataType() {
    }

    public boolean isShopType() {
        // True when the name contains the Chinese word for shopping; a null or empty name never
        // counts as a shop category.
        return !TextUtils.isEmpty(this.cateName) && cateName.contains("购物");
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCateId() {
        return cateId;
    }

    public void setCateId(String cateId) {
        this.cateId = cateId;
    }

    public String getCateName() {
        return cateName;
    }

    public void setCateName(String cateName) {
        this.cateName = cateName;
    }

    public String getCateCode() {
        return cateCode;
    }

    public void setCateCode(String cateCode) {
        this.cateCode = cateCode;
    }

    public boolean isDelete() {
        return delete;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    public List<DataChannel> getChannels() {
        return channels;
    }

    public void setChannels(List<DataChannel> channels) {
        this.channels = channels;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName(Context context) {
        return this.cateName;
    }

    @Override
    public String toString() {
        return "Category [type=" + type + ", chineseName=" + cateName + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.id);
        parcel.writeString(this.type);
        parcel.writeString(this.cateName);
    }

    @Override
    public int hashCode() {
        // Concatenating with "" turns a null type or name into "null", so hashing never throws.
        int h = 0;
        h = ("" + id).hashCode();
        h += ("" + type).hashCode();
        h += ("" + cateName).hashCode();
        return h;
    }

    /**
     * Builds a new list of the non-null channels and marks the favourites. The channel objects
     * themselves are shared and changed in place. Returns an empty list when the category has no
     * channels.
     */
    public static List<DataChannel> copyChannels(DataType category, List<CollectBeanData.BeanCollect> favourites) {
        List<DataChannel> channels = category.getChannels();
        if (channels != null && channels.size() > 0) {
            List<DataChannel> copies = new ArrayList<>();

            for (int i = 0; i < channels.size(); i++) {
                DataChannel channel = channels.get(i);
                if (channel != null) {
                    // Any exception during matching, for example from a favourite whose name is
                    // null, is swallowed. The channel is then still tagged with its parent and
                    // kept, with whatever favourite flags were set before the failure.
                    try {
                        if (favourites != null && favourites.size() != 0) {

                            for (CollectBeanData.BeanCollect favourite : favourites) {
                                // Both the name must equal the channel name and the favourite's
                                // channel id must equal the channel's epgId. A channel matching
                                // several favourites causes addTempCollect to be called once per
                                // match.
                                if (favourite.getName().equals(channel.getChannelName()) && favourite.getChannelId().equals(channel.getEpgId())) {
                                    channel.setFav(true);
                                    //添加到临时收藏集合
                                    LocalDataPref.getInstance().addTempCollect(channel);

                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                    // Set on every kept channel, favourite or not. Because the channel objects are
                    // shared, this overwrites any parent id they carried from another category.
                    channel.setCateIdParent(category.getCateId());
                    copies.add(channel);
                }
            }

            return copies;
        }
        return new ArrayList<>();
    }

    public static int getIdCollect() {
        return ID_COLLECT;
    }
}
