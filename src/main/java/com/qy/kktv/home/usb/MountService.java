/*
 * Reacts to a start command that carries a mounted storage path by looking there for a live.txt
 * channel file and importing it off the main thread. onStartCommand reads the path extra and
 * passes it to runTask, which starts a thread running parseUserDefinedChannel. That method finds
 * the file, parses it with CustomReadUtils, stores the channels and posts toast and refresh events
 * on RxBus. On Android O and later, onCreate first moves the service to the foreground, and it
 * always captures the application context the parser needs.
 */
package com.qy.kktv.home.usb;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.qy.kktv.R;
import com.qy.kktv.home.d.SelfBeanData;
import com.qy.kktv.home.d.ToastEvent;
import com.qy.kktv.home.d.UpdateSelfBuild;
import com.qy.kktv.home.utils.CustomReadUtils;
import com.qy.kktv.home.utils.RxBus;
import com.qy.kktv.home.yh.BaseService;

import java.io.File;

public class MountService extends BaseService {

    /**
     * Set in onCreate, which the framework runs before any onStartCommand, so the worker thread
     * reads it already assigned.
     */
    private Context context;

    /**
     * Checks the mount root first, then each direct child one level down, and stops at the first
     * live.txt found. For /storage/usb0 it tries /storage/usb0/live.txt, then
     * /storage/usb0/<child>/live.txt for each child in the order listFiles returns them. Deeper
     * folders are never searched.
     */
    private void parseUserDefinedChannel(String mountedPath) {
        String channelFilePath = mountedPath + File.separator + "live.txt";
        File channelFile = new File(channelFilePath);

        if (!channelFile.exists()) {
            File mountedDir = new File(mountedPath);
            if (mountedDir.isDirectory()) {
                File[] files = mountedDir.listFiles();
                if (files != null && files.length > 0) {
                    for (File file : files) {
                        String filePath = file.getAbsolutePath();

                        channelFilePath = filePath + File.separator + "live.txt";
                        File candidate = new File(channelFilePath);
                        if (!candidate.exists()) {
                            continue;
                        }
                        channelFile = candidate;
                        break;
                    }
                }
            }
        }

        if (!channelFile.exists()) {    //在U盘里没有找到自建文件则直接退出
            return;
        }

        // A parsing or storage exception is only printed, so in that case the user sees no toast
        // at all.
        try {
            SelfBeanData data = CustomReadUtils.readChannels(channelFile);
            if (data != null && data.getData() != null && !data.getData().isEmpty()) {  //解析自定义数据成功
                CustomReadUtils.refreshCustomChannels(context, data.getData());
                RxBus.getDefault().post(new ToastEvent("自建数据成功"));
                RxBus.getDefault().post(new UpdateSelfBuild());    //更新界面
            } else {//本地解析自定义数据失败则
                RxBus.getDefault().post(new ToastEvent("获取自建数据失败"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each start command gets its own thread, so two mounts in quick succession are parsed
     * concurrently.
     */
    private void runTask(final String mountedPath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                parseUserDefinedChannel(mountedPath);
            }
        }).start();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The channel must exist before the notification that names its id is posted, which is why
        // it is created first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("mount", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
            startForeground(1, new Notification.Builder(this, channel.getId())
                    .setSmallIcon(android.R.drawable.stat_notify_sdcard_usb).build());
        }
        context = getApplicationContext();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String mountedPath = null;
        if (intent != null) {
            mountedPath = intent.getStringExtra("key_mounted_path");
        }
        // A null intent or an empty or missing extra skips the scan entirely.
        if (!TextUtils.isEmpty(mountedPath)) {
            runTask(mountedPath);
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
