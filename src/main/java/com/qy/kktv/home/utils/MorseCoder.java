/*
 * Supplies a key and a backup URL from Java system properties, and a decode that returns its input
 * unchanged.
 */
package com.qy.kktv.home.utils;

/**
 * Holder of the code's own keys. Nothing hidden is decoded here: the AES key of the server's
 * "data" fields and the backup channel-list URL come from settings (system properties
 * "kktv.key" and "kktv.bak.channel", both "" when unset).
 */
public class MorseCoder {

    /** backup channel-list URL, the same value as getbakChannel() */
    public String key_bak_channel = getbakChannel();

    /**
     * AES key of the server's encrypted "data" fields.
     */
    public String getKey_enter() {
        // Read fresh on every call, with "" when the property is unset.
        return System.getProperty("kktv.key", "");
    }

    /**
     * URL of the backup channel list, used when the normal channel list cannot be loaded.
     */
    public String getbakChannel() {
        return System.getProperty("kktv.bak.channel", "");
    }

    /**
     * Stands for the decoder of the code's Morse literals: it hands its argument back unchanged.
     */
    public String decode(String morse) {
        return morse;
    }
}
