/*
 * Callback contract from the dates, programmes and seek bar parts back to the panel. Each part
 * reports focus, selection, clicks and border crossings, and the panel routes them on.
 */
package com.qy.kktv.home.hk;

import com.qy.kktv.home.d.ProgramDate;
import com.qy.kktv.home.d.YhContent;

/**
 * The time-shift panel as its three parts (dates, programmes, seek bar) see it.
 * Overstep directions are those of OverstepBorderListener (0 left, 1 top, 2 right, 3 bottom).
 */
public interface IHk {
    // restarts the panel's auto-dismiss countdown
    void reset();

    void showLoading();

    void hideLoading();

    // the given part took focus
    void getFocus(HkBottomContainer container);

    void selectProgramDate(ProgramDate programDate, int type);

    void overstepProgramDate(int overstep);

    void selectProgram(YhContent program, long seekTime);

    void clickProgram(YhContent program);

    void overstepProgram(int overstep);

    void changePlayState();

    /**
     * HkView passes both values unchanged to the listener's onSeek as seekTime and endTime.
     */
    void seekTo(long curTime, long maxTime);

    void overstepSeek(int overstep);
}
