package com.qy.kktv.home.channel;

import com.qy.kktv.home.d.DataChannel;

/**
 * Callbacks from the channel panels to the host. DataView calls onChangeChannel when a channel is
 * clicked.
 */
public interface MainListener {
    void onChangeChannel(DataChannel DataChannel);
    void playShiftChannel(DataChannel DataChannel, long start, long stop);
    void showSearch();
    void showChooseMode();
    void hideSelf();
}
