/*
 * Fetches the update-check URL on a background thread, reads the whole body (unzipping it when
 * Content-Encoding names gzip) and hands the text to the parser taken from the options. A failure
 * at any stage goes to the listener's onError and the task yields null; a non-null entity reaches
 * onUpdateReturned on the post-execute side. getConnection follows one redirect by hand,
 * reapplying the request options and carrying over a Set-Cookie value.
 */
package com.qy.kktv.home.update;

import android.util.Log;
import android.webkit.URLUtil;

import com.qy.kktv.home.d.UpdateEntity;
import com.qy.kktv.home.utils.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.zip.GZIPInputStream;

class CheckUpdateTask extends SafeAsyncTask<UpdateOptions, Integer, UpdateEntity> {

    private static final String TAG = "CheckUpdateTask";

    /**
     * May be null, in which case both errors and results are dropped.
     */
    private final ApkUpdateListener mListener;

    private int bufferSize = 4096;

    public CheckUpdateTask(ApkUpdateListener listener) {
        mListener = listener;
    }

    @Override
    protected UpdateEntity doInBackgroundSafely(UpdateOptions... params) {
        if (params.length <= 0) {
            Log.e(TAG, "There is no update.");
            onError(new UpdateException(2));
            return null;
        }
        UpdateOptions options = params[0];
        String checkUrl = options.getCheckUrl();
        if (!URLUtil.isNetworkUrl(checkUrl)) {
            Log.e(TAG, "Check update url is not valid");
            onError(new UpdateException(2));
            return null;
        }
        IParser parser = options.getParser();
        if (parser == null) {
            onError(new UpdateException(3));
            return null;
        }
        UpdateEntity updateApp = null;
        ByteArrayOutputStream bos = null;
        InputStream in = null;
        try {
            HttpURLConnection conn = getConnection(options);
            // For a followed redirect this call is what sends the second request; a 3xx that was
            // not followed stays on the connection and is reported as a non-200 error.
            int responseCode = conn.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                onError(new UpdateException("response code error, code :" + conn.getResponseCode()));
                return null;
            }

            bos = new ByteArrayOutputStream();
            String contentEncoding = conn.getHeaderField("Content-Encoding");
            // The match is case-insensitive and by substring, so a value such as x-gzip also
            // selects the gzip stream.
            if (contentEncoding != null && contentEncoding.toLowerCase().contains("gzip")) {
                in = new GZIPInputStream(conn.getInputStream());
            } else {
                in = conn.getInputStream();
            }
            byte[] buffer = new byte[bufferSize];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            // ByteArrayOutputStream.toString decodes the body with the platform default charset.
            updateApp = parser.parse(bos.toString());
            if (updateApp == null) {
                onError(new UpdateException(4));
                return null;
            }
        } catch (MalformedURLException e) {
            onError(new UpdateException(1, e));
            return null;
        } catch (IOException e) {
            onError(new UpdateException(1, e));
            return null;
        } catch (UpdateException e) {
            onError(e);
            return null;
        } finally {
            IOUtils.closeSafely(bos);
            IOUtils.closeSafely(in);
        }
        return updateApp;
    }

    @Override
    protected void onPostExecuteSafely(UpdateEntity updateApp) {
        if (mListener != null && updateApp != null) {
            mListener.onUpdateReturned(updateApp);
        }
    }

    private void onError(Throwable e) {
        if (mListener != null) {
            mListener.onError(e);
        }
    }

    /**
     * Makes the first request to read its status; on 301, 302 or 303 with an http or https
     * Location it disconnects and returns a fresh, not yet connected connection, so only one hop
     * is followed.
     */
    private HttpURLConnection getConnection(UpdateOptions options) throws IOException {
        URL url = new URL(options.getCheckUrl());
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        setConnectionUpdateOptions(conn, options);
        int code = conn.getResponseCode();
        Log.i(TAG, "HTTP status code: " + code);
        // 默认重定向只支持同协议类型的重定向，这里进行处理
        if (code == 302 || code == 301 || code == 303) {
            // 从新的地址再次链接
            String redirectUrl = conn.getHeaderField("Location");
            if (URLUtil.isNetworkUrl(redirectUrl)) {
                // The redirect response's cookie is read before disconnecting and sent as a Cookie
                // header so the second request carries it; a single header value is forwarded.
                String cookie = conn.getHeaderField("Set-Cookie");
                conn.disconnect();
                conn = (HttpURLConnection) new URL(redirectUrl).openConnection();
                setConnectionUpdateOptions(conn, options);
                if (cookie != null && !cookie.isEmpty()) {
                    conn.setRequestProperty("Cookie", cookie);
                }
            }
        }
        return conn;
    }

    private void setConnectionUpdateOptions(HttpURLConnection conn, UpdateOptions options) throws IOException {
        // Applied to both the original and the redirected connection so method, timeouts and
        // headers match.
        conn.setRequestMethod(options.getRequestMethod());
        conn.setConnectTimeout(options.getConnectTimeout());
        conn.setReadTimeout(options.getReadTimeout());
        Map<String, String> headers = options.getHeaders();
        if (headers != null) {
            // addRequestProperty appends, so a header value adds to any already set under that
            // name rather than replacing it.
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                conn.addRequestProperty(entry.getKey(), entry.getValue());
            }
        }
    }
}
