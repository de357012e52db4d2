/*
 * Holds the update steps in order: shouldShowUpdate compares versions, startDownload hands the
 * work to UpdateEngine, and installApp opens the system installer on the downloaded file.
 * sIsDownloading is a process-wide flag that this class only declares.
 */
package com.qy.kktv.home.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.qy.kktv.home.d.UpdateEntity;
import com.qy.kktv.home.settings.AppInfo;

import java.io.File;

/**
 * Decides whether an update is newer than the installed app, starts its download and hands the
 * downloaded APK to the system installer.
 */
public class UpdateAgent {
    public static volatile boolean sIsDownloading = false;

    public static int getVersionCode(Context context) {
        return AppInfo.getVersionCode(context);
    }

    public static boolean shouldShowUpdate(Context context, UpdateEntity entity) {
        // Strictly greater: installed 12 with an update of 13 gives true, 12 gives false, and a
        // null entity gives false.
        return entity != null && entity.getVersionCode() > getVersionCode(context);
    }

    public static void startDownload(UpdateEntity entity, DownloadCallBack callBack, Activity activity) {
        UpdateEngine.startDownload(activity, entity, callBack);
    }

    public static void installApp(Activity activity, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", apk);
            // Lets the installer read the content URI without holding storage permission itself.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
