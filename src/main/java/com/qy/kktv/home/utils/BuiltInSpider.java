/*
 * Manages a package bundled in the app's raw resources. extract copies it into place through a
 * temporary file in the cache directory. getVersionCodeJar reads the version from the manifest of
 * the copy in the private dex directory. When no copy exists, it falls back to an auth value read
 * from an asset JSON, which is cached in a static field.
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
import java.util.jar.Manifest;

import org.json.JSONObject;

public class BuiltInSpider {

    /**
     * Cache for the asset value, where 0 means not yet loaded, so a failed read or a stored 0
     * causes a fresh read on the next call.
     */
    static int sVersionCode = 0;

    public static int getVersionCode(Context context) {
        if (sVersionCode == 0) {
            try {
                InputStream is = context.getAssets().open("miui/config.json");
                // The buffer is sized by available() and filled by one read.
                byte[] buffer = new byte[is.available()];
                is.read(buffer);
                sVersionCode = new JSONObject(new String(buffer)).getInt("auth");
                is.close();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return sVersionCode;
    }

    public static String getDate() {
        // Formats today in the device's default time zone, unlike the Shanghai-fixed helpers in
        // AgentHttpTool.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(new Date(System.currentTimeMillis()));
    }


    /**
     * The rename runs only after the whole copy succeeded, and I/O errors reach the caller after
     * both streams are closed.
     */
    public static void extract(Context context, File destFile) throws IOException {
        InputStream in = null;
        OutputStream fos = null;
        File tmpFile = new File(context.getCacheDir(), "miui.tmp");
        if (tmpFile.exists()) tmpFile.delete();
        try {
            int count;
            byte[] buffer = new byte[4096];
            in = context.getResources().openRawResource(R.raw.res);
            fos = new FileOutputStream(tmpFile);
            while ((count = in.read(buffer)) != -1) {
                fos.write(buffer, 0, count);
            }
            tmpFile.renameTo(destFile);
        } finally {
            IOUtils.closeSafely(in);
            IOUtils.closeSafely(fos);
        }
    }

    /**
     * Returns the numeric Jar-VersionCode manifest attribute of the extracted file. It gives -1 if
     * that file exists but cannot be opened or the attribute is absent or not a number, and the
     * asset auth value when no file exists.
     */
    public static int getVersionCodeJar(Context context) {
        File spiderFile = getDestFile(context);
        int verCode = -1;
        Manifest manifest;
        if (spiderFile.exists()) {
            try (JarFile jar = new JarFile(spiderFile)) {
                manifest = jar.getManifest();
                String jarVerCode = manifest.getMainAttributes().getValue("Jar-VersionCode");
                verCode = Integer.parseInt(jarVerCode);
            } catch (IOException | NumberFormatException ignore) {
            }
        } else {
            verCode = BuiltInSpider.getVersionCode(context);
        }
        return verCode;
    }

    private static File getDestFile(Context context) {
        // Private app directory named dex, created if absent; it holds the file miui.apk.
        File dir = context.getDir("dex", 0);
        if(!dir.exists()) dir.mkdirs();
        return new File(dir, "miui.apk");
    }
}
