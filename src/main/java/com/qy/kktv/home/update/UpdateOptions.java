/*
 * Fixed set of update-check settings built through the nested Builder: check URL, HTTP method,
 * timeouts, headers, POST parameters, response parser and auto-update flag. The constructor reads
 * each builder field once, so later builder calls do not change options already built. The header
 * and parameter maps, however, are shared by reference. build does no validation, so a missing URL
 * or parser stays null in the built options.
 */
package com.qy.kktv.home.update;

import android.content.Context;

import java.util.Map;

/**
 *
 * This is configurable options for update.
 */
public final class UpdateOptions {

    /**
     * Values returned by getRequestMethod. doGet and doPost select them, while setRequestMethod
     * accepts any string.
     */
    final static String METHOD_GET = "GET";
    final static String METHOD_POST = "POST";

    private final String mRequestMethod;
    private final boolean mAutoUpdate;
    private final String mCheckUrl;
    private final IParser mParser;
    private final Context mContext;
    /**
     * Milliseconds, copied from the Builder, which defaults both timeouts to 5000.
     */
    private int mConnectTimeout;
    private int mReadTimeout;
    /**
     * Null when the matching builder setter was never called. The map is the caller's own object,
     * so changing it later changes these options too.
     */
    private final Map<String,String> mPostParams;
    private final Map<String,String> mHeaders;

    private UpdateOptions(Builder builder) {
        this.mAutoUpdate = builder.autoUpdate;
        this.mCheckUrl = builder.checkUrl;
        this.mContext = builder.context;
        this.mHeaders = builder.headers;
        this.mPostParams = builder.postParams;
        this.mRequestMethod = builder.requestMethod;
        this.mParser = builder.parser;
        this.mConnectTimeout = builder.connectTimeout;
        this.mReadTimeout = builder.readTimeout;
    }

    /**
     * If true, the download starts automatically when an update is found.
     *
     * @return true if will update automatically, otherwise false.
     */
    public boolean shouldAutoUpdate() {
        return mAutoUpdate;
    }

    /**
     * The url is used for checking the apk's update info.
     *
     * @return url string
     */
    public String getCheckUrl() {
        return mCheckUrl;
    }

    /**
     * The application context the options were built with.
     *
     * @return The application context.
     */
    public Context getContext() {
        return mContext;
    }

    public String getRequestMethod() {
        return mRequestMethod;
    }

    public int getReadTimeout() {
        return mReadTimeout;
    }

    public int getConnectTimeout() {
        return mConnectTimeout;
    }

    /**
     * Null unless setPostParams was called.
     */
    public Map<String, String> getPostParams() {
        return mPostParams;
    }

    /**
     * Null unless addHttpHeaders was called.
     */
    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    /**
     * The interface you should implement for parsing update response.
     *
     * @return The response parser.
     */
    public IParser getParser() {
        return mParser;
    }

    /**
     * Config Builder.
     *
     */
    public static class Builder {
        /**
         * Defaults: no auto update, no URL or parser, GET, and 5-second timeouts.
         */
        private boolean autoUpdate = false;
        private String checkUrl = null;
        private IParser parser;
        private int readTimeout = READ_TIMEOUT;
        private int connectTimeout = CONNECT_TIMEOUT;
        private String requestMethod = METHOD_GET;
        private Context context = null;

        private Map<String,String> postParams;
        private Map<String,String> headers;

        private static final int READ_TIMEOUT = 5000; // millisecond
        private static final int CONNECT_TIMEOUT = 5000; // millisecond

        /**
         * Default method is GET.
         * @param context any context; its application context is kept.
         */
        public Builder(Context context) {
            // Keeping only the application context avoids holding an Activity for the life of the
            // options; a null context throws here.
            this.context = context.getApplicationContext();
        }

        /**
         * If true, the download starts automatically when an update is found.
         *
         * @param auto default false.
         * @return this
         */
        public Builder autoUpdate(boolean auto) {
            this.autoUpdate = auto;
            return this;
        }

        /**
         * The url is used for checking the apk's update info.
         *
         * @param url the check url
         * @return this
         */
        public Builder checkUrl(String url) {
            this.checkUrl = url;
            return this;
        }

        /**
         * Replaces any map set earlier instead of merging with it, and stores the reference as
         * given.
         */
        public Builder addHttpHeaders(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        /**
         * No range check; the value passes through unchanged.
         */
        public Builder setReadTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        public Builder setConnectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public Builder setPostParams(Map<String, String> params) {
            this.postParams = params;
            return this;
        }

        /**
         * Accepts any string; doGet and doPost set the two constants instead.
         */
        public Builder setRequestMethod(String requestMethod) {
            this.requestMethod = requestMethod;
            return this;
        }

        public Builder doGet() {
            this.requestMethod = METHOD_GET;
            return this;
        }

        public Builder doPost() {
            this.requestMethod = METHOD_POST;
            return this;
        }

        /**
         * The interface you should implement for parsing update response.
         *
         * @param parser custom the parser that implement the interface IParser.
         * @return this
         */
        public Builder setParser(IParser parser) {
            this.parser = parser;
            return this;
        }

        /**
         * Each call makes a new UpdateOptions from the builder's current fields, leaving unset
         * ones at their defaults or null.
         */
        public UpdateOptions build() {
            return new UpdateOptions(this);
        }
    }
}
