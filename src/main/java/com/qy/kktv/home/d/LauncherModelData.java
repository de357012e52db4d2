/*
 * Groups private string fields in a serializable class with no constructors or methods declared,
 * so each field starts null.
 */
package com.qy.kktv.home.d;

import java.io.Serializable;

/**
 * Java serialization writes and restores these fields, and with no serialVersionUID declared one
 * is computed from the class shape.
 */
public class LauncherModelData implements Serializable {
    /**sn对应的推广*/
    private String promote_pic;
    private String hit_locat;
    private String vip_black_url;
    private String mk_exitpic_default;
    private String KEY_SN_SHOP;
    private String sw_shenhe_ad;
    /**开启特定频道名*/
    private String OPEN_SPECIAL_CHANNEL;
    private String vipFilterData;
    /**开关库广告*/
    private String open_sn_vallemex_ad;
}
