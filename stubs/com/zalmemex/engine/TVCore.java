/*
 * Stand-in for com.zalmemex.engine.TVCore, the native TV-streaming engine behind TVBusManager (served
 * by no registry): a plain stand-in that serves nothing. It reports onInited once the core is
 * initialised and a listener is set, and for start(url) reports onStart, then onPrepared with
 * {"hls":"http://127.0.0.1:<port>/<channel>"}, the loopback URL a running engine would serve the
 * channel on. Callbacks run on a worker thread, as the engine's own would.
 */
package com.zalmemex.engine;

import android.content.Context;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

public class TVCore {

    private static final int HLS_PORT = 8902;
    // Time the engine takes to get a channel ready.
    private static final long PREPARE_DELAY_MS = 100;

    private static TVCore sInstance;
    private static volatile boolean sInited;

    private volatile TVListener mListener;
    // Bumped by stop and destroy, so a start still preparing reports nothing afterwards.
    private volatile int mSession;

    private TVCore() {
    }

    public static synchronized void initCore(Context context) {
        sInited = true;
        TVListener listener = sInstance == null ? null : sInstance.mListener;
        if (listener != null) {
            sInstance.post(() -> listener.onInited("{}"));
        }
    }

    public static synchronized TVCore getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TVCore();
        }
        return sInstance;
    }

    public void setTVListener(TVListener listener) {
        synchronized (TVCore.class) {
            mListener = listener;
            if (sInited && listener != null) {
                post(() -> listener.onInited("{}"));
            }
        }
    }

    public synchronized void start(String url) {
        final int session = ++mSession;
        post(() -> {
            TVListener listener = mListener;
            if (listener == null) {
                return;
            }
            listener.onStart(json("url", url));
            try {
                Thread.sleep(PREPARE_DELAY_MS);
            } catch (InterruptedException e) {
                return;
            }
            if (session == mSession) {
                listener.onPrepared(json("hls", "http://127.0.0.1:" + HLS_PORT + "/" + Uri.encode(channelOf(url))));
            }
        });
    }

    // The channel id: the URL without its scheme ("tvbus://abc" gives "abc").
    private static String channelOf(String url) {
        if (url == null) {
            return "";
        }
        int i = url.indexOf("://");
        return i < 0 ? url : url.substring(i + 3);
    }

    public void stop() {
        stop(0);
    }

    public synchronized void stop(int type) {
        mSession++;
        TVListener listener = mListener;
        if (listener != null) {
            post(() -> listener.onStop("{}"));
        }
    }

    public synchronized void destroy() {
        mSession++;
        sInited = false;
        TVListener listener = mListener;
        if (listener != null) {
            post(() -> listener.onQuit("{}"));
        }
    }

    private void post(Runnable callback) {
        new Thread(callback).start();
    }

    private static String json(String key, String value) {
        try {
            return new JSONObject().put(key, value).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
