/*
 * Empty marker object; receivers act on its type, not on data.
 */
package com.qy.kktv.home.d;

public class BottomLoginSuccess {
    //首页底部登录成功之后回来了
    public BottomLoginSuccess() {
    }
}
