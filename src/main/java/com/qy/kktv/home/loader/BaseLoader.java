/*
 * Implements start as a fixed sequence for synchronous HTTP loaders. A subclass builds an OkHttp
 * request from the params, and the shared RetrofitClient executes it on the calling thread. The
 * outcome always goes to onResponse, which turns it into the result.
 */
package com.qy.kktv.home.loader;

import com.qy.kktv.home.net.RetrofitClient;
import com.qy.kktv.home.utils.LogUtil;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 基础基类
 */
public abstract class BaseLoader<Params,Result> extends KkLoader<Params,Result> {
    @Override
    public Result start(Params... params) {
        final Request request = buildRequest(params);
        //okhttp3 execute同步请求
        Response response = null;
        Exception exception = null;
        try {
            response = RetrofitClient.getInstance().execute(request);

        } catch (Exception e) {
            // The failure is kept instead of rethrown, so onResponse always runs, with response
            // left null and the exception passed alongside it.
            exception = e;
            LogUtil.printstackEx(e);
        }
        return onResponse(response,exception);
    }

    /**
     * 创建Okhttp Request对象
     *
     * @param params
     * @return
     */
    protected abstract Request buildRequest(Params... params);

    /**
     * 处理网络返回的Response
     *
     * @param response
     * @param e
     * @return
     */
    protected abstract Result onResponse(Response response, Exception e);
}
