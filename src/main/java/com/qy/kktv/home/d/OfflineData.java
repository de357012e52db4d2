/*
 * Gson target for the offline reply; its one field stays encrypted.
 */
package com.qy.kktv.home.d;

/**
 * {"data":"<encrypted>"}; the data decrypts to an array of Offline.DataBean.
 */
public class OfflineData {
    private String data;

    public String getData() {
        return data;
    }
}
