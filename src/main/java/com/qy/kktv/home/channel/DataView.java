/*
 * Runs the channel list panel: updateData fills a VerticalGridView through ChannelDataAdapter from
 * a category or an area, and this object takes the adapter's click, long-click and focus
 * callbacks. Clicks switch playback through MainListener, focus forwards the channel to
 * ChannelSelectItem, and long clicks toggle favourites in LocalDataPref. Row highlighting pairs
 * the adapter's last holder with the new one through updateColor. initView must run first, then
 * initData, because showContent uses the adapter that initAdapter creates.
 */
package com.qy.kktv.home.channel;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.VerticalGridView;

import com.qy.kktv.R;
import com.qy.kktv.home.LocalDataPref;
import com.qy.kktv.home.adapter.ChannelDataAdapter;
import com.qy.kktv.home.d.AreaEntity;
import com.qy.kktv.home.d.DataChannel;
import com.qy.kktv.home.d.DataType;
import com.qy.kktv.home.presenter.LivePresenter;
import com.qy.kktv.home.recyclerview.view.OnCustomFocusedListener;
import com.qy.kktv.home.recyclerview.view.OnCustomViewClickedListener;
import com.qy.kktv.home.recyclerview.view.OnLongClickedListener;
import com.qy.kktv.home.recyclerview.view.OverstepBorderListener;
import com.qy.kktv.home.settings.AppInfo;
import com.qy.kktv.home.utils.CustomDataManager;

import java.util.ArrayList;
import java.util.List;

