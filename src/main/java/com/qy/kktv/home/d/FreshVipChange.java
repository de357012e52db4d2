/*
 * No fields at all; instances signal by their type alone.
 */
package com.qy.kktv.home.d;

public class FreshVipChange {
    //刷新会员有效期
    public FreshVipChange() {

    }
}
