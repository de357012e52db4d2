/*
 * Returns the string it is given, unchanged.
 */
package com.qy.kktv.home.utils;

/**
 * Stands for the decoder of the code's hidden literals. Nothing is decoded: FD64DecodeStr hands
 * its argument back unchanged.
 */
public class Base64Utils {

    private Base64Utils() {
    }

    public static String FD64DecodeStr(String str) {
        return str;
    }
}
