/*
 * Serializable holder of two strings, out_trade_no and code_url. Both start empty, so the getters
 * return "" rather than null until a setter changes them.
 */
package com.qy.kktv.home.d;

import java.io.Serializable;

public class PayCodeModel implements Serializable {

    private String out_trade_no = "";
    private String code_url = "";

    public String getCode_url() {
        return code_url;
    }

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public void setCode_url(String code_url) {
        this.code_url = code_url;
    }

    public void setOut_trade_no(String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }
}
