package com.vallemex.advertsdk.init;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.vallemex.advertsdk.KkAdManager;
import com.vallemex.advertsdk.R;
import com.vallemex.advertsdk.core.external.IAdContainer;
import com.vallemex.advertsdk.core.external.listener.SdkInitListener;
import com.vallemex.advertsdk.utils.KKLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class KkAdManagerImpl extends KkAdManager {

    public static KkAdManager instance;

    static {
        instance = new KkAdManagerImpl();
    }

    public boolean initialized;

    public KkAdManagerImpl() {
        initialized = false;

        mainHandler = new Handler(Looper.getMainLooper());
    }

    // Accessor for updating the init state from outside this class.
    public static boolean setInitialized(KkAdManagerImpl manager, boolean initialized) {
        manager.initialized = initialized;
        return initialized;
    }

    @Override
    public void init(Context context, String appId) {
        internalInit(context, appId, null);
    }

    @Override
    public void init(Context context, String appId, SdkInitListener initListener) {
        internalInit(context, appId, initListener);
    }

    private void internalInit(Context appContext, String appId, SdkInitListener initListener) {
        if(appContext == null){
            if(initListener == null){
                throw new AdSdkException(StringCodec.decode("", ""));
            }else {
                initListener.onInitFailed(new AdSdkException(StringCodec.decode("", "")));
                return;
            }
        }
        if (initialized) {
            return;
        }
        try {
            ContextHolder.init(appContext);

            CrashHandler crashHandler = CrashHandler.Holder.instance;
            crashHandler.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(crashHandler);

            initExtension(appContext);

            String paramName = StringCodec.decode("", "");
            if (appId == null || appId.trim().length() == 0) {
                throw new IllegalArgumentException(ContextHolder.get().getString(R.string.param_not_blank, paramName));
            }

            configureDefaults();
            ScreenAdapter config = ScreenAdapter.Holder.instance;
            config.designWidth = 960;
            config.designHeight = 540;
            config.init(appContext);

            String preferencesName = StringCodec.decode("", "");
            if (!TextUtils.isEmpty(preferencesName)) {
                PreferencesCache.defaultName = preferencesName;
            }

            RequestParams params = RequestParamsBuilder.forAppId(appId);
            HttpRequests.create(UrlResolver.resolve(StringCodec.decode("", "")), params)
                    .configure()
                    .build()
                    .execute(new InitCallback(this, initListener, appId));

        } catch (Exception e) {
            ErrorReporter.report(StringCodec.decode("", ""),
                    StringCodec.decode("", ""),
                    StringCodec.decode("", "") + Log.getStackTraceString(e));
            KKLog.e(Log.getStackTraceString(e));
            if (initListener != null) {
                initListener.onInitFailed(e);
            }
        }
    }

    private void initExtension(Context context) {
        try {
            String clsName = StringCodec.decode("", "");
            Class<?> clsSupport = Class.forName(clsName);
            String methodName = StringCodec.decode("", "");
            Method methodObtain = clsSupport.getMethod(methodName);
            Object supportObject = methodObtain.invoke(null);
            String methodSetContext = StringCodec.decode("", "");
            Method methodSet = clsSupport.getMethod(methodSetContext, Context.class);
            methodSet.invoke(supportObject, context);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public IAdContainer createCornerAdContainer(Context context) {
        return new CornerAdContainer(context);
    }


    @Override
    public IAdContainer createFullScreenAdContainer(Context context) {
        return new FullScreenAdContainer(context);
    }

    @Override
    public boolean isInit() {
        return initialized;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent key) {
        KeyEventDispatcher keyDispatcher = KeyEventDispatcher.getInstance();
        List<KeyEventHandler> copyListener = new ArrayList<>(keyDispatcher.handlers);
        for (final KeyEventHandler handler : copyListener) {
            boolean handled = handler.onKeyUp(keyCode, key);
            if (handled) {
                return true;
            }
        }
        return false;
    }


    private void configureDefaults() {
        NetworkConfig config = NetworkConfig.getInstance();
        NetworkSettings settings = config.settings;
        settings.baseUrl = StringCodec.decode("", "");
        settings.backupUrl = StringCodec.decode("", "");
        settings.reportUrl = StringCodec.decode("", "");
        settings.configUrl = StringCodec.decode("", "");

        NetworkConfig.getInstance().delayListener = delayMillis -> {
            DelayState.delayMillis = delayMillis;
            DelayState.updatedAt = SystemClock.elapsedRealtime();
        };
    }
}
