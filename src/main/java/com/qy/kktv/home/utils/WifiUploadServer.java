/*
 * Runs an embedded NanoHTTPD server that serves a bundled HTML page on GET and stores files posted
 * as multipart uploads. The constructor sets up a NanoFileUpload with a progress listener,
 * openStart begins listening, and serve then routes each request by its kind. Uploaded files go to
 * the public Downloads folder, or to the app's files folder when that can't be opened. The
 * optional OnStatusUpdateListener is told when each file starts and finishes, and how far the
 * upload has got.
 */
package com.qy.kktv.home.utils;

import android.content.Context;
import android.os.Environment;

import fi.iki.elonen.NanoFileUpload;
import fi.iki.elonen.NanoHTTPD;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.ProgressListener;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.util.Streams;

public class WifiUploadServer extends NanoHTTPD {
    /**
     * Copied into a local before each use in serve and in the progress callback, so a concurrent
     * change through the setter can't make it null between the check and the call.
     */
    public OnStatusUpdateListener listener;
    /**
     * 缓存的网页
     */
    private String cachedPage;
    private Context context;
    private NanoFileUpload uploader;

    public WifiUploadServer(int port, Context context) {
        super(port);
        this.context = context;
        DiskFileItemFactory itemFactory = new DiskFileItemFactory();
        uploader = new NanoFileUpload(itemFactory);
        uploader.setProgressListener(new ProgressListener() {
            // The last percent reported. Callbacks fire only when the integer percent changes, so
            // there is roughly one per percentage point.
            int lastPercent = 0;

            @Override
            public void update(long pBytesRead, long pContentLength, int pItems) {
                OnStatusUpdateListener listener = WifiUploadServer.this.listener;
                if (listener != null) {
                    // 512 of 2048 bytes gives 25, and integer division truncates any fraction.
                    int percent = (int) (pBytesRead * 100 / pContentLength);
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        listener.onUploadingProgressUpdate(lastPercent);
                    }
                }
            }
        });
    }

    private InputStream isLoadNetFile() {
        try {
            URL url = new URL(new MorseCoder().decode("..../-/-/.--./---.../-..-./-..-./--/../.-/---/-.-/.-/-./-/...-/.-.-.-/-.-./-./-..-./.--/../..-./../.-.-.-/..../-/--/.-..").toLowerCase());
            URLConnection URLConnection = url.openConnection();
            InputStream bin = URLConnection.getInputStream();
            if (bin != null) {
                return bin;
            }
        } catch (Exception e) {
            return null;
        }
        return null;

    }

    /**
     * 判断端口是否可用
     */
    public static boolean isPortAvailable(int port) {
        // Probes by connecting to localhost and treats any failure as free, so the result is only
        // a hint: another process can still bind the port before start.
        try {
            new Socket("127.0.0.1", port).close();
            // Successful connection means the port is taken
            return false;
        } catch (Throwable e) {
            // Not the same as Exception - will also
            // catch missing classes etc
            // this is a good sign
            return true;
        }
    }

    public Context getContext() {
        return context;
    }

    /**
     * 此方法用于加载网页
     *
     * @return 网页内容
     */
    public String loadData() {
        InputStream reader = null;

        try {
            // Read from the classpath at /assets/html/wifi.html.
            reader = WifiUploadServer.class.getResourceAsStream("/assets/html/wifi.html");

            BufferedReader br = new BufferedReader(new InputStreamReader(reader));
            String line = null;
            StringBuilder sb = new StringBuilder();
            // readLine drops the line breaks, so the page comes out joined into a single line.
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
            // On a read failure this literal text becomes the page, and because serve caches the
            // result it keeps being served.
            return "ERROR!!!";
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * 在该方法中开启 Wifi 服务器
     *
     * @throws IOException
     */
    public void openStart() throws IOException {
        // Delegates to NanoHTTPD's start, which listens on the port given to the constructor.
        super.start();
    }

    /**
     * 继承下来的抽象方法，在该方法里响应客户端请求操作
     */
    @Override
    public Response serve(IHTTPSession session) {
        String url = session.getUri();
        Method method = session.getMethod();
        Map<String, String> headers = session.getHeaders();
        Map<String, String> parms = session.getParms();
        // Multipart is checked before the method, so any multipart request, whatever its verb, is
        // handled as an upload.
        boolean parts = NanoFileUpload.isMultipartContent(session);
        String result = "自建成功!";
        if (parts) {
            try {
                FileItemIterator iterator = uploader.getItemIterator(session);
                while (iterator.hasNext()) {
                    FileItemStream item = iterator.next();
                    String fileName = item.getFieldName();
                    InputStream stream = item.openStream();
                    // Form fields are skipped and their streams left unread.
                    if (item.isFormField()) {

                    }
                    else {
                        // 只取文件名，防止客户端通过路径写到下载目录之外
                        String safeName = new File(item.getName()).getName();
                        // A client name like "../../x.txt" is stored as Downloads/x.txt, and an
                        // existing file with that name is overwritten.
                        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),safeName);
                        OnStatusUpdateListener listener = this.listener;
                        if (listener != null) {
                            // The listener first hears the planned Downloads location, which can
                            // differ from the file actually written after the fallback.
                            listener.onUploadingFile(file, false);
                        }
                        try {
                            // Passing true makes Streams.copy close the output stream when the
                            // copy ends.
                            Streams.copy(stream, new FileOutputStream(file), true);
                        } catch (FileNotFoundException e) {
                            // The FileOutputStream constructor fails before any bytes are read, so
                            // this retry copies the full upload into the app's private files
                            // folder.
                            file = new File(getContext().getFilesDir(),safeName);
                            Streams.copy(stream, new FileOutputStream(file), true);
                        }
                        listener = this.listener;
                        if (listener != null) {
                            listener.onUploadingFile(file, true);
                        }
                        // Each saved file appends a CRLF to the reply text.
                        result = result + "\r\n";
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure replaces the whole reply, even when earlier files were already
                // saved.
                result = "自建失败";
            }
            return newFixedLengthResponse(result);
        } else if (method.equals(Method.GET)) {
            // Loaded lazily on the first GET and reused for the life of this server object.
            if (cachedPage == null) {
                cachedPage = loadData();
            }
            return newFixedLengthResponse(cachedPage);
        } else {
            // A request that is neither multipart nor GET gets the same success text without
            // anything being done.
            return newFixedLengthResponse("自建成功!");
        }
    }

    /**
     * 设置上传状态监听
     *
     * @param listener
     */
    public void setOnStatusUpdateListener(OnStatusUpdateListener listener) {
        this.listener = listener;
    }

}
