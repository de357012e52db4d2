/*
 * Static helpers that read assets, classpath resources and files into strings or bytes, copy
 * assets out, and manage the "update" folder that holds downloaded APKs. Streams are closed
 * through closeSafely, which drops close errors. The asset and file readers catch failures and
 * return "" or false, while writeFile and getBytesFromInputStream let exceptions reach the caller.
 * getDownloadFile names each APK "<versionCode>_<md5>.apk" inside getDirPath's folder, and
 * deleteOldFile relies on that name to decide what to keep.
 */
package com.qy.kktv.home.utils;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.qy.kktv.home.d.UpdateEntity;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.zip.GZIPInputStream;

public class FileUtils {
    private FileUtils() {
    }

    /**
     * Existence is tested by opening the asset, so any failure, including a missing name, leaves
     * false. The stream is closed at once because only the open matters.
     */
    public static boolean assetsFileExist(Context context, String fileName) {
        boolean value = false;
        try {
            if (TextUtils.isEmpty(fileName)) {
                return false;
            }
            InputStream in = context.getResources().getAssets().open(fileName);
            if (in != null) {
                value = true;
            }
            closeSafely(in);
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Accepts null and prints and drops any Throwable from close, so a failing close never
     * replaces the caller's result.
     */
    public static void closeSafely(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Streams the asset into saveFile in 4 KB chunks. The absolute path is returned in every case,
     * even when the asset is missing or the copy stopped partway, so the path alone does not show
     * the file is complete.
     */
    public static String copyAssetsToFile(Context ctx, String assetsName, File saveFile) {
        try {
            InputStream is = ctx.getResources().getAssets().open(assetsName);
            FileOutputStream fos = null;
            try {
                // createNewFile does nothing when the file exists, and the FileOutputStream then
                // truncates it.
                saveFile.createNewFile();
                fos = new FileOutputStream(saveFile);
                byte[] buffer = new byte[1024 * 4];
                int count;
                while ((count = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, count);
                }
            } catch (Exception e) {
            } finally {
                closeSafely(fos);
            }
            closeSafely(is);
        } catch (Exception e) {
        }
        return saveFile.getAbsolutePath();
    }

    /**
     * Reads to the end of the stream and closes it, so the caller hands over ownership of is. A
     * read error propagates before the close is reached.
     */
    public static byte[] getBytesFromInputStream(InputStream is) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int count;
        byte[] buffer = new byte[1024 * 4];
        while ((count = is.read(buffer)) != -1) {
            bos.write(buffer, 0, count);
        }
        byte[] bytes = bos.toByteArray();
        closeSafely(is);
        closeSafely(bos);
        return bytes;
    }

    /**
     * ByteArrayInputStream reads the given array directly, so later changes to the array show
     * through.
     */
    public static InputStream getInputStreamFromBytes(byte[] bytes) {
        return new ByteArrayInputStream(bytes);
    }

    /**
     * True only on the thread whose Looper is the main one. A worker thread without a Looper gets
     * null, which never equals the main looper.
     */
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * readLine drops line endings and they are not added back, so a file holding "a\nb" reads as
     * "ab". A null or absent file, or any read error, gives "".
     */
    public static String loadFromFile(File file) {
        String string = "";
        if (file != null && file.exists()) {
            BufferedReader br = null;
            try {
                br = new BufferedReader(new FileReader(file));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                string = sb.toString();
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                FileUtils.closeSafely(br);
            }
        }
        return string;
    }

    /**
     * Looks up name at the classpath root, optionally inflates it as gzip, and decodes the bytes
     * with the platform default charset.
     */
    public static String loadFromResource(String name, boolean compress) {
        InputStream is = null;
        ByteArrayOutputStream out = null;
        try {
            is = FileUtils.class.getResourceAsStream("/" + name);
            // With compress, a missing resource makes the gzip wrapper throw on null before the
            // check below, and the catch then returns "".
            if (compress) {
                is = new GZIPInputStream(is);
            }
            // Reached with null only when compress is false.
            if (is == null) {
                return "";
            }
            out = new ByteArrayOutputStream();
            byte[] buff = new byte[1024 * 4];
            int count;
            while ((count = is.read(buff)) != -1) {
                out.write(buff, 0, count);
            }
            return out.toString();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            FileUtils.closeSafely(is);
            FileUtils.closeSafely(out);
        }
        return "";
    }

    /**
     * Whole asset as a default-charset string, read in 10 KB chunks. Any failure gives "".
     */
    public static String readListJson(Context context, String assetsName) {
        InputStream is = null;
        ByteArrayOutputStream out = null;
        try {
            is = context.getAssets().open(assetsName);
            out = new ByteArrayOutputStream();
            byte[] buff = new byte[1024 * 10];
            int count;
            while ((count = is.read(buff)) != -1) {
                out.write(buff, 0, count);
            }
            return out.toString();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            FileUtils.closeSafely(is);
            FileUtils.closeSafely(out);
        }
        return "";
    }

    /**
     * Writes content to file as UTF-8, replacing what was there. The parent folder is made when
     * missing.
     */
    public static void writeFile(String content, File file) throws IOException {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            // If the folder can't be made, the FileOutputStream below throws
            // FileNotFoundException, which reaches the caller.
            dir.mkdirs();
        }
        OutputStreamWriter writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            writer.write(content);
            // Flushing here lets a write error throw to the caller, since closeSafely in the
            // finally would swallow it.
            writer.flush();
        } finally {
            closeSafely(writer);
        }
    }

    /**
     * Path of the folder name inside the app's files folder, made when missing.
     */
    public static String getDirPath(Context context, String name) {
        File dir = new File(context.getFilesDir(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * The text of the file at path, as loadFromFile reads it ("" when missing).
     */
    public static String readFile(Context context, String path) {
        return loadFromFile(new File(path));
    }

    /**
     * Where the APK of an update is saved: "update/<versionCode>_<md5>.apk" in the files folder.
     */
    public static String getDownloadFile(Context context, String md5, int versionCode) {
        // For example, versionCode 12 and md5 "abc" give "<files>/update/12_abc.apk".
        return new File(getDirPath(context, "update"), versionCode + "_" + md5 + ".apk").getAbsolutePath();
    }

    /**
     * Deletes the downloaded files of other updates, keeping this update's APK and its partial
     * download.
     */
    public static void deleteOldFile(Context context, UpdateEntity updateInfo) {
        if (context == null || updateInfo == null) {
            return;
        }
        // Matching is by name prefix, so any entry starting with this APK's name, such as
        // "12_abc.apk.tmp", is spared. Everything else is deleted, including APKs of other
        // versions.
        String keep = new File(getDownloadFile(context, updateInfo.getMd5(), updateInfo.getVersionCode())).getName();
        File[] files = new File(getDirPath(context, "update")).listFiles();
        // listFiles gives null when the folder can't be listed.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (!file.getName().startsWith(keep)) {
                IOUtils.deleteFileOrDir(file);
            }
        }
    }

}
