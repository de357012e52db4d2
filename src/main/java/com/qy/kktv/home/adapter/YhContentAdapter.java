/*
 * Shows YhContent programmes through ProgramPresenter in fixed-size cells and keeps three row
 * positions in step. The playing row shows the rhythm view, the living row shows the living tag,
 * and the selected row gets the crumb style. init must run before rows are bound, because it loads
 * the crumb colour and drawable and starts the selection on the playing row. Focus changes arrive
 * through onFocusChange, which moves the selection, and parentLoseFocus restyles a row when focus
 * leaves. Rows are restyled directly when getViewHolder returns a ProgramHolder; other rows pick
 * up the current positions on their next bind.
 */
package com.qy.kktv.home.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.qy.kktv.R;
import com.qy.kktv.home.channel.RhythmView;
import com.qy.kktv.home.d.YhContent;
import com.qy.kktv.home.recyclerview.BaseAdapter;
import com.qy.kktv.home.utils.DateUtils;
import com.qy.kktv.home.utils.ViewUtils;
import com.qy.kktv.home.view.BubbleDrawable;

/**
 * 横向节目位Adapter
 */
public class YhContentAdapter extends BaseAdapter {

    /**
     * Joins start and end time with a hyphen. Example: "19:30" and "20:15" give "19:30-20:15".
     */
    private static final String TIME_INTERVAL = "%s-%s";

    private final Context mContext;
    /**
     * Cell size read from dimension resources. ProgramPresenter forces every inflated row to this
     * size.
     */
    private final int mWidth, mHeight;
    /**
     * A single drawable instance, set as the background of every row's bubble view on bind. init
     * sets its colour.
     */
    private final BubbleDrawable mBubbleDrawable;

    private final Drawable mFocusedRhythmDrawable, mNormalRhythmDrawable, mBgLivingTagFocused;
    private Drawable mCrumbRhythmDrawable, mBgLivingTagNormal;
    private final int mTransparentColor, mFocusedTextColor, mNormalTextColor;
    private int mCrumbTextColor;
    /**
     * Position whose row shows the rhythm view. It takes priority over the living tag when both
     * point at the same row.
     */
    private int mCurPlayingPosition;
    /**
     * Row drawn in crumb style on bind, and reset to normal when focus lands on another row. It is
     * -1 after clearSelection.
     */
    private int mSelectedPosition;

    /**
     * Row that shows the living tag, as long as it is not also the playing row.
     */
    private int mCurLivingPosition;

    /**
     * Loads the cell size, the bubble shape and the focus and normal styles once. The crumb
     * resources are loaded later, in init.
     */
    public YhContentAdapter(Context context) {
        mContext = context;
        Resources resources = context.getResources();
        mWidth = (int) resources.getDimension(R.dimen.dp_121);
        mHeight = (int) resources.getDimension(R.dimen.dp_60);

        int bubbleRadius = (int) resources.getDimension(R.dimen.dp_4);
        int indicatorWidth = (int) resources.getDimension(R.dimen.dp_13);
        int indicatorHeight = (int) resources.getDimension(R.dimen.dp_9);
        mBubbleDrawable = new BubbleDrawable();
        mBubbleDrawable.setBubbleParams(0, 0, 0, 0, bubbleRadius);
        mBubbleDrawable.setPointerParams(indicatorWidth, indicatorHeight, 1);

        mFocusedRhythmDrawable = resources.getDrawable(R.drawable.bg_rhythm_focused);
        mNormalRhythmDrawable = resources.getDrawable(R.drawable.bg_rhythm_normal);
        mTransparentColor = resources.getColor(R.color.white_0);
        mFocusedTextColor = resources.getColor(R.color.white);
        mNormalTextColor = resources.getColor(R.color.white_80);
        mBgLivingTagFocused = resources.getDrawable(R.drawable.bg_shift_program_living_tag_focused);
    }

    @Override
    protected Presenter createPresenter() {
        return new ProgramPresenter();
    }

    /**
     * Must be called before rows bind, since crumb uses mCrumbTextColor and mCrumbRhythmDrawable
     * set here. The selection starts on the playing row, so that row is first drawn in crumb
     * style.
     */
    public void init(boolean hasCrumb, int curPlayingPosition, int curLivingPosition) {
        Resources resources = mContext.getResources();
        int backgroundColor;
        backgroundColor = resources.getColor(R.color.visited);
        mBubbleDrawable.setBackgroundGradient(backgroundColor, backgroundColor, 0);
        mCrumbRhythmDrawable = resources.getDrawable(R.drawable.bg_rhythm_crumb);
        mBgLivingTagNormal = resources.getDrawable(R.drawable.bg_shift_program_living_tag_normal);
        mCrumbTextColor = resources.getColor(R.color.selected_text_color);
        mCurPlayingPosition = curPlayingPosition;
        mCurLivingPosition = curLivingPosition;
        mSelectedPosition = curPlayingPosition;
    }

