/*
 * Sends named analytics events to Umeng's MobclickAgent, using either a caller's Context or the
 * application instance from KkApplication.get(). The overloads without a Context do nothing while
 * that instance is null. The label-and-content form sends the content as a one-entry map keyed by
 * the label itself, and sends a plain event when the content is empty.
 */
package com.qy.kktv.home.utils;

import android.content.Context;
import android.text.TextUtils;

import com.qy.kktv.home.KkApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 友盟事件统计
 */
public class EventTracker {

    public void sdFlow(String label, Context context) {
        MobclickAgent.onEvent(context, label);
    }


    public void sdFlow(String label, Map<String, String> params, Context context) {
        MobclickAgent.onEvent(context, label, params);
    }

    public void sdFlow(String label) {

        if (KkApplication.get() != null) {
            MobclickAgent.onEvent(KkApplication.get(), label);
        }

    }

    public void sdFlow(String label, String content) {
        if (KkApplication.get() != null) {
            if (TextUtils.isEmpty(content)) {
                sdFlow(label);
            } else {
                Map<String, String> map = new HashMap<String, String>();
                map.put(label, content);
                MobclickAgent.onEvent(KkApplication.get(), label, map);
            }
        }
    }
}
