/*
 * Runs one update round for the parser plug-in. It reports the installed version, decrypts the
 * server's answer, and if the answer names a file, downloads it to a fixed name. Every step sits
 * in one try block, so any failure ends the round with false instead of an exception.
 */
package com.qy.kktv.home.readergo;

import android.content.Context;
import android.text.TextUtils;

import com.qy.kktv.home.KkApplication;
import com.qy.kktv.home.d.MiuiUpdateData;
import com.qy.kktv.home.net.ApiManager;
import com.qy.kktv.home.utils.AESUtilsHelper;
import com.qy.kktv.home.utils.FileDownloader;
import com.qy.kktv.home.utils.LogUtil;
import com.qy.kktv.home.utils.MorseCoder;

import java.io.File;
import java.net.HttpURLConnection;

import org.json.JSONObject;

/**
 * Checks the server for a newer parser plug-in and downloads it into the "dex" directory as
 * miui.apk, where MiuiParserMain.readyPrepare loads it.
 */
public class MiuiManager {

    private static final String TAG = "MiuiMgr";
    /**
     * Eager singleton with no fields of its own, so callers share it without locking.
     */
    private static final MiuiManager sInstance = new MiuiManager();

    private MiuiManager() {
    }

    public static MiuiManager getInstance() {
        return sInstance;
    }

    /**
     * Blocks until done (SplashPresenter calls it on its loading thread). The server is sent the
     * current plug-in version and answers with the address of a newer one, or "". The callback is
     * called once: true when a plug-in was downloaded, false on no update or any failure.
     */
    public void checkMiuiUpdate(CallCheck callCheck) {
        // Stays false unless the download below finishes with HTTP 200.
        boolean success = false;
        try {
            Context context = KkApplication.get();
            String version = String.valueOf(MiuiParserMain.getInstance().getVersionCode(context));
            // blockingFirst waits on the calling thread for the first reply and rethrows any error
            // it carries.
            MiuiUpdateData data = ApiManager.getInstance().miuiUpdate(version).blockingFirst();
            // Decrypts with the key from MorseCoder; the resulting plain text is expected to be a
            // JSON object.
            byte[] plain = AESUtilsHelper.decrypt(data.getData().getBytes(), new MorseCoder().getKey_enter().getBytes());
            // trim strips whitespace and control characters around the JSON. optString gives an
            // empty string when fileUrl is missing, which counts as no update.
            String fileUrl = new JSONObject(new String(plain).trim()).optString("fileUrl");
            if (!TextUtils.isEmpty(fileUrl)) {
                File file = new File(context.getDir("dex", Context.MODE_PRIVATE), "miui.apk");
                // Only an HTTP 200 from the downloader counts as success; any other status leaves
                // success false.
                success = new FileDownloader(context, fileUrl, file).start() == HttpURLConnection.HTTP_OK;
            }
        } catch (Throwable e) {
            // Catching Throwable also covers a null reply, a bad cipher text or malformed JSON,
            // keeping the caller's loading thread alive.
            LogUtil.e(TAG, "plug-in update failed: " + e);
        }
        // Outside the try, so the callback runs exactly once whatever happened above.
        callCheck.checkCall(success);
    }
}
