package com.qy.kktv.home.hk;

/**
 * Host callback held by HkViewLayout as mChannelMenu, with reset as its only operation.
 */
public interface IBottomMenu {

    void reset();
}
