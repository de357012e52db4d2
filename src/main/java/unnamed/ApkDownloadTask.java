/*
 * Downloads a file from the URL given as the first execute argument into app-private storage under
 * a fixed name, and reports the outcome to a DownloadCallback on the main thread. doInBackground
 * never calls publishProgress. Instead it posts messages to progressHandler: what 0 means an
 * existing file is reused, 1 carries a Float percent, and 2 carries an Exception. Bytes are
 * streamed into a temporary file in a Download subdirectory, which is renamed to the final name
 * once the byte count reaches the reported length. The callback is read when each message is
 * handled, so setDownloadCallback must run before then.
 */
package unnamed;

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

public class ApkDownloadTask extends AsyncTask<String, Integer, String> {
    private static String LOG_TAG = "mobile_task:";
    private Context context;
    private DownloadCallback downloadCallback = null;
    /**
     * Final destination, set in doInBackground and read later on the main thread when
     * progressHandler passes it to the callback.
     */
    private File apkFile = null;
    private String apkFileName = "mb1_mgo11.apk";
    public ApkDownloadTask(Context context) {
        this.context = context;
    }

    /**
     * Returns files/Download, creating it on first use. The permission calls run only for a fresh
     * directory: readable and traversable by everyone, writable by the owner only. The results of
     * mkdirs and the set calls are ignored.
     */
    private static File getDefaultDownloadDir(Context application) {
        File dir = new File(application.getFilesDir(), "Download");
        if (!dir.exists()) {
            dir.mkdirs();

            dir.setReadable(true,false);
            dir.setWritable(true,true);
            dir.setExecutable(true,false);
        }
        return dir;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    public void setDownloadCallback(DownloadCallback downloadCallback){
        this.downloadCallback = downloadCallback;
    }

    @Override
    protected String doInBackground(String... params) {
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        File targetFile = null;

        try {
            File apkPath = context.getFilesDir();

            URL url = null;
            apkFile = new File(apkPath, apkFileName);

            // An existing file larger than 3072 bytes counts as already downloaded, so message 0
            // is sent and no connection is opened. A file of 3072 bytes or less is downloaded
            // again.
            if(apkFile.exists() && apkFile.isFile()) {
                long fileLength = apkFile.length();
                if (fileLength > 3072) {
                    progressHandler.obtainMessage(0).sendToTarget();
                    return "";
                }
            }

            url = new URL(params[0]);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();
            // Any status other than 200, including redirects, is reported as message 2 with an
            // IOException that carries the code.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                progressHandler.obtainMessage(2, new IOException("Server fail " + connection.getResponseCode())).sendToTarget();
                return "";
            }

            // getContentLength returns -1 when the length is unknown; that case is handled after
            // the loop.
            int total_size = connection.getContentLength();

            input = connection.getInputStream();

            targetFile = new File(getDefaultDownloadDir(context), "_temp.apk");
            output = new FileOutputStream(targetFile.getAbsolutePath());

            byte[] eachBuf = new byte[4096];
            long each_total = 0;
            int each_size = -1;

            while ((each_size = input.read(eachBuf)) != -1) {
                // On cancel the method returns null without posting any message. The finally block
                // still closes both streams, and the partial temp file is left on disk.
                if (isCancelled()) {
                    input.close();
                    return null;
                }
                each_total += each_size;
                output.write(eachBuf, 0, each_size);
                if (total_size > 0) {

                    // Example: after 2048 of 8192 bytes, 204800 / 8192 gives 25.0. When each_total
                    // reaches total_size the percent is 100, so the temp file is renamed before
                    // that report is sent and the callback receives the finished file.
                    float percent = each_total * 100.0f;
                    percent = percent / total_size;
                    if(percent >= 100){
                        targetFile.renameTo(apkFile);
                    }
                    progressHandler.obtainMessage(1, percent).sendToTarget();
                }
            }
            // With an unknown length, no percentages are sent; the rename happens only after the
            // stream ends, followed by a single 100 report.
            if (total_size <= 0) {
                targetFile.renameTo(apkFile);
                progressHandler.obtainMessage(1, 100.0f).sendToTarget();
            }
        } catch (Exception ex) {
            Log.v(LOG_TAG, "download fail==>>"+Log.getStackTraceString(ex));
            // Any exception, including a malformed URL or an I/O error, becomes a message 2
            // failure.
            progressHandler.obtainMessage(2, ex).sendToTarget();
            return "";
        } finally {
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
        // Success returns null and the skip or failure paths return an empty string, but
        // onPostExecute ignores the value either way.
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
    }

    @Override
    protected void onPostExecute(String s) {
    }

    /**
     * Bound to the main looper, so every callback runs on the UI thread whichever thread sent the
     * message.
     */
    private Handler progressHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    if(downloadCallback != null) {
                        // A reused file is reported as 100 percent after a 2000 ms delay.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                downloadCallback.downloadPro(100.0f, apkFile);
                            }
                        }, 2000);

                    }
                    break;
                case 1:
                    if (downloadCallback != null) {
                        // A null payload is dropped without calling the callback.
                        if(msg.obj == null) {
                            break;
                        }
                        downloadCallback.downloadPro((Float) msg.obj, apkFile);
                    }
                    break;
                case 2:
                    if (downloadCallback != null) {
                        if(msg.obj == null || !(msg.obj instanceof Exception)){
                            break;
                        }
                        downloadCallback.downloadFail((Exception)msg.obj);
                    }
                    break;
            }
        }
    };
}
