/*
 * Turns touch gestures on the live screen into player actions. A vertical fling switches channel,
 * a horizontal drag on the right side steps the volume, and a tap opens or closes the channel
 * menu, settings or time-shift dialog depending on where it lands. The distance and velocity
 * thresholds are dimension resources read in pixels once in the constructor, and the screen width
 * comes from the default display. mDownX is the x position from which the current volume step is
 * measured: onDown resets it and each step moves it forward.
 */
package com.qy.kktv.home.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.qy.kktv.BaseActivity;
import com.qy.kktv.R;
import com.qy.kktv.home.LocalDataPref;
import com.qy.kktv.home.presenter.LivePresenter;
import com.qy.kktv.home.utils.LogUtil;
import com.qy.kktv.home.utils.ViewUtils;

public class GestureHandler implements GestureDetector.OnGestureListener {
    /**
     * Minimum vertical travel in pixels for a fling to count as a channel switch.
     */
    private final int SWIPE_MIN_DISTANCE;
    /**
     * Minimum vertical fling speed in pixels per second.
     */
    private final int SWIPE_THRESHOLD_VELOCITY;
    /**
     * A drag distance in pixels: each such distance is one volume step.
     */
    private final double SCROLL_MIN_DISTANCE;
    /**
     * Reference x for volume drags. It is set at touch down and moved to the current x after each
     * volume step.
     */
    private float mDownX = 0;
    private BaseActivity mActivity;
    private int screenWidth;
    private int screenHeight;
    private KkLiveView mLiveView;

    public GestureHandler(BaseActivity liveActivity) {
        mActivity = liveActivity;
        SWIPE_MIN_DISTANCE = (int) liveActivity.getResources().getDimension(R.dimen.dp_40);
        SWIPE_THRESHOLD_VELOCITY = (int) liveActivity.getResources().getDimension(R.dimen.dp_67);
        SCROLL_MIN_DISTANCE = liveActivity.getResources().getDimension(R.dimen.dp_4);


        WindowManager wm = (WindowManager) liveActivity.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();

        mLiveView = liveActivity.getLiveView();
    }

    @Override
    public boolean onDown(MotionEvent e) {
        mDownX = e.getX();
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        LivePresenter livePresenter = mActivity.getLivePresenter();
        if (null == livePresenter) {
            return true;
        }
        // The start event is null when its down went elsewhere, as onScroll also allows.
        if (mActivity == null || e1 == null) {
            return true;
        }
      // While the channel menu is open, flings do not switch channels.
      if (mActivity.isShowingChannelMenu()) {
            return false;
        }

        // An upward fling (start y greater than end y), for example from 500 to 400, gives step
        // -1, or +1 when the reverse setting is on; a downward fling gives the opposite. Both
        // distance and speed have to pass their thresholds.
        if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE &&
                Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
            int step = -1;
            if (LocalDataPref.getInstance().getSwitchReverse()) {
                step = 1;
            }
            livePresenter.switchChannel(step);
            return true;

        } else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
            int step = -1;
            if (!LocalDataPref.getInstance().getSwitchReverse()) {
                step = 1;
            }
            livePresenter.switchChannel(step);
            return true;
        }

        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        if (null == mActivity || null == e1 || null == e2) {
            return true;
        }
        if (mActivity.isShowingChannelMenu()) {
            return false;
        }

        LivePresenter livePresenter = mActivity.getLivePresenter();
        if (null == livePresenter) {
            return true;
        }

        float currX = e2.getX();
        float deltaX = currX - mDownX;

        // A drag that is mostly vertical is left alone here, so vertical motion is handled as a
        // fling.
        if (Math.abs(distanceY) > Math.abs(distanceX)) {
            return false;
        } else {
            // Which side counts is decided by where the drag began, not where it is now.
            if (ViewUtils.isInRight(mActivity, e1.getX())) {
                // deltaX is measured from mDownX. Each call that passes the threshold fires one
                // step and moves mDownX to the current x, so a long drag gives several steps,
                // while a single large jump in one event gives only one.
                if (deltaX > 0 && deltaX > SCROLL_MIN_DISTANCE) {
                    livePresenter.volumeUp();
                    mDownX = currX;
                    return false;
                }

                if (deltaX < 0 && Math.abs(deltaX) > SCROLL_MIN_DISTANCE) {
                    livePresenter.volumeDown();
                    mDownX = currX;
                    return false;
                }

            } else if (mActivity != null && ViewUtils.isInLeft(mActivity, e1.getX())) {
                if (deltaX > 0 && deltaX > SCROLL_MIN_DISTANCE) {


                    mDownX = currX;
                }
                if (deltaX < 0 && Math.abs(deltaX) > SCROLL_MIN_DISTANCE) {


                    mDownX = currX;
                }
            }
        }

        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        LogUtil.d("onSingleTapUp");
        LivePresenter livePresenter = mActivity.getLivePresenter();
        if (null == livePresenter) {
            return true;
        }
        if (mActivity == null) {
            return true;
        }
        //屏幕左侧首次弹出频道列表
        if (e.getX() < screenWidth * 2 / 3) {
            // On the left side the priority is: close settings, then show time-shift when a shift
            // play time is set, then toggle the channel menu.
            if (mActivity.isShowSettingMenu()) {
                mActivity.hideSettingMenu();
                return true;
            } else if (livePresenter.getShiftPlayTime() > 0) {
                mActivity.showTimeShiftDialog();
                return true;
            } else if (!mActivity.isShowingChannelMenu()) {
                mActivity.showChannelMenu();
                return true;
            } else {
                mActivity.hideChannelMenu();
            }
        } else if (e.getX() > screenWidth * 2 / 3) {
            // On the right side a tap closes the channel menu if it is open, does nothing while
            // settings are open, and otherwise opens settings.
            if (mActivity.isShowingChannelMenu()) {
                mActivity.hideChannelMenu();
                return true;
            } else if (mActivity.isShowSettingMenu()) {

            } else {
                mActivity.showSettingsDialog(livePresenter);
                return true;
            }

        }

        return true;
    }

}
