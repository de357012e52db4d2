/*
 * Area list panel: updateRegion finds the area in LocalManager's list by code and passes the index
 * and list to update, which fills a VerticalGridView through RegionListAdapter or shows the
 * no-data container. Focus and clicks report the area to the IDataFragment host with tag 4, and
 * edge presses go to the host first, then are absorbed with ViewUtils.performDisableAnimation.
 * setRegionView and initView must precede initData and update, since both dereference the host and
 * the views.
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
import com.qy.kktv.home.area.LocalManager;
import com.qy.kktv.home.d.AreaEntity;
import com.qy.kktv.home.recyclerview.view.OnCustomFocusedListener;
import com.qy.kktv.home.recyclerview.view.OnCustomViewClickedListener;
import com.qy.kktv.home.recyclerview.view.OverstepBorderListener;
import com.qy.kktv.home.utils.ViewUtils;

import java.util.List;

public class RegionView extends BaseFrameLayout implements OnChildSelectedListener,
        OnCustomFocusedListener, OnCustomViewClickedListener, OverstepBorderListener {

    private VerticalGridView mRegionListVGV;
    private RegionListAdapter mRegionListAdapter;
    private RelativeLayout mNoDataContainerRelative;
    private ImageView mNoDataIconIv;
    /**
     * Last position sent to the host; refocusing it sends nothing.
     */
    private int selectPositon;
    /**
     * Area last requested; refresh replays it.
     */
    private AreaEntity mCurrentRegionEntity;
    private IDataFragment iDataFragment;
    /**
     * Set only by the listener that update installs: true after a left edge, and then a row losing
     * focus loses its title highlight.
     */
    private boolean left = false;
    private int mMaxWidth;

    public void setRegionView(IDataFragment dataFragment) {
        iDataFragment = dataFragment;
    }

    /**
     * A non-empty list shows the grid, selects the row, stores it and posts a rebind for after the
     * current pass; it also replaces the adapter's overstep listener with one that records left.
     * Otherwise the no-data container replaces the grid.
     */
    public void update(int selectPositon, List<AreaEntity> regions) {
        if (regions != null && regions.size() > 0) {
            mNoDataContainerRelative.setVisibility(View.GONE);
            mRegionListVGV.setVisibility(View.VISIBLE);
            mRegionListAdapter.setData(regions);
            mRegionListVGV.setSelectedPosition(selectPositon);
            this.selectPositon = selectPositon;
            mRegionListVGV.post(new Runnable() {
                @Override
                public void run() {
                    mRegionListAdapter.notifyDataSetChanged();
                }
            });
            mRegionListAdapter.setOverstepBorderListener(new OverstepBorderListener() {
                @Override
                public boolean onOverstepBorder(View view, Presenter.ViewHolder vh, int direction) {
                    if (direction == OVERSTEP_LEFT) {
                        left = true;
                    } else left = false;
                    // A true from the host ends handling; otherwise the four edges are absorbed
                    // and return true.
                    if (iDataFragment.overstepBorder(direction, 4)) return true;
                    switch (direction) {
                        case OVERSTEP_LEFT:
                        case OVERSTEP_TOP:
                        case OVERSTEP_RIGHT:
                        case OVERSTEP_BOTTOM:
                            ViewUtils.performDisableAnimation(mRegionListVGV, direction);
                            return true;
                    }
                    return false;
                }
            });
        } else {
            mNoDataContainerRelative.setVisibility(View.VISIBLE);
            mRegionListVGV.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean requestFocus(int direction) {
        if(mParent.getWidth() != mMaxWidth){//关闭时未刷新
            mRegionListAdapter.notifyDataSetChanged();
        }
        if (mRegionListVGV != null && mRegionListVGV.getVisibility() == View.VISIBLE) {
            mRegionListVGV.post(new Runnable() {
                @Override
                public void run() {
                    mRegionListVGV.setSelectedPosition(mRegionListVGV.getSelectedPosition());
                    mRegionListVGV.requestFocus();
                    // notify关闭时未刷新
                    mRegionListAdapter.notifyDataSetChanged();
                }
            });
            return true;
        }
        return false;
    }

    @Override
    public void initView(View container) {
        mParent = container;
        mRegionListVGV = getView(mParent, R.id.vgv_region_list);
        mNoDataContainerRelative = getView(mParent, R.id.relative_region_no_data);
        mNoDataIconIv = getView(mParent, R.id.iv_region_negative);
        mMaxWidth = (int) container.getResources().getDimension(R.dimen.dp_86);
    }

    @Override
    public void initData() {
        mRegionListVGV.setItemAnimator(null);
        mRegionListVGV.setOnChildSelectedListener(this);
        checkAdapter();
        mRegionListVGV.setAdapter(mRegionListAdapter);
    }

    private void checkAdapter() {
        // Wiring happens once; later calls keep the adapter and its listeners.
        if (mRegionListAdapter == null) {
            mRegionListAdapter = new RegionListAdapter(mParent.getContext());
            mRegionListAdapter.setOnItemViewFocusedListener(this);
            mRegionListAdapter.setOnItemViewTouchClickListener(this);
            mRegionListAdapter.setOnItemViewClickedListener(this);
            mRegionListAdapter.setOverstepBorderListener(this);
        }
    }

    @Override
    public void hide(boolean immediately) {
        super.hide(immediately);
    }

    @Override
    protected int getViewMinWith() {
        return 0;
    }

    @Override
    protected int getViewMaxWidth() {
        return mMaxWidth;
    }

    @Override
    public boolean onOverstepBorder(View view, Presenter.ViewHolder vh, int direction) {
        if (iDataFragment.overstepBorder(direction, 4)) return true;
        switch (direction) {
            case OVERSTEP_LEFT:
            case OVERSTEP_TOP:
            case OVERSTEP_RIGHT:
            case OVERSTEP_BOTTOM:
                ViewUtils.performDisableAnimation(mRegionListVGV, direction);
                return true;
        }
        return false;
    }

    @Override
    public void onItemClicked(View view, int position, Presenter.ViewHolder vh, Object item) {
        iDataFragment.selectedItem(item, position, 4);
        if (mRegionListAdapter.getLastHolder() != null) {
            mRegionListAdapter.updateTitle(mRegionListAdapter.getLastHolder(), false, false);
            mRegionListAdapter.updateTitle(vh, true, true);
        }
    }

    @Override
    public void onItemFocusChanged(View containerView, Presenter.ViewHolder vh, Object item, int position, boolean hasFocus) {
        if (hasFocus) {
            if(item == null || vh == null){
                return;
            }
            if (selectPositon != position) {
                iDataFragment.selectedItem(item, position, 4);
            }
            mRegionListAdapter.updateTitle(vh, true, true);
            selectPositon = position;
        } else {
            if (left) {
                mRegionListAdapter.updateTitle(vh, false, false);
            } else
                mRegionListAdapter.updateTitle(vh, (position == mRegionListVGV.getSelectedPosition()), false);
        }
    }

    @Override
    public void onChildSelected(ViewGroup parent, View child, int position, long id) {
        if (!child.hasFocus()) {
            mRegionListAdapter.updateTitle(mRegionListAdapter.getViewHolder(position),
                    iDataFragment.isChannelVisible(), false);
        }
    }

    public void refresh() {
        updateRegion(mCurrentRegionEntity);
    }

    /**
     * index grows before each check, so it matches the list position even past null entries or
     * empty codes: codes [a, b, c] with b gives update(1, list) and returns without notifying the
     * host. A null or unmatched area selects row 0, stores it and reports it; an empty list calls
     * update(-1, null).
     */
    public void updateRegion(AreaEntity entity) {
        mCurrentRegionEntity = entity;
        List<AreaEntity> entities = LocalManager.getInstance().getRegionList();
        if (entities != null && entities.size() > 0) {
            if (iDataFragment != null) {
                iDataFragment.hideRightTip();
            }
            int index = -1;
            if (entity != null) {
                for (AreaEntity reg : entities) {
                    index++;
                    if (reg != null && !TextUtils.isEmpty(reg.getCode())) {
                        if (reg.getCode().equals(entity.getCode())) {
                            update(index, entities);
                            return;
                        }
                    }
                }
            }
            mCurrentRegionEntity = entities.get(0);
            update(0, entities);
            if (iDataFragment != null) {
                iDataFragment.selectedItem(mCurrentRegionEntity, 0, 4);
            }
        } else {
            if (iDataFragment != null) {
                iDataFragment.hideRightTip();
            }
            update(-1, null);
        }
    }

}
