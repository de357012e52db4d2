/*
 * Keeps one shared ConfigData fetched from the config endpoint and exposes its text and picture
 * fields with fallbacks. requestConfig is asynchronous, so until its response arrives, or if it
 * fails, the getters return their defaults instead of config values.
 */
package com.qy.kktv.home.config;

import android.text.TextUtils;

import com.qy.kktv.home.d.ConfigData;
import com.qy.kktv.home.net.ApiManager;
import com.qy.kktv.home.utils.RxUtils;

import io.reactivex.functions.Consumer;

public class ConfigManager {
    private ConfigData configData;

    public static ConfigManager mInstance = new ConfigManager();

    public static ConfigManager getInstance() {
        return mInstance;
    }

    public void requestConfig() {
        // Responses that are not ConfigData are ignored and errors are dropped, so any earlier
        // configData stays in place.
        ApiManager.getInstance().config().compose(RxUtils.schedulersTransformer())
                .compose(RxUtils.exceptionTransformer())
                .subscribe(object -> {
                    if (object instanceof ConfigData) {
                        configData = (ConfigData) object;
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    public ConfigData getConfigData() {
        return configData;
    }

    /**
     * The picture getters return an empty string only when no config has loaded; otherwise they
     * return the field exactly as the config holds it.
     */
    public String getFeedBackPic() {
        if(configData == null) {
            return "";
        }

        return configData.getFeedback_pic();
    }

    public String getQQ_Info() {
        // Uses a fixed default text both when no config has arrived and when the config value is
        // empty.
        if(configData == null || TextUtils.isEmpty(configData.getQq_info())) {
            return "QQ群：123456789";
        }

        return configData.getQq_info();
    }

    public String getOKPic() {
        if(configData == null) {
            return "";
        }

        return configData.getOk_pic_right();
    }

    public String getFeedBackTip() {
        String defaultTip = "关注公众号 \n 获取更多资源";
        if(configData == null) {
            return defaultTip;
        }

        if(TextUtils.isEmpty(configData.getCodeDesc())) {
            return defaultTip;
        }

        return configData.getCodeDesc();
    }

    public String getOfflinePic() {
        if(configData == null) {
            return "";
        }

        return configData.getOffline_pic();
    }
}
