/*
 * Adapter that shows ProgramDate items as fixed-size cells in one of three looks. Normal has no
 * background and dim text. Focus has a focus drawable and bold white text. Crumb uses the
 * highlight color and shows a line, marking the chosen day after focus leaves the strip.
 * mSelectedPosition records which cell owns that selection: focus changes and parent focus loss
 * move it and put the previous cell back to normal, and binding draws the matching cell as crumb.
 * init must run before any binding, because it loads the drawables and crumb color that are null
 * or 0 until then.
 */
package com.qy.kktv.home.hk;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.qy.kktv.R;
import com.qy.kktv.home.d.ProgramDate;
import com.qy.kktv.home.recyclerview.BaseAdapter;

class HkCalendarAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * Cell width and height in pixels, forced onto every inflated item view regardless of the
     * layout's own size.
     */
    private final int mWidth;
    private final int mHeight;

    /**
     * Read once here. The normal and sub-normal colors come from the same resource.
     */
    private final int mNormalTextColor;
    private final int mFocusedTextColor;
    private final int mSubNormalTextColor;

    private Drawable mFocusDrawable;
    private Drawable mCrumbDateLineDrawable;

    /**
     * Position of the cell holding the selected or crumb state, first set by init.
     */
    private int mSelectedPosition;

    private int mCrumbTextColor;

    HkCalendarAdapter(Context context) {
        mContext = context;
        Resources resources = context.getResources();
        mWidth = (int) resources.getDimension(R.dimen.dp_50);
        mHeight = (int) resources.getDimension(R.dimen.dp_43);

        mNormalTextColor = resources.getColor(R.color.white_80);
        mFocusedTextColor = resources.getColor(R.color.white);
        mSubNormalTextColor = resources.getColor(R.color.white_80);
    }

    @Override
    protected Presenter createPresenter() {
        return new ProgramDatePresenter();
    }

    void init(int defaultSelectPosition) {
        Resources resources = mContext.getResources();
        mCrumbTextColor = resources.getColor(R.color.selected_text_color);

        mFocusDrawable = resources.getDrawable(R.drawable.bg_shift_program_date_focused);
        mCrumbDateLineDrawable = resources.getDrawable(R.drawable.bg_shift_program_date_line);

        mSelectedPosition = defaultSelectPosition;
    }

    /**
     * When focus is gained and it moved from another cell, the old cell goes back to normal and
     * this position takes over. For example, if cell 6 is selected and focus reaches 5, cell 6
     * becomes normal and mSelectedPosition becomes 5. Losing focus only sets normal, and the
     * stored position stays.
     */
    void onFocusChange(Presenter.ViewHolder itemViewHolder, boolean hasFocus, int position) {
        if (itemViewHolder instanceof ProgramDateHolder) {
            ProgramDateHolder programDateHolder = ((ProgramDateHolder) itemViewHolder);
            if (hasFocus) {
                focus(programDateHolder);
                if (position != mSelectedPosition) {
                    Presenter.ViewHolder lastHolder = getViewHolder(mSelectedPosition);
                    // A position with no ProgramDateHolder, such as a cell not currently attached,
                    // is skipped, but the position still moves.
                    if (lastHolder instanceof ProgramDateHolder) {
                        normal((ProgramDateHolder) lastHolder);
                    }
                    mSelectedPosition = position;
                }
            } else {
                normal(programDateHolder);
            }
        }
    }

    /**
     * The cell being left becomes crumb, or normal when hasCrumbLineAnim is false. The same
     * hand-over as onFocusChange then makes it the selected position.
     */
    void parentLoseFocus(int curPosition, boolean hasCrumbLineAnim) {
        Presenter.ViewHolder curViewHolder = getViewHolder(curPosition);
        if (curViewHolder instanceof ProgramDateHolder) {
            ProgramDateHolder holder = ((ProgramDateHolder) curViewHolder);
            if (hasCrumbLineAnim) {
                crumb(holder);
            } else {
                normal(holder);
            }
        }
        if (curPosition != mSelectedPosition) {
            Presenter.ViewHolder lastHolder = getViewHolder(mSelectedPosition);
            if (lastHolder instanceof ProgramDateHolder) {
                normal((ProgramDateHolder) lastHolder);
            }
            mSelectedPosition = curPosition;
        }
    }

    private void normal(ProgramDateHolder holder) {
        // Clears the background and hides the line, undoing both focus and crumb.
        holder.mFlProgramContainer.setBackground(null);
        holder.mTvProgramWeek.setTypeface(Typeface.DEFAULT);
        holder.mTvProgramWeek.setTextColor(mNormalTextColor);
        holder.mTvProgramDate.setTextColor(mSubNormalTextColor);
        holder.mVProgramLine.setVisibility(View.GONE);
    }

    private void focus(ProgramDateHolder holder) {
        holder.mFlProgramContainer.setBackground(mFocusDrawable);
        holder.mTvProgramWeek.setTypeface(Typeface.DEFAULT_BOLD);
        holder.mTvProgramWeek.setTextColor(mFocusedTextColor);
        holder.mTvProgramDate.setTextColor(mFocusedTextColor);
        holder.mVProgramLine.setVisibility(View.GONE);
    }

    /**
     * Shows the line whose background onBindViewHolder set to the crumb drawable.
     */
    private void crumb(ProgramDateHolder holder) {
        holder.mFlProgramContainer.setBackground(null);
        holder.mTvProgramWeek.setTypeface(Typeface.DEFAULT);
        holder.mTvProgramWeek.setTextColor(mCrumbTextColor);
        holder.mTvProgramDate.setTextColor(mCrumbTextColor);
        holder.mVProgramLine.setVisibility(View.VISIBLE);
    }

    static class ProgramDateHolder extends Presenter.ViewHolder {
        private final FrameLayout mFlProgramContainer;
        private final TextView mTvProgramWeek;
        private final TextView mTvProgramDate;
        private final View mVProgramLine;

        public ProgramDateHolder(View view) {
            super(view);
            mFlProgramContainer = view.findViewById(R.id.fl_program_container);
            mTvProgramWeek = view.findViewById(R.id.tv_program_week);
            mTvProgramDate = view.findViewById(R.id.tv_program_date);
            mVProgramLine = view.findViewById(R.id.v_program_line);
        }
    }

    private class ProgramDatePresenter extends Presenter {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            // Inflated with attachToRoot false, so any layout params come from the parent and are
            // then resized below.
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_shift_program_date, parent, false);
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            // If the inflated view has no params, new ones are created at the fixed size.
            if (layoutParams == null) {
                view.setLayoutParams(new ViewGroup.LayoutParams(mWidth, mHeight));
            } else {
                layoutParams.width = mWidth;
                layoutParams.height = mHeight;
                view.setLayoutParams(layoutParams);
            }
            return new ProgramDateHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, Object item) {
            if (viewHolder instanceof ProgramDateHolder && item instanceof ProgramDate) {
                ProgramDateHolder holder = (ProgramDateHolder) viewHolder;

                ProgramDate programDate = (ProgramDate) item;

                holder.mTvProgramWeek.setText(programDate.getWeekStr());
                holder.mTvProgramDate.setText(programDate.getShowDateStr());
                // The line's drawable is set on every bind, so it is ready whenever the cell is
                // turned into crumb.
                holder.mVProgramLine.setBackground(mCrumbDateLineDrawable);

                // Recycled holders are always restyled, so state left from an earlier position
                // never shows on this item.
                if (getPosition(item) == mSelectedPosition) {
                    crumb(holder);
                } else {
                    normal(holder);
                }
            }
        }

        @Override
        public void onUnbindViewHolder(ViewHolder viewHolder) {

        }

    }
}
