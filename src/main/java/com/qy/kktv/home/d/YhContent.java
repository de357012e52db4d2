/*
 * Represents one scheduled programme and lets it pass between Android components through
 * Parcelable. The parcel constructor reads fields in exactly the order writeToParcel writes them,
 * so a field added to one must go into the other at the same position. isPlaying checks the entry
 * against the current clock. Equality looks only at channel, title and start time, so a different
 * end time or appointment flag does not make two entries differ.
 */
package com.qy.kktv.home.d;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * One EPG entry. Gson fills title, playTime, startTime and endTime (ms) from the EPG JSON; channelId
 * is set by the loader. Parcel copies must match the original, so hashCode and equals are based on
 * channelId + title + startTime.
 */
public class YhContent implements Parcelable {
    private String channelId;
    private String title;
    private String enTitle;
    private String playTime;
    private int vid;
    private long startTime;
    private long endTime;
    /**
     * Changed through setAppointment and the parcel; it plays no part in equality or hashing.
     */
    private boolean appointment;

    /**
     * Required by Parcelable; rebuilds entries through the protected parcel constructor.
     */
    public static final Creator<YhContent> CREATOR = new Creator<YhContent>() {
        @Override
        public YhContent createFromParcel(Parcel in) {
            return new YhContent(in);
        }

        @Override
        public YhContent[] newArray(int size) {
            return new YhContent[size];
        }
    };

    public YhContent() {
    }

    protected YhContent(Parcel in) {
        this.channelId = in.readString();
        this.title = in.readString();
        this.enTitle = in.readString();
        this.playTime = in.readString();
        this.vid = in.readInt();
        this.startTime = in.readLong();
        this.endTime = in.readLong();
        // Booleans travel as an int. 1 reads back as true and any other value as false.
        this.appointment = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(channelId);
        dest.writeString(title);
        dest.writeString(enTitle);
        dest.writeString(playTime);
        dest.writeInt(vid);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        // Must stay the last write, matching the last read in the parcel constructor.
        dest.writeInt(appointment ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The title, or the placeholder text when it is empty.
     */
    public String getTitle(Context context) {
        // The context is not used. A null title and an empty title both get the same fixed
        // fallback string.
        return TextUtils.isEmpty(title) ? "精彩节目" : title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getEnTitle() {
        return enTitle;
    }

    public void setEnTitle(String enTitle) {
        this.enTitle = enTitle;
    }

    public String getPlayTime() {
        return playTime;
    }

    public void setPlayTime(String playTime) {
        this.playTime = playTime;
    }

    public int getVid() {
        return vid;
    }

    public void setVid(int vid) {
        this.vid = vid;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public boolean isAppointment() {
        return appointment;
    }

    public void setAppointment(boolean appointment) {
        this.appointment = appointment;
    }

    /**
     * Start is inclusive and end exclusive.
     */
    public boolean isPlaying() {
        long now = System.currentTimeMillis();
        // Example: startTime 1000 and endTime 2000 give true at now 1000 and at 1999, but false at
        // 2000. Back-to-back entries are therefore never both playing.
        return now >= startTime && now < endTime;
    }

    @Override
    public int hashCode() {
        // Concatenating with an empty string turns a null channelId into the text "null", so
        // hashCode never throws and two null ids hash alike.
        int h = ("" + channelId).hashCode();
        h = 31 * h + ("" + title).hashCode();
        // Folds the 64-bit start time into 32 bits the same way Long.hashCode does.
        h = 31 * h + (int) (startTime ^ (startTime >>> 32));
        return h;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof YhContent)) {
            return false;
        }
        YhContent other = (YhContent) o;
        // TextUtils.equals treats two nulls as equal, so entries with null channel or title can
        // still match.
        return TextUtils.equals(channelId, other.channelId) && TextUtils.equals(title, other.title)
                && startTime == other.startTime;
    }
}
