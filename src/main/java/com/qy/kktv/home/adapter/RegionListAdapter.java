/*
 * Supplies a Leanback Presenter for region rows through BaseAdapter's createPresenter hook.
 * RegionPresenter inflates item_region rows at a fixed dp_50 height and binds each AreaEntity's
 * name. It attaches the holder and item to the row view with ViewUtils, then detaches them and
 * ends any running text-color animator on unbind. updateTitle restyles one row for its selected
 * and focused state and records it as lastHolder. On touch devices it also sets the row height
 * again once the row exists but has not been laid out.
 */
package com.qy.kktv.home.adapter;

import android.animation.Animator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.Presenter;

import com.qy.kktv.R;
import com.qy.kktv.home.d.AreaEntity;
import com.qy.kktv.home.recyclerview.BaseAdapter;
import com.qy.kktv.home.utils.ViewUtils;
import com.qy.kktv.home.utils.SystemInfoUtil;

public class RegionListAdapter extends BaseAdapter {
    private Context mContext;
    private int mTextColorFocus;
    private int mTextColorNormal;
    private int mTextColorSelect;
    private int mItemHeightNormal;

    public RegionListAdapter(Context context) {
        mContext = context;
        mTextColorFocus = context.getResources().getColor(R.color.menu_text_focus);
        mTextColorNormal =  mContext.getResources().getColor(R.color.menu_text_normal);
        mTextColorSelect =  mContext.getResources().getColor(R.color.menu_text_select);
        // getDimension returns pixels as a float; the cast truncates it to whole pixels.
        mItemHeightNormal = (int) mContext.getResources().getDimension(R.dimen.dp_50);
    }

    @Override
    public void setProxy(ItemBridgeAdapter.AdapterListener listener) {
        super.setProxy(listener);
    }

    @Override
    protected Presenter createPresenter() {
        return new RegionPresenter();
    }

    public class RegionPresenter extends Presenter {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_region, parent, false);

            // When the inflated view already has layout params, only their height is replaced, so
            // the width from the layout is kept.
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(mItemHeightNormal, ViewGroup.LayoutParams.MATCH_PARENT);
            } else {
                layoutParams.height = mItemHeightNormal;
            }
            view.setLayoutParams(layoutParams);

            return new RegionViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, Object item) {
            // A null holder or item leaves the row as it is.
            if (viewHolder == null || item == null) {
                return;
            }
            RegionViewHolder regionViewHolder = (RegionViewHolder) viewHolder;
            AreaEntity regionEntity = (AreaEntity) item;
            // Both are cleared again in onUnbindViewHolder, so a recycled view never keeps the
            // entity of its previous row.
            ViewUtils.setViewHolder(regionViewHolder.view, regionViewHolder);
            ViewUtils.setItem(regionViewHolder.view, regionEntity);
            // Rows are recycled, so the text color is reset to the plain white_60 on every bind;
            // the selected and focused colors come only from updateTitle.
            regionViewHolder.mRegionName.setTextColor(mContext.getResources().getColor(R.color.white_60));
            regionViewHolder.mRegionName.setText(regionEntity.getName());
        }

        @Override
        public void onUnbindViewHolder(ViewHolder viewHolder) {
            RegionViewHolder regionViewHolder = (RegionViewHolder) viewHolder;
            // end() jumps the animator to its final state, so it stops changing the color of a
            // view that is being reused for another item.
            Object tag = regionViewHolder.mRegionName.getTag(R.id.item_text_color_animator_id);
            if (tag != null && tag instanceof Animator) {
                ((Animator) tag).end();
            }
            ViewUtils.setViewHolder(regionViewHolder.view, null);
            ViewUtils.setItem(regionViewHolder.view, null);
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

    public class RegionViewHolder extends Presenter.ViewHolder {
        public TextView mRegionName;
        public RegionViewHolder(View itemView) {
            super(itemView);
            mRegionName = itemView.findViewById(R.id.tv_region_name);
        }
    }

    private RegionViewHolder lastHolder;

    /**
     * Null until updateTitle has been called with a non-null holder.
     */
    public RegionViewHolder getLastHolder() {
        return lastHolder;
    }

    /**
     * Text starts at white_60; selected rows turn white with focus and visited without it. The
     * background depends only on hasfocus, so select false with hasfocus true gives white_60 text
     * on the focus background.
     */
    public void updateTitle(Presenter.ViewHolder vh, boolean select, boolean hasfocus) {
        if (vh == null) {
            return;
        }
        // The cast assumes a holder made by RegionPresenter; any other Presenter.ViewHolder throws
        // ClassCastException.
        RegionViewHolder regionViewHolder = (RegionViewHolder) vh;
        lastHolder = regionViewHolder;
        regionViewHolder.mRegionName.setTextColor(mContext.getResources().getColor(R.color.white_60));
        if (select) {
            if (hasfocus) {
                regionViewHolder.mRegionName.setTextColor(mContext.getResources().getColor(R.color.white));
            } else {
                regionViewHolder.mRegionName.setTextColor(mContext.getResources().getColor(R.color.visited));
            }
        }
        if (hasfocus) {
            vh.view.setBackgroundResource(R.drawable.bg_channel_num_focus);
        } else {
            vh.view.setBackgroundResource(R.color.white_0);
        }
        // On touch devices, a view not yet laid out gets its item height once it is
        if (SystemInfoUtil.getInstance(mContext).isSupportTouch()) {
            if (regionViewHolder.view.getHeight() == 0) {
                regionViewHolder.view.post(new Runnable() {
                    @Override
                    public void run() {
                        // The runnable runs later on the UI thread. Without layout params it
                        // creates full-width params at the normal item height.
                        ViewGroup.LayoutParams layoutParams = regionViewHolder.view.getLayoutParams();
                        if (layoutParams == null) {
                            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mItemHeightNormal);
                        } else {
                            layoutParams.height = mItemHeightNormal;
                        }
                        regionViewHolder.view.setLayoutParams(layoutParams);
                    }
                });
            }
        }
    }
}
