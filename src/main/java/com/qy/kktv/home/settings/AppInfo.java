/*
 * Reads the installed package's version code and version name. The name lookup turns any failure,
 * or a null versionName, into an empty string.
 */
package com.qy.kktv.home.settings;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.qy.kktv.home.utils.AgentHttpTool;

/**
 * Version of the installed app.
 */
public class AppInfo {

    private AppInfo() {
    }

    /**
     * The version code, or 0 when the lookup fails.
     */
    public static int getVersionCode(Context context) {
        // The code comes from AgentHttpTool, so its failure value is whatever that method returns.
        return AgentHttpTool.getVersionCode(context);
    }

    /**
     * The version name, or "" when the lookup fails.
     */
    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
