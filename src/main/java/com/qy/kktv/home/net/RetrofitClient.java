/*
 * Lazily builds, once per process, the shared HTTP stack. It holds an OkHttp client with fixed
 * timeouts and the app's header interceptor. On top sits a Retrofit instance that converts JSON
 * with Gson and returns RxJava 2 types. Service interfaces come from create, and raw requests
 * outside Retrofit go through execute on the same client.
 */
package com.qy.kktv.home.net;

import com.qy.kktv.home.KkApplication;
import com.qy.kktv.home.net.intercept.BaseInterceptor;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One OkHttp client (with the app's headers through BaseInterceptor) and one Retrofit on the
 * server's domain.
 */
public class RetrofitClient {
    /**
     * volatile is needed for the double-checked locking in getInstance, so no thread sees a
     * half-built instance.
     */
    private static volatile RetrofitClient instance;
    private final OkHttpClient okHttpClient;
    private final Retrofit retrofit;

    private RetrofitClient() {
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .addInterceptor(new BaseInterceptor(KkApplication.get()))
                .build();
        retrofit = new Retrofit.Builder()
                .baseUrl(ApiManager.getDomain() + "/")
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    public static RetrofitClient getInstance() {
        // The first check avoids locking once the client is built. The second, inside the lock,
        // stops two threads that both saw null from each building a client.
        if (instance == null) {
            synchronized (RetrofitClient.class) {
                if (instance == null) {
                    instance = new RetrofitClient();
                }
            }
        }
        return instance;
    }

    public <T> T create(Class<T> service) {
        return retrofit.create(service);
    }

    public Response execute(Request request) throws IOException {
        // Runs synchronously on the caller's thread, so it must not be called on the Android main
        // thread. The caller must close the returned response.
        return okHttpClient.newCall(request).execute();
    }
}
