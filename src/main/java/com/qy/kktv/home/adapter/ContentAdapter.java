/*
 * Renders rows of YhContent programs for a leanback-style list: createPresenter supplies a
 * ProgramPresenter that inflates rows of a fixed size and fills in the title, play time and a
 * status label. A row shows the playing indicator (a RhythmView) instead of the status label only
 * when two things hold: LivePresenter's current channel has an EPG id equal to the item's channel
 * id, and the item is the very object last passed to setCurrentPlay. Outside code calls
 * updateTitle when selection or focus changes. It applies that same indicator rule again, sets the
 * background and starts animated text-colour changes. Any animator still running on a row is ended
 * when the row is unbound.
 */
package com.qy.kktv.home.adapter;

import android.animation.Animator;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.qy.kktv.R;
import com.qy.kktv.home.channel.RhythmView;
import com.qy.kktv.home.d.DataChannel;
import com.qy.kktv.home.d.YhContent;
import com.qy.kktv.home.presenter.LivePresenter;
import com.qy.kktv.home.recyclerview.BaseAdapter;
import com.qy.kktv.home.utils.ViewUtils;

public class ContentAdapter extends BaseAdapter {
    /**
     * Kept for resource lookups and for YhContent.getTitle during binding.
     */
    private Context mContext;
    private  int mTextColorFocus;
    private  int mTextColorNormal;
    private  int mAppointTextColorFocus;
    private  int mAppointTextColorNormal;
    private  int mItemHeightNormal;
    private  int mItemWidthNormal;
    private long currentPosition = -1;


    public ContentAdapter(Context context) {
        mContext = context;
        mTextColorFocus = mContext.getResources().getColor(R.color.white);
        mTextColorNormal = mContext.getResources().getColor(R.color.white_60);
        mAppointTextColorFocus = mContext.getResources().getColor(R.color.white);
        mAppointTextColorNormal = mContext.getResources().getColor(R.color.white_60);
        // getDimension returns float pixels, so the cast truncates; for example, 50.75 px becomes
        // 50.
        mItemHeightNormal = (int) mContext.getResources().getDimension(R.dimen.dp_50);
        mItemWidthNormal = (int)mContext.getResources().getDimension(R.dimen.dp_170);
    }

    /**
     * Compared by reference (==) in both the bind and updateTitle paths, so an equal but distinct
     * YhContent instance never counts as the program now playing.
     */
    private YhContent currentProgram;
    public void setCurrentPlay(YhContent yhContent){
        currentProgram = yhContent;

    }

    /**
     * Package-private accessor for the row height in pixels.
     */
    int getItemHeightNormal() {
        return mItemHeightNormal;
    }

    private DataChannel mCurChannel;
    public void setCurChannel(DataChannel dataChannel){
        mCurChannel = dataChannel;
    }

    @Override
    protected Presenter createPresenter() {
        return new ProgramPresenter();
    }

