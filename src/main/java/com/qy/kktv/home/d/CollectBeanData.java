/*
 * List of favourite channels. Each entry records a channel id, a category id, a number and a name.
 */
package com.qy.kktv.home.d;

import java.util.ArrayList;
import java.util.List;

/**
 * Favourites as stored in prefs. The list starts empty, never null, so entries can be added to it.
 */
public class CollectBeanData {
    private List<BeanCollect> data = new ArrayList<>();

    public List<BeanCollect> getData() {
        return data;
    }

    /**
     * Replaces the initial list, so the never-null rule holds only while callers pass a non-null
     * list.
     */
    public void setData(List<BeanCollect> data) {
        this.data = data;
    }

    /**
     * Fields are public and set here only by the constructor. num is kept as text.
     */
    public static class BeanCollect {
        public String channelId;// epgId
        public String cateId;
        public String num;
        public String name;

        public BeanCollect(String channelId, String cateId, String num, String name) {
            this.channelId = channelId;
            this.cateId = cateId;
            this.num = num;
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public String getChannelId() {
            return channelId;
        }
    }
}
