/*
 * Wraps the list of self-built channels for storage.
 */
package com.qy.kktv.home.d;

import java.util.ArrayList;
import java.util.List;

/**
 * Self-built channels as stored in prefs. The list starts empty, never null.
 */
public class SelfBeanData {
    private List<DataChannel> data = new ArrayList<>();

    public List<DataChannel> getData() {
        return data;
    }

    /**
     * Replaces the list reference as given; the list is not copied.
     */
    public void setData(List<DataChannel> data) {
        this.data = data;
    }
}
