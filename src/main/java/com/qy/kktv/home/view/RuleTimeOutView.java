/*
 * Shows a countdown of MAX_SHOW_TIME seconds in a TextView, prefixed with the current channel's
 * name when there is one. When the countdown ends, the view hides the text and asks the
 * LivePresenter to switch channel with argument 1.
 */
package com.qy.kktv.home.view;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.qy.kktv.home.presenter.LivePresenter;

public class RuleTimeOutView {
    private TextView textView = null;
    private int MAX_SHOW_TIME = 30;
    public RuleTimeOutView(KkLiveView liveView){

    }
    private CountDownTimer mTimer;
    /**
     * Cancels any running countdown first, so each call restarts the countdown from 30 seconds.
     */
    public void addTipsTimer(TextView txtTimer, final LivePresenter livePresenter){
        destroyLastTimer();
        textView = txtTimer;
        if(mTimer==null) {
            txtTimer.setVisibility(View.VISIBLE);
            mTimer = new CountDownTimer(MAX_SHOW_TIME * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Integer division rounds down: 29999 ms remaining shows 29.
                    final int remainTime = (int)(millisUntilFinished/1000);
                    textView.post(new Runnable() {
                        @Override
                        public void run() {
                            if(livePresenter.getCurrentChannel()!=null){
                                textView.setText(livePresenter.getCurrentChannel().getChannelName()+"       "+remainTime+"秒后自动换台  ");
                            } else {
                                textView.setText(remainTime+"秒后自动换台  ");
                            }

                        }
                    });
                }

                @Override
                public void onFinish() {
                    // The tip is hidden and the timer cleared before the channel switch, so a new
                    // addTipsTimer call can start cleanly.
                    closeTipsTimer();
                    if(livePresenter!=null) {
                        livePresenter.switchChannel(1);
                    }
                }
            };
            mTimer.start();
        } else {
            closeTipsTimer();
        }
    }

    /**
     * Hides the text only if a view was ever given, and also works when no timer is running.
     */
    public void closeTipsTimer(){
        if(textView!=null){
            textView.setVisibility(View.GONE);
        }
        destroyLastTimer();
    }

    private void destroyLastTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }
}
