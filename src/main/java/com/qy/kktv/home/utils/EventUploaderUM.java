/*
 * Sends Umeng analytics events under the sdFlow name, behaving the same as EventFlowReport. The
 * explicit-context overloads call MobclickAgent directly. The key-only and key/value overloads use
 * KkApplication.get() and do nothing when it returns null.
 */
package com.qy.kktv.home.utils;

import android.content.Context;
import android.text.TextUtils;

import com.qy.kktv.home.KkApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class EventUploaderUM implements EventUMKey {

    /**
     * 统计事件（无参数）
     */
    public void sdFlow(String sdId, Context context) {
        MobclickAgent.onEvent(context, sdId);
    }

    /**
     * 此方法便于开发者进行自定义分区统计。
     * @param params 参数键值对
     */
    public void sdFlow(String sdId, Map<String, String> params, Context context) {
        MobclickAgent.onEvent(context, sdId, params);
    }

    /**
     * 统计事件（无参数）
     */
    public void sdFlow(String key) {
        if (KkApplication.get() != null) {
            MobclickAgent.onEvent(KkApplication.get(), key);
        }
    }

    public void sdFlow(String key, String value) {
        if (KkApplication.get() != null) {
            // An empty or null value sends a plain event; otherwise, for example,
            // sdFlow(K_EXIT_HOT, "3") sends K_EXIT_HOT with the attribute K_EXIT_HOT=3.
            if (TextUtils.isEmpty(value)) {
                sdFlow(key);
            } else {
                Map<String, String> map = new HashMap<String, String>();
                map.put(key, value);
                MobclickAgent.onEvent(KkApplication.get(), key, map);
            }
        }
    }
}