    public class ProgramPresenter extends Presenter {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.program_list_item, parent, false);
            ViewGroup.LayoutParams lp = v.getLayoutParams();
            // With attachToRoot false the inflated view normally gets params from the parent. If
            // it has none, the fallback uses MATCH_PARENT width, whereas the other branch forces
            // the fixed mItemWidthNormal width.
            if (lp == null) {
                lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mItemHeightNormal);
            } else {
                lp.width = mItemWidthNormal;
                lp.height = mItemHeightNormal;
            }
            v.setLayoutParams(lp);
            return new ProgramViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, Object item) {
            // Leanback may bind with a null item; the row is then left as it was.
            if (viewHolder == null || item == null) {
                return;
            }
            ProgramViewHolder programViewHolder = (ProgramViewHolder) viewHolder;
            YhContent yhContent = (YhContent) item;
            // Ties the holder and item to the row view so ViewUtils-based code can reach them from
            // the view alone; onUnbindViewHolder clears both.
            ViewUtils.setViewHolder(programViewHolder.view, programViewHolder);
            ViewUtils.setItem(programViewHolder.view, yhContent);
            // Recycled rows may still carry the focused colour from updateTitle, so each bind
            // starts from the normal colour.
            programViewHolder.mPlayTime.setTextColor(mTextColorNormal);
            programViewHolder.mProgramName.setTextColor(mTextColorNormal);
            programViewHolder.mProgramName.setText(yhContent.getTitle(mContext));
            programViewHolder.mPlayTime.setText(yhContent.getPlayTime());
            resetAppointText(yhContent, programViewHolder);

            boolean isCurrentProgram = false;
            // Example: the playing channel has EPG id "cctv1" and the item's channel id is
            // "cctv1", so the flag is true; a null or empty EPG id always leaves it false.
            if(LivePresenter.getCurrentPlayChannel()!=null&& !TextUtils.isEmpty(LivePresenter.getCurrentPlayChannel().getEpgId())&&LivePresenter.getCurrentPlayChannel().getEpgId().equals(yhContent.getChannelId())){
                isCurrentProgram = true;
            }
            if (isCurrentProgram&&currentProgram == yhContent) {
                programViewHolder.getRhythmView().setVisibility(View.VISIBLE);
                programViewHolder.mAppoint.setVisibility(View.GONE);
            } else {
                // Checks first so that hiding the indicator never inflates the ViewStub just to
                // make it GONE.
                if(programViewHolder.isRhythmViewInflate()){
                    programViewHolder.getRhythmView().setVisibility(View.GONE);
                }
                programViewHolder.mAppoint.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public void onUnbindViewHolder(ViewHolder viewHolder) {
            ProgramViewHolder programViewHolder = (ProgramViewHolder) viewHolder;
            // end() jumps a running colour animator to its final value, so a recycled view does
            // not keep fading towards the previous item's colour.
            Object tag = programViewHolder.mPlayTime.getTag(R.id.item_text_color_animator_id);
            if (tag != null && tag instanceof Animator) {
                ((Animator) tag).end();
            }
            tag = programViewHolder.mProgramName.getTag(R.id.item_text_color_animator_id);
            if (tag != null && tag instanceof Animator) {
                ((Animator) tag).end();
            }
            tag = programViewHolder.mAppoint.getTag(R.id.item_text_color_animator_id);
            if (tag != null && tag instanceof Animator) {
                ((Animator) tag).end();
            }
            // Undoes the two ViewUtils.set calls made in onBindViewHolder.
            ViewUtils.setViewHolder(programViewHolder.view, null);
            ViewUtils.setItem(programViewHolder.view, null);
        }

        @Override
        public void onViewAttachedToWindow(ViewHolder holder) {
            super.onViewAttachedToWindow(holder);

        }

        @Override
        public void onViewDetachedFromWindow(ViewHolder holder) {
            super.onViewDetachedFromWindow(holder);

        }
    }


    /**
     * Holds the three text views found at construction; the RhythmView is created lazily from a
     * ViewStub.
     */
    public static class ProgramViewHolder extends Presenter.ViewHolder {
        TextView mProgramName;
        TextView mAppoint;
        TextView mPlayTime;
        RhythmView mRhythmView;

        ProgramViewHolder(View itemView) {
            super(itemView);
            mProgramName = itemView.findViewById(R.id.tv_program_name);
            mAppoint = itemView.findViewById(R.id.tv_appoint);
            mPlayTime = itemView.findViewById(R.id.tv_play_time);
        }

        boolean isRhythmViewInflate() {
            return null != mRhythmView;
        }

        /**
         * A ViewStub can be inflated only once and leaves the hierarchy afterwards, so the result
         * is cached in mRhythmView. The first inflate copies the row's current selected state and
         * turns on its animation.
         */
        RhythmView getRhythmView() {
            if (null == mRhythmView) {
                ViewStub viewStub = view.findViewById(R.id.playing_stub);
                mRhythmView = (RhythmView) viewStub.inflate();
                mRhythmView.setSelected(view.isSelected());
                mRhythmView.setOpenAnimation(true);
            }
            return mRhythmView;
        }
    }

    /**
     * Chooses the label in a fixed order: playing gives "living"; an end time before now gives
     * back_play; a start time after now gives the appointment text, depending on isAppointment. If
     * none of these match (for example, the item is not flagged playing but now falls between its
     * start and end), the label keeps its previous text. Background, colour and size are always
     * reset first.
     */
    private void resetAppointText(YhContent yhContent, ProgramViewHolder programViewHolder) {
        programViewHolder.mAppoint.setBackgroundResource(R.drawable.bg_appointed_normal);
        programViewHolder.mAppoint.setTextColor(mAppointTextColorNormal);
        // Pixels, which is what getDimension returns.
        programViewHolder.mAppoint.setTextSize(TypedValue.COMPLEX_UNIT_PX,mContext.getResources().getDimension(R.dimen.sp_8));
        if (yhContent.isPlaying()) {
            programViewHolder.mAppoint.setText(R.string.living);
        } else if (yhContent.getEndTime() < System.currentTimeMillis()) {
            programViewHolder.mAppoint.setText(R.string.back_play);
        } else if (yhContent.getStartTime() > System.currentTimeMillis()) {
            if(yhContent.isAppointment()){
                programViewHolder.mAppoint.setText(R.string.already_appointment);
            }else{
                programViewHolder.mAppoint.setText(R.string.appointment);
            }
        }
    }

    /**
     * The background follows hasFocus alone, while the focus colours need both selected and
     * hasFocus. The background is set before the item lookup, so it changes even when no item is
     * found for the holder's position.
     */
    public void updateTitle(Presenter.ViewHolder viewHolder, boolean selected, boolean hasFocus) {
        if (null == viewHolder) {
            return;
        }
        ContentAdapter.ProgramViewHolder programViewHolder = (ContentAdapter.ProgramViewHolder) viewHolder;
        if (hasFocus) {
            viewHolder.view.setBackgroundResource(R.drawable.bg_channel_num_focus);
        }else{
            viewHolder.view.setBackgroundResource(R.color.white_0);
        }
        // getPosition and getItem come from BaseAdapter; a null item ends the update after only
        // the background has changed.
        int position = getPosition(programViewHolder);
        YhContent yhContent = (YhContent) getItem(position);
        if (null == yhContent) {
            return;
        }
        boolean isCurrentProgram = false;
        if(LivePresenter.getCurrentPlayChannel()!=null&& !TextUtils.isEmpty(LivePresenter.getCurrentPlayChannel().getEpgId())&&LivePresenter.getCurrentPlayChannel().getEpgId().equals(yhContent.getChannelId())){
            isCurrentProgram = true;
        }
        if (isCurrentProgram && currentProgram == yhContent) {
            programViewHolder.getRhythmView().setVisibility(View.VISIBLE);
            programViewHolder.mAppoint.setVisibility(View.GONE);
        } else {
            if(programViewHolder.isRhythmViewInflate()){
                programViewHolder.getRhythmView().setVisibility(View.GONE);
            }
            programViewHolder.mAppoint.setVisibility(View.VISIBLE);
        }
        // Runs after the visibility choice and resets the label colour to normal; the animations
        // below then move it to its final colour.
        resetAppointText(yhContent, programViewHolder);
        if (selected && hasFocus) {
            ViewUtils.performTextColorAnimation(mTextColorFocus, programViewHolder.mProgramName);
            ViewUtils.performTextColorAnimation(mTextColorFocus, programViewHolder.mPlayTime);
            ViewUtils.performTextColorAnimation(mAppointTextColorFocus, programViewHolder.mAppoint);
        } else {
            ViewUtils.performTextColorAnimation(mTextColorNormal, programViewHolder.mProgramName);
            ViewUtils.performTextColorAnimation(mTextColorNormal, programViewHolder.mPlayTime);
            ViewUtils.performTextColorAnimation(mAppointTextColorNormal, programViewHolder.mAppoint);
        }

        // The marquee state follows the row view's real focus, not the hasFocus argument.
        ViewUtils.setHorseRaceLamp(programViewHolder.mProgramName, programViewHolder.view.hasFocus());

    }
}
