package com.qy.kktv.home.readergo;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.qy.kktv.home.utils.DexLoader;
import com.qy.kktv.home.utils.LogUtil;
import com.zalmemex.engine.TVBusManager;

import java.io.File;
import java.lang.reflect.Method;
import java.util.jar.JarFile;

/**
 * Bridge to the parser plug-in (miui.apk in the app's "dex" directory). init loads the class named
 * by the plug-in's manifest (Main-Class) through DexLoader; every other call is passed to it by
 * reflection, under the same name. Without a plug-in the calls do nothing and return null or 0,
 * except parserChannel: tvbus:// links always go to TVBusManager, and plain http(s) links are
 * played as they are.
 */
public class ReaderProxy {

    private static final String TAG = "RdProxy";
    /**
     * Written by init and read by every forwarded call. It is volatile so other threads see the
     * loaded instance or the reset to null.
     */
    private volatile Object mReader;

    public ReaderProxy() {
    }

    public void init(Context context) {
        // getDir creates the private folder if needed. A missing miui.apk makes JarFile throw, and
        // the catch turns that into "no plug-in".
        File file = new File(context.getDir("dex", Context.MODE_PRIVATE), "miui.apk");
        try (JarFile jar = new JarFile(file)) {
            // getManifest gives null for an archive without a manifest. The resulting
            // NullPointerException, like a missing Main-Class, ends in the catch.
            String entry = jar.getManifest().getMainAttributes().getValue("Main-Class");
            // newInstance needs a public no-argument constructor. mReader is set before the
            // plug-in's own init so that call can reach it.
            mReader = DexLoader.getDexClassLoader(context, file).loadClass(entry).newInstance();
            // A failure inside the plug-in's init is logged and swallowed by call, so mReader
            // stays set even then.
            call("init", new Class[]{Context.class}, context);
        } catch (Throwable e) {
            // Reset so that a half-loaded instance is never used by later calls.
            mReader = null;
            LogUtil.e(TAG, "parser plug-in not loaded: " + e);
        }
    }

    public void startApp(Bundle params) {
        call("startApp", new Class[]{Bundle.class}, params);
    }

    public void stopApp() {
        call("stopApp", new Class[0]);
    }

    public void initMap(Object map) {
        call("initMap", new Class[]{Object.class}, map);
    }

    /**
     * The play URL, or the plug-in's JSON result; null when the link can't be opened.
     */
    public String parserChannel(String link) {
        if (link != null && link.startsWith("tvbus://")) {
            return TVBusManager.getInstance().start(link);
        }
        if (mReader != null) {
            // With a plug-in, every other link goes to it, http ones included. A failed call gives
            // null. The cast is outside call's try, so a non-String result throws
            // ClassCastException here.
            return (String) call("parserChannel", new Class[]{String.class}, link);
        }
        if (link != null && (link.startsWith("http://") || link.startsWith("https://"))) {
            return link;
        }
        return null;
    }

    public void stopPlay(String link) {
        if (link != null && link.startsWith("tvbus://")) {
            TVBusManager.getInstance().stop(link);
            return;
        }
        call("stopPlay", new Class[]{String.class}, link);
    }

    public String parserEpgInfo(String epgUrl, String channelName, boolean isThread) {
        return (String) call("parserEpgInfo", new Class[]{String.class, String.class, boolean.class},
                epgUrl, channelName, isThread);
    }

    public void adjustShopBanner(String html, ImageView view) {
        call("adjustShopBanner", new Class[]{String.class, ImageView.class}, html, view);
    }

    public int mediaCompat(String extra) {
        Object result = call("mediaCompat", new Class[]{String.class}, extra);
        // Any result that is not an Integer maps to 0, including null from a missing plug-in or a
        // failed call.
        return result instanceof Integer ? (Integer) result : 0;
    }

    public void hookView(View[] views) {
        // The cast keeps the array as a single argument. Without it, varargs would spread the
        // views into separate arguments that no longer match the one View[] parameter.
        call("hookView", new Class[]{View[].class}, (Object) views);
    }

    // null when no plug-in is loaded or the call fails.
    private Object call(String name, Class<?>[] types, Object... args) {
        // The local copy keeps a concurrent reset to null from striking between the check and
        // invoke.
        Object reader = mReader;
        if (reader == null) {
            return null;
        }
        try {
            // getMethod finds only public methods, inherited ones included, with exactly these
            // parameter types. boolean.class matches a primitive parameter, not Boolean.
            Method method = reader.getClass().getMethod(name, types);
            return method.invoke(reader, args);
        } catch (Throwable e) {
            LogUtil.e(TAG, name + " failed: " + e);
            return null;
        }
    }
}
