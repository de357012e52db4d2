/*
 * Holds the still-encrypted payload string, which callers decrypt before use.
 */
package com.qy.kktv.home.d;

/**
 * {"data":"<encrypted>"}; the data decrypts to {"fileUrl":…}.
 */
public class MiuiUpdateData {
    private String data;

    public String getData() {
        return data;
    }
}
