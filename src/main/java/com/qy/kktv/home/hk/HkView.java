/*
 * Coordinates the three time-shift parts. Each part reports focus, selections, clicks and border
 * crossings through IHk, and this class turns them into calls on another part or on the
 * TimeShiftListener. The parts are built in onFinishInflate, so the view must come from a layout
 * holding the three ids before init or any IHk call. mFocusedContainer records which part has
 * focus, and mPaused mirrors the play state; setPaused keeps the seek bar in step with it.
 */
package com.qy.kktv.home.hk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.qy.kktv.R;
import com.qy.kktv.home.d.DataChannel;
import com.qy.kktv.home.d.ProgramDate;
import com.qy.kktv.home.d.YhContent;
import com.qy.kktv.home.presenter.LivePresenter;
import com.qy.kktv.home.recyclerview.view.OverstepBorderListener;
import com.qy.kktv.home.view.ProgramViewContainer;
import com.qy.kktv.home.view.SeekViewContainer;

/**
 * Time-shift panel (dialog_hk): the date strip, the programme strip of the chosen date and the
 * seek bar of the chosen programme. UP/DOWN move between the three; LEFT/RIGHT past the ends of
 * the programme strip go to the day before / after.
 */
public class HkView extends FrameLayout implements IHkView, IHk {

    private CalendarLayout mCalendarLayout;
    private ProgramViewContainer mProgramContainer;
    private SeekViewContainer mSeekContainer;
    /**
     * The part that last took focus; the previous holder is told to lose focus when another takes
     * over.
     */
    private HkBottomContainer mFocusedContainer;
    private TimeShiftListener mListener;
    /**
     * Paused state as set here, changed only through setPaused, not read back from the player.
     */
    private boolean mPaused;

    public HkView(Context context) {
        super(context);
    }

    public HkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Each part gets this view as its IHk callback and the already inflated child that holds
        // its views.
        mCalendarLayout = new CalendarLayout(getContext(), this, findViewById(R.id.ll_shift_program_dates));
        mProgramContainer = new ProgramViewContainer(getContext(), this, findViewById(R.id.ll_shift_programs));
        mSeekContainer = new SeekViewContainer(getContext(), this, findViewById(R.id.ll_shift_seek));
    }

    @Override
    public void setTimeShiftListener(TimeShiftListener listener) {
        // May be left unset; methods that need it then return early.
        mListener = listener;
    }

    /**
     * Opens on the playing channel at the time it plays: live, or the time-shift start.
     */
    @Override
    public void init() {
        DataChannel channel = LivePresenter.getCurrentPlayChannel();
        // With nothing playing there is nothing to shift, so the panel asks to be dismissed.
        if (channel == null) {
            if (mListener != null) {
                mListener.onDismiss();
            }
            return;
        }
        long now = System.currentTimeMillis();
        // Example: at 10:00:00 with a shift interval of 300000 ms, playingTime is 09:55:00. An
        // interval of 0 gives playingTime equal to now.
        long playingTime = now - LivePresenter.getShiftInterval();
        mCalendarLayout.init(now, playingTime);
        // The seek bar is set up only after the programme strip reports the entry covering
        // playingTime. A null report leaves the seek bar as it was.
        mProgramContainer.init(channel.getEpgId(), false, now, playingTime, program -> {
            if (program != null) {
                mSeekContainer.init(false, program.getStartTime(), program.getEndTime(), playingTime);
            }
        });
    }

    @Override
    public boolean isPaused() {
        return mPaused;
    }

    @Override
    public void reset() {
        if (mListener != null) {
            mListener.onReset();
        }
    }

    // the layout has no loading indicator
    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void getFocus(HkBottomContainer container) {
        // Only a different previous part loses focus; a part taking focus again causes no call.
        if (mFocusedContainer != null && mFocusedContainer != container) {
            mFocusedContainer.loseFocus(true);
        }
        mFocusedContainer = container;
    }

    @Override
    public void selectProgramDate(ProgramDate programDate, int type) {
        // Reloads the programme strip for the compact date; type is passed through unchanged.
        mProgramContainer.refreshPrograms(programDate.getUseDateStr(), type);
    }

    @Override
    public void overstepProgramDate(int overstep) {
        // Only moving down leaves the date strip; the other directions are ignored.
        if (overstep == OverstepBorderListener.OVERSTEP_BOTTOM) {
            mProgramContainer.requestFocus();
        }
    }

    @Override
    public void selectProgram(YhContent program, long seekTime) {
        mSeekContainer.show(program.getStartTime(), program.getEndTime(), seekTime);
    }

    /**
     * As in the channel menu's EPG: the programme on air goes back to live, an earlier one is
     * played from its start.
     */
    @Override
    public void clickProgram(YhContent program) {
        if (mListener == null) {
            return;
        }
        // A programme on air seeks with 0, 0 to return to live. An earlier one seeks to its own
        // start and end.
        if (program.isPlaying()) {
            mListener.onSeek(0, 0);
        } else {
            mListener.onSeek(program.getStartTime(), program.getEndTime());
        }
        // The seek bar starts at the current time in the live case and at the programme start
        // otherwise.
        mSeekContainer.show(program.getStartTime(), program.getEndTime(), program.isPlaying() ? System.currentTimeMillis() : program.getStartTime());
        // Any jump resumes playback, so the paused flag is cleared.
        setPaused(false);
    }

    @Override
    public void overstepProgram(int overstep) {
        // LEFT and RIGHT ask the calendar to step a day back or ahead. UP and DOWN move focus to
        // the date strip or the seek bar.
        switch (overstep) {
            case OverstepBorderListener.OVERSTEP_LEFT:
                mCalendarLayout.checkLast();
                break;
            case OverstepBorderListener.OVERSTEP_RIGHT:
                mCalendarLayout.checkNext();
                break;
            case OverstepBorderListener.OVERSTEP_TOP:
                mCalendarLayout.requestFocus();
                break;
            case OverstepBorderListener.OVERSTEP_BOTTOM:
                mSeekContainer.requestFocus();
                break;
            default:
                break;
        }
    }

    @Override
    public void changePlayState() {
        if (mListener == null) {
            return;
        }
        // The listener is told first, then the flag flips, so the seek bar shows the new state.
        if (mPaused) {
            mListener.onResume();
        } else {
            mListener.onPause();
        }
        setPaused(!mPaused);
    }

    @Override
    public void seekTo(long curTime, long maxTime) {
        if (mListener == null) {
            return;
        }
        mListener.onSeek(curTime, maxTime);
        // After the seek, the programme strip is told its selected entry is now the one playing.
        mProgramContainer.playCurSelectProgram();
        setPaused(false);
    }

    @Override
    public void overstepSeek(int overstep) {
        // Only moving up leaves the seek bar.
        if (overstep == OverstepBorderListener.OVERSTEP_TOP) {
            mProgramContainer.requestFocus();
        }
    }

    /**
     * The only place the paused flag changes; it keeps the seek bar's play state in step.
     */
    private void setPaused(boolean paused) {
        mPaused = paused;
        mSeekContainer.changePlayState(paused);
    }
}
