/*
 * Sends analytics events through MobclickAgent, using either a Context the caller supplies or the
 * application returned by KkApplication.get(). The application-context overloads do nothing when
 * that call returns null. The key/value overload uses the key as both the event id and the map
 * key, and falls back to a plain event when the value is empty.
 */
package com.qy.kktv.home.utils;

import android.content.Context;
import android.text.TextUtils;

import com.qy.kktv.home.KkApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class EventFlowReport implements EventFlowKey {

    /**
     * 统计事件（无参数）
     */
    public void sendFlow(String eventId, Context context) {
        // Example: sendFlow(K_PLAY, ctx) records one K_PLAY event with no attributes.
        MobclickAgent.onEvent(context, eventId);
    }

    /**
     * 此方法便于开发者进行自定义分区统计。
     * @param paramsMap 参数
     */
    public void sendFlow(String eventId, Map<String, String> paramsMap, Context context) {
        MobclickAgent.onEvent(context, eventId, paramsMap);
    }

    /**
     * 统计事件（无参数）
     */
    public void sendFlow(String key) {
        if (KkApplication.get() != null) {
            MobclickAgent.onEvent(KkApplication.get(), key);
        }
    }

    public void sendFlow(String key, String value) {
        if (KkApplication.get() != null) {
            if (TextUtils.isEmpty(value)) {
                sendFlow(key);
            } else {
                // Example: sendFlow(K_FAIL, "timeout") sends event K_FAIL with the attribute
                // K_FAIL=timeout.
                Map<String, String> map = new HashMap<String, String>();
                map.put(key, value);
                MobclickAgent.onEvent(KkApplication.get(), key, map);
            }
        }
    }
}
