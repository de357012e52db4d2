/*
 * Binds DataChannel items into fixed-height channel rows for a leanback Presenter, which
 * BaseAdapter obtains through createPresenter. Each bind first resets the recycled row. It then
 * fills in the channel number, name, optional colored tag, favourite and vip icons, and a playing
 * indicator for LivePresenter's current channel. For channels that support it, the bind also shows
 * the currently playing program title, taken from YhDataManager's cache or loaded asynchronously.
 * updateColor and updateFav restyle an already bound row from outside, and updateColor remembers
 * the last row it styled for getLastHolder.
 */
package com.qy.kktv.home.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.leanback.widget.Presenter;

import com.qy.kktv.R;
import com.qy.kktv.home.channel.RhythmView;
import com.qy.kktv.home.d.DataChannel;
import com.qy.kktv.home.d.Program;
import com.qy.kktv.home.d.YhContent;
import com.qy.kktv.home.presenter.LivePresenter;
import com.qy.kktv.home.program.YhDataManager;
import com.qy.kktv.home.recyclerview.BaseAdapter;
import com.qy.kktv.home.utils.ViewUtils;

import java.util.List;

public class ChannelDataAdapter extends BaseAdapter {

    private Context context;
    private List<DataChannel> mChannelList;
    /**
     * Row height in pixels from the dp_45 dimension, truncated from float to int and forced onto
     * every created row.
     */
    private int mItemHeightNormal;
    /**
     * Last ChannelHolder passed to updateColor; null until then.
     */
    private Presenter.ViewHolder lastHolder;


    public ChannelDataAdapter(Context context) {
        this.context = context;
        mItemHeightNormal = (int) context.getResources().getDimension(R.dimen.dp_45);
    }

    @Override
    protected Presenter createPresenter() {
        return new ChannelPresenter();
    }


    public class ChannelPresenter extends Presenter {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_channel, parent, false);

