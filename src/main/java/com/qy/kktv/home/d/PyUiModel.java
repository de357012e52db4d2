/*
 * Read-only configuration for the pay and login screens: image addresses for several backgrounds
 * and exit screens, whether login is shown, and the trial viewing length. Fields missing from the
 * JSON stay null, false or 0.
 */
package com.qy.kktv.home.d;

/**
 * Pay/login UI config, kept as JSON in prefs share_edit_config under KEY_PY_UI_CONFIG.
 */
public class PyUiModel {
    private String vpLoginBg;
    private boolean showLogin;
    private String bgPayImg;
    private String bgRightMenuImg;
    private String centerLoginBg;
    private String exitBlockImg;
    private String exitImg;
    private long trySeeTime;// ms

    public String getVpLoginBg() {
        return vpLoginBg;
    }

    public boolean isShowLogin() {
        return showLogin;
    }

    public String getBgPayImg() {
        return bgPayImg;
    }

    public String getBgRightMenuImg() {
        return bgRightMenuImg;
    }

    public String getCenterLoginBg() {
        return centerLoginBg;
    }

    public String getExitBlockImg() {
        return exitBlockImg;
    }

    public String getExitImg() {
        return exitImg;
    }

    public long getTrySeeTime() {
        return trySeeTime;
    }
}
