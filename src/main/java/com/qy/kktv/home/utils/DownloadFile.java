/*
 * Downloads one file from the first URL argument into the app's private files directory as
 * dnok.apk, reporting through a main-thread Handler to an optional DownloadListener. The
 * background work writes to dn_temp.apk and renames it to the final name when the byte count
 * reaches the reported length, or after the loop when no length was reported. An existing dnok.apk
 * longer than one byte skips the network entirely and is reported as 100 after a two-second delay.
 * Results reach the listener as progress (dnPro) or failure (dnFail), not through onPostExecute.
 */
package com.qy.kktv.home.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadFile extends AsyncTask<String, Integer, String> {
    /**
     * Message codes for uiHandler: file already present, progress update, failure.
     */
    private static final int CODE_EXIST = 0;
    private static final int CODE_DOWNLOADING = 1;
    private static final int CODE_FAIL = 2;
    private Context context;
    private String TAG = "dnfiles:";
    private DownloadListener downloadChangeUi = null;
    private File file = null;
    private String fileName = "dnok.apk";

    public DownloadFile(Context context) {
        this.context = context;
    }

    public void setDownloadChangeUi(DownloadListener downloadChangeUi) {
        this.downloadChangeUi = downloadChangeUi;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... urls) {
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        try {
            // The file field is set here so the handler can pass it to dnPro later.
            file = new File(context.getFilesDir(), fileName);
            // A file of length 0 or 1 is treated as absent and downloaded again.
            if (file.exists() && file.isFile() && file.length() > 1) {
                uiHandler.obtainMessage(CODE_EXIST).sendToTarget();
                return "";
            }
            // Only urls[0] is used; an empty array throws, and the exception is reported via
            // CODE_FAIL.
            URL url = new URL(urls[0]);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();
            // expect HTTP 200 OK, so we don't mistakenly save error report
            // instead of the file
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                uiHandler.obtainMessage(CODE_FAIL, new IOException("Server fail " + connection.getResponseCode())).sendToTarget();
                return "Server fail " + connection.getResponseCode() + " " + connection.getResponseMessage();
            }
            // this will be useful to display download percentage
            // might be -1: server did not report the length
            int fileLength = connection.getContentLength();
            // download the file
            input = connection.getInputStream();

            // Bytes go to a separate temp file, so the final name appears only once the byte count
            // reaches the full length.
            File tempFile = new File(context.getFilesDir(), "dn_temp.apk");
            output = new FileOutputStream(tempFile.getAbsolutePath());

            byte data[] = new byte[4096];
            long total = 0;
            int count;
            // Cancellation is checked once per read of up to 4096 bytes; a cancelled task returns
            // null without renaming the temp file.
            while ((count = input.read(data)) != -1) {
                // allow canceling
                if (isCancelled()) {
                    input.close();
                    return null;
                }
                total += count;
                output.write(data, 0, count);
                // publishing the progress....
                if (fileLength > 0) {// only if total length is known
                    // total is a long, so total*100 cannot overflow before the division. Example:
                    // 2,048,000 of 4,096,000 bytes gives 50.
                    int progress = (int) (total * 100 / fileLength);
                    Log.v(TAG, "onProgressUpdate==" + progress);
                    // When progress reaches 100, the temp file takes the final name before the 100
                    // message is sent.
                    if (progress >= 100) {
                        tempFile.renameTo(file);
                    }
                    uiHandler.obtainMessage(CODE_DOWNLOADING, progress).sendToTarget();
                }
            }
            // With an unknown length (-1) no progress was sent inside the loop, so the file is
            // renamed after the stream ends and 100 is reported once.
            if (fileLength <= 0) {
                tempFile.renameTo(file);
                uiHandler.obtainMessage(CODE_DOWNLOADING, 100).sendToTarget();
            }
        } catch (Exception e) {
            uiHandler.obtainMessage(CODE_FAIL, e).sendToTarget();
            return "";
        } finally {
            // Streams are closed and the connection dropped on every path, including the early
            // returns.
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
            }

            if (connection != null)
                connection.disconnect();
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(String result) {

    }

    /**
     * Built on the main Looper, so listener callbacks run on the UI thread whichever thread posts
     * the message.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CODE_DOWNLOADING:
                    // Progress is boxed as an Integer in msg.obj, so the cast to int unboxes it.
                    if (downloadChangeUi == null || msg.obj == null) {
                        return;
                    }
                    downloadChangeUi.dnPro((int) msg.obj, file);
                    break;
                case CODE_FAIL:
                    // Failure messages are dropped unless they carry an Exception payload.
                    if (downloadChangeUi == null || msg.obj == null || !(msg.obj instanceof Exception)) {
                        return;
                    }
                    downloadChangeUi.dnFail((Exception) msg.obj);
                    break;
                case CODE_EXIST:
                    if (downloadChangeUi != null) {
                        // Reports the existing file as 100 percent complete after 2000 ms, posted
                        // on this same handler.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                downloadChangeUi.dnPro(100, file);
                            }
                        }, 2000);
                    }
                    break;
                default:
                    break;

            }
        }
    };
}
