/*
 * Playback-side callbacks: change or time-shift a channel, show search or choose mode, hide.
 */
package com.qy.kktv.home.channel;

import com.qy.kktv.home.d.DataChannel;

public interface MainListener {
    void onChangeChannel(DataChannel channel);
    void playShiftChannel(DataChannel channel, long start, long stop);
    void showSearch();
    void showChooseMode();
    void hideSelf();
}
