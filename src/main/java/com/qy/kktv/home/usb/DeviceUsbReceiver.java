/*
 * Reacts to the media-mounted broadcast by starting MountService with the mount's path.
 */
package com.qy.kktv.home.usb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * A mounted USB stick (MEDIA_MOUNTED, file scheme): MountService reads the self-built channel file
 * (live.txt) from the mounted path.
 */
public class DeviceUsbReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri data = intent.getData();
        // Other actions, and intents without a data URI, are ignored.
        if (!Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction()) || data == null) {
            return;
        }
        Intent service = new Intent(context, MountService.class);
        service.putExtra("key_mounted_path", data.getPath());
        context.startService(service);
    }
}
