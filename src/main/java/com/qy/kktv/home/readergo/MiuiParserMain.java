/*
 * A single shared instance wraps a ReaderProxy, passes most calls straight to it, and turns its
 * parse output into KPlaySource objects. readyPrepare must run before the proxy is used. On a
 * background thread it writes the bundled miui.apk into the app's private dex directory when the
 * file is missing or getVersionCodeJar reports a lower code than getVersionCode. It then
 * initializes and starts the proxy and reports a status to the callback. parse accepts either a
 * JSON object or a bare URL string from the proxy, and it keeps only URLs that have both a scheme
 * and an authority.
 */
package com.qy.kktv.home.readergo;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.qy.kktv.home.d.KPlaySource;
import com.qy.kktv.home.utils.BuiltInSpider;
import com.qy.kktv.home.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class MiuiParserMain {

    private static final String TAG = "MIPM";
    private ReaderProxy mSpiderProxy;
    /**
     * Created eagerly, so the constructor builds the proxy exactly once and mSpiderProxy stays
     * non-null afterwards.
     */
    private static final MiuiParserMain sInstance = new MiuiParserMain();
    private Map<String, String> mHeaders = new HashMap<>();
    /**
     * Empty Bundle handed to startApp during readyPrepare.
     */
    private Bundle mParams = new Bundle();

    private MiuiParserMain() {
        mSpiderProxy = new ReaderProxy();
    }

    public static MiuiParserMain getInstance() {
        return sInstance;
    }

    public void setHeaders(Map<String, String> headers) {
        // Stores the caller's map by reference, replacing the previous one.
        this.mHeaders = headers;
    }

    public int getVersionCode(Context context) {
        return BuiltInSpider.getVersionCodeJar(context);
    }

    /**
     * Returns at once; onInitSdk is called on the worker thread, so a callback that touches UI
     * must post back to the main thread itself.
     */
    public void readyPrepare(final Context context, final InitKKSDK callback) {
        new Thread(new Runnable() {
            public void run() {
                int status = 0;
                int curVerCode = BuiltInSpider.getVersionCodeJar(context);
                int builtInVerCode = BuiltInSpider.getVersionCode(context);
                File spiderFile = new File(context.getDir("dex", Context.MODE_PRIVATE), "miui.apk");
                // Example: file present, jar code 3, built-in code 5 means 3 < 5, so it is
                // extracted again; with equal codes and the file present, extraction is skipped.
                if (!spiderFile.exists() || curVerCode < builtInVerCode) {
                    try {
                        BuiltInSpider.extract(context, spiderFile);
                    } catch (IOException e) {
                        Log.e(TAG, "", e);
                        // Extraction failure only changes the reported status; the proxy is still
                        // initialized and started below.
                        status = -1;
                    }
                }
                //initSpider
                mSpiderProxy.init(context);
                // startApp follows init, so the proxy is set up with the context before it is
                // started.
                mSpiderProxy.startApp(mParams);
                if (callback != null) {
                    callback.onInitSdk(status);
                }
            }
        }).start();
    }

    public void initMap() {
        if (mSpiderProxy != null) {
            mSpiderProxy.initMap(null);
        }
    }

    public void shutDown() {
        if (mSpiderProxy != null) {
            mSpiderProxy.stopApp();
        }
    }

    /**
     * Runs synchronously on the caller's thread and returns null for blank output, an unusable URL
     * or JSON that fails to parse.
     */
    public KPlaySource parse(String link) {
        String result = mSpiderProxy.parserChannel(link);
        if (!StringUtils.isBlank(result)) {
            if (result.startsWith("{")) {
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    String url = jsonObj.optString("url");
                    if (!isValidUrl(url)) return null;
                    KPlaySource source = new KPlaySource(url);
                    // optInt yields 0 when the key is absent or not numeric, so missing fields
                    // fall back to zero.
                    int playerType = jsonObj.optInt("decType");
                    String epgName = jsonObj.optString("name");
                    // The JSON time is scaled by 60: "time":2 gives a seek time of 120, and a
                    // missing time gives 0.
                    int seekTime = jsonObj.optInt("time") * 60;

                    source.setSeekTime(seekTime);
                    source.setDecType(playerType);
                    source.setEpgName(epgName);

                    Map<String, String> mediaHeaders = new HashMap<>();

                    JSONObject headersJson = jsonObj.optJSONObject("extraInfo");

                    if (headersJson != null) {
                        Iterator<String> keys = headersJson.keys();
                        if (keys != null) {
                            while (keys.hasNext()) {
                                String next = keys.next();
                                // getString throws for a null value; that exception reaches the
                                // catch below, which discards the whole source.
                                mediaHeaders.put(next, headersJson.getString(next));
                            }
                        }
                    }
                    source.setExtraInfo(mediaHeaders);

                    return source;
                } catch (Exception ignored) {
                }
            } else if (isValidUrl(result)) {
                return new KPlaySource(result);
            }
        }
        return null;
    }

    public void stopPlay(String link) {
        mSpiderProxy.stopPlay(link);
    }

    public String parserEpgInfo(String epgurl, String channelName, boolean isthread) {
        return mSpiderProxy.parserEpgInfo(epgurl, channelName, isthread);
    }

    public void adjustShopBanner(String html, ImageView view) {
        mSpiderProxy.adjustShopBanner(html, view);
    }

    public int mediaCompat(String extra) {
        return mSpiderProxy.mediaCompat(extra);
    }

    private boolean isValidUrl(String value) {
        if (StringUtils.isBlank(value)) return false;
        try {
            Uri uri = Uri.parse(value);
            String scheme = uri.getScheme();
            String authority = uri.getAuthority();
            if (StringUtils.isBlank(scheme) || StringUtils.isBlank(authority)) return false;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void hookView(View[] views) {
        mSpiderProxy.hookView(views);
    }

}