    /**
     * On focus gain, the row gets the focus style and becomes the selected row, and the previous
     * selected row is reset to normal if its holder is available. Example: with selected 2 and
     * focus moving to 5, row 5 is scaled to 1.1, row 2 goes normal and the selection becomes 5. On
     * loss the row goes normal, and parentLoseFocus can then repaint it.
     */
    public void onFocusChange(Presenter.ViewHolder viewHolder, boolean hasFocus, int position) {
        if (viewHolder instanceof ProgramHolder) {
            ProgramHolder programHolder = (ProgramHolder) viewHolder;
            if (hasFocus) {
                focus(programHolder);
                if (position != mSelectedPosition) {
                    Presenter.ViewHolder oldViewHolder = getViewHolder(mSelectedPosition);
                    if (oldViewHolder instanceof ProgramHolder) {
                        normal((ProgramHolder) oldViewHolder);
                    }
                    mSelectedPosition = position;
                }
            } else {
                normal(programHolder);
            }
        }
    }

    /**
     * Called with a row when focus leaves it. hasCrumb true paints the crumb style, and false
     * paints normal.
     */
    public void parentLoseFocus(Presenter.ViewHolder viewHolder, boolean hasCrumb) {
        if (viewHolder instanceof ProgramHolder) {
            ProgramHolder programHolder = (ProgramHolder) viewHolder;
            if (hasCrumb) {
                crumb(programHolder);
            } else {
                normal(programHolder);
            }
        }
    }

    /**
     * Moves the rhythm view from the old playing row to the new one; passing the current position
     * returns at once. Example: with playing and living both at 3 and a new position of 4, row 3
     * hides the rhythm and shows the living tag again. Row 4 shows the rhythm and hides its tag.
     */
    public void setCurPlayingPosition(int position) {
        if (position == mCurPlayingPosition) {
            return;
        }
        // When getViewHolder does not return a ProgramHolder, that row is skipped here. It picks
        // up mCurPlayingPosition on its next bind.
        Presenter.ViewHolder oldViewHolder = getViewHolder(mCurPlayingPosition);
        if (oldViewHolder instanceof ProgramHolder) {
            ProgramHolder oldProgramHolder = (ProgramHolder) oldViewHolder;
            oldProgramHolder.mRvRhythm.setVisibility(View.GONE);
            if (mCurPlayingPosition == mCurLivingPosition) {
                oldProgramHolder.mTvProgramLiving.setVisibility(View.VISIBLE);
            }
        }
        Presenter.ViewHolder newViewHolder = getViewHolder(position);
        if (newViewHolder instanceof ProgramHolder) {
            ProgramHolder newProgramHolder = (ProgramHolder) newViewHolder;
            newProgramHolder.mRvRhythm.setVisibility(View.VISIBLE);
            newProgramHolder.mTvProgramLiving.setVisibility(View.GONE);
        }
        mCurPlayingPosition = position;
    }

    public int getCurPlayingPosition() {
        return mCurPlayingPosition;
    }

    /**
     * Only stores the position. Rows already shown keep their tag until they are rebound or
     * setCurPlayingPosition touches them.
     */
    public void setCurLivingPosition(int curLivingPosition) {
        this.mCurLivingPosition = curLivingPosition;
    }

    /**
     * After this, the next focus gain on any row makes that row the selected one, and binding
     * paints no crumb row for the old position.
     */
    public void clearSelection() {
        mSelectedPosition = -1;
    }

    /**
     * Resets the scale to 1.0 so a row shrinks back after focus. It also sets the living tag to
     * the normal colour, which crumb leaves as it was.
     */
    private void normal(ProgramHolder programHolder) {
        programHolder.mVBubble.setVisibility(View.GONE);
        programHolder.mFlProgramContainer.setScaleX(1.0f);
        programHolder.mFlProgramContainer.setScaleY(1.0f);
        programHolder.mTvProgramTime.setTextColor(mNormalTextColor);
        programHolder.mTvProgramTitle.setTextColor(mNormalTextColor);
        ViewUtils.setHorseRaceLamp(programHolder.mTvProgramTitle, false);
        programHolder.mRvRhythm.setItemBackgroundDrawable(mNormalRhythmDrawable);
        programHolder.mTvProgramLiving.setTextColor(mNormalTextColor);
        programHolder.mTvProgramTitle.setSelected(false);
    }

