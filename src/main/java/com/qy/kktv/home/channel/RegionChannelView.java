/*
 * A region list panel: a grid of AreaEntity items taken from LocalManager, with an empty
 * placeholder when there are none. updateRegion looks for the entry whose code matches the given
 * region, otherwise falls back to the first entry and reports it, and update fills the adapter and
 * the selection. Focus and click on items are reported through IDataFragment.selectedItem with the
 * value 4, and moves past the grid's edge are offered to the listener first, then consumed with a
 * disable animation. initView and then initData must run before update or requestFocus, and
 * setRegionView before any item callback, since those use regionListener without a null check.
 */
package com.qy.kktv.home.channel;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.leanback.widget.OnChildSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.VerticalGridView;

import com.qy.kktv.R;
import com.qy.kktv.home.adapter.RegionListAdapter;
import com.qy.kktv.home.d.AreaEntity;
import com.qy.kktv.home.recyclerview.view.OnCustomFocusedListener;
import com.qy.kktv.home.recyclerview.view.OnCustomViewClickedListener;
import com.qy.kktv.home.recyclerview.view.OverstepBorderListener;
import com.qy.kktv.home.utils.ViewUtils;

import java.util.List;

import com.qy.kktv.home.area.LocalManager;

/**
 * 地区view
 */
public class RegionChannelView extends BaseChannelView implements OnChildSelectedListener, OnCustomFocusedListener, OnCustomViewClickedListener, OverstepBorderListener {

    /**
     * 没有地区数据时显示
     */
    private RelativeLayout emptyView;
    /**
     * Read from R.dimen.channel_region_width; used both as the show width and as the width
     * requestFocus compares the panel against.
     */
    private int itemWidth;
    /**
     * The last region given to updateRegion, or the first list entry when no match was found;
     * refresh reruns the lookup with it.
     */
    private AreaEntity currentRegion;
    private IDataFragment regionListener;
    /**
     * The last focused position or the index given to update; focusing the row already at this
     * index does not notify the listener again.
     */
    private int selectedIndex;
    /**
     * Set by the overstep listener installed in update: true after a left overstep, so the row
     * that then loses focus is drawn unselected.
     */
    private boolean firstRowOverstep = false;
    private RegionListAdapter regionAdapter;
    private VerticalGridView regionGrid;

    /**
     * This class is the overstep listener only until the first non-empty update installs its own
     * listener in its place.
     */
    private void checkAdapter() {
        if (regionAdapter == null) {
            regionAdapter = new RegionListAdapter(parentView.getContext());
            regionAdapter.setOnItemViewFocusedListener(this);
            regionAdapter.setOnItemViewTouchClickListener(this);
            regionAdapter.setOnItemViewClickedListener(this);
            regionAdapter.setOverstepBorderListener(this);
        }
    }

    @Override
    public void hide(boolean immediately) {
        super.hide(immediately);
    }

    @Override
    public void initData() {
        regionGrid.setItemAnimator(null);
        regionGrid.setOnChildSelectedListener(this);
        checkAdapter();
        regionGrid.setAdapter(regionAdapter);
    }

    @Override
    public void initView(View view) {
        this.parentView = view;
        regionGrid = findView(view, R.id.region_grid_view);
        emptyView = findView(parentView, R.id.channel_no_region_view);
        ImageView noRegionImage = findView(parentView, R.id.channel_no_region_image);
        itemWidth = (int) view.getResources().getDimension(R.dimen.channel_region_width);
    }

    @Override
    public void onChildSelected(ViewGroup parent, View view, int position, long id) {
        if (!view.hasFocus()) {
            regionAdapter.updateTitle(regionAdapter.getViewHolder(position), regionListener.isChannelVisible(), false);
        }
    }

    @Override
    public void onItemClicked(View view, int position, Presenter.ViewHolder rowViewHolder, Object item) {
        // A click always reports the item, even if it is already selected, and moves the highlight
        // only when the adapter has a last holder.
        regionListener.selectedItem(item, position, 4);
        if (regionAdapter.getLastHolder() != null) {
            regionAdapter.updateTitle(regionAdapter.getLastHolder(), false, false);
            regionAdapter.updateTitle(rowViewHolder, true, true);
        }
    }

    @Override
    public void onItemFocusChanged(View view, Presenter.ViewHolder rowViewHolder, Object item, int position, boolean hasFocus) {
        if (hasFocus) {
            if (item == null || rowViewHolder == null) {
                return;
            }
            // A listener call is skipped when focus returns to the already selected row, e.g.
            // after coming back from another panel.
            if (selectedIndex != position) {
                regionListener.selectedItem(item, position, 4);
            }
            regionAdapter.updateTitle(rowViewHolder, true, true);
            selectedIndex = position;
        } else {
            // After a left overstep every row that loses focus is drawn unselected; otherwise only
            // the grid's selected row keeps its highlight.
            if (firstRowOverstep) {
                regionAdapter.updateTitle(rowViewHolder, false, false);
            } else {
                regionAdapter.updateTitle(rowViewHolder, position == regionGrid.getSelectedPosition(), false);
            }
        }
    }

