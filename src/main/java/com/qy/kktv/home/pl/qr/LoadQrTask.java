/*
 * Requests a QR code description from a URL with headers, unpacks the data object of the JSON
 * reply into a QrInfo, and reports it to a GetQrCallBack. doInBackgroundSafely does the fetch and
 * parse. onPostExecuteSafely maps a null value to onFail and anything else to onSuccess. Unlike
 * LoadQrCodeTask, it reads a "code" field, sends the URL unsigned and has no parser object.
 */
package com.qy.kktv.home.pl.qr;

import android.text.TextUtils;

import com.qy.kktv.home.d.QrInfo;
import com.qy.kktv.home.pl.BaseTask;
import com.qy.kktv.home.utils.AgentHttpTool;

import java.util.Map;

import org.json.JSONObject;

public class LoadQrTask extends BaseTask<QrInfo> {

    private boolean mIsRetry = false;

    private String mUrl;
    private Map<String, String> mHeaders;
    private GetQrCallBack mListener;

    public LoadQrTask useListener(GetQrCallBack listener) {
        mListener = listener;
        return this;
    }

    public LoadQrTask useUrl(String url) {
        this.mUrl = url;
        return this;
    }

    public LoadQrTask useHeaders(Map<String, String> headers) {
        this.mHeaders = headers;
        return this;
    }

    @Override
    protected QrInfo doInBackgroundSafely() {
        if (TextUtils.isEmpty(mUrl)) {
            return null;
        }
        String json;
        JSONObject root;
        JSONObject data;
        try {
            json = AgentHttpTool.httpGet(mUrl, mHeaders);
            if (!TextUtils.isEmpty(json)) {
                root = new JSONObject(json);
                int httpResultCode = root.getInt("code");
                // Code 101 retries once. Any other code, including non-zero ones, goes on to read
                // data, so the outcome depends only on a data object being present.
                if (httpResultCode == 101 && !mIsRetry) {
                    mIsRetry = true;
                    return doInBackgroundSafely();
                }
                data = root.getJSONObject("data");
                if (data != null) {
                    QrInfo qrInfo = new QrInfo();
                    // Each field is read in its own try, so a missing one is left unset and the
                    // others are kept. For data {"ticket":"t","url":"u"}, a QrInfo with those two
                    // fields and no expiry is still returned.
                    try {
                        qrInfo.setTicket(data.getString("ticket"));
                    } catch (Exception e) {
                    }
                    try {
                        qrInfo.setUrl(data.getString("url"));
                    } catch (Exception e) {
                    }
                    try {
                        qrInfo.setExpire_seconds(data.getLong("expire_seconds"));
                    } catch (Exception e) {
                    }
                    return qrInfo;
                }
            }
        } catch (Exception e) {

        }
        return null;
    }

    @Override
    protected void onPostExecuteSafely(QrInfo loginQrInfo) throws Exception {
        if (loginQrInfo == null) {
            if (mListener != null) {
                mListener.onFail();
            }
        } else {
            if (mListener != null) {
                mListener.onSuccess(loginQrInfo);
            }
        }
    }
}
