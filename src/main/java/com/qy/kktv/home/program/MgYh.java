/*
 * Ignores every argument and always returns the empty string, so any date asked of these links
 * yields no programmes.
 */
package com.qy.kktv.home.program;

import android.content.Context;

/**
 * EPG source of the "mgzb-" links. No EPG host of these links is known to this code, so it has
 * no programme list: "" (YhManager reports it as onFail).
 */
public class MgYh extends BaseYh {
    @Override
    public String getEpg(Context context, String linkId, String link, String date) {
        return "";
    }
}
