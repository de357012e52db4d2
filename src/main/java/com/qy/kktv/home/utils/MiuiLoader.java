/*
 * Copies a bundled raw resource to a given file and reports a version number. getVersionCodeJar
 * reads the number from the manifest of "miui.apk" in the private "dex" folder when that file
 * exists. Otherwise it falls back to getVersionCode, which reads "auth" from an asset JSON once
 * and caches it in a static field.
 */
package com.qy.kktv.home.utils;

import android.content.Context;

import com.qy.kktv.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.jar.JarFile;

import org.json.JSONObject;

public class MiuiLoader {

    static int versionCode = 0;

    public static void extract(Context context, File file) throws IOException {
        // The copy goes to a temp file in the cache and is renamed onto the target only after the
        // whole resource is written. A copy that throws partway therefore leaves the target
        // untouched.
        File tmp = new File(context.getCacheDir(), "miui.tmp");
        if (tmp.exists()) {
            tmp.delete();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getResources().openRawResource(R.raw.res);
            out = new FileOutputStream(tmp);
            byte buff[] = new byte[4096];
            int count;
            while ((count = in.read(buff)) != -1) {
                out.write(buff, 0, count);
            }
            tmp.renameTo(file);
        } finally {
            FileUtils.closeSafely(in);
            FileUtils.closeSafely(out);
        }
    }

    /**
     * Today's date as "yyyy-MM-dd" in the default zone.
     */
    public static String getDate() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
    }

    private static File getDestFile(Context context) {
        File pkg = context.getDir("dex", Context.MODE_PRIVATE);
        if (!pkg.exists()) {
            pkg.mkdirs();
        }
        return new File(pkg, "miui.apk");
    }

    public static int getVersionCode(Context context) {
        // 0 means not yet loaded. A failed read leaves it at 0, so the next call tries again.
        if (versionCode == 0) {
            try {
                InputStream in = context.getAssets().open("miui/config.json");
                byte[] data = new byte[in.available()];
                in.read(data);
                JSONObject json = new JSONObject(new String(data));
                versionCode = json.getInt("auth");
                in.close();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return versionCode;
    }

    public static int getVersionCodeJar(Context context) {
        File destFile = getDestFile(context);
        if (destFile.exists()) {
            // -1 is returned when the jar can't be opened, or when its "Jar-VersionCode" attribute
            // is absent or not an integer.
            int version = -1;
            try {
                JarFile jar = new JarFile(destFile);
                version = Integer.parseInt(jar.getManifest().getMainAttributes().getValue("Jar-VersionCode"));
            } catch (IOException | NumberFormatException ignored) {
            }
            return version;
        } else {
            return getVersionCode(context);
        }
    }

}
