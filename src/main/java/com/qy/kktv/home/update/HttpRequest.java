/*
 * Downloads one file over HTTP into a ".tmp" sibling of the save path, then renames it into place,
 * resuming a partial temp file with a Range request when it can. loadResult drives the sequence:
 * it checks any finished file against the expected MD5, works out the resume offset, opens the
 * connection, and hands the body stream to load. load checks the overlapping bytes before it
 * writes. The connection, body stream, range and content length live in fields shared by these
 * steps. close clears the volatile loading flag, so a call from another thread stops the work at
 * its next check point.
 */
package com.qy.kktv.home.update;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.qy.kktv.home.utils.IOUtils;
import com.qy.kktv.home.utils.MD5Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Arrays;

class HttpRequest implements Closeable {

    /**
     * Size of the overlap in bytes (512). A resumed request starts this many bytes before the end
     * of the temp file, and these bytes are compared with the start of the response to confirm the
     * server is sending the same content.
     */
    private final static int CHECK_SIZE = 1024 >> 1;

    private RequestParams mRequestParams;
    /**
     * Set by loadResult and cleared by close; volatile so the copy loop sees a close made on
     * another thread.
     */
    private volatile boolean mIsLoading = false;

    private HttpURLConnection mConnection;
    private InputStream mInputStream;
    private ProgressHandler mProgressHandler;

    /**
     * Status of the last response; load uses it to tell a 206 partial reply from a full one.
     */
    private int responseCode = 0;
    private boolean mIsAutoResume;

    /**
     * Offset sent in the Range header; zero means the whole file is requested.
     */
    private long mRange;
    private long mContentLength;

    private String mSaveFilePath;
    private String mTempSaveFilePath;

    HttpRequest(RequestParams requestParams, ProgressHandler progressHandler) {
        this.mRequestParams = requestParams;
        this.mProgressHandler = progressHandler;
        this.mIsAutoResume = requestParams.isAutoResume();
    }

    /**
     * Any status of 300 or above throws, including a redirect that getUrlConnection did not
     * follow, so only 1xx and 2xx connections get past here.
     */
    private void sendRequest() throws IOException {
        mConnection = getUrlConnection();
        responseCode = mConnection.getResponseCode();
        if (responseCode >= 300) {
            throw new IOException(responseCode + "  " + getResponseMessage());
        }
    }

    private HttpURLConnection getUrlConnection() throws IOException {
        URL  url = new URL(mRequestParams.getUri());
        mConnection = (HttpURLConnection) url.openConnection();
        setConnectionConfiguration();
        // Reading the status sends the request, so setConnectionConfiguration must already have
        // set the Range and other properties.
        int status = mConnection.getResponseCode();

        // Follows a single 301, 302 or 303 hop by hand when Location holds an http or https URL,
        // copying any Set-Cookie value into a Cookie header on the new request. Any other Location
        // leaves the redirect response in place, and sendRequest rejects it.
        if (status == HttpURLConnection.HTTP_MOVED_TEMP
                || status == HttpURLConnection.HTTP_MOVED_PERM
                || status == HttpURLConnection.HTTP_SEE_OTHER) {
            String newUrl = mConnection.getHeaderField("Location");
            if (URLUtil.isNetworkUrl(newUrl)) {
                String cookies = mConnection.getHeaderField("Set-Cookie");
                mConnection.disconnect();
                url = new URL(newUrl);
                mConnection = (HttpURLConnection) url.openConnection();
                setConnectionConfiguration();

                if (cookies != null && !cookies.isEmpty()) {
                    mConnection.setRequestProperty("Cookie", cookies);
                }
            }
        }
        return mConnection;
    }


