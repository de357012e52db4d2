/*
 * Contract used by the hosting dialog: set the listener, then call init, then query the paused
 * state.
 */
package com.qy.kktv.home.hk;

/**
 * The time-shift panel as CalendarDialog sees it.
 */
public interface IHkView {

    /**
     * Set this before init; otherwise init's dismiss request for a missing channel goes nowhere.
     */
    void setTimeShiftListener(TimeShiftListener listener);

    void init();

    boolean isPaused();

    interface TimeShiftListener {
        // the user did something: keep the dialog open
        void onReset();

        void onDismiss();

        void onPause();

        void onResume();

        // play from seekTime up to endTime (the programme's end); 0 means back to live
        void onSeek(long seekTime, long endTime);
    }
}
