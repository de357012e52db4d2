/*
 * Serializable settings holding an on switch, a block-TV flag, an APK address and a picture
 * address. isOpen adds a once-per-day rule. recordShow stores true in LauncherConfig under today's
 * date string, and isShowToday reads that same key. After recordShow, isOpen therefore reports
 * false until DateUtils returns a different date string.
 */
package com.qy.kktv.home.d;

import com.qy.kktv.home.KkApplication;
import com.qy.kktv.home.utils.DateUtils;
import com.qy.kktv.home.utils.LauncherConfig;

import java.io.Serializable;

public class MobileModel implements Serializable {

    private boolean isOpen = false;
    private boolean blockUseTV = false;
    private String apkUrl = "";
    private String urlPic = "";
    private boolean isLaunchMobile = false;

    public boolean isOpen() {
        // Example: with the switch set true, isOpen gives false after recordShow ran today. The
        // next day's key is unset and defaults to false, so isOpen gives true again.
        return isOpen && !isShowToday();
    }

    public boolean isBlockUseTV() {
        return blockUseTV;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public String getUrlPic() {
        return urlPic;
    }

    public boolean isShowToday() {
        String date = DateUtils.getTodayDateStr();
        return new LauncherConfig(KkApplication.get()).getBoolean(date, false);
    }

    public void recordShow() {
        String date = DateUtils.getTodayDateStr();
        new LauncherConfig(KkApplication.get()).saveBoolean(date, true);
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    public void setBlockUseTV(boolean blockUseTV) {
        this.blockUseTV = blockUseTV;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public void setUrlPic(String urlPic) {
        this.urlPic = urlPic;
    }

    public boolean isLaunchMobile() {
        return isLaunchMobile;
    }

    public void setLaunchMobile(boolean launchMobile) {
        isLaunchMobile = launchMobile;
    }
}
