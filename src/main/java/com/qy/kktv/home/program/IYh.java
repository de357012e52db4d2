/*
 * A single method per source; the context is passed in for sources that need it.
 */
package com.qy.kktv.home.program;

import android.content.Context;

/**
 * One EPG source: the programme list of a channel for a date (yyyyMMdd) as the JSON
 * {"id":..,"content":[..]}, or "" when there is none.
 */
public interface IYh {
    String getEpg(Context context, String linkId, String link, String date);
}
