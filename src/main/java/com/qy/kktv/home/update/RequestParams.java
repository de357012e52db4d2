/*
 * Holds the settings for one HttpRequest download: source URI, save path, expected length and MD5,
 * timeout, charset and resume flag.
 */
package com.qy.kktv.home.update;

import android.text.TextUtils;

class RequestParams {

    private final String uri;

    /**
     * 15 seconds by default; HttpRequest uses it for both connect and read timeouts, and the
     * setter ignores values of 0 or less.
     */
    private int connectTimeout = 1000 * 15;
    /**
     * Used to decode the response message; setCharset ignores empty values.
     */
    private String charset = "UTF-8";
    private String saveFilePath;
    /**
     * -1 means unknown. Any value of 0 or less makes load fall back to the response's content
     * length.
     */
    private long mFileLength = -1;
    /**
     * When true, an existing temp file is resumed with a Range request.
     */
    private boolean autoResume = true;
    /**
     * When set, an existing file with this MD5 is reused, and a finished download with a different
     * MD5 is deleted.
     */
    private String MD5;

    public RequestParams(String uri) {
        this.uri = uri;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        if (connectTimeout > 0) {
            this.connectTimeout = connectTimeout;
        }
    }

    public String getUri() {
        return uri;
    }

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        if (!TextUtils.isEmpty(charset)) {
            this.charset = charset;
        }
    }

    public String getSaveFilePath() {
        return saveFilePath;
    }

    public void setSaveFilePath(String saveFilePath) {
        this.saveFilePath = saveFilePath;
    }

    public boolean isAutoResume() {
        return autoResume;
    }

    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    public String getMD5() {
        return MD5;
    }

    public void setMD5(String MD5) {
        this.MD5 = MD5;
    }

    public long getFileLength() {
        return mFileLength;
    }

    public void setFileLength(long fileLength) {
        mFileLength = fileLength;
    }
}
