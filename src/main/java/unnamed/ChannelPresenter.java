/*
 * Renders channel rows for a Leanback list and restyles them as selection, focus and press change.
 * The inner item presenter binds a DataChannel into a ChannelViewHolder: a zero-padded number, the
 * name, an optional coloured tag, a favourite icon, a playing indicator and a programme line
 * picked from several sources, one of them loaded asynchronously. The outer presenter's
 * updateColor and updateFav restyle a holder that is already bound. updateColor reads the vip tag
 * that binding stores, so a holder must be bound before it is restyled. The last holder passed to
 * updateColor is kept and returned by getLastHolder.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.qy.kktv.home.channel.RhythmView;
import com.qy.kktv.home.d.DataChannel;
import com.qy.kktv.home.d.Program;
import com.qy.kktv.home.d.YhContent;
import com.qy.kktv.home.utils.ViewUtils;
import com.qy.kktv.kol.LoopEpgManager;

public class ChannelPresenter extends BaseRowPresenter {
    private Context context;
    /**
     * Fixed row height in pixels, read once from the px66 dimension and forced onto every row this
     * presenter creates.
     */
    private int itemHeight;
    /**
     * Most recent ChannelViewHolder passed to updateColor; it stays null until updateColor is
     * first called with one.
     */
    private Presenter.ViewHolder lastHolder;

    /**
     * Returns a fresh ChannelItemPresenter; as an inner class it reads this instance's context and
     * itemHeight.
     */
    @Override
    protected Presenter createPresenter() {
        return new ChannelItemPresenter();
    }

    public ChannelPresenter(Context context) {
        this.context = context;
        this.itemHeight = (int) context.getResources().getDimension(R.dimen.px66);
    }

    public class ChannelItemPresenter extends Presenter {


        @Override
        public void onViewAttachedToWindow(ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
        }

        @Override
        public void onViewDetachedFromWindow(ViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_channel_list, parent, false);
            // The inflated row's height is overwritten with itemHeight whether or not the layout
            // supplied parameters, so all rows share one height; width is set to MATCH_PARENT only
            // when no parameters existed.
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (lp == null) {
                lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
            } else {
                lp.height = itemHeight;
            }
            view.setLayoutParams(lp);
            return new ChannelViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, Object item) {
            // Items that are not DataChannel are ignored, which leaves the holder's previous
            // content on screen.
            if (viewHolder == null || item == null) {
                return;
            }
            if (item instanceof DataChannel) {
                ChannelViewHolder holder = (ChannelViewHolder) viewHolder;
                DataChannel channel = (DataChannel) item;

                // pad the channel number with leading zeros to four digits
                String channelNumber = "" + channel.getChannelNum();
                // Numbers shorter than four characters get leading zeros: 7 becomes "0007" and 42
                // becomes "0042", while 12345 is left as it is.
                if (channelNumber.length() > 0 && channelNumber.length() < 4) {
                    for (int i = 0, n = 4 - channelNumber.length(); i < n; i++) {
                        channelNumber = "0" + channelNumber;
                    }
                }
                holder.numberView.setText(channelNumber);
                holder.nameView.setText(channel.getChannelName());

                if (!TextUtils.isEmpty(channel.getTagName())) {
                    // The tag text is padded with one space on each side.
                    holder.tagView.setText(" " + channel.getTagName() + " ");
                    holder.tagView.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(channel.getTagColor())) {
                        // Color.parseColor throws on an unrecognised colour string; the exception
                        // is swallowed, so the tag keeps whatever background it had before.
                        try {
                            GradientDrawable tagBackground = new GradientDrawable();
                            tagBackground.setCornerRadius(8);
                            tagBackground.setColor(Color.parseColor(channel.getTagColor()));
                            holder.tagView.setBackground(tagBackground);
                        } catch (Exception e) {
                        }
                    }
                } else {
                    holder.tagView.setVisibility(View.GONE);
                }
                // Both icons are reset on every bind because holders are recycled; favIcon is
                // shown again below for favourites, and vipView's visibility is decided later by
                // updateColor.
                holder.favIcon.setVisibility(View.INVISIBLE);
                holder.vipView.setVisibility(View.INVISIBLE);
                holder.epgView.setTag(channel.getEpgId());

                // Programme text source, first match wins: hidden for the favourites entry and the
                // second fixed name, then the loop EPG text for this channel id, then the
                // channel's own epgContent, then the repository's programme for the epg id, then a
                // fixed placeholder.
                String contentEpg = LoopEpgManager.getInstance().getLoopEpg(channel.getId());
                if (channel.getChannelName().equals(context.getString(R.string.all_fav))
                        || channel.getChannelName().equals("搜索")) {
                    holder.epgView.setVisibility(View.GONE);
                } else if (!TextUtils.isEmpty(contentEpg)) {
                    holder.epgView.setVisibility(View.VISIBLE);
                    holder.epgView.setText(contentEpg);
                } else if (!TextUtils.isEmpty(channel.getEpgContent())) {
                    holder.epgView.setVisibility(View.VISIBLE);
                    holder.epgView.setText(channel.getEpgContent());
                } else {
                    if (!TextUtils.isEmpty(channel.getEpgId())) {
                        holder.epgView.setVisibility(View.VISIBLE);
                        // A cached programme shows its currently playing title, or the placeholder
                        // when nothing is playing.
                        Program program = ProgramRepository.getInstance().getProgram(channel.getEpgId());
                        if (program != null) {
                            YhContent content = program.getPlayingProgramContent();
                            if (content != null) {
                                String text = content.getTitle(context);
                                holder.epgView.setText(text);
                                holder.epgView.setVisibility(View.VISIBLE);
                            } else {
                                holder.epgView.setText("精彩节目");
                                holder.epgView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // With nothing cached, the loading text is shown and the programme is
                            // fetched; the callback may arrive after the holder has been rebound
                            // to another channel.
                            holder.epgView.setText("加载中");
                            ProgramRepository.ProgramCallback callback = new ProgramRepository.ProgramCallback() {
                                @Override
                                public void onFinish(Program program) {
                                    // only update if the holder still shows the same channel
                                    int position = getPosition(viewHolder);
                                    // The item at the holder's current position is compared with
                                    // the channel captured at bind time, so a late result does not
                                    // overwrite a row now bound to a different channel.
                                    DataChannel dataChannel = (DataChannel) getItem(position);
                                    if (dataChannel != null && dataChannel.equals(channel)) {

                                        if (program == null) {
                                            holder.epgView.setVisibility(View.VISIBLE);
                                            holder.epgView.setText("精彩节目");
                                        } else {
                                            YhContent content = program.getPlayingProgramContent();
                                            // A loaded programme with nothing playing leaves the
                                            // loading text in place.
                                            if (content != null) {
                                                String text = content.getTitle(context);
                                                holder.epgView.setText(text);
                                                holder.epgView.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }
                                }
                            };
                            ProgramRepository.getInstance().loadProgramByChannelId(context, channel.getEpgId(), callback);
                        }
                    } else {
                        holder.epgView.setText("精彩节目");
                        holder.epgView.setVisibility(View.VISIBLE);
                    }
                }

                if (channel.isFav()) {
                    holder.favIcon.setImageResource(R.drawable.global_focus_icon_love);
                    holder.favIcon.setVisibility(View.VISIBLE);
                }

                if (channel.isVip()) {
                    try {
                        // vipView's tag records the vip flag as 1 or 0; updateColor unboxes it to
                        // decide whether the vip badge may appear.
                        holder.vipView.setTag(1);
                    } catch (Exception e) {

                    }
                } else {
                    holder.vipView.setTag(0);
                }

                // The comparison is by identity: the rhythm indicator shows only when this exact
                // object is the current play channel.
                if (item == PlayState.getCurrentPlayChannel()) {
                    holder.rhythmView.setVisibility(View.VISIBLE);
                } else {
                    holder.rhythmView.setVisibility(View.GONE);
                    holder.numberView.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onUnbindViewHolder(ViewHolder viewHolder) {

        }
    }

    public Presenter.ViewHolder getLastHolder() {
        if (lastHolder != null) {
            return lastHolder;
        }
        return null;
    }

    /**
     * Restyles a holder in three steps. First it resets to the normal look: dimmed text, no fake
     * bold and vip hidden. Next it applies the focused or pressed look when the row is selected.
     * Last it updates the name and programme views with the row's focus state. Resetting first
     * matters because a recycled holder would otherwise keep the styling of its earlier state.
     */
    public void updateColor(Presenter.ViewHolder viewHolder, boolean isSelected, boolean isFocused, boolean isPress) {
        if (viewHolder instanceof ChannelViewHolder) {
            ChannelViewHolder holder = (ChannelViewHolder) viewHolder;
            lastHolder = holder;
            // The rhythm indicator is recoloured only when binding made it visible.
            if (holder.rhythmView.getVisibility() == View.VISIBLE) {
                holder.rhythmView.setColor(R.color.color_white_100);
            }
            holder.numberView.setTextColor(context.getResources().getColor(R.color.color_white_70));
            holder.nameView.setTextColor(context.getResources().getColor(R.color.color_white_70));
            holder.epgView.setTextColor(context.getResources().getColor(R.color.color_white_60));
            holder.epgView.getPaint().setFakeBoldText(false);
            holder.numberView.getPaint().setFakeBoldText(false);
            holder.vipView.setVisibility(View.GONE);

            if (isSelected) {
                // Selected and focused takes priority over pressed; the pressed branch also sets
                // the row background and scales the name down.
                if (isFocused) {
                    // Requires the holder to have been bound, so that vipView's tag holds an
                    // Integer.
                    if (((Integer) holder.vipView.getTag()) == 1
                            && PyConfigManager.getInstance().isDisplayPy(null)) {
                        holder.vipView.setVisibility(View.VISIBLE);
                    }
                    if (holder.rhythmView.getVisibility() == View.VISIBLE) {
                        holder.rhythmView.setColor(R.color.color_black40);
                    }
                    holder.nameView.setTextColor(context.getResources().getColor(R.color.color_white_100));
                    holder.epgView.setTextColor(context.getResources().getColor(R.color.color_white_100));
                    holder.numberView.setTextColor(context.getResources().getColor(R.color.color_white_100));
                    holder.epgView.getPaint().setFakeBoldText(true);
                    holder.numberView.getPaint().setFakeBoldText(true);
                    ViewUtils.scaleUp(holder.nameView);
                } else if (isPress) {
                    ViewUtils.scaleDown(holder.nameView);
                    if (holder.rhythmView.getVisibility() == View.VISIBLE) {
                        holder.rhythmView.setColor(R.color.color_white_100);
                    }
                    holder.view.setBackgroundResource(R.drawable.channel_list_normal_selector);
                    holder.numberView.setTextColor(context.getResources().getColor(R.color.color_white_70));
                    holder.nameView.setTextColor(context.getResources().getColor(R.color.color_white_70));
                    holder.epgView.setTextColor(context.getResources().getColor(R.color.color_white_60));
                }
            } else {
                // Unselected rows keep the reset colours, and only the name is scaled down.
                ViewUtils.scaleDown(holder.nameView);
            }

            // Both text views get whether the row view itself currently holds focus, independent
            // of the isFocused argument.
            ViewUtils.setHorseRaceLamp(holder.epgView, holder.view.hasFocus());
            ViewUtils.setHorseRaceLamp(holder.nameView, holder.view.hasFocus());
        }
    }

    /**
     * Shows or hides the favourite icon on an already-bound holder; null is ignored, and any other
     * holder type causes a ClassCastException.
     */
    public void updateFav(Presenter.ViewHolder holder, boolean isSelected) {
        if (holder == null) {
            return;
        }
        ChannelViewHolder channelHolder = (ChannelViewHolder) holder;
        if (isSelected) {
            channelHolder.favIcon.setImageResource(R.drawable.global_focus_icon_love);
            channelHolder.favIcon.setVisibility(View.VISIBLE);
        } else {
            // Unlike binding, which uses INVISIBLE, this removes the icon from layout.
            channelHolder.favIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the row's child views once per inflated row, so binding and restyling skip repeated
     * lookups.
     */
    public static class ChannelViewHolder extends Presenter.ViewHolder {
        private TextView numberView;
        private TextView nameView;
        private ImageView favIcon;
        private TextView vipView;
        private TextView epgView;
        private RhythmView rhythmView;
        private TextView tagView;

        ChannelViewHolder(View view) {
            super(view);
            numberView = view.findViewById(R.id.channel_view_number);
            nameView = view.findViewById(R.id.channel_view_name);
            favIcon = view.findViewById(R.id.channel_view_fav_icon);
            rhythmView = view.findViewById(R.id.rhythmView);
            vipView = view.findViewById(R.id.channel_view_vip);
            epgView = view.findViewById(R.id.channel_view_vod);
            tagView = view.findViewById(R.id.channel_view_tag);
        }
    }
}
