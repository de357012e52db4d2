/*
 * Checks whether a network is connected and formats interface MAC addresses. Every failure gives
 * false or "" rather than throwing.
 */
package com.qy.kktv.home.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.NetworkInterface;

/**
 * Connectivity state and the MAC addresses of the Wi-Fi and Ethernet interfaces.
 */
public class NetworkUtils {

    private NetworkUtils() {
    }

    /**
     * True when a network is connected. A missing ConnectivityManager counts as no connection.
     */
    public static boolean hasConnect(Context context) {
        try {
            // A caller without ACCESS_NETWORK_STATE gets a SecurityException, which the catch
            // turns into false.
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return false;
            }
            NetworkInfo info = cm.getActiveNetworkInfo();
            // A network that exists but is still connecting counts as not connected.
            return info != null && info.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * MAC of wlan0 as "aa:bb:cc:dd:ee:ff", or "" when there is none.
     */
    public static String getWlanMac(Context context) {
        // The context is not consulted. Only the interface name decides the result.
        return getMac("wlan0");
    }

    /**
     * MAC of eth0 as "aa:bb:cc:dd:ee:ff", or "" when there is none.
     */
    public static String getEthMac() {
        return getMac("eth0");
    }

    private static String getMac(String name) {
        try {
            NetworkInterface ni = NetworkInterface.getByName(name);
            // Null when no interface by that name exists on the device.
            if (ni == null) {
                return "";
            }
            byte[] mac = ni.getHardwareAddress();
            // Interfaces such as loopback have no hardware address and give null or an empty
            // array.
            if (mac == null || mac.length == 0) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                if (sb.length() > 0) {
                    sb.append(':');
                }
                // Bytes {0, 26, -1} format as "00:1a:ff". The mask keeps negative bytes from
                // printing with a sign.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Throwable e) {
            return "";
        }
    }
}
