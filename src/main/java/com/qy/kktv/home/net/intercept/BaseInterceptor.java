/*
 * OkHttp interceptor that adds the HttpHeader headers to each request and reports the response
 * code together with the URL. A 200 response is returned with its Vary header stripped. Any other
 * code, or any throwable, leads to exactly one retry with the same headers against the backup host
 * stored under KEY_HOST in preferences. A failure of that retry is reported and thrown as
 * IOException.
 */
package com.qy.kktv.home.net.intercept;

import android.content.Context;
import android.util.Log;

import com.qy.kktv.home.net.ApiManager;
import com.qy.kktv.home.net.HttpHeader;
import com.qy.kktv.home.utils.EventFlowReport;
import com.qy.kktv.home.utils.SpShareUtils;

import java.io.IOException;
import java.net.URL;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class BaseInterceptor implements Interceptor {
    private Context mContext;

    public BaseInterceptor(Context ctx) {
        mContext = ctx;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();

        Request.Builder builder = originalRequest.newBuilder();
        // header() replaces any existing value with the same name, so these values override
        // headers already set by the caller.
        Map<String, String> headerMap = HttpHeader.getHttpHeaders(mContext);
        if(headerMap != null && headerMap.size() > 0) {
            //添加头部信息
            for (String key : headerMap.keySet()) {
                builder.header(key, ""+headerMap.get(key));
            }
        }

        Request finalRequest = builder.build();
        try {
            Response originalResponse = chain.proceed(finalRequest);
            // networkResponse() is null for a response served only from cache, which throws here
            // and sends the request to the catch block and the retry.
            int code = originalResponse.networkResponse().code();
            String link = originalRequest.url().toString();
            new EventFlowReport().sendFlow("K_API_RATE", "code=" + code + link);
            // Any code other than 200, such as 204 or 304, takes the retry path.
            if (code != 200) {
                originalResponse.close(); // dropped for the retry: its connection goes back to the pool
                return reconnectNewUrl(chain, builder);
            } else {
                return originalResponse.newBuilder()
                        .removeHeader("Vary")
                        .build();
            }

        } catch (Throwable e) {
            new EventFlowReport().sendFlow("K_API_FAIL", "fail api_" + Log.getStackTraceString(e));
            return reconnectNewUrl(chain, builder);
        }
    }

    // retries the request against the backup host stored in preferences
    private Response reconnectNewUrl(Chain chain, Request.Builder builder) throws IOException {
        try {
            String oldLink = chain.request().url().url().toString();
            new EventFlowReport().sendFlow("K_API_FAIL", "faillink_" + oldLink);
            String oldHost = new URL(oldLink).getHost();
            String backupDomain = SpShareUtils.getInstance().getString("KEY_HOST", ApiManager.getDomain());
            String backupHost = new URL(backupDomain).getHost();
            String backupLink = oldLink.replace(oldHost, backupHost);
            // The builder still carries the added headers, so the retry sends them too.
            Request backupRequest = builder.url(backupLink).build();
            return chain.proceed(backupRequest);
        } catch (Exception e) {
            new EventFlowReport().sendFlow("K_API_FAIL", "fail api2_" + Log.getStackTraceString(e));
            // intercept may only throw IOException, so any other exception is wrapped before it is
            // rethrown.
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        }
    }
}
