/*
 * Carries no fields; an instance serves purely as a typed signal.
 */
package com.qy.kktv.home.d;

public class DimissChannelMenu {
    //关闭选台界面
    public DimissChannelMenu() {

    }
}
