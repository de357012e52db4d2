/*
 * A full-screen dialog hosts the time-shift view at R.id.shift_time and turns its callbacks into
 * LivePresenter calls that pause, resume, seek or reset playback. A main-looper handler closes the
 * dialog after 10 seconds with no activity. Pausing cancels that countdown, and reset or resume
 * starts it again. When the activity has no presenter, initView dismisses at once and returns
 * early, so mHandler and mTimeShiftView stay null; every later method null-checks them for that
 * reason.
 */
package com.qy.kktv.home.hk;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.qy.kktv.BaseActivity;
import com.qy.kktv.R;
import com.qy.kktv.home.dialog.BaseDialogFragment;
import com.qy.kktv.home.presenter.LivePresenter;

import java.lang.ref.WeakReference;

public class CalendarDialog extends BaseDialogFragment {

    public static final String TAG = "TimeShiftDialog";

    /**
     * Idle time in milliseconds (10 s) before the dialog closes itself.
     */
    private static final int DISMISS_DELAY_TIME = 10000;
    protected static final int MSG_DISMISS = 1;

    private EventHandler mHandler;
    private IHkView mTimeShiftView;
    private LivePresenter livePresenter;

    public static CalendarDialog newInstance() {
        CalendarDialog dialog = new CalendarDialog();
        dialog.setStyle(STYLE_NO_TITLE, R.style.FullScreenDialogTheme);
        return dialog;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_hk;
    }

    @Override
    protected void initView() {
        // mContext must be a BaseActivity, because this cast has no check.
        BaseActivity liveActivity = (BaseActivity) mContext;
        if(liveActivity.getLivePresenter()==null){
            dismissAllowingStateLoss();
            return;
        }
        livePresenter = liveActivity.getLivePresenter();
        mHandler = new EventHandler(this);
        // The first idle countdown starts as soon as the view is built, before the user has done
        // anything.
        mHandler.sendEmptyMessageDelayed(MSG_DISMISS, DISMISS_DELAY_TIME);
        mTimeShiftView = (IHkView) getViewById(R.id.shift_time);
        mTimeShiftView.setTimeShiftListener(new IHkView.TimeShiftListener() {
            @Override
            public void onReset() {
                reset();
            }

            @Override
            public void onDismiss() {
                dismissAllowingStateLoss();
            }

            @Override
            public void onPause() {
                // Pausing stops the auto-dismiss, so the controls stay up while playback is
                // paused.
                holdOn();
                livePresenter.pausePlay();
            }

            @Override
            public void onResume() {
                // Resuming starts the countdown again before playback continues.
                reset();
                livePresenter.resumePlay();
            }

            @Override
            public void onSeek(long seekTime,long endTime) {
                // A seekTime of zero calls resetPlay instead of shifting to time zero.
                if(seekTime==0){
                    livePresenter.resetPlay();
                }else{
                    livePresenter.playCurChannelWithShift(seekTime,endTime);
                }
            }
        });
        mTimeShiftView.init();
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Closing while paused resumes playback, so the player is not left paused once the
        // controls are gone. A dialog closed in initView (no presenter) has no view.
        if(mTimeShiftView != null && mTimeShiftView.isPaused()){
            livePresenter.resumePlay();
        }
        removeDismissMsg();
        super.onDismiss(dialog);
    }

    /**
     * Cancels the pending dismiss without scheduling a new one, so only reset() or a later call
     * will start the timer again.
     */
    protected void holdOn() {
        removeDismissMsg();
    }

    private void removeDismissMsg() {
        if (mHandler != null) {
            mHandler.removeMessages(MSG_DISMISS);
        }
    }

    /**
     * Removing the message first keeps at most one dismiss pending, so the 10 s always count from
     * the latest call.
     */
    protected void reset() {
        if (mHandler != null) {
            mHandler.removeMessages(MSG_DISMISS);
            mHandler.sendEmptyMessageDelayed(MSG_DISMISS, DISMISS_DELAY_TIME);
        }
    }

    /**
     * Holds the fragment weakly, so a queued message does not keep a closed dialog alive. It runs
     * on the main looper, so dismissal happens on the UI thread.
     */
    private static class EventHandler extends Handler {

        private final WeakReference<BaseDialogFragment> mDialogFragment;

        EventHandler(BaseDialogFragment dialogFragment) {
            super(Looper.getMainLooper());
            mDialogFragment = new WeakReference<>(dialogFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the fragment has already been collected, the failed dereference or dismissal is
            // swallowed by the catch below.
            try {
                BaseDialogFragment dialogFragment = mDialogFragment.get();
                switch (msg.what) {
                    case MSG_DISMISS:
                        dialogFragment.dismissAllowingStateLoss();
                        break;
                }
            } catch (Throwable throwable) {
            }
        }
    }
}
