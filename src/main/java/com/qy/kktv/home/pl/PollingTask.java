/*
 * Polls a URL over HTTP on a background thread until the server returns a final code, polling is
 * stopped or a time limit passes. The builder-style setters configure the task before start.
 * doInBackgroundSafely loops over signed GET requests and reads each response's "code", returning
 * 0 for success, the server code for a failure, or -1 when the loop ends. onPostExecuteSafely then
 * maps that number to a LoopCallBack method on the main thread.
 */
package com.qy.kktv.home.pl;

import android.text.TextUtils;
import android.util.Log;

import com.qy.kktv.home.utils.AgentHttpTool;
import com.qy.kktv.home.utils.LogUtil;

import java.util.Map;

import org.json.JSONObject;

public class PollingTask<T> extends BaseTask<Integer> {

    private static final String TAG = "PollingTask";
    /**
     * Written by stopPolling from another thread and read both by the polling loop and by the
     * main-thread callback.
     */
    private volatile boolean mIsStop = false;
    private Map<String, String> mHeaders;
    private String mUrl;
    private SignRequest mSignRequest;
    private LoopCallBack mListener;
    private ScanCallBack mScanCallBack;
    private T mPollingResult;
    private BaseParser<T> mParser;
    /**
     * Seconds between requests; zero or less means a single request and no retry.
     */
    private int mPollingTime;
    private String mMsg = "";
    private long mStartTime;
    /**
     * 轮训支持的最大的时长,单位为minute
     * 默认为5分钟
     */
    private int mMaxDuration = 5;
    /**
     * Makes sure onScanSuccess is posted at most once per task.
     */
    private boolean mPostScan = false;

    public PollingTask setListener(LoopCallBack listener) {
        mListener = listener;
        return this;
    }

    public PollingTask setScanCallBack(ScanCallBack scanCallBack) {
        mScanCallBack = scanCallBack;
        return this;
    }

    public PollingTask setHeader(Map<String, String> header) {
        mHeaders = header;
        return this;
    }

    public PollingTask setSignRequest(SignRequest signRequest) {
        mSignRequest = signRequest;
        return this;
    }

    public PollingTask setUrl(String url) {
        mUrl = url;
        return this;
    }
    public PollingTask setMaxDuration(int maxDuration) {
        mMaxDuration = maxDuration;
        return this;
    }

    public PollingTask setPollingTime(int pollingTime) {
        mPollingTime = pollingTime;
        return this;
    }

    public PollingTask setParser(BaseParser<T> parser) {
        mParser = parser;
        return this;
    }

    public void stopPolling(){
        mIsStop = true;
    }

    @Override
    protected Integer doInBackgroundSafely() {
        // Start of the max-duration window checked in the loop condition.
        mStartTime = System.currentTimeMillis();
        do {
            try {
                String url = mUrl;
                if (mSignRequest != null) {
                    // Signing happens on each pass, so every request carries a freshly signed URL
                    // built from the unsigned mUrl.
                    url = mSignRequest.sign(url, mHeaders);
                }
                String response = AgentHttpTool.httpGet(url, mHeaders);
                if (!TextUtils.isEmpty(response)) {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    // A 200 response is parsed with mParser, which must be set, and the result is
                    // kept for onSuccess.
                    if (code == 200) {
                        mPollingResult = mParser.parser(response);
                        LogUtil.e(TAG, "resp json mPollingResult" + mPollingResult.toString());
                    }
                    if (code == 200) {
                        return 0;
                    }
                    // Code 11006 posts onScanSuccess to the main thread the first time it is seen.
                    // The code is not in the keep-polling list below, so the task then returns
                    // 11006 and the listener gets onFail.
                    if (code == 11006){
                        if (!mPostScan){
                            sInternalHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mScanCallBack != null) {
                                        mScanCallBack.onScanSuccess();
                                    }
                                }
                            });
                            mPostScan = true;
                        }
                    }

                    // Codes 12 and 400 may carry data.pollingInterval, which replaces the sleep
                    // interval; if either read fails, the old interval stays.
                    if (code == 12 || code == 400){
                        JSONObject dataJSONObject = null;
                        try {
                            dataJSONObject = jsonObject.getJSONObject("data");
                        }catch (Throwable tr){}
                        if (dataJSONObject != null){
                            try{
                                mPollingTime = dataJSONObject.getInt("pollingInterval");
                            }catch (Throwable tr){}
                        }
                    }
                    // Codes 6, 4010, 12 and 400 keep polling. Any other code, for example 500,
                    // ends the task and keeps its "msg" for onFail(500, msg).
                    if (code != 6 && code != 4010 && code != 12 && code != 400) {
                        try {
                            mMsg = jsonObject.getString("msg");
                        } catch (Exception e) {
                        }
                        return code;
                    }
                }
            } catch (Exception e) {
                // Network errors and responses without an integer "code" are only logged, and the
                // loop goes on to sleep and retry.
                LogUtil.e(TAG, "read fail" + Log.getStackTraceString(e));
            }
            if (mPollingTime > 0) {
                try {
                    // The interval is in seconds, so 3 sleeps 3000 ms; stopPolling does not cut
                    // this sleep short.
                    Thread.sleep(mPollingTime * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } while (mPollingTime > 0 && !mIsStop && (System.currentTimeMillis() - mStartTime < mMaxDuration * 60 * 1000));
        return -1;
    }

    @Override
    protected void onPostExecuteSafely(Integer result) throws Exception {
        // A stopped task reports nothing, even when a result has already arrived.
        if (mIsStop){
            return;
        }
        // -1 means timeout, 0 means success with the parsed result, and any other value is a
        // server failure code.
        if (result == -1) {
            if (mListener != null) {
                mListener.onTimeout();
            }
        } else if (result == 0) {
            if (mListener != null) {
                mListener.onSuccess(mPollingResult);
            }
        } else {
            if (mListener != null) {
                mListener.onFail(result,mMsg);
            }
        }
    }
}
