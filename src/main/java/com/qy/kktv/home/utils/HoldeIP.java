/*
 * One process-wide instance whose getApp does nothing and whose getIPTV gives "" for every channel
 * name.
 */
package com.qy.kktv.home.utils;

import android.app.Activity;

/**
 * Stand-in for the device's IPTV source (this machine has none; the README names it).
 * Extra IPTV streams by channel name, offered as a "流畅" (smooth) source beside a channel's own
 * streams. This build has no IPTV source, so no channel has one.
 */
public class HoldeIP {

    private static volatile HoldeIP sInstance;

    private HoldeIP() {
    }

    /**
     * Double-checked locking on a volatile field, so one instance exists per process.
     */
    public static HoldeIP getInstance() {
        if (sInstance == null) {
            synchronized (HoldeIP.class) {
                if (sInstance == null) {
                    sInstance = new HoldeIP();
                }
            }
        }
        return sInstance;
    }

    /**
     * Would load the IPTV streams for this device; there is no source for them, so nothing is
     * loaded.
     */
    public void getApp(Activity activity) {
    }

    /**
     * The IPTV stream URL for the channel: always "", since none is known.
     */
    public String getIPTV(String channelName) {
        // The result does not depend on channelName.
        return "";
    }
}