    /**
     * Enlarges the container by 10 percent and switches the text, rhythm and living tag to the
     * focused look. The title is set selected together with setHorseRaceLamp(true); normal and
     * crumb undo both.
     */
    private void focus(ProgramHolder programHolder) {
        programHolder.mVBubble.setVisibility(View.GONE);
        programHolder.mFlProgramContainer.setScaleX(1.1f);
        programHolder.mFlProgramContainer.setScaleY(1.1f);
        programHolder.mTvProgramTime.setTextColor(mFocusedTextColor);
        programHolder.mTvProgramTitle.setTextColor(mFocusedTextColor);
        ViewUtils.setHorseRaceLamp(programHolder.mTvProgramTitle, true);
        programHolder.mRvRhythm.setItemBackgroundDrawable(mFocusedRhythmDrawable);
        programHolder.mTvProgramLiving.setTextColor(mFocusedTextColor);
        programHolder.mTvProgramTitle.setSelected(true);
    }

    /**
     * Normal size, with the crumb text colour and rhythm background loaded in init. The living tag
     * colour is left as the previous style set it.
     */
    private void crumb(ProgramHolder programHolder) {
        programHolder.mVBubble.setVisibility(View.GONE);
        programHolder.mFlProgramContainer.setScaleX(1.0f);
        programHolder.mFlProgramContainer.setScaleY(1.0f);
        programHolder.mTvProgramTime.setTextColor(mCrumbTextColor);
        programHolder.mTvProgramTitle.setTextColor(mCrumbTextColor);
        ViewUtils.setHorseRaceLamp(programHolder.mTvProgramTitle, false);
        programHolder.mRvRhythm.setItemBackgroundDrawable(mCrumbRhythmDrawable);
        programHolder.mTvProgramTitle.setSelected(false);
    }

    private class ProgramPresenter extends Presenter {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            // The layout params from inflation are kept if present, or created if absent. Either
            // way the cell is forced to mWidth by mHeight.
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_shift_program, parent, false);
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(mWidth, mHeight);
            } else {
                layoutParams.width = mWidth;
                layoutParams.height = mHeight;
            }
            view.setLayoutParams(layoutParams);
            return new ProgramHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, Object item) {
            if (viewHolder instanceof ProgramHolder && item instanceof YhContent) {
                ProgramHolder programHolder = (ProgramHolder) viewHolder;
                YhContent program = (YhContent) item;
                // Holders are reused, so every bind resets the shared bubble background and
                // recomputes visibility and style from the three positions.
                programHolder.mVBubble.setBackground(mBubbleDrawable);
                programHolder.mTvProgramTime.setText(String.format(TIME_INTERVAL,
                        program.getPlayTime(),
                        DateUtils.getDateStr(program.getEndTime(), "HH:mm")
                ));
                programHolder.mTvProgramTitle.setText(program.getTitle());
                int position = getPosition(item);
                // Playing takes priority: a row that is both playing and living shows only the
                // rhythm view.
                if (position == mCurPlayingPosition) {
                    programHolder.mRvRhythm.setVisibility(View.VISIBLE);
                    programHolder.mTvProgramLiving.setVisibility(View.GONE);
                } else {
                    programHolder.mRvRhythm.setVisibility(View.GONE);
                    if (position == mCurLivingPosition) {
                        programHolder.mTvProgramLiving.setVisibility(View.VISIBLE);
                    } else {
                        programHolder.mTvProgramLiving.setVisibility(View.GONE);
                    }
                }
                // Binding never applies the focus style. That style comes only from onFocusChange.
                if (position == mSelectedPosition) {
                    crumb(programHolder);
                } else {
                    normal(programHolder);
                }
            }
        }

        @Override
        public void onUnbindViewHolder(ViewHolder viewHolder) {

        }
    }

    /**
     * Looks up the bubble, container, texts, rhythm view and living tag once, for use by the style
     * helpers and binding.
     */
    static class ProgramHolder extends Presenter.ViewHolder {
        private final View mVBubble;
        private final FrameLayout mFlProgramContainer;
        private final TextView mTvProgramTime;
        private final TextView mTvProgramTitle;
        private final RhythmView mRvRhythm;
        private final TextView mTvProgramLiving;

        public ProgramHolder(View view) {
            super(view);
            mVBubble = view.findViewById(R.id.v_program_bubble);
            mFlProgramContainer = view.findViewById(R.id.fl_program_container);
            mTvProgramTime = view.findViewById(R.id.tv_program_time);
            mRvRhythm = view.findViewById(R.id.rv_program_rhythm);
            mTvProgramLiving = view.findViewById(R.id.tv_program_living);
            mTvProgramTitle = view.findViewById(R.id.tv_program_title);
        }
    }
}
