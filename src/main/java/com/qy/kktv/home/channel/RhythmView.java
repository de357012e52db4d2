/*
 * Draws an animated bar mark from a fixed table of bar heights. A Runnable advances the frame
 * index every 150 ms and redraws. updateAnimation stops and restarts it whenever the view is
 * attached, detached, shown, hidden or switched on or off, so it ticks only while visible. onDraw
 * splits the padded width among bars and gaps and scales each bar by its table value.
 */
package com.qy.kktv.home.channel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * "Now playing" mark: three vertical bars that rise and fall while the view is shown.
 * The bars are filled with the item drawable when one is set, else with the colour.
 */
public class RhythmView extends View {
    private static final int BAR_COUNT = 3;
    /**
     * Milliseconds between frames. The five frames make one full cycle every 750 ms.
     */
    private static final long FRAME_DELAY = 150;
    // bar heights in tenths of the view height, one row per frame
    private static final int[][] FRAMES = {{4, 9, 6}, {7, 5, 9}, {10, 3, 7}, {6, 8, 4}, {3, 10, 8}};

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable mItemDrawable;
    private boolean mOpenAnimation = true;
    /**
     * Index into FRAMES, kept within 0..FRAMES.length-1 by the modulo in mTick.
     */
    private int mFrame;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            mFrame = (mFrame + 1) % FRAMES.length;
            invalidate();
            // Reposts itself, so the loop runs until removeCallbacks in updateAnimation or
            // onDetachedFromWindow stops it.
            postDelayed(this, FRAME_DELAY);
        }
    };

    public RhythmView(Context context) {
        this(context, null);
    }

    public RhythmView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RhythmView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setColor(Color.WHITE);
    }

    /**
     * @param colorResId a colour resource id, e.g. R.color.white
     */
    public void setColor(int colorResId) {
        mPaint.setColor(getResources().getColor(colorResId));
        invalidate();
    }

    public void setOpenAnimation(boolean open) {
        mOpenAnimation = open;
        updateAnimation();
    }

    public void setItemBackgroundDrawable(Drawable drawable) {
        mItemDrawable = drawable;
        invalidate();
    }

    private void updateAnimation() {
        // Removing first keeps at most one pending tick, so repeated calls never speed the
        // animation up.
        removeCallbacks(mTick);
        if (mOpenAnimation && isAttachedToWindow() && isShown()) {
            postDelayed(mTick, FRAME_DELAY);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mTick);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateAnimation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Skips drawing before layout, or when padding takes up the whole size and would leave
        // zero or negative bars.
        if (width <= 0 || height <= 0) {
            return;
        }
        // bars and gaps share the width: 3 bars, 2 gaps of half a bar
        float barWidth = width / (BAR_COUNT + (BAR_COUNT - 1) * 0.5f);
        int bottom = getPaddingTop() + height;
        for (int i = 0; i < BAR_COUNT; i++) {
            int left = (int) (getPaddingLeft() + i * barWidth * 1.5f);
            int right = (int) (left + barWidth);
            // Example: a height of 50 with value 9 gives a bar 45 px tall. Value 10 fills the
            // whole height.
            int top = bottom - height * FRAMES[mFrame][i] / 10;
            if (mItemDrawable != null) {
                // The one drawable is given new bounds for each bar, so it is stretched to each
                // bar's rectangle in turn.
                mItemDrawable.setBounds(left, top, right, bottom);
                mItemDrawable.draw(canvas);
            } else {
                canvas.drawRect(left, top, right, bottom, mPaint);
            }
        }
    }
}
