/*
 * Channel record that can travel as an Android Parcel or through Java serialization. It holds
 * identity (id, name, number), display data and an ordered list of KkVideoStream sources. Index 0
 * of that list is the default stream: setDefaultStreamUrl inserts at the front, while addStreamUrl
 * and addVideoStream append. The stream getters read through getStreamByIndex, which returns null
 * when out of range. The list is created lazily by whichever add method runs first. The Parcel
 * pair carries only some fields, so categoryID, tags, region, epgContent and isFav return to their
 * defaults after a Parcel round trip.
 */
package com.qy.kktv.home.d;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.qy.kktv.home.utils.UserManager2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DataChannel implements Parcelable, Serializable {
    /**
     * Fixed so that serialized channels stay readable after the class changes; altering it makes
     * previously serialized channels fail to deserialize.
     */
    private static final long serialVersionUID = -5124033755428178361L;
    private int index;
    /**
     * Starts as "0" rather than null, so equals sees a non-empty id unless a setter clears it.
     */
    private String id = "0";// 频道ID
    private String channelName = "";
    private int channelNum;
    private String pic;
    private boolean appointment;
    private int mediaType = 0;
    private boolean vip = false;
    private boolean isTimeShift = true;
    private boolean isFav = false;
    private String epgId;
    private String area;
    /**
     * Stays null until an add or setDefaultStreamUrl call creates it; getStreamCount and
     * getStreamByIndex treat null as empty.
     */
    private List<KkVideoStream> streams;
    //分类id
    private int categoryID = 0;
    private String tagName = "";
    private String tagColor = "";
    private String cateIdParent = "";
    private String epgContent = "";
    private boolean supportBack;
    private String region;
    private boolean needLogin;
    private int sortNum;
    private boolean isShop;

    //序列化用
    public DataChannel(Parcel in) {
        // Reads in exactly the order writeToParcel writes. Adding or reordering a field on one
        // side without the other shifts every later read.
        this.id = in.readString();
        this.index = in.readInt();
        this.channelName = in.readString();
        this.pic = in.readString();
        this.epgId = in.readString();
        this.mediaType = in.readInt();
        // appointment travels inverted: 0 means true, matching writeToParcel, which writes 0 for
        // true.
        this.appointment = in.readInt() == 0;
        this.channelNum = in.readInt();
        this.vip = in.readInt() == 1;
        this.isTimeShift = in.readInt() == 1;
        this.supportBack = in.readInt() == 1;
        this.area = in.readString();
        this.needLogin = in.readInt() == 1;
        // Elements are rebuilt through KkVideoStream's Parcelable form, so only their url, hd, id
        // and isBack come back.
        this.streams = in.readArrayList(getClass().getClassLoader());
    }

    public static final Creator<DataChannel> CREATOR = new Creator<DataChannel>() {
        @Override
        public DataChannel createFromParcel(Parcel in) {
            return new DataChannel(in);
        }

        @Override
        public DataChannel[] newArray(int size) {
            return new DataChannel[size];
        }
    };

    public String getCateIdParent() {
        return cateIdParent;
    }

    public void setCateIdParent(String cateIdParent) {
        this.cateIdParent = cateIdParent;
    }

    /**
     * Copies identity and flags only. The copy starts with no streams, picture, tags or parent
     * category, and isTimeShift keeps its default of true.
     */
    public DataChannel(DataChannel channel) {
        this.id = channel.getId();
        this.index = channel.getIndex();
        this.epgId = channel.getEpgId();
        this.channelName = channel.getChannelName();
        this.appointment = channel.isAppointment();
        this.channelNum = channel.getChannelNum();
        this.mediaType = channel.getMediaType();
        this.area = channel.getArea();
        this.vip = channel.isVip();
        this.supportBack = channel.isSupportBack();
        this.needLogin = channel.isNeedLogin();
    }

    public DataChannel() {
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public String getTagColor() {
        return tagColor;
    }

    public void setTagColor(String tagColor) {
        this.tagColor = tagColor;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public int getSortNum() {
        return sortNum;
    }

    public void setSortNum(int sortNum) {
        this.sortNum = sortNum;
    }

    public boolean isShop() {

        // Channel number 99 counts as a shop channel whenever the logged-in user is VIP, whatever
        // its epgId. Otherwise the epgId must begin with "shop", and a null or empty epgId means
        // false.
        if (channelNum == 99 && UserManager2.getInstance().isLoginVip()) {
            return true;
        }
        if (TextUtils.isEmpty(this.epgId) || !epgId.startsWith("shop")) {
            return false;
        }
        return true;
    }

    public String getEpgContent() {
        return epgContent;
    }

    public void setEpgContent(String epgContent) {
        this.epgContent = epgContent;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public int getCategoryID() {
        return categoryID;
    }

    public void setCategoryID(int categoryID) {
        this.categoryID = categoryID;
    }

    @Override
    public String toString() {
        return "Channel [index=" + index + ", id=" + id + ", name=" + channelName + "" +
                ", num=" + channelNum + "]";
    }

    @Override
    public int hashCode() {
        int h;
        // Concatenating with "" turns a null id or name into the text "null" instead of throwing.
        // Summing the hashes of the three fields that equals compares keeps equal channels hashing
        // alike.
        h = ("" + id).hashCode();
        h += ("" + channelName).hashCode();
        h += ("" + channelNum).hashCode();
        return h;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof DataChannel)) {
            return false;
        }
        DataChannel channel = (DataChannel) o;
        // Two distinct channel objects whose ids are null or empty are never equal, even if their
        // names and numbers match; only the identity check above matches them.
        if (!TextUtils.isEmpty(this.id) && !TextUtils.isEmpty(channel.id) && this.id
                .equals(channel.id) && this.channelName.equals(channel.channelName) && this.channelNum == channel
                .getChannelNum()) {

            return true;
        }
        return false;
    }

    public String getEpgId() {
        // Turns a null epgId into "", so callers can call equals on the result; the stored field
        // itself stays null.
        return epgId == null ? "" : epgId;
    }

    public void setEpgId(String epgId) {
        this.epgId = epgId;
    }

    public void addStreamUrl(String url) {
        // Empty or null URLs are ignored. A URL already held by any stream is not added again. New
        // entries get an empty hd label and go to the end, so they never replace the default.
        if (!TextUtils.isEmpty(url)) {
            if (streams == null) {
                streams = new ArrayList<>();
            }

            for (KkVideoStream stream : streams) {
                if (url.equals(stream.getUrl())) {
                    return;
                }
            }

            KkVideoStream stream = new KkVideoStream();
            stream.setUrl(url);
            stream.setHd("");
            streams.add(stream);
        }
    }

    public void addVideoStream(KkVideoStream stream) {
        // Unlike addStreamUrl, there is no duplicate check, so the same URL or object can be
        // appended more than once.
        if (stream == null) {
            return;
        }
        if (streams == null) {
            streams = new ArrayList<>();
        }
        streams.add(stream);
    }

    public void setDefaultStreamUrl(String url) {
        // Inserts at index 0 so this URL becomes the default and the existing streams shift back
        // by one. There is no duplicate check, so an older entry with the same URL remains further
        // down.
        if (!TextUtils.isEmpty(url)) {
            if (streams == null) {
                streams = new ArrayList<>();
            }
            KkVideoStream stream = new KkVideoStream();
            stream.setUrl(url);
            stream.setHd("");
            streams.add(0, stream);
        }
    }

    public void setDefaultStreamUrl(String url, int customStreamType) {
        // Tags whatever stream is now first. If url was empty, nothing was inserted and the type
        // lands on the previous first stream, if there is one.
        setDefaultStreamUrl(url);
        if (streams != null && streams.size() > 0 && streams.get(0) != null) {
            streams.get(0).setCustomStreamType(customStreamType);
        }
    }

    public KkVideoStream getStreamByIndex(int index) {
        if (streams != null) {
            // Example: with 3 streams, an index of 3 or -1 yields null rather than an exception.
            if (index >= 0 && index < streams.size()) {
                return streams.get(index);
            }
        }
        return null;
    }

    public KkVideoStream getDefaultStream() {
        return getStreamByIndex(0);
    }

    public String getDefaultStreamUrl() {
        KkVideoStream defaultStream = getDefaultStream();
        if (defaultStream != null) {
            return defaultStream.getUrl();
        }
        // Returns an empty string, not null, when there are no streams.
        return "";
    }

    public int getStreamCount() {
        return streams != null ? streams.size() : 0;
    }

    public List<KkVideoStream> getStreams() {
        // Returns the live list, or null, so changes made by the caller alter this channel.
        return streams;
    }

    public void setStreams(List<KkVideoStream> streams) {
        this.streams = streams;
    }

    public String getId() {
        return id;
    }

    public void setId(String channelId) {
        this.id = channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public int getChannelNum() {
        return channelNum;
    }

    public void setChannelNum(int channelNum) {
        this.channelNum = channelNum;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must mirror the Parcel constructor field for field. Booleans go as 1 or 0,
        // except appointment, which is written inverted.
        dest.writeString(id);
        dest.writeInt(index);
        dest.writeString(channelName);
        dest.writeString(pic);
        dest.writeString(epgId);
        dest.writeInt(mediaType);
        dest.writeInt(appointment? 0 : 1);
        dest.writeInt(channelNum);
        dest.writeInt(vip ? 1 : 0);
        dest.writeInt(isTimeShift ? 1 : 0);
        dest.writeInt(supportBack ? 1 : 0);
        dest.writeString(area);
        dest.writeInt(needLogin ? 1 : 0);
        dest.writeList(streams);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isAppointment() {
        return appointment;
    }

    public void setAppointment(boolean appointment) {
        this.appointment = appointment;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public boolean isFav() {
        return isFav;
    }

    public void setFav(boolean fav) {
        isFav = fav;
    }

    public boolean isSupportBack() {
        return supportBack;
    }

    public void setSupportBack(boolean supportBack) {
        this.supportBack = supportBack;
    }

    public boolean isNeedLogin() {
        return needLogin;
    }

    public void setNeedLogin(boolean needLogin) {
        this.needLogin = needLogin;
    }
}
