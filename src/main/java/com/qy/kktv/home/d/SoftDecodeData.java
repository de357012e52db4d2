/*
 * List of stream addresses that use software decoding; null when the stored JSON lacks it.
 */
package com.qy.kktv.home.d;

import java.util.List;

/**
 * URLs that are played with the software decoder, as stored in prefs.
 */
public class SoftDecodeData {
    private List<String> data;

    public List<String> getData() {
        return data;
    }
}
