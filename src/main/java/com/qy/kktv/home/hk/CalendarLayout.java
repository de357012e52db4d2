/*
 * Builds a strip of seven days ending today, oldest first, in a HorizontalGridView, and marks the
 * day whose program is playing. The base constructor calls initView and then initListener, so the
 * adapter exists before init() fills it. Focusing a cell starts the host's timer again and reports
 * that date with code 0. checkLast and checkNext move one day and report codes 1 and 2. Pushing
 * past the strip's border is forwarded to the host through overstepProgramDate.
 */
package com.qy.kktv.home.hk;

import android.content.Context;
import android.view.View;

import androidx.leanback.widget.HorizontalGridView;

import com.qy.kktv.R;
import com.qy.kktv.home.d.ProgramDate;
import com.qy.kktv.home.utils.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class CalendarLayout extends HkBottomContainer {

    /**
     * Filled by init with seven entries: index 0 is six days ago and index 6 is today. Entries are
     * appended and never cleared.
     */
    private final List<ProgramDate> mProgramDateList = new ArrayList<>(10);

    private HorizontalGridView mHgvProgramDates;
    private HkCalendarAdapter mHkCalendarAdapter;

    public CalendarLayout(Context context, IHk timeShift, View parent) {
        super(context, timeShift, parent);
    }

    /**
     * todayMillis anchors the strip, and playingDate is any time within the day to select.
     */
    public void init(long todayMillis, long playingDate) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(todayMillis);
        // Starting six days back means the seventh step lands on today. For example, if today is
        // the 15th, the cells run from the 9th to the 15th.
        calendar.add(Calendar.DAY_OF_MONTH, -(7 - 1));
        for (int i = 0; i < 7; i++) {
            long timeInMills = calendar.getTimeInMillis();
            String weekStr = DateUtils.getGivingTimeWeekStr(timeInMills);
            // The "MM-dd" text is shown in the cell, and the yyyyMMdd string is the compact form
            // stored alongside it.
            String showDateStr = DateUtils.getDateStr(timeInMills, "MM-dd");
            String useDateStr = DateUtils.getDateStr(timeInMills, "yyyyMMdd");
            ProgramDate programDate = new ProgramDate(weekStr, showDateStr, useDateStr);
            mProgramDateList.add(programDate);
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        int selectPosition = calcSelection(todayMillis,playingDate);
        // A playing date outside the window falls back to the oldest cell. For example, a date
        // eight days ago gives -2, and a future date gives more than 6.
        if (selectPosition < 0 || selectPosition > 7 - 1) {
            selectPosition = 0;
        }

        // The adapter's selected position must be set before setData, so binding draws that cell
        // in the crumb style.
        mHkCalendarAdapter.init(selectPosition);
        mHkCalendarAdapter.setData(mProgramDateList);

        mHgvProgramDates.setSelectedPosition(selectPosition);
    }

    /**
     * Steps one day earlier and does nothing on the first cell. The instanceof check skips
     * positions that hold no ProgramDate.
     */
    public void checkLast() {
        int selectedPosition = mHgvProgramDates.getSelectedPosition();
        if (selectedPosition == 0) {
            return;
        }

        int overstepTo = selectedPosition - 1;
        Object item = mHkCalendarAdapter.getItem(overstepTo);
        if (item instanceof ProgramDate) {
            mHgvProgramDates.setSelectedPosition(overstepTo);
            mTimeShift.selectProgramDate((ProgramDate) item, 1);
        }
    }

    public void checkNext() {
        int selectedPosition = mHgvProgramDates.getSelectedPosition();
        // The end test compares against the grid's attached child count.
        if (selectedPosition == mHgvProgramDates.getChildCount() - 1) {
            return;
        }

        int overstepTo = selectedPosition + 1;
        Object item = mHkCalendarAdapter.getItem(overstepTo);
        if (item instanceof ProgramDate) {
            mHgvProgramDates.setSelectedPosition(overstepTo);
            mTimeShift.selectProgramDate((ProgramDate) item, 2);
        }
    }

    @Override
    protected void initView() {
        mHgvProgramDates = mParent.findViewById(R.id.hgv_shift_program_dates);
        // getDimension returns pixels as a float, which the cast truncates.
        int horizontalMargin = (int) mContext.getResources().getDimension(R.dimen.dp_5);
        mHgvProgramDates.setHorizontalMargin(horizontalMargin);
        mHkCalendarAdapter = new HkCalendarAdapter(mContext);
        mHgvProgramDates.setAdapter(mHkCalendarAdapter);
    }

    @Override
    protected void initListener() {
        mHkCalendarAdapter.setOnItemViewFocusedListener(
                (parent, itemViewHolder, item, position, hasFocus) -> {
                    // The adapter restyles the cell first. Only a gain of focus starts the host
                    // timer again and reports the date.
                    mHkCalendarAdapter.onFocusChange(itemViewHolder, hasFocus, position);
                    if (hasFocus) {
                        mTimeShift.reset();
                        if (item instanceof ProgramDate) {
                            mTimeShift.selectProgramDate((ProgramDate) item, 0);
                        }
                    }
                });
        // Starts the host's idle timer again and passes overstepTo on, returning true from the
        // callback.
        mHkCalendarAdapter.setOverstepBorderListener((parent, itemViewHolder, overstepTo) -> {
            mTimeShift.reset();
            mTimeShift.overstepProgramDate(overstepTo);
            return true;
        });
    }

    @Override
    public void requestFocus() {
        // Focus is requested only while visible and with cells present. The host is then told that
        // this container now holds focus.
        if (isShow() && mHgvProgramDates.getChildCount() > 0) {
            mHgvProgramDates.requestFocus();
            mHgvProgramDates.requestFocusFromTouch();
            mTimeShift.getFocus(this);
        }
    }

    @Override
    public void loseFocus(boolean hasCrumbLineAnim) {
        // Hands the currently selected cell to the adapter, which draws it as crumb or normal.
        mHkCalendarAdapter.parentLoseFocus(mHgvProgramDates.getSelectedPosition(), hasCrumbLineAnim);
    }

    /**
     * Day index of playingDate in the strip. Both times are reduced to the start of their day, so
     * the difference is a whole number of days. For example, if today is the 15th, the start is
     * the 9th; a playing date on the 13th gives 4 days divided by 1 day, which is 4.
     */
    private int calcSelection(long curMill,long playingDate) {
        long startMill = DateUtils.getStartMillsByTime(curMill - TimeUnit.DAYS.toMillis(7 - 1));
        long playingStartMill = DateUtils.getStartMillsByTime(playingDate);
        return (int) ((playingStartMill - startMill) / TimeUnit.DAYS.toMillis(1));
    }

}