            // Rows always get mItemHeightNormal as their height, whatever the layout declares. If
            // the inflated view has no params, fresh ones are made with MATCH_PARENT width.
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (null == lp) {
                lp = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, mItemHeightNormal);
            } else {
                lp.height = mItemHeightNormal;
            }
            view.setLayoutParams(lp);
            return new ChannelHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, Object item) {
            // Null holders or items, and items that are not DataChannel, leave the row unchanged.
            if (viewHolder == null || item == null) {
                return;
            }
            if (item instanceof DataChannel) {
                final ChannelHolder channelViewHolder = (ChannelHolder) viewHolder;
                final DataChannel channel = (DataChannel) item;
                int num = channel.getChannelNum();
                // Four-digit numbers show only their last three digits, so 1023 becomes " 023 ".
                // Any other length is shown whole, so 5 becomes " 5 ".
                String numStr = num + "";
                if (numStr.length() == 4) {
                    channelViewHolder.mChannelNumTv.setText(" " + numStr.substring(1, 4) + " ");
                } else {
                    channelViewHolder.mChannelNumTv.setText(" " + numStr + " ");
                }
                // Defaults are restored on every bind, including hiding the fav and vip icons,
                // because the holder may still show a previous channel. The branches below
                // re-enable what this channel needs.
                channelViewHolder.mChannelNumTv.setTextColor(context.getResources().getColor(R.color.white_60));
                channelViewHolder.mProName.setTextColor(context.getResources().getColor(R.color.white_60));
                channelViewHolder.mChannelNameTv.setText(channel.getChannelName());
                channelViewHolder.favIcon.setVisibility(View.INVISIBLE);
                channelViewHolder.mVipImage.setVisibility(View.INVISIBLE);
                // The row's program text view is tagged with the channel's EPG id.
                channelViewHolder.mProName.setTag(channel.getEpgId());
                channelViewHolder.playing_stub.setColor(R.color.white_60);
                // A non-empty tag name shows the tag with the bg_appointed_normal background. A
                // parseable tag color then replaces that background with a rounded drawable of
                // radius 8 px filled with the color.
                if (!TextUtils.isEmpty(channel.getTagName())) {
                    channelViewHolder.mShopTag.setText(" " + channel.getTagName() + " ");
                    channelViewHolder.mShopTag.setVisibility(View.VISIBLE);
                    channelViewHolder.mShopTag.setBackgroundResource(R.drawable.bg_appointed_normal);
                    if (!TextUtils.isEmpty(channel.getTagColor())) {
                        // Color.parseColor throws on an unparseable colour string. The exception
                        // is swallowed and the tag keeps the layout's background set above.
                        try {
                            GradientDrawable drawable = new GradientDrawable();
                            drawable.setCornerRadius(8);
                            drawable.setColor(Color.parseColor(channel.getTagColor()));
                            channelViewHolder.mShopTag.setBackground(drawable);
                        } catch (Exception e) {
                        }
                    }
                } else {
                    channelViewHolder.mShopTag.setVisibility(View.GONE);
                }
                // These two entries, matched by exact name, hide both the number background and
                // the program line.
                if (channel.getChannelName().equals("管理自建频道") || channel.getChannelName().equals("搜索")) {
                    channelViewHolder.bgNum.setVisibility(View.GONE);
                    channelViewHolder.mProName.setVisibility(View.GONE);
                } else {
                    if (channel.isSupportBack()) {
                        channelViewHolder.bgNum.setVisibility(View.VISIBLE);
                        channelViewHolder.mProName.setVisibility(View.VISIBLE);
                        // A cached Program gives the title of its playing content right away, or
                        // the placeholder title if nothing is playing. Without a cached Program,
                        // the loading text shows and a load is started.
                        Program program = YhDataManager.getInstance().getProgram(channel.getEpgId());
                        if (program != null) {
                            YhContent content = program.getPlayingProgramContent();
                            if (content != null) {
                                channelViewHolder.mProName.setText(content.getTitle(context));
                                channelViewHolder.mProName.setVisibility(View.VISIBLE);
                            } else {
                                channelViewHolder.mProName.setText("精彩节目");
                                channelViewHolder.mProName.setVisibility(View.VISIBLE);
                            }
                        } else {
                            channelViewHolder.mProName.setText("加载中");
                            YhDataManager.LoadProgramCallBack loadProgramCallBack = new YhDataManager.LoadProgramCallBack() {
                                @Override
                                public void onFinish(Program program) {
                                    // By the time loading finishes, the holder may have been
                                    // recycled for another channel. The holder's current position
                                    // is therefore looked up, and the result is dropped unless the
                                    // item there still equals the channel this bind captured.
                                    int position = getPosition(viewHolder);
                                    final DataChannel ch = (DataChannel) getItem(position);
                                    if (ch == null || !ch.equals(channel)) {
                                        return;
                                    }
                                    // A null program, or one with no playing content, gets the
                                    // placeholder title.
                                    if (program == null) {
                                        channelViewHolder.mProName.setVisibility(View.VISIBLE);
                                        channelViewHolder.mProName.setText("精彩节目");
                                    } else {
                                        YhContent content = program.getPlayingProgramContent();
                                        if (content != null) {
                                            channelViewHolder.mProName.setText(content.getTitle(context));
                                            channelViewHolder.mProName.setVisibility(View.VISIBLE);
                                        } else {
                                            channelViewHolder.mProName.setText("精彩节目");
                                            channelViewHolder.mProName.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            };
                            // Loads by EPG id. onUnbindViewHolder cancels nothing, so the channel
                            // check in the callback is what keeps late results off reused rows.
                            YhDataManager.getInstance().loadProgramByChannelId(context, channel.getEpgId(), loadProgramCallBack);
                        }
                    } else {
                        // Without that support the program line is hidden, while the number
                        // background stays visible.
                        channelViewHolder.bgNum.setVisibility(View.VISIBLE);
                        channelViewHolder.mProName.setText("精彩节目");
                        channelViewHolder.mProName.setVisibility(View.GONE);
                    }
                }
                // Only the true case is handled, because the reset above already hid both icons.
                if (channel.isFav()) {
                    channelViewHolder.favIcon.setImageResource(R.mipmap.collect_ted);
                    channelViewHolder.favIcon.setVisibility(View.VISIBLE);
                }
                if (channel.isVip()) {
                    channelViewHolder.mVipImage.setVisibility(View.VISIBLE);
                    channelViewHolder.mVipImage.setImageResource(R.mipmap.vip_logo);
                }
                // Matched by reference, not equals, so only the very object LivePresenter holds as
                // current counts. That row clears the number background, hides the number and
                // shows the playing indicator. Every other row shows the number and hides the
                // indicator.
                if (item == LivePresenter.getCurrentPlayChannel()) {
                    channelViewHolder.bgNum.setBackgroundResource(0);
                    channelViewHolder.playing_stub.setVisibility(View.VISIBLE);
                    channelViewHolder.mChannelNumTv.setVisibility(View.GONE);
                } else {
                    channelViewHolder.playing_stub.setVisibility(View.GONE);
                    channelViewHolder.mChannelNumTv.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onUnbindViewHolder(ViewHolder viewHolder) {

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
     * 频道项Holder
     */
    public static class ChannelHolder extends Presenter.ViewHolder {
        private TextView mChannelNumTv;
        private TextView mChannelNameTv;
        private ImageView favIcon;
        private RhythmView playing_stub;
        private View bgNum;
        private TextView mProName;
        private ImageView mVipImage;
        private ConstraintLayout clParent;
        private TextView mShopTag;

        /**
         * Looks up every view once; bind, updateFav and updateColor then use these fields
         * directly, with clParent taking the selection and focus backgrounds.
         */
        ChannelHolder(View view) {
            super(view);
            mChannelNumTv = view.findViewById(R.id.mkt_channel_num);
            mChannelNameTv = view.findViewById(R.id.mkt_channel_name);
            favIcon = view.findViewById(R.id.imv_collect);
            playing_stub = view.findViewById(R.id.playing_stub);
            bgNum = view.findViewById(R.id.mkt_channel_num_bg);
            mVipImage = view.findViewById(R.id.imv_vip);
            clParent = view.findViewById(R.id.cl_item);
            mProName = view.findViewById(R.id.mkt_pro_name);
            mShopTag = view.findViewById(R.id.shop_tag);
        }
    }

    /**
     * Lets callers change the favourite mark of a bound row without rebinding it. The holder must
     * be a ChannelHolder for the cast to succeed, and null is ignored.
     */
    public void updateFav(Presenter.ViewHolder viewHolder, boolean isAdd) {
        if (viewHolder == null) {
            return;
        }
        ChannelHolder holder = (ChannelHolder) viewHolder;
        if (isAdd) {
            holder.favIcon.setImageResource(R.mipmap.collect_ted);
            holder.favIcon.setVisibility(View.VISIBLE);
        } else {
            holder.favIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Restyles a row for the selection and focus state the caller passes, ignoring other holder
     * types. A matching row is first recorded as lastHolder and reset to white_60 text on the
     * translate background, then overridden below.
     */
    public void updateColor(Presenter.ViewHolder viewHolder, boolean select, boolean hasfocus, boolean showProgram) {
        if (viewHolder instanceof ChannelHolder) {
            ChannelHolder holder = (ChannelHolder) viewHolder;
            lastHolder = holder;
            /*1.默认色*/
            holder.mChannelNameTv.setTextColor(context.getResources().getColor(R.color.white_60));
            holder.mProName.setTextColor(context.getResources().getColor(R.color.white_60));
            // The indicator color is only changed while the indicator is visible, which bind makes
            // true only on the playing row.
            if (holder.playing_stub.getVisibility() == View.VISIBLE) {
                holder.playing_stub.setColor(R.color.white_60);
            }
            holder.mChannelNumTv.setTextColor(context.getResources().getColor(R.color.white_60));
            viewHolder.view.setBackgroundResource(R.drawable.translate);
            // Selected and focused rows go white with the focus background. Selected but unfocused
            // rows take the visited color and select background only when showProgram is true. For
            // example, select=true, hasfocus=false, showProgram=false keeps the white_60 defaults.
            if (select) {
                if (hasfocus) {/*选中且高亮*/
                    if (holder.playing_stub.getVisibility() == View.VISIBLE) {
                        holder.playing_stub.setColor(R.color.white);
                    }
                    holder.clParent.setBackgroundResource(R.drawable.bg_channel_num_focus);
                    holder.mChannelNumTv.setTextColor(context.getResources().getColor(R.color.white));
                    holder.mChannelNameTv.setTextColor(context.getResources().getColor(R.color.white));
                    holder.mProName.setTextColor(context.getResources().getColor(R.color.white));
                } else {/* 选中未高亮*/
                    if (showProgram) {
                        if (holder.playing_stub.getVisibility() == View.VISIBLE) {
                            holder.playing_stub.setColor(R.color.visited);
                        }
                        holder.clParent.setBackgroundResource(R.drawable.bg_channel_num_select);
                        holder.mChannelNumTv.setTextColor(context.getResources().getColor(R.color.visited));
                        holder.mChannelNameTv.setTextColor(context.getResources().getColor(R.color.visited));
                        holder.mProName.setTextColor(context.getResources().getColor(R.color.visited));
                    }
                }
            }
            // Passes the row's actual focus, not the hasfocus argument, to ViewUtils for both text
            // views.
            ViewUtils.setHorseRaceLamp(holder.mProName, holder.view.hasFocus());
            ViewUtils.setHorseRaceLamp(holder.mChannelNameTv, holder.view.hasFocus());
        }
    }

    public Presenter.ViewHolder getLastHolder() {
        // Returns the same value as lastHolder itself, null included.
        if (lastHolder != null) {
            return lastHolder;
        }
        return null;
    }

}
