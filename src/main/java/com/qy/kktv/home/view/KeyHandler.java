/*
 * Handles remote-control keys for the live activity. onKeyDown works by priority: the wifi dialog
 * consumes every key, open channel or settings menus let keys through, and then OK, menu, digits,
 * up/down and left/right are handled. OK is tracked so that releasing it opens the channel menu
 * while holding it opens settings, and the longPress flag stops both from happening. Digits are
 * collected into a channel number that a Timer commits 2.5 seconds after the last one. The
 * presenter and live view are fetched once, in the constructor.
 */
package com.qy.kktv.home.view;

import android.view.KeyEvent;

import com.qy.kktv.BaseActivity;
import com.qy.kktv.home.LocalDataPref;
import com.qy.kktv.home.presenter.LivePresenter;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 遥控器按键处理
 */

public class KeyHandler {
    private BaseActivity mActivity;
    private Timer mTimer;
    private TimerTask mChangeNumTask;
    /**
     * Digits typed so far; 0 means nothing is pending.
     */
    private int mChannelNum;

    LivePresenter livePresenter;
    KkLiveView mLiveView;
    /**
     * Set when OK was held long enough to open settings, so the release that follows does not also
     * open the channel menu.
     */
    private boolean longPress = false;

    public KeyHandler(BaseActivity liveActivity) {
        mActivity = liveActivity;
        mTimer = new Timer();
        mChannelNum = 0;
        livePresenter = mActivity.getLivePresenter();
        mLiveView = mActivity.getLiveView();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {

        /**
         * 1.wifi密码输入弹窗
         * 2.频道列表
         * 3.设置弹窗
         * 4.时移
         *
         * 消耗型-return true
         * 穿透型
         */
        if (null == mActivity) {
            return false;
        }

        if (livePresenter == null) {
            return false;
        }
        //wifi密码输入操作
        if (mActivity.isShowWifiDialog()) {
            mActivity.settingWifiDialog(keyCode, event);
            return true;
        }

        //频道列表显示时不处理按键
        if (mActivity.isShowingChannelMenu()) {
            return false;
        }

        //设置列表显示时不处理按键
        if (mActivity.isShowSettingMenu()) {
            return false;
        }
        // OK opens the channel menu when it is let go; held, it opens the settings (onKeyLongPress).
        if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            // Only the first down event resets the flag and starts tracking. Tracking is what lets
            // onKeyLongPress fire and makes isTracking true in onKeyUp. Repeat events are still
            // consumed.
            if (event.getRepeatCount() == 0) {
                longPress = false;
                event.startTracking();
            }
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (mActivity.isShowingChannelMenu()) {
                mActivity.hideChannelMenu();
            }
            mActivity.showSettingsDialog(livePresenter);
            return true;
        }

        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            // The digit codes are consecutive, so this gives the digit 0 to 9.
            int digit = keyCode - KeyEvent.KEYCODE_0;
            changeChannelNum(livePresenter, digit);
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_CHANNEL_UP) {
            // Up gives -1 unless the reverse setting is on; down below is the mirror.
            int step = -1;
            if (LocalDataPref.getInstance().getSwitchReverse()) {
                step = 1;
            }
            livePresenter.switchChannel(step);
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN) {
            int step = -1;
            if (!LocalDataPref.getInstance().getSwitchReverse()) {
                step = 1;
            }
            livePresenter.switchChannel(step);
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {//减小音量
            // When the current channel supports playback back in time, left and right open the
            // time-shift dialog. Otherwise they change the volume and return false, so the key is
            // not consumed.
            if (livePresenter.getCurrentChannel() != null && livePresenter.getCurrentChannel().isSupportBack()) {
                mActivity.showTimeShiftDialog();
                return true;
            }
            livePresenter.volumeDown();
            return false;
        }


        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {//增加音量
            if (livePresenter.getCurrentChannel() != null && livePresenter.getCurrentChannel().isSupportBack()) {
                mActivity.showTimeShiftDialog();
                return true;
            }
            livePresenter.volumeUp();
            return false;
        }

        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // isTracking is true only for an OK press whose first down was tracked in onKeyDown.
        if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) && event.isTracking()) {
            if (!longPress && !mActivity.isShowingChannelMenu() && !mActivity.isShowSettingMenu()) {
                mActivity.showChannelMenu();
            }
            return true;
        }
        return false;
    }

    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            longPress = true;
            mActivity.showSettingsDialog(livePresenter);
            // Records in preferences that the settings were reached by a long press.
            LocalDataPref.getInstance().putValue("IS_COMPETE_SETTING_TIP", true);
            return true;
        }
        return false;

    }


    private void changeChannelNum(final LivePresenter livePresenter, int digit) {
        // Digits 1, 2, 3 build 1, 12 and then 123. Once the number would exceed four digits (1234
        // then 5 gives 12345), it restarts from that digit alone, here 5.
        mChannelNum = mChannelNum * 10 + digit;
        if (String.valueOf(mChannelNum).length() > 4) {
            mChannelNum = digit;
        }

        mActivity.showChannelNum(mChannelNum);
        // Each digit cancels the pending commit and schedules a new one, so the number is
        // committed 2500 ms after the last digit.
        if (mChangeNumTask != null) {
            mChangeNumTask.cancel();
        }

        mChangeNumTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's thread. A number that is still 0, such as one where only
                // zeros were typed, is never committed and its display is not hidden.
                if (mChannelNum != 0) {
                    livePresenter.changeChannelByNumber(mChannelNum);
                    mChannelNum = 0;
                    mActivity.hideChannelNum();
                }
            }
        };
        mTimer.schedule(mChangeNumTask, 2500);
    }


}
