/*
 * Seek bar drawn on its own canvas. All positions are times mapped linearly onto the padded width.
 * show() fixes the range and the start position. Key presses and touch moves go through moveTo,
 * which clamps to [start, limit] and marks the bar as moved. Key release, OK and touch up go
 * through release, which reports either the chosen time or a tap without a move.
 */
package com.qy.kktv.home.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * Time-shift seek bar over one programme: the bar spans [start, end] and only times up to "now"
 * can be chosen. LEFT/RIGHT (or a drag) move the thumb and releasing reports the chosen time;
 * OK (or a tap) without a move toggles play / pause.
 */
public class SeekBarView extends View {
    // one key press moves the thumb by 1/60 of the programme
    private static final int STEP_COUNT = 60;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private long mStartTime;
    private long mEndTime;
    /**
     * Latest choosable time, never after mEndTime.
     */
    private long mLimitTime;
    /**
     * Current thumb time, kept within [mStartTime, mLimitTime].
     */
    private long mCurTime;
    /**
     * Set by a real thumb move and cleared by release or show. It decides between onSeekChanged
     * and onNoMoveTap.
     */
    private boolean mMoved;
    private boolean mFocused;
    private OnSeekListener mOnSeekListener;

    public interface OnSeekListener {
        // the thumb moves
        void onSeekChanging();

        // the thumb was released at curTime; maxTime is the programme's end
        void onSeekChanged(long curTime, long maxTime);

        // a move past "now"
        void onSeekExceed();

        // OK or a tap without a move
        void onNoMoveTap();
    }

    public SeekBarView(Context context) {
        this(context, null);
    }

    public SeekBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SeekBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFocusable(true);
    }

    public void setOnSeekListener(OnSeekListener listener) {
        mOnSeekListener = listener;
    }

    /**
     * @param curTime        the latest time that may be chosen (now)
     * @param curPlayingTime where the thumb stands
     */
    public void show(long startTime, long endTime, long curTime, long curPlayingTime) {
        mStartTime = startTime;
        mEndTime = endTime;
        // Example: start 1000, end 4600, now 3000 gives a limit of 3000. A finished programme with
        // now 5000 gives the limit 4600.
        mLimitTime = Math.min(curTime, endTime);
        // A playing time of 5000 with limit 3000 puts the thumb at 3000. A playing time of 500
        // puts it at start, 1000.
        mCurTime = Math.max(startTime, Math.min(curPlayingTime, mLimitTime));
        mMoved = false;
        invalidate();
    }

    public void onFocusChange(boolean hasFocus) {
        mFocused = hasFocus;
        invalidate();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // A span of 3600000 gives steps of 60000. A span under 60 gives step 0, so the
                // keys never move the thumb.
                long step = (mEndTime - mStartTime) / STEP_COUNT;
                moveTo(mCurTime + (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? step : -step));
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // OK is only consumed on key down and acted on at key up, so a held key fires
                // once.
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // Without a move (for example LEFT at start), releasing the arrow reports nothing
                // at all, not even onNoMoveTap.
                if (mMoved) {
                    release();
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // After arrow moves the key-up already cleared mMoved, so OK normally reports a
                // tap that toggles play and pause.
                release();
                return true;
            default:
                return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Cleared on touch down so that a tap without a drag ends in onNoMoveTap.
                mMoved = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(timeAt(event.getX()));
                return true;
            case MotionEvent.ACTION_UP:
                release();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private long timeAt(float x) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Before layout the width is 0, and returning the current time keeps the thumb still.
        if (width <= 0) {
            return mCurTime;
        }
        // Width 600 with no padding, x 150, start 0, end 3600 gives 900. An x outside the bar
        // gives a time out of range, which moveTo clamps.
        return mStartTime + (long) ((x - getPaddingLeft()) / width * (mEndTime - mStartTime));
    }

    private void moveTo(long time) {
        if (mOnSeekListener != null) {
            // This fires on every move attempt, even when clamping leaves the thumb where it was.
            mOnSeekListener.onSeekChanging();
        }
        if (time > mLimitTime) {
            time = mLimitTime;
            // only a programme still on air ends before its end time
            if (mLimitTime < mEndTime && mOnSeekListener != null) {
                mOnSeekListener.onSeekExceed();
            }
        }
        if (time < mStartTime) {
            time = mStartTime;
        }
        // mMoved is set only by a real change, so pushing against a bound alone does not count as
        // a move.
        if (time != mCurTime) {
            mCurTime = time;
            mMoved = true;
            invalidate();
        }
    }

    private void release() {
        if (mOnSeekListener == null) {
            return;
        }
        if (mMoved) {
            // Cleared before the callback, so a listener that calls back into the bar sees it
            // unmoved.
            mMoved = false;
            mOnSeekListener.onSeekChanged(mCurTime, mEndTime);
        } else {
            mOnSeekListener.onNoMoveTap();
        }
    }

    private float xOf(long time) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // A zero or negative span would divide by zero, so everything is drawn at the left
        // padding.
        if (mEndTime <= mStartTime) {
            return getPaddingLeft();
        }
        // Example: width 600, start 0, end 3600, time 900 gives x = padding + 150.
        return getPaddingLeft() + width * (float) (time - mStartTime) / (mEndTime - mStartTime);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() / 2f;
        // Half the bar thickness: height/20, but never under 2 px.
        float half = Math.max(2f, getHeight() / 20f);
        // whole programme, the part that can be chosen, the part before the thumb
        mPaint.setColor(0x33FFFFFF);
        // The three bars all start at mStartTime and are drawn widest first, so each later,
        // brighter bar covers part of the one before.
        canvas.drawRect(xOf(mStartTime), cy - half, xOf(mEndTime), cy + half, mPaint);
        mPaint.setColor(0x66FFFFFF);
        canvas.drawRect(xOf(mStartTime), cy - half, xOf(mLimitTime), cy + half, mPaint);
        mPaint.setColor(0xFFFFFFFF);
        canvas.drawRect(xOf(mStartTime), cy - half, xOf(mCurTime), cy + half, mPaint);
        // The thumb radius grows from a sixth to a quarter of the height while focused.
        canvas.drawCircle(xOf(mCurTime), cy, getHeight() / (mFocused ? 4f : 6f), mPaint);
    }
}
