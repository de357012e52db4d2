/*
 * Builds the live screen in code as stacked FrameLayout children. The player holder is added first
 * so every overlay draws above it. The presenter drives the screen: it shows the spinner while
 * loading, switches to the "cannot play" tip (whose countdown lives in RuleTimeOutView), shows the
 * banner, which hides itself on a timer, and shows the typed channel number until told to hide it.
 */
package com.qy.kktv.home.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qy.kktv.R;
import com.qy.kktv.home.d.DataChannel;
import com.qy.kktv.home.d.KkBill;
import com.qy.kktv.home.d.YhContent;
import com.qy.kktv.home.presenter.LivePresenter;
import com.qy.kktv.home.readergo.MiuiParserMain;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * The live screen: the player's holder, the loading spinner, the "cannot play" tip, the channel
 * banner with the current and next programme, the shop banner and the typed channel number.
 */
public class KkLiveView extends FrameLayout {
    /**
     * In milliseconds, as handed to postDelayed.
     */
    private static final long BILL_SHOW_TIME = 5000;

    private final FrameLayout mPlayerView;
    private final ProgressBar mLoadingView;
    private final TextView mTipView;
    private final RuleTimeOutView mRuleTimeOutView;
    private LinearLayout mBillView;
    private final TextView mBillChannel;
    private final TextView mBillCurrent;
    private final TextView mBillNext;
    private final ImageView mShopBanner;
    private final TextView mChannelNumView;
    /**
     * Kept in a field so removeCallbacks can match the same instance that was posted.
     */
    private final Runnable mHideBill = () -> mBillView.setVisibility(GONE);

    public KkLiveView(Context context) {
        super(context);
        mPlayerView = new FrameLayout(context);
        // Child order is z-order, so the player must be the first child to stay under the
        // overlays.
        addView(mPlayerView, new LayoutParams(MATCH_PARENT, MATCH_PARENT));

        mLoadingView = new ProgressBar(context);
        mLoadingView.setVisibility(GONE);
        addView(mLoadingView, new LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER));

        mTipView = text(context, 24);
        mTipView.setVisibility(GONE);
        addView(mTipView, new LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER));
        // The tip countdown helper gets this view, and the tip and loading methods start and stop
        // its timer.
        mRuleTimeOutView = new RuleTimeOutView(this);

        mBillView = new LinearLayout(context);
        mBillView.setOrientation(LinearLayout.VERTICAL);
        mBillView.setBackgroundResource(R.drawable.bg_toast);
        mBillView.setPadding(32, 16, 32, 16);
        mBillView.setVisibility(GONE);
        mBillChannel = text(context, 28);
        mBillCurrent = text(context, 20);
        mBillNext = text(context, 20);
        mBillView.addView(mBillChannel);
        mBillView.addView(mBillCurrent);
        mBillView.addView(mBillNext);
        // The banner spans the full width at the bottom edge.
        addView(mBillView, new LayoutParams(MATCH_PARENT, WRAP_CONTENT, Gravity.BOTTOM));

        mShopBanner = new ImageView(context);
        mShopBanner.setVisibility(GONE);
        addView(mShopBanner, new LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.TOP | Gravity.START));

        mChannelNumView = text(context, 48);
        mChannelNumView.setVisibility(GONE);
        addView(mChannelNumView, new LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    /**
     * setTextSize with a plain number is read as sp.
     */
    private static TextView text(Context context, int sizeSp) {
        TextView view = new TextView(context);
        view.setTextColor(Color.WHITE);
        view.setTextSize(sizeSp);
        return view;
    }

    public FrameLayout getPlayerView() {
        return mPlayerView;
    }

    /**
     * A new load also ends the "cannot play" tip and its countdown.
     */
    public void showLoading() {
        // The tip timer is closed before the spinner shows, so an old countdown cannot switch
        // channel during the new load.
        mRuleTimeOutView.closeTipsTimer();
        mLoadingView.setVisibility(VISIBLE);
    }

    public void hideLoading() {
        mLoadingView.setVisibility(GONE);
    }

    public boolean isLoading() {
        // Loading state is read from the spinner's visibility, so it stays in step with what is
        // shown.
        return mLoadingView.getVisibility() == VISIBLE;
    }

    /**
     * Shows the tip with a countdown; when it ends, the presenter switches to the next channel.
     */
    public void showTipCanNotPlay(LivePresenter presenter) {
        // The spinner is hidden first so it never shows over the tip.
        hideLoading();
        mRuleTimeOutView.addTipsTimer(mTipView, presenter);
    }

    /**
     * The banner hides itself after BILL_SHOW_TIME. recent is {current, next} or null; firstLoad
     * does not change the banner.
     */
    public void showPlayBill(KkBill bill, boolean firstLoad, YhContent[] recent) {
        // bill must not be null. A non-null recent needs at least two elements, since index 1 is
        // read.
        mBillChannel.setText(bill.channelNum + "  " + bill.channelName);
        // A missing entry gives an empty line rather than a stale title from the previous channel.
        mBillCurrent.setText(recent != null && recent[0] != null ? "正在播放：" + recent[0].getTitle() : "");
        mBillNext.setText(recent != null && recent[1] != null ? "即将播放：" + recent[1].getTitle() : "");
        mBillView.setVisibility(VISIBLE);
        // Dropping the pending hide restarts the timer: calls at 0 s and 3 s keep the banner up
        // until 8 s, not 5 s.
        removeCallbacks(mHideBill);
        postDelayed(mHideBill, BILL_SHOW_TIME);
    }

    /** The other version's form: the channel adds nothing the bill does not hold. */
    public void showPlayBill(KkBill bill, boolean firstLoad, YhContent[] recent, DataChannel channel) {
        // channel is not used, so this form behaves like the three-argument one.
        showPlayBill(bill, firstLoad, recent);
    }

    /**
     * A null channel hides the banner. May be called off the UI thread.
     */
    public void showShopBanner(DataChannel channel) {
        // Both branches run inside the posted task, so the visibility change happens on the UI
        // thread whatever thread called.
        post(() -> {
            if (channel == null) {
                mShopBanner.setVisibility(GONE);
                return;
            }
            mShopBanner.setVisibility(VISIBLE);
            // The banner is made visible before its content is set by the channel's EPG id.
            MiuiParserMain.getInstance().adjustShopBanner(channel.getEpgId(), mShopBanner);
        });
    }

    public void showChannelNum(int num) {
        // Nothing hides this automatically, so the caller must call hideChannelNum.
        mChannelNumView.setText(String.valueOf(num));
        mChannelNumView.setVisibility(VISIBLE);
    }

    public void hideChannelNum() {
        mChannelNumView.setVisibility(GONE);
    }
}