public class DataView extends BaseFrameLayout implements OnCustomFocusedListener, OnLongClickedListener,
        OnCustomViewClickedListener {
    private TextView tv_version;
    private VerticalGridView mChannleListView;
    private ChannelDataAdapter channelDataAdapter;
    /**
     * Row last clicked or focused; resetColor clears its highlight.
     */
    private Presenter.ViewHolder mCurrentViewHolder;
    private Context context;
    private List<DataChannel> mChannelList;
    /**
     * mMaxWidth is the expanded width read in initView; categoryId is parsed from the current
     * category and read by showContent.
     */
    private int mMaxWidth, categoryId;
    /**
     * Current category; update returns early while it is null.
     */
    private DataType mCurrentDataType;
    private DataChannel mCurrentChannel;
    private ChannelSelectItem channelSelectItem;
    private MainListener mListener;
    private LinearLayout ll_empty;
    private LocalDataPref localSharePref;
    /**
     * Synthetic management row, recognised in the handlers by its name string; initView replaces
     * this instance.
     */
    DataChannel selfChannel = new DataChannel();
   private int count = 0;

    @Override
    public void initView(View container) {
        // Context and every view lookup come from the container, so it is stored first.
        mParent = container;
        context = mParent.getContext();

        mChannleListView = getView(mParent, R.id.mkt_channel_list);
        ll_empty = getView(mParent, R.id.ll_empty);
        TextView tv_empty = getView(mParent, R.id.tv_empty);
        tv_version = getView(mParent, R.id.tv_version);
        // Joins app version name and code, device model and brand, and the channel from
        // LocalDataPref; updateData(DataType) hides this text.
        String version = "Version:" +
                AppInfo.getVersionName(context) +
                "(" + AppInfo.getVersionCode(context) + ")\r\n"
                + Build.MODEL + "_" + Build.BRAND + "(" + LocalDataPref.getInstance().getChannel() + ")";
        tv_version.setText(version);

        mMaxWidth = (int) mParent.getContext().getResources().getDimension(R.dimen.dp_166);
        localSharePref =LocalDataPref.getInstance();
        selfChannel = new DataChannel();
        selfChannel.setChannelName("管理自建频道");
    }

    public void setHeaderInfo(String date, String week, String isFree) {
    }

    @Override
    public void initData() {
        // Without an item animator, setData and notifyDataSetChanged redraw rows with no change
        // animation.
        mChannleListView.setItemAnimator(null);
        initAdapter();
    }

    private void initAdapter() {
        // Created once and reused, while listeners and setAdapter are reapplied on each call,
        // including every non-empty update().
        if (channelDataAdapter == null) {
            channelDataAdapter = new ChannelDataAdapter(context);
        }
        channelDataAdapter.setOnItemViewClickedListener(this);
        channelDataAdapter.setOnItemViewTouchClickListener(this);
        channelDataAdapter.setOnItemViewLongClickedListener(this);
        channelDataAdapter.setOnItemViewFocusedListener(this);
        mChannleListView.setAdapter(channelDataAdapter);
        channelDataAdapter.setOverstepBorderListener(new OverstepBorderListener() {
            @Override
            public boolean onOverstepBorder(View view, Presenter.ViewHolder vh, int direction) {
                // Without a ChannelSelectItem the edge is consumed with true; otherwise left and
                // right edges go to overStep with the current category and false is returned, as
                // it is for other directions.
                if (channelSelectItem == null) {
                    return true;
                }
                if (direction == OVERSTEP_RIGHT) {
                    channelSelectItem.overStep(OVERSTEP_RIGHT, mCurrentDataType);
                } else if (direction == OVERSTEP_LEFT) {
                    channelSelectItem.overStep(OVERSTEP_LEFT, mCurrentDataType);
                }
                return false;
            }
        });
    }

    public View getParent() {
        return super.getParent();
    }

    public void setParent(View view) {
        mParent = view;
    }

    @Override
    public boolean requestFocus(int selectPostion) {
        if (mChannleListView != null && mChannleListView.getVisibility() == View.VISIBLE) {
            mChannleListView.post(() -> {
                int selectLastPosition = mChannleListView.getSelectedPosition();
                if (selectPostion == -1) {
                    mChannleListView.setSelectedPosition(selectLastPosition);
                    mChannleListView.requestFocus();
                } else {
                    mChannleListView.setSelectedPosition(selectPostion);
                    mChannleListView.requestFocus();
                }
            });
            return true;
        }
        return false;
    }

    @Override
    protected int getViewMaxWidth() {
        return mMaxWidth;
    }

    @Override
    protected int getViewMinWith() {
        // Hiding collapses the panel to zero width.
        return 0;
    }

    public void updateData(DataType type) {
        mCurrentDataType = type;
        // getCateId must hold a decimal integer or parseInt throws NumberFormatException before
        // the layout changes.
        categoryId = Integer.parseInt(type.getCateId());
        // Full width is set on the layout params directly, so the parent's params must be
        // LinearLayout.LayoutParams or the cast throws.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mParent.getLayoutParams();
        params.width = mMaxWidth;
        mParent.setLayoutParams(params);
        tv_version.setVisibility(View.GONE);
        mChannleListView.setVisibility(View.VISIBLE);
        // The self-built category joins the user's list and LocalDataPref's self-built channels
        // into a fresh list, then puts the management row at index 0 unless an equal entry already
        // exists.
        if(type.getCateName().equals("自建频道")){
            List<DataChannel> tempChannles = CustomDataManager.getInstance().getUserChannelList();
            mChannelList = new ArrayList<>();

            if(tempChannles!=null && !tempChannles.isEmpty()){
                mChannelList.addAll(tempChannles);
            }
            // share-code channels (SelfCodeDialog) are listed beside the uploaded ones
            mChannelList.addAll(LocalDataPref.getInstance().getSelfBuildChannels());
            if(!mChannelList.contains(selfChannel)){
                mChannelList.add(0,selfChannel);
            }
        }else {
            mChannelList = CustomDataManager.getInstance().getDataTypeList(type);
        }
        showContent();

        if (channelDataAdapter != null) {
            // After reloading, the previously marked holder is cleared; the last flag follows
            // isShowProgram.
            Presenter.ViewHolder lastHolder = channelDataAdapter.getLastHolder();
            channelDataAdapter.updateColor(lastHolder, false, false,
                    channelSelectItem == null ? false : channelSelectItem.isShowProgram());
        }
    }

    /**
     * A null area becomes an empty code and the category comes from a fixed lookup code. The
     * channel is selected by indexOf, else row 0: list [A, B, C] with B gives 1, with D gives -1
     * and then 0. A null or empty list changes nothing.
     */
    public void updateData(AreaEntity area, DataChannel channel) {
        String aeraCode = "";
        if (area != null) {
            aeraCode = area.getCode();
        }
        List<DataChannel> channelList = CustomDataManager.getInstance().getAreaChannelList(aeraCode);
        mCurrentDataType = CustomDataManager.getInstance().getTypeByCode("dfpd");
        mCurrentChannel = channel;
        int index = -1;
        if (channel != null && channelList != null) {
            index = channelList.indexOf(channel);
        }
        if (channelList != null && channelList.size() > 0) {
            if (index < 0 && channelList != null) {
                index = 0;
            }
            update(channelList, index);
        }
    }

    /**
     * Skipped until a category exists. A non-empty list ends with the grid visible and the adapter
     * reattached, filled and its row selected; an empty or null list hides both the grid and the
     * placeholder.
     */
    public void update(List<DataChannel> channels, int position) {
        if (mCurrentDataType == null) {
            return;
        }
        if (channels != null && channels.size() > 0) {
            mChannleListView.setVisibility(View.GONE);
            mChannleListView.setVisibility(View.VISIBLE);
            initAdapter();
            channelDataAdapter.setData(channels);
            mChannleListView.setSelectedPosition(position);
        } else {
            mChannleListView.setVisibility(View.GONE);
            ll_empty.setVisibility(View.GONE);
        }
    }

    /**
     * Only the favourites category (DataType.ID_COLLECT) shows the empty placeholder. Every other
     * category passes its list straight to the adapter and selects the first row.
     */
    private void showContent() {
        if (categoryId == DataType.ID_COLLECT) {
            // Null and empty lists are treated alike.
            if (mChannelList == null || mChannelList.size() ==0) {
                mChannleListView.setVisibility(View.GONE);
                ll_empty.setVisibility(View.VISIBLE);
                return;
            }
        }
        ll_empty.setVisibility(View.GONE);
        mChannleListView.setVisibility(View.VISIBLE);

        channelDataAdapter.setData(mChannelList);
        mChannleListView.setSelectedPosition(0);

        channelDataAdapter.notifyDataSetChanged();
    }

    public boolean hasFocus() {
        if (mChannleListView != null) {
            return mChannleListView.hasFocus();
        }
        return false;
    }

    public void setChannelSelectItem(ChannelSelectItem selectItem) {
        channelSelectItem = selectItem;
    }

    public void setEpglistener(MainListener listener) {
        mListener = listener;
    }

    public void programListRequest(DataChannel channel) {
        if (channelSelectItem != null) {
            channelSelectItem.programRequest(channel);
        }
    }

    /**
     * Implemented by the owner of the program panel; the list forwards menu, edge, focus and
     * program events to it.
     */
    public interface ChannelSelectItem {
        void showChooseMode();

        boolean isShowProgram();

        void overStep(int direction, DataType type);

        void itemSelect(DataChannel channel, boolean isImmediate, int position);

        void programRequest(DataChannel channel);

        void hideSelf();
    }

    @Override
    public void onItemClicked(View view, int position, Presenter.ViewHolder viewHolder, Object item) {
        DataChannel channel = (DataChannel) item;
        mCurrentViewHolder = viewHolder;
        if (channel == null) {
            return;
        }
        if (channel.getChannelName().equals("管理自建频道")) {
            if (channelSelectItem != null) {
                channelSelectItem.showChooseMode();
                return;
            }
        }
        LivePresenter.setCurrentChannelList(CustomDataManager.getInstance().getDataTypeList(mCurrentDataType));
        LivePresenter.setCurrentCategory(mCurrentDataType);
        if (channelDataAdapter.getLastHolder() != null) {
            channelDataAdapter.updateColor(channelDataAdapter.getLastHolder(), false, false, false);
        }
        channelDataAdapter.updateColor(viewHolder, true, false, false);

        if (mListener != null) mListener.onChangeChannel(channel);
    }

    @Override
    public boolean onItemLongClicked(View view, int position, Presenter.ViewHolder viewHolder, Object item) {
        try {
            DataChannel channel = (DataChannel) item;
            if (channel == null) {
                return false;
            }
            if (channel.getChannelName().equals("管理自建频道")) {
                return true;
            }
            boolean contains = localSharePref.isContainChannelCollect(channel);
            if (!contains) {
                if (channel.getMediaType() == 2) {
                    return true;
                }
                // The tip flag is written only while it is still false.
                boolean showTip = LocalDataPref.getInstance().getBoolean("IS_COMPETE_COLLECT_TIP", false);
                if(!showTip) {
                    LocalDataPref.getInstance().putValue("IS_COMPETE_COLLECT_TIP",true);
                }
                channel.setFav(true);
                channelDataAdapter.updateFav(viewHolder,true);
                localSharePref.addFav(channel);
            } else {
                channel.setFav(false);
                localSharePref.delFav(channel);
                channelDataAdapter.updateFav(viewHolder,false);
                // In this category the row goes (the adapter holds its own copy of the list), and
                // the empty placeholder appears once getTempCollect() is empty.
                if (mCurrentDataType.getCateName().equals(DataType.ID_COLLECT_NAME)) {
                    channelDataAdapter.setData(localSharePref.getTempCollect());
                }
                channelDataAdapter.notifyDataSetChanged();
                if (mCurrentDataType.getCateName().equals(DataType.ID_COLLECT_NAME)
                        &&( localSharePref.getTempCollect().size()==0 || localSharePref.getTempCollect()==null)
                ){
                    // INVISIBLE keeps the placeholder's space in the layout, unlike GONE.
                    ll_empty.setVisibility(View.VISIBLE);
                }else {
                    ll_empty.setVisibility(View.INVISIBLE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public void onItemFocusChanged(View view, Presenter.ViewHolder viewHolder, Object item, int position,boolean hasFocus) {
        DataChannel channel;

        if (hasFocus){
            channel = (DataChannel) item;
            mCurrentViewHolder = viewHolder;
            if (view == null) {
                return;
            }
            if (channelDataAdapter.getLastHolder() != null) {
                channelDataAdapter.updateColor(channelDataAdapter.getLastHolder(), false, false, false);
            }
            channelDataAdapter.updateColor(viewHolder, true, true,
                    channelSelectItem == null ? false : channelSelectItem.isShowProgram());
            if (channelSelectItem != null) {
                if(channel == null) {
                    return;
                }
                if(channel.getChannelName().equals("管理自建频道")){
                    return;
                }
                if (hasFocus) {
                    channelSelectItem.itemSelect(channel, true, position);
                }
            }
        }else {
            channelDataAdapter.updateColor(viewHolder,
                    (position == mChannleListView.getSelectedPosition()),
                    false,
                    channelSelectItem == null ? false : channelSelectItem.isShowProgram());
        }

    }


    public void freshBg(boolean autoFresh) {
    }

    /**
     * No-op until a row has been clicked or focused.
     */
    public void resetColor() {
        if (mCurrentViewHolder == null) return;
        channelDataAdapter.updateColor(mCurrentViewHolder, false, false, false);
    }
}
