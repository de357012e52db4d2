/*
 * Fetches a URL, optionally signed and with headers, checks the errCode of the JSON reply, and
 * turns a successful body into T with the supplied parser. Callers set the task up through the
 * chained setters before it runs. doInBackgroundSafely does the network and parsing work and
 * stores the error code and message in fields. onPostExecuteSafely later passes those fields to
 * the listener. A null result means failure, so onSuccess is only called with a non-null parsed
 * value.
 */
package com.qy.kktv.home.pl.qr;

import android.text.TextUtils;

import com.qy.kktv.home.pl.BaseParser;
import com.qy.kktv.home.pl.BaseTask;
import com.qy.kktv.home.pl.SignRequest;
import com.qy.kktv.home.utils.AgentHttpTool;

import java.util.Map;

import org.json.JSONObject;

public class LoadQrCodeTask<T> extends BaseTask<T> {
    private boolean mIsRetry = false;
    private String mUrl;
    private Map<String, String> mHeaders;
    private ILoadQrCallBack<T> mListener;
    private BaseParser<T> mParser;
    /**
     * Stays -1 when no reply was read, or when an exception came before errCode was seen, so
     * onFail(-1, null) marks a transport or format failure.
     */
    private int mCode = -1;
    private String mMsg;
    private SignRequest mSignRequest;

    public LoadQrCodeTask<T> useListener(ILoadQrCallBack<T> listener) {
        this.mListener = listener;
        return this;
    }

    public LoadQrCodeTask<T> setSignRequest(SignRequest request) {
        this.mSignRequest = request;
        return this;
    }

    public LoadQrCodeTask<T> useUrl(String url) {
        this.mUrl = url;
        return this;
    }

    public LoadQrCodeTask<T> useHeaders(Map<String, String> headers) {
        this.mHeaders = headers;
        return this;
    }

    public LoadQrCodeTask<T> setParser(BaseParser<T> parser) {
        this.mParser = parser;
        return this;
    }

    @Override
    protected T doInBackgroundSafely() {
        if (TextUtils.isEmpty(mUrl)) {
            return null;
        }
        String json;
        JSONObject root;
        try {
            String url = mUrl;
            // Signing happens inside this method, so the single retry below signs the URL again.
            if (mSignRequest != null) {
                url = mSignRequest.sign(url, mHeaders);
            }
            json = AgentHttpTool.httpGet(url, mHeaders);
            if (!TextUtils.isEmpty(json)) {
                root = new JSONObject(json);
                int errCode = root.getInt("errCode");
                // errCode 101 triggers one recursive retry per task object, because mIsRetry is
                // never cleared. A second 101 falls through and is reported as a failure with code
                // 101.
                if (errCode == 101 && !mIsRetry) {
                    mIsRetry = true;
                    return doInBackgroundSafely();
                }
                mCode = errCode;
                if (errCode == 0) {
                    return mParser.parser(json);
                } else {
                    mMsg = root.getString("msg");
                }
            }
        } catch (Exception e) {

        }
        return null;
    }

    @Override
    protected void onPostExecuteSafely(T result) throws Exception {
        super.onPostExecuteSafely(result);
        if (result == null) {
            if (mListener != null) {
                mListener.onFail(mCode, mMsg);
            }
        } else {
            if (mListener != null) {
                mListener.onSuccess(result);
            }
        }
    }

    public interface ILoadQrCallBack<T> {
        public void onSuccess(T t);

        public void onFail(int code, String msg);
    }
}
