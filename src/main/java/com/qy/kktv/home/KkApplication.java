/*
 * Application entry point. It stores itself in a static field so get() returns an application
 * Context anywhere, then initialises the app's singletons once at process start.
 */
package com.qy.kktv.home;

import android.app.Application;
import android.content.Context;

import com.hjq.toast.ToastUtils;
import com.qy.kktv.home.fuabc.LoginManager;
import com.qy.kktv.home.net.ApiManager;
import com.qy.kktv.home.utils.CustomDataManager;
import com.qy.kktv.home.utils.PrefsStore;
import com.qy.kktv.home.utils.SpShareUtils;
import com.zalmemex.engine.TVBusManager;

import unnamed.ApiClient;

/**
 * The application: holds itself for {@link #get()} and runs the set-up that nothing else calls.
 */
public class KkApplication extends Application {

    private static KkApplication sApp;

    public static Context get() {
        return sApp;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the init calls, so any of them that call get() already receive this instance.
        sApp = this;
        SpShareUtils.getInstance().init(this);
        PrefsStore.getInstance().init(this);
        LocalDataPref.getInstance().init(this);
        CustomDataManager.getInstance().init(this);
        LoginManager.getInstance().init(this);
        ApiManager.getInstance().initService();
        ApiClient.getInstance().initService();
        TVBusManager.getInstance().init(this);
        ToastUtils.init(this);
    }
}
