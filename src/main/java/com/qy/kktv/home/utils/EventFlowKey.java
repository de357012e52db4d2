/*
 * Event id constants for analytics reporting; EventFlowReport implements this interface so it can
 * use them without qualification.
 */
package com.qy.kktv.home.utils;

public interface EventFlowKey {

    String K_TV = "K_TV";
    String K_CATE = "K_CATE";
    String K_MOBILE = "K_MOBILE";
    String K_SET = "K_SET";
    String K_FAIL = "K_FAIL";

    String K_SHOW_EXIT = "K_SHOW_EXIT";

    String K_PLAY = "K_PLAY";
    String K_EXIT = "K_EXIT";
    String K_UNSAFE = "K_UNSAFE";
    String K_DD_DEVICE = "K_DD_DEVICE";

    // 频道解析异常上报
    String K_parser_channel = "K_parser_channel";
    String K_parser_fail = "K_parser_fail";


    // 频道秀显正常上报
    String K_show_channel_ok = "K_show_channel_ok";

    /**
     * Report keys for API failures and for API rate.
     */
    String K_API_FAIL = "K_API_FAIL";
    String K_API_RATE = "K_API_RATE";
}