    private void setConnectionConfiguration() throws IOException {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            mConnection.setRequestProperty("Connection", "close");
        }
        // Both the read and the connect timeout take the connect timeout from RequestParams.
        mConnection.setReadTimeout(mRequestParams.getConnectTimeout());
        mConnection.setConnectTimeout(mRequestParams.getConnectTimeout());
        mConnection.setRequestMethod("GET");
        mConnection.setInstanceFollowRedirects(true);
        // Must be set before the connection is opened; it asks for everything from mRange to the
        // end of the file.
        if (mRange > 0) {
            mConnection.setRequestProperty("RANGE", "bytes=" + mRange + "-");
        }
    }

    public boolean isLoading() {
        return mIsLoading;
    }

    /**
     * Returns an existing file whose MD5 matches or a newly downloaded one. It throws when the
     * save path is empty, on cancellation, on an HTTP status of 300 or more, or on an MD5
     * mismatch, and returns null when a status of 400 or more leaves no body stream.
     */
    public File loadResult() throws Throwable {
        mIsLoading = true;

        mSaveFilePath = mRequestParams.getSaveFilePath();
        File cacheFile = new File(mSaveFilePath);
        if (TextUtils.isEmpty(mSaveFilePath)) {
            if (mProgressHandler != null) {
                mProgressHandler.updateProgress(0, 0);
            }
            throw new RuntimeException("savePath is null");
        }
        mTempSaveFilePath = mSaveFilePath + ".tmp";

        File tmpFile = new File(mTempSaveFilePath);
        String MD5 = mRequestParams.getMD5();
        // With an expected MD5 and an existing file, any temp file is dropped first. A matching
        // file is returned at once with full progress; a different one is deleted and downloaded
        // again.
        if (!TextUtils.isEmpty(MD5) && cacheFile.exists()) {
            IOUtils.deleteFileOrDir(tmpFile);
            if (MD5.equalsIgnoreCase(MD5Utils.getFileMD5String(cacheFile))) {
                if (mProgressHandler != null) {
                    mProgressHandler.updateProgress(cacheFile.length(), cacheFile.length());
                }
                return cacheFile;
            } else {
                IOUtils.deleteFileOrDir(cacheFile);
            }
        }

        // These checks let a close from another thread abort between steps before the next one
        // starts.
        if (!mIsLoading) {
            throw new RuntimeException("download task is canceled!");
        }

        long range = 0;
        // Example: a 10000-byte temp file gives range 9488, so the response's first 512 bytes
        // should repeat the file's last 512. A temp file of 512 bytes or less is too short to
        // check and is discarded.
        if (mIsAutoResume) {
            range = tmpFile.length();
            if (range <= CHECK_SIZE) { // 若要断点续传从新下载最后CHECK_SIZE大小的字节
                IOUtils.deleteFileOrDir(tmpFile);
                range = 0;
            } else {
                range = range - CHECK_SIZE;
            }
        }
        this.mRange = range;
        if (!mIsLoading) {
            throw new RuntimeException("download task is canceled!");
        }

        sendRequest();
        mContentLength = getContentLength();

        // Resume stays on only when the server reports byte ranges; otherwise load overwrites the
        // temp file instead of appending.
        if (mIsAutoResume) {
            mIsAutoResume = isSupportRange();
        }

        if (!mIsLoading) {
            throw new RuntimeException("download task is canceled!");
        }
        return load(getInputStream());
    }

    /**
     * Any failed overlap check deletes the file concerned, closes this request and restarts
     * through loadResult, which opens a new connection and body stream.
     */
    private File load(InputStream inputStream) throws Throwable {
        if (inputStream == null) {
            return null;
        }

        File targetFile = new File(mSaveFilePath);
        final File tempFile = new File(mTempSaveFilePath);
        long fileLen = 0;
        FileInputStream tempAccess = null;
        try {
            // A length given in RequestParams wins; otherwise the response's content length is
            // used, which for a 206 reply covers only the requested part.
            if (mRequestParams.getFileLength() > 0) {
                fileLen = mRequestParams.getFileLength();
            } else {
                 fileLen = getContentLength();
            }
            // An existing target of the expected length is checked first. 512 of its bytes are
            // read from the smaller of (mRange for a 206 reply, else 0) and (length minus 512),
            // then compared with the first 512 bytes of the body. On a match the existing file is
            // kept and nothing is written.
            if (targetFile.exists() && fileLen > 0 && targetFile.length() == fileLen) {

                long checkStart = fileLen - CHECK_SIZE;
                if (checkStart > 0) {
                    long responseStart = responseCode == HttpURLConnection.HTTP_PARTIAL ? mRange : 0;
                    tempAccess = new FileInputStream(targetFile);
                    byte[] cacheCheckBuffer = IOUtils.readBytes(tempAccess, Math.min(responseStart, checkStart), CHECK_SIZE);
                    byte[] fileCheckBuffer = IOUtils.readBytes(inputStream, 0, CHECK_SIZE);
                    if (Arrays.equals(cacheCheckBuffer, fileCheckBuffer)) {
                        IOUtils.deleteFileOrDir(tempFile);

                        if (mProgressHandler != null) {
                            mProgressHandler.updateProgress(targetFile.length(), targetFile.length());
                        }
                        return targetFile;
                    } else {
                        IOUtils.closeQuietly(tempAccess);
                        IOUtils.deleteFileOrDir(targetFile);
                        close();
                        return loadResult();
                    }
                } else {
                    // A target of 512 bytes or less cannot be checked, so it is deleted.
                    IOUtils.deleteFileOrDir(targetFile);
                }
            } else {
                // A target of the wrong length, or with no known expected length, is removed so
                // the renamed temp file can take its place.
                IOUtils.deleteFileOrDir(targetFile);
            }
        } finally {
            IOUtils.closeQuietly(tempAccess);
        }

        BufferedInputStream in = null;
        BufferedOutputStream out = null;

        try {
            // From here on targetFile refers to the temp file.
            targetFile = new File(mTempSaveFilePath);
            if (targetFile.isDirectory()) {
                IOUtils.deleteFileOrDir(targetFile);
            }
            // If the parent folder cannot be created, no file is made and opening the
            // FileOutputStream below throws.
            if (!targetFile.exists()) {
                File dir = targetFile.getParentFile();
                if (dir.exists() || dir.mkdirs()) {
                    targetFile.createNewFile();
                }
            }

            fileLen = targetFile.length();
            // Reading the body's first 512 bytes here consumes them. When they match the temp
            // file's tail, the rest of the stream starts exactly where the file ends and is
            // appended.
            if (mIsAutoResume && fileLen > 0) {
                long checkStart = fileLen - CHECK_SIZE;
                try {
                    // A temp file of 512 bytes or less restarts the whole download from zero.
                    if (checkStart <= 0) {
                        IOUtils.deleteFileOrDir(targetFile);
                        close();
                        return loadResult();
                    } else {
                        tempAccess = new FileInputStream(targetFile);
                        byte[] cacheCheckBuffer = IOUtils.readBytes(tempAccess, checkStart, CHECK_SIZE);
                        byte[] responseCheckBuffer = IOUtils.readBytes(inputStream, 0, CHECK_SIZE);
                        if (Arrays.equals(responseCheckBuffer, cacheCheckBuffer)) {
                            // the cached tail matches the response, so append to the temp file
                        } else {
                            IOUtils.closeQuietly(tempAccess);
                            IOUtils.deleteFileOrDir(targetFile);
                            close();
                            return loadResult();
                        }
                    }
                } finally {
                    IOUtils.closeQuietly(tempAccess);
                }
            }
            FileOutputStream fileOutputStream;
            long current = 0;
            if (mIsAutoResume) {
                current = fileLen;
                fileOutputStream = new FileOutputStream(targetFile, true);
            } else {
                fileOutputStream = new FileOutputStream(targetFile);
            }

            // Example: full file 20000 bytes, temp file 10000, mRange 9488. The 206 body is 10512
            // bytes, and 512 of them were already consumed, so total = 10512 + 10000 - 512 =
            // 20000.
            long total = mContentLength + current + (mRange > 0 ? (0 - CHECK_SIZE) : 0);
            in = new BufferedInputStream(inputStream);
            out = new BufferedOutputStream(fileOutputStream);

            if (mProgressHandler != null) {
                mProgressHandler.updateProgress(current, total);
            }
            // 4 KB copy buffer.
            byte[] buffer = new byte[1024 << 2];
            int len;
            while ((len = in.read(buffer)) != -1) {
                // If the folder disappears mid-download it is recreated for the next attempt, but
                // this attempt fails with an IOException.
                if (!targetFile.getParentFile().exists()) {
                    targetFile.getParentFile().mkdirs();
                    throw new IOException("parent be deleted!");
                }

                out.write(buffer, 0, len);
                current += len;
                if (mProgressHandler != null) {
                    mProgressHandler.updateProgress(current, total);
                }
                // Flushing before the throw keeps the bytes written so far in the temp file, so a
                // later resume can continue from them.
                if (!mIsLoading) {
                    out.flush();
                    throw new IOException("canceled");
                }
            }
            out.flush();

            if (mProgressHandler != null) {
                mProgressHandler.updateProgress(current, total);
            }
        } finally {
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(out);
        }

        String MD5 = mRequestParams.getMD5();
        // On an MD5 mismatch the temp file is deleted, so the next attempt starts over, and the
        // method throws.
        if (!TextUtils.isEmpty(MD5) && targetFile.exists()) {
            if (!MD5.equalsIgnoreCase(MD5Utils.getFileMD5String(targetFile))) {
                IOUtils.deleteFileOrDir(targetFile);

                throw new IllegalArgumentException("MD5 not match");
            }
        }
        // The rename happens only after every check has passed.
        return autoRename(targetFile);
    }

    /**
     * Caches the body stream. A status of 400 or more yields null, which makes load return null.
     */
    public InputStream getInputStream() throws IOException {
        if (mConnection != null && mInputStream == null) {
            mInputStream = (mConnection.getResponseCode() >= 400) ? null :
                    mConnection.getInputStream();
        }
        return mInputStream;
    }

    public String getResponseMessage() throws IOException {
        if (mConnection != null) {
            // Decoded with the configured charset; sendRequest puts the result in its exception
            // text.
            return URLDecoder.decode(mConnection.getResponseMessage(), mRequestParams.getCharset());
        }
        return "";
    }

    public String getResponseHeader(String name) {
        if (mConnection == null) return null;
        return mConnection.getHeaderField(name);
    }

    /**
     * Accept-Ranges is checked first and decides on its own when present; Content-Range is
     * consulted only without it.
     */
    private boolean isSupportRange() {
        String value = getResponseHeader("Accept-Ranges");
        if (value != null) {
            return value.contains("bytes");
        }

        value = getResponseHeader("Content-Range");
        if (value != null) {
            return value.contains("bytes");
        }

        return false;
    }

    /**
     * Prefers the Content-Length header, which is -1 when absent. Below 1 it falls back to
     * available() on the body, which counts only bytes readable without blocking, so the result
     * can be too small or 0. Exceptions are swallowed.
     */
    public long getContentLength() {
        long result = 0;
        if (mConnection != null) {
            try {
                result = mConnection.getContentLength();
            } catch (Throwable ignored) {
            }
            if (result < 1) {
                try {
                    result = getInputStream().available();
                } catch (Throwable ignored) {
                }
            }
        } else {
            try {
                result = getInputStream().available();
            } catch (Throwable ignored) {
            }
        }
        return result;
    }

    /**
     * Moves the temp file onto the save path; if renameTo fails, the caller gets the temp file
     * itself.
     */
    private File autoRename(File loadFile) {
        if (!mSaveFilePath.equals(mTempSaveFilePath)) {  // auto rename
            File newFile = new File(mSaveFilePath);
            return loadFile.renameTo(newFile) ? newFile : loadFile;
        } else {
            return loadFile;
        }
    }

    /**
     * Clearing the flag stops the copy loop and the between-step checks. Dropping the stream makes
     * the next getInputStream read from the new connection that a restart in load opens.
     */
    @Override
    public void close() throws IOException {
        mIsLoading = false;
        if (mInputStream != null) {
            IOUtils.closeQuietly(mInputStream);
            mInputStream = null;
        }
        if (mConnection != null) {
            mConnection.disconnect();
        }
    }
}