    @Override
    public boolean onOverstepBorder(View view, Presenter.ViewHolder rowViewHolder, int direction) {
        if (regionListener.overstepBorder(direction, 4)) {
            return true;
        }
        if (direction == OVERSTEP_LEFT || direction == OVERSTEP_TOP || direction == OVERSTEP_RIGHT || direction == OVERSTEP_BOTTOM) {
            ViewUtils.performDisableAnimation(regionGrid, direction);
            return true;
        }
        return false;
    }

    public void refresh() {
        updateRegion(currentRegion);
    }

    @Override
    public boolean requestFocus(int index) {
        // When the panel's current width differs from the show width, the rows are rebound first.
        if (parentView.getWidth() != itemWidth) {
            regionAdapter.notifyDataSetChanged();
        }
        if (regionGrid != null && regionGrid.getVisibility() == View.VISIBLE) {
            // Re-applying the current selected position before requesting focus makes focus land
            // on that row; the rows are rebound again afterwards.
            regionGrid.post(new Runnable() {
                @Override
                public void run() {
                    regionGrid.setSelectedPosition(regionGrid.getSelectedPosition());
                    regionGrid.requestFocus();
                    regionAdapter.notifyDataSetChanged();
                }
            });
            return true;
        }
        return false;
    }

    public void setRegionView(IDataFragment regionListener) {
        this.regionListener = regionListener;
    }

    /**
     * A non-empty list shows the grid and selects index; a null or empty list only swaps in the
     * empty view and leaves the adapter data and selectedIndex as they were. Each non-empty call
     * installs a new overstep listener on the adapter.
     */
    public void update(int index, List<AreaEntity> regionEntities) {
        if (regionEntities != null && regionEntities.size() > 0) {
            emptyView.setVisibility(View.GONE);
            regionGrid.setVisibility(View.VISIBLE);
            regionAdapter.setData(regionEntities);
            regionGrid.setSelectedPosition(index);
            selectedIndex = index;
            // Rebinding is posted so it runs after the grid has applied the new selection.
            regionGrid.post(new Runnable() {
                @Override
                public void run() {
                    regionAdapter.notifyDataSetChanged();
                }
            });
            regionAdapter.setOverstepBorderListener(new OverstepBorderListener() {
                @Override
                public boolean onOverstepBorder(View view, Presenter.ViewHolder rowViewHolder, int direction) {
                    if (direction == OVERSTEP_LEFT) {
                        firstRowOverstep = true;
                    } else {
                        firstRowOverstep = false;
                    }
                    if (regionListener.overstepBorder(direction, 4)) {
                        return true;
                    }
                    if (direction == OVERSTEP_LEFT || direction == OVERSTEP_TOP || direction == OVERSTEP_RIGHT || direction == OVERSTEP_BOTTOM) {
                        ViewUtils.performDisableAnimation(regionGrid, direction);
                        return true;
                    }
                    return false;
                }
            });

        } else {
            emptyView.setVisibility(View.VISIBLE);
            regionGrid.setVisibility(View.GONE);
        }
    }

    /**
     * hideRightTip is called whether or not regions exist. currentRegion is stored first and is
     * overwritten only when the fallback to the first entry is taken.
     */
    public void updateRegion(AreaEntity entity) {
        currentRegion = entity;
        List<AreaEntity> regions = LocalManager.getInstance().getRegionList();
        if (regions != null && regions.size() > 0) {
            if (regionListener != null) {
                regionListener.hideRightTip();
            }
            if (entity != null) {
                int index = 0;
                // Entries with a null or empty code are skipped but still counted, so index stays
                // equal to the list index. A match on the third entry calls update(2, regions).
                for (AreaEntity regionEntity : regions) {
                    if (regionEntity != null && !TextUtils.isEmpty(regionEntity.getCode()) && regionEntity.getCode().equals(entity.getCode())) {
                        update(index, regions);
                        return;
                    }
                    index++;
                }
            }

            //没有找到就默认就设置第一个
            currentRegion = regions.get(0);
            update(0, regions);
            // Unlike a matched region, the fallback is reported to the listener, since it differs
            // from what the caller asked for.
            if (regionListener != null) {
                regionListener.selectedItem(currentRegion, 0, 4);
            }
            return;

        } else {
            if (regionListener != null) {
                regionListener.hideRightTip();
            }
            // Passes -1 and null, which only shows the empty view; currentRegion keeps the entity
            // that was passed in.
            update(-1, null);
        }

    }

    @Override
    protected int getShowWidth() {
        return itemWidth;
    }

    @Override
    protected int getHideWidth() {
        return 0;
    }

}
