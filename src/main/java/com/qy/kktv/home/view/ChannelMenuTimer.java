package com.qy.kktv.home.view;

import android.os.Handler;
import android.os.Message;

import com.qy.kktv.BaseFragment;

/**
 * A process-wide single Handler that calls hideSelf on the registered menu 20 seconds after
 * startTimer. Because the no-argument Handler constructor is used, it binds to the looper of the
 * thread that loads the class. resetTimer removes the pending hide message and queues a fresh one,
 * which pushes the deadline back.
 */
public class ChannelMenuTimer extends Handler {
    private static ChannelMenuTimer sChannelMenuTimer = new ChannelMenuTimer();
    private static final int DELAY_HIDE_MENU = 20 * 1000;

    private ChannelMenuTimer() {

    }

    public static ChannelMenuTimer getInstance() {
        return sChannelMenuTimer;
    }

    private final static int MSG_HIDE_MENU = 1;

    /**
     * Only one menu is held. If it is null when the message arrives, nothing is hidden.
     */
    private BaseFragment mMenu;

    public void setMenu(BaseFragment menu) {
        mMenu = menu;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == MSG_HIDE_MENU && mMenu!= null) {
            mMenu.hideSelf();
        }
    }

    public void resetTimer() {
        stopTimer();
        startTimer();
    }

    public void stopTimer() {
        this.removeMessages(MSG_HIDE_MENU);
    }

    public void startTimer() {
        sendEmptyMessageDelayed(MSG_HIDE_MENU, DELAY_HIDE_MENU);
    }
}
