/*
 * Builds a DexClassLoader for a given file, with the app-private "dex" directory as the optimized
 * output folder and the app's native library folder as the library search path. If the file is
 * absent, it logs and returns null.
 */
package com.qy.kktv.home.utils;

import android.content.Context;
import android.util.Log;

import dalvik.system.DexClassLoader;

import java.io.File;

public class DexLoader {

    public static ClassLoader getDexClassLoader(Context context, File fileName) {
        if (fileName.exists()) {
            return new DexClassLoader(fileName.getAbsolutePath(),
                    getOptimizedDirectory(context),
                    getLibrarySearchPath(context),
                    ClassLoader.getSystemClassLoader());

        } else {
            Log.i("MyClassLoader", "Dynamic jar is not found");
            return null;
        }
    }

    private static String getLibrarySearchPath(Context context) {
        return context.getApplicationInfo().nativeLibraryDir;
    }

    private static String getOptimizedDirectory(Context context) {
        return context.getDir("dex", Context.MODE_PRIVATE).getAbsolutePath();
    }

}
