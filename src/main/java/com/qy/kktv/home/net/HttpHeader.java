/*
 * Builds the header map that BaseInterceptor attaches to every request it handles: user agent, app
 * version, channel metadata, referer, device brand, model and id. Brand, model and device id are
 * URL-encoded, and any empty value is replaced by a fixed placeholder.
 */
package com.qy.kktv.home.net;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.qy.kktv.home.settings.AppInfo;
import com.qy.kktv.home.utils.DeviceUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class HttpHeader {
    private static final String HEADER_DEVICE_ID = "deviceId";
    private static final String HEADER_USER_AGENT="User-Agent";
    private static final String HEADER_REF="Referer";
    private static final String HEADER_MARKET="ChannelName";
    private static final String HEADER_VERSION_CODE = "VerCode";
    private static final String HEADER_VERSION_NAME = "VerName"; // 版本名称
    private static final String HEADER_HWMODEL = "Model";
    private static final String HEADER_HWBRAND= "Brand";

    /**
     * Builds a new map on each call, so version and device values are read again for every
     * request.
     */
    public static Map<String, String> getHttpHeaders(Context ctx) {
        Map<String, String> headers = new HashMap<>();
        headers.put(HEADER_USER_AGENT, "mtvcctv");
        headers.put(HEADER_VERSION_CODE, AppInfo.getVersionCode(ctx) + "");
        headers.put(HEADER_VERSION_NAME, AppInfo.getVersionName(ctx));
        headers.put(HEADER_MARKET, DeviceUtil.getMetaData(ctx, "app_channel_name"));
        headers.put(HEADER_REF, "mtlv.m.c");
        headers.put(HEADER_HWBRAND, getEncodedValue(Build.BRAND));
        headers.put(HEADER_HWMODEL, getEncodedValue(Build.MODEL));
        headers.put(HEADER_DEVICE_ID, getEncodedValue(DeviceUtil.getdiid(ctx)));
        return headers;
    }

    /**
     * Null or empty input returns the placeholder; otherwise the value is form-encoded, so a model
     * named "A B" becomes "A+B".
     */
    private static String getEncodedValue(String val) {
        if (TextUtils.isEmpty(val)) {
            return "abcdgds";
        }

        // UTF-8 is always supported, so the catch and the placeholder after it are only reached if
        // encode fails in some other way.
        try {
            return URLEncoder.encode(val, "UTF-8");
        } catch (Exception e) {
        }

        return "abcdgds";
    }
}
