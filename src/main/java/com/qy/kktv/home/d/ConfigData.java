/*
 * Read-only holder for configuration values: several picture URLs, contact and description texts,
 * and a notice with its display time.
 */
package com.qy.kktv.home.d;

/**
 * heart.json, not encrypted.
 */
public class ConfigData {
    private String feedback_pic;
    private String qq_info;
    private String ok_pic_right;
    private String codeDesc;
    private String offline_pic;
    private String nt_content;
    /**
     * Stays 0 when not supplied, since it is a primitive int.
     */
    private int nt_show_time;

    public String getFeedback_pic() {
        return feedback_pic;
    }

    public String getQq_info() {
        return qq_info;
    }

    public String getOk_pic_right() {
        return ok_pic_right;
    }

    public String getCodeDesc() {
        return codeDesc;
    }

    public String getOffline_pic() {
        return offline_pic;
    }

    public String getNt_content() {
        return nt_content;
    }

    public int getNt_show_time() {
        return nt_show_time;
    }
}
