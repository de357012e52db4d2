/*
 * Plain mutable holder for one stream source, filled through setters. DataChannel builds its
 * entries with a URL and an empty hd label and stores them in its stream list. Java serialization
 * keeps every field, whereas the Parcel pair below carries only a subset. Any customStreamType,
 * limit, local, title or vip value set before parcelling is therefore lost on the receiving side.
 */
package com.qy.kktv.home.d;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One playable source of a channel. Reading from a Parcel restores url, hd, id and isBack only;
 * type, limited, local, title and vip keep their defaults.
 */
public class KkVideoStream implements Parcelable, Serializable {
    private String url;
    private String hd;
    private String id;
    /**
     * Set through DataChannel.setDefaultStreamUrl(url, type) on the stream placed first; it stays
     * 0 otherwise.
     */
    private int customStreamType;
    private boolean isLimited = false;
    private boolean isLocalStream = false;
    private String title;
    private boolean vip;
    private boolean isBack;//是否能回放

    public static final Creator<KkVideoStream> CREATOR = new Creator<KkVideoStream>() {
        @Override
        public KkVideoStream createFromParcel(Parcel in) {
            return new KkVideoStream(in);
        }

        @Override
        public KkVideoStream[] newArray(int size) {
            return new KkVideoStream[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor exactly; isBack goes as 1 or 0.
        dest.writeString(this.url);
        dest.writeString(this.hd);
        dest.writeString(this.id);
        dest.writeInt(this.isBack ? 1 : 0);
    }

    public KkVideoStream() {
    }

    public KkVideoStream(Parcel in) {
        this.url = in.readString();
        this.hd = in.readString();
        this.id = in.readString();
        // Only the value 1 reads as true; any other int, including values never written by
        // writeToParcel, reads as false.
        this.isBack = in.readInt() == 1;
    }

    public int getCustomStreamType() {
        return customStreamType;
    }

    public void setCustomStreamType(int customStreamType) {
        this.customStreamType = customStreamType;
    }

    public boolean isBack() {
        return isBack;
    }

    public void setBack(boolean isBack) {
        this.isBack = isBack;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getHd() {
        return hd;
    }

    public void setHd(String hd) {
        this.hd = hd;
    }

    public boolean isLimited() {
        return isLimited;
    }

    public void setLimited(boolean limited) {
        isLimited = limited;
    }

    public boolean isLocalStream() {
        return isLocalStream;
    }

    public void setLocalStream(boolean localStream) {
        isLocalStream = localStream;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }
}
