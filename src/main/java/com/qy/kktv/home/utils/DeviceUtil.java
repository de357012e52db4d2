/*
 * Gives a cached device id, reads manifest metadata, and restarts the app from its launch
 * activity.
 */
package com.qy.kktv.home.utils;

import android.content.Context;
import android.content.Intent;

/**
 * Device id, manifest metadata and the app restart after a cache clear.
 */
public class DeviceUtil {

    /**
     * Volatile so the double-checked locking in getdiid publishes the computed id.
     */
    private static volatile String sDeviceId;

    private DeviceUtil() {
    }

    /**
     * The device id: SystemInfoUtil.generateDeviceId, computed once per process.
     */
    public static String getdiid(Context context) {
        if (sDeviceId == null) {
            synchronized (DeviceUtil.class) {
                if (sDeviceId == null) {
                    // Computed once under the lock. Later calls return the same string even if
                    // generateDeviceId would now give another.
                    sDeviceId = SystemInfoUtil.generateDeviceId(context);
                }
            }
        }
        return sDeviceId;
    }

    /**
     * A manifest meta-data value, as AgentHttpTool.getMetaData gives it.
     */
    public static String getMetaData(Context context, String key) {
        return AgentHttpTool.getMetaData(context, key);
    }

    /**
     * Starts the launch activity again in a fresh task.
     */
    public static void restoreApp(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Null when the package declares no launcher activity, and then nothing is started.
        if (intent == null) {
            return;
        }
        // CLEAR_TASK only works together with NEW_TASK. It removes the existing activities so the
        // app starts fresh. NEW_TASK also allows a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
