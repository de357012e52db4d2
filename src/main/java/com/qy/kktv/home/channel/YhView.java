/*
 * Shows a program guide with a date column and a program list for one channel, and handles
 * remote-control focus, clicks and border moves between the two lists. A channel update goes
 * through updateData, which picks a date and asks YhDataManager for that day's Program. Its
 * callback runs refreshView, which finds the highlighted row and the playing row and passes them
 * to update, which posts the adapter changes. The fields mCurrentChannel, mCurrentDate and
 * mCurrentSelectionTime hold the last request, and the callback checks them to drop stale results.
 * A receiver registered in initView turns appointment result broadcasts into toasts and redraws
 * the matching rows; initView must run before initData, which uses the lists it finds.
 */
package com.qy.kktv.home.channel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.VerticalGridView;

import com.hjq.toast.ToastUtils;
import com.qy.kktv.BaseActivity;
import com.qy.kktv.R;
import com.qy.kktv.home.KkApplication;
import com.qy.kktv.home.adapter.ContentAdapter;
import com.qy.kktv.home.adapter.DateAdapter;
import com.qy.kktv.home.d.DataChannel;
import com.qy.kktv.home.d.DateItem;
import com.qy.kktv.home.d.Program;
import com.qy.kktv.home.d.YhContent;
import com.qy.kktv.home.menu.ItemOverStepBoard;
import com.qy.kktv.home.presenter.LivePresenter;
import com.qy.kktv.home.program.YhDataManager;
import com.qy.kktv.home.recyclerview.view.OnCustomFocusedListener;
import com.qy.kktv.home.recyclerview.view.OnCustomViewClickedListener;
import com.qy.kktv.home.recyclerview.view.OverstepBorderListener;
import com.qy.kktv.home.utils.DateUtils;
import com.qy.kktv.home.utils.ViewUtils;
import com.qy.kktv.home.utils.StringUtils;
import com.qy.kktv.home.yh.YhHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Acts as the click, focus and border listener for both adapters, and tells the two lists apart by
 * the type of holder or item passed in.
 */
public class YhView extends BaseFrameLayout implements
        OnCustomViewClickedListener,
        OnCustomFocusedListener,
        OverstepBorderListener {

    /**
     * Result codes for appoint: AppointmentReceiver maps each broadcast action to one code, and
     * appoint sends each code to its own handler.
     */
    public static final int APPOINT_SUCCESS = 0;
    public static final int APPOINT_FAIL = 1;
    public static final int CANCEL_APPOINT_SUCCESS = 2;
    public static final int FINISH_APPOINT = 3;
    public static final int REPLACE_APPOINT_SUCCESS = 4;
    public static final int REPLACE_APPOINT_FAIL = 5;
    public static final int CANCEL_APPOINT_FAIL = 6;
    public static final int APPOINT_TIME_OUT = 7;

    private VerticalGridView mProgramListView;
    private VerticalGridView mDateListView;
    private LinearLayout mNoDataContainer;
    private ImageView mNoDataIv;
    private TextView mNoDataTip;
    /**
     * Channel whose guide was last requested. It is compared by EPG id to decide whether a request
     * is a channel switch and whether a loaded result is still current; reset clears it.
     */
    private DataChannel mCurrentChannel;
    /**
     * Day shown, in the yyyyMMdd form that updateProgramDate stores in DateItem.mProgramDate, so
     * lookups in the date list compare against it with equals.
     */
    private String mCurrentDate;
    /**
     * Instant in milliseconds that picks the highlighted program row; onDateSelected shifts it by
     * whole days when the date changes.
     */
    private long mCurrentSelectionTime;
    /**
     * Read from the dp_250 dimension. It is reported as the maximum width and compared with the
     * parent width in requestFocus.
     */
    private int mMaxWidth;
    private Context context;
    /**
     * Last holder clicked or focused through this view; resetHolder redraws it when focus leaves
     * the date list to the left.
     */
    private Presenter.ViewHolder mCurrentDateViewHolder;
    private ContentAdapter contentAdapter;
    private DateAdapter dateAdapter;
    private MainListener mListener;
    private ItemOverStepBoard mItemOverStepBoard;
    private AppointmentReceiver mAppointmentReceiver;
    private IntentFilter mIntentFilter;
    /**
     * Wall-clock time of the last date-list rebuild. It stays zero until the first build, so the
     * first call to updateProgramDate always rebuilds.
     */
    private long mLastUpdateDateTime;

    /**
     * The board is told when focus leaves the date list to the left; if it is null, that move is
     * not consumed.
     */
    public YhView(ItemOverStepBoard ov) {
        mItemOverStepBoard = ov;
    }

    @Override
    public void initView(View view) {
        // The inflated layout must contain every id looked up below, because later methods use
        // these views without null checks.
        mParent = view;
        this.context = mParent.getContext();
        mProgramListView = getView(mParent, R.id.mkt_program_list);
        mDateListView = getView(mParent, R.id.kk_date);
        mNoDataContainer = getView(mParent,
                R.id.relative_program_no_data);
        mNoDataIv = getView(mParent, R.id.iv_program_negative);
        mNoDataTip = getView(mParent, R.id.tv_program_negative);

        mMaxWidth = (int) mParent.getContext().getResources()
                .getDimension(R.dimen.dp_250);
        // The application keeps the receiver, and through it this view, registered until
        // unregisterReceiver runs.
        registerReceiver();
    }

    /**
     * The receiver is created only when none exists, so repeated initView calls do not register it
     * twice. Each action added here needs a matching branch in AppointmentReceiver.onReceive; an
     * action without one is ignored.
     */
    private void registerReceiver() {
        if (mAppointmentReceiver == null) {
            mAppointmentReceiver = new AppointmentReceiver();
            mIntentFilter = new IntentFilter();
            mIntentFilter.addAction("broadcast_cancel_success");
            mIntentFilter.addAction("broadcast_appoint_success");
            mIntentFilter.addAction("broadcast_appoint_failed");
            mIntentFilter.addAction("broadcast_cancel_appoint_failed");
            mIntentFilter.addAction("broadcast_replace_appoint_failed");
            mIntentFilter.addAction("broadcast_timeout_appoint_failed");
            mIntentFilter.addAction("broadcast_finish_appoint");
            mIntentFilter.addAction("broadcast_replace_success");
            KkApplication.get().registerReceiver(mAppointmentReceiver, mIntentFilter);
        }
    }

    /**
     * Exceptions from unregistering are swallowed, and the field is cleared only when
     * unregistering succeeds.
     */
    public void unregisterReceiver() {
        if (mAppointmentReceiver != null) {
            try {
                KkApplication.get().unregisterReceiver(mAppointmentReceiver);
                mAppointmentReceiver = null;
            } catch (Exception e) {

            }
        }
    }

    /**
     * Gets channel-change and time-shift requests from program clicks. Without a listener, those
     * clicks fall through to appointment handling in onItemClicked.
     */
    public void setEpglistener(MainListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public void initData() {
        // Item animators are removed, so rows replaced by setData and notifyDataSetChanged change
        // without animation.
        mProgramListView.setItemAnimator(null);
        mDateListView.setItemAnimator(null);
        // Adapters are created once and reused; their listeners and list bindings are set again on
        // each call.
        checkProgramAdapter();
        checkDateAdapter();
    }

    private void checkProgramAdapter() {
        if (contentAdapter == null) {
            contentAdapter = new ContentAdapter(context);
        }
        contentAdapter.setOnItemViewFocusedListener(this);
        contentAdapter.setOnItemViewTouchClickListener(this);
        contentAdapter.setOnItemViewClickedListener(this);
        contentAdapter.setOverstepBorderListener(this);
        mProgramListView.setAdapter(contentAdapter);
    }

    private void checkDateAdapter() {
        if (dateAdapter == null) {
            dateAdapter = new DateAdapter(context);
        }
        dateAdapter.setOnItemViewFocusedListener(this);
        dateAdapter.setOnItemViewClickedListener(this);
        dateAdapter.setOverstepBorderListener(this);
        mDateListView.setAdapter(dateAdapter);
    }

    /**
     * Builds eight consecutive days around today and selects the one whose key equals
     * selectedDate. With today as day D, the items are D-4 through D+3 at indexes 0 to 7, and
     * today is at index 4.
     */
    private void updateProgramDate(String selectedDate) {
        // 同一天内只切换选中日期，跨天后重建日期列表
        if (mLastUpdateDateTime > 0
                && DateUtils.getDay(System.currentTimeMillis()) == DateUtils.getDay(mLastUpdateDateTime)) {
            setSelectedProgramDate(selectedDate);
            return;
        }

        // The timestamp is set before building, so a second call on the same day takes the early
        // return above.
        mLastUpdateDateTime = System.currentTimeMillis();

        // Fallback index when selectedDate is not among the eight days; index 5 is D+1.
        int position = 5;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(mLastUpdateDateTime);
        int addDay = -5;
        calendar.add(Calendar.DAY_OF_YEAR, addDay);
        List<DateItem> items = new ArrayList<DateItem>();
        // The day is advanced before each item is built, so starting at D-5 makes the first item
        // D-4.
        for (int i = 0; i < 8; i++) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            DateItem pd = new DateItem();
            pd.mWeek = DateUtils.getDayOfWeek(calendar);
            String formatD = "yyyyMMdd";
            // mProgramDate is the key matched against selectedDate and mCurrentDate; mDate is the
            // MM-dd label.
            pd.mProgramDate = YhDataManager.formatProgramDate(formatD, calendar.getTimeInMillis());
            pd.mDate = YhDataManager.formatProgramDate("MM-dd",
                    calendar.getTimeInMillis());
            if (selectedDate.equals(pd.mProgramDate)) {
                position = i;
            }
            items.add(pd);
        }

        updateDate(items, position);
    }


    /**
     * Posted to the date list so it runs after pending layout. It finds the first item whose key
     * equals date, loads that day through onDateSelected and moves the selection there; if no item
     * matches, nothing happens.
     */
    public void setSelectedProgramDate(final String date) {
        mDateListView.post(new Runnable() {
            @Override
            public void run() {
                dateAdapter.getViewHolders();
                if (dateAdapter.getViewHolders() != null) {
                    for (ItemBridgeAdapter.ViewHolder holder : dateAdapter
                            .getViewHolders()) {
                        if (holder == null && holder.getViewHolder() != null) {
                            continue;
                        }
                    }
                }

                // date must not be null, since each item is compared with date.equals.
                for (int i = 0; i < dateAdapter.getItemCount(); i++) {
                    DateItem item = (DateItem) dateAdapter.getItem(i);
                    if (item != null && date.equals(item.mProgramDate)) {
                        onDateSelected(item, i);
                        mDateListView.setSelectedPosition(i);
                        break;
                    }
                }
            }
        });
    }

    /**
     * Shifts mCurrentSelectionTime by the number of list positions between the old and new date,
     * so the same time of day stays highlighted on the new day, and then reloads. Example: old
     * date at index 4 and new at index 6 gives delta 2, which adds 172,800,000 ms. If the old date
     * is not listed, the selection time is unchanged.
     */
    public void onDateSelected(Object newObj, int newPosition) {
        if (newObj == null) {
            return;
        }
        // 取出上次选中的日期
        String oldDate = mCurrentDate;

        int oldPosition = getProgramDatePosition(oldDate);
        long selectionTime = mCurrentSelectionTime;
        if (oldPosition >= 0) {
            int delta = newPosition - oldPosition;
            mCurrentSelectionTime = selectionTime + (delta * 24 * 3600 * 1000);
        }
        DateItem newDate = (DateItem) newObj;
        // forceUpdate true makes updateData reload even when this date equals mCurrentDate.
        updateData(mCurrentChannel, true, newDate.mProgramDate);
    }

    /**
     * Linear search over the date adapter. It returns -1 for a blank date or one that is not
     * listed.
     */
    public int getProgramDatePosition(String currentDate) {
        if (StringUtils.isBlank(currentDate)) {
            return -1;
        }
        for (int i = 0; i < dateAdapter.getItemCount(); i++) {
            DateItem item = (DateItem) dateAdapter.getItem(i);
            if (item != null && currentDate.equals(item.mProgramDate)) {
                return i;
            }
        }
        return -1;
    }


    /**
     * Posted through the program list, so the date adapter's data and selection change on the UI
     * queue after pending layout. A null list is ignored.
     */
    public void updateDate(final List<DateItem> data, final int position) {
        if (data == null) {
            return;
        }
        mProgramListView.post(new Runnable() {
            @Override
            public void run() {
                dateAdapter.setData(data);
                mDateListView.setSelectedPosition(position);
            }
        });
    }

    @Override
    public View getParent() {
        return super.getParent();
    }

    /**
     * Replaces the root view whose width requestFocus compares with mMaxWidth.
     */
    public void setParent(View parentView) {
        this.mParent = parentView;
    }

    /**
     * When the parent is not at full width, the date rows are rebound first. Focus goes to the
     * date list and its current selection is applied again only when the adapter has items; if it
     * is empty, this returns false.
     */
    @Override
    public boolean requestFocus(int direction) {
        if (mParent.getWidth() != mMaxWidth && mProgramListView != null) {
            dateAdapter.notifyDataSetChanged();
        }
        if (dateAdapter != null && dateAdapter.getItemCount() > 0) {
            mDateListView.post(new Runnable() {
                @Override
                public void run() {
                    mDateListView.setSelectedPosition(mDateListView.getSelectedPosition());
                    mDateListView.requestFocus();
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
        return 0;
    }

    /**
     * Non-forced update: it reloads only when the channel or the date differs from the stored
     * ones.
     */
    public void updateData(final DataChannel channel) {
        updateData(channel, false);
    }

    /**
     * Chooses the date only when the channel differs from mCurrentChannel. If the live presenter
     * is time-shifting on this same channel, its shift position is used; otherwise the current
     * time is used. For the same channel, the stored date and selection time are kept.
     */
    public void updateData(final DataChannel channel, boolean forceUpdate) {
        if (channel == null) {
            return;
        }
        // The view's context must be a live screen (BaseActivity), or this cast throws.
        LivePresenter presenter = ((BaseActivity) context).getLivePresenter();
        // 检测日期
        if (mCurrentChannel == null
                || StringUtils.isBlank(mCurrentChannel.getEpgId())
                || !mCurrentChannel.getEpgId().equals(channel.getEpgId())) {
            // A shift play time above zero is treated as active time-shift playback; refreshView
            // likewise treats zero as live.
            if ( presenter.getShiftPlayTime() > 0
                    && presenter.getCurrentChannel() != null
                    && !StringUtils.isBlank(presenter.getCurrentChannel().getEpgId())
                    && presenter.getCurrentChannel()
                    .getEpgId().equals(channel.getEpgId())) {
                mCurrentSelectionTime = presenter.getShiftPlayTime();
                mCurrentDate = YhDataManager.formatProgramDate(mCurrentSelectionTime);
            } else {
                mCurrentSelectionTime = System.currentTimeMillis();
                mCurrentDate = YhDataManager.formatProgramDate(System.currentTimeMillis());
            }

        }
        updateData(channel, forceUpdate, mCurrentDate);
    }

    /**
     * Reloads the guide for channel and toSwitchDate when forced, or when the channel or date
     * differs. The state fields are updated before the asynchronous load, so the callback can tell
     * whether a newer request replaced it.
     */
    public void updateData(final DataChannel channel, boolean forceUpdate,
                           final String toSwitchDate) {
        if (channel == null) {
            return;
        }
        boolean upToDate = true;
        if (forceUpdate
                || channel == null
                || mCurrentChannel == null
                || StringUtils.isBlank(mCurrentChannel.getEpgId())
                || !mCurrentChannel.getEpgId().equals(channel.getEpgId())
                || TextUtils.isEmpty(toSwitchDate)
                || !toSwitchDate.equals(mCurrentDate)) {
            upToDate = false;
        }
        if (!upToDate) {

            // A different EPG id counts as a channel switch, and a switch always makes refreshView
            // run updateProgramDate.
            boolean switchChannel = true;

            if (mCurrentChannel != null
                    && !StringUtils.isBlank(mCurrentChannel.getEpgId())
                    && mCurrentChannel.getEpgId().equals(
                    channel.getEpgId())) {

                switchChannel = false;
            }

            final boolean switchChannelF = switchChannel;

            // Stored before loading, so a later call overwrites them and the earlier callback's
            // check fails.
            mCurrentDate = toSwitchDate;
            mCurrentChannel = channel;

            if (channel != null) {
                // 特殊判断
                if (channel.getChannelNum() == -100 || channel.getChannelNum() == -101) {
                    // A null program leaves contents null, so update shows the no-data tip.
                    refreshView(null, switchChannelF);
                    return;
                }
                // 不支持回看的频道不显示一天以前的节目单
                if (!channel.isSupportBack()) {
                    // Only a date whose value lies more than 24 hours in the past is blocked;
                    // today and future dates pass.
                    long date = DateUtils.getLongDate(mCurrentDate);
                    if (date < System.currentTimeMillis()
                            && (System.currentTimeMillis() - date) > 24 * 60 * 60 * 1000) {
                        refreshView(null, switchChannelF);
                        return;
                    }
                }

                // switchDateF records whether getProgram returned null for this day before the
                // load started.
                Program p = YhDataManager.getInstance().getProgram(
                        channel.getEpgId(), toSwitchDate);

                boolean switchDateF = (p == null);

                YhDataManager.getInstance().loadProgramByChannelId(context,
                        channel.getEpgId(), toSwitchDate,
                        new YhDataManager.LoadProgramCallBack() {
                            @Override
                            public void onFinish(Program program) {

                                // Drops the result if the channel or date is no longer current,
                                // because a newer updateData may have run while loading.
                                if (mCurrentChannel != null
                                        && !TextUtils.isEmpty(mCurrentChannel.getEpgId())
                                        && mCurrentChannel.getEpgId().equals(
                                        channel.getEpgId())
                                        && toSwitchDate
                                        .equals(mCurrentDate)) {
                                    // willupdate is always true on a channel switch. For the same
                                    // channel it is true only when getProgram had returned null
                                    // and the load returned a program.
                                    boolean willupdate = switchChannelF ? true
                                            : (program != null && switchDateF);
                                    refreshView(program, willupdate);
                                }
                            }

                        });
            }
        }
    }

    /**
     * Chooses the rows: for a channel without playback support, only upcoming contents when
     * something is playing, otherwise the whole day. It then scans for the row covering
     * mCurrentSelectionTime and the row covering the play time.
     */
    private void refreshView(Program program, boolean willupdate) {
        List<YhContent> contents = null;
        if (program != null) {
            if (!mCurrentChannel.isSupportBack()) {
                if (program.getPlayingProgramContent() != null) {
                    contents = program.getWillPlayContents();
                } else {
                    contents = program.getContent();
                }
            } else {
                contents = program.getContent();
            }
        }

        int selectedPosition = -1;
        YhContent playPC = null;
        LivePresenter presenter = ((BaseActivity) context).getLivePresenter();
        // Zero means no time shift, so the playing marker uses the current time.
        long playTime = presenter.getShiftPlayTime();
        long nowTime = System.currentTimeMillis();
        if (playTime == 0) {
            playTime = nowTime;
        }
        long selectionTime = mCurrentSelectionTime;

        if (contents != null && contents.size() > 0) {
            // Intervals are half-open, and later matches overwrite earlier ones. Example: rows
            // 10:00-11:00 and 11:00-12:00 with the selection at 11:00 give index 1, because index
            // 0 ends exactly at 11:00.
            for (int i = 0; i < contents.size(); i++) {
                YhContent pc = contents.get(i);
                if (pc != null && selectionTime >= pc.getStartTime() && selectionTime < pc.getEndTime()) {
                    selectedPosition = i;
                }
                if (pc != null && playTime >= pc.getStartTime()
                        && playTime < pc.getEndTime()) {
                    playPC = pc;
                }
            }
            // When no row covers the selection time, such as a time on another day, the first row
            // is highlighted.
            if (selectedPosition == -1) {
                selectedPosition = 0;
            }
        }

        if (willupdate) {
            updateProgramDate(mCurrentDate);
        }
        update(selectedPosition, playPC, contents);
    }

    /**
     * With rows, shows the list and posts the data swap, setting the channel, the playing row and
     * the data before the selection and refresh. With null or empty rows, hides the list and shows
     * the no-data tip.
     */
    public void update(final int selectionPosition, final YhContent currentContent, final List<YhContent> yhContents) {
        if (yhContents != null && yhContents.size() > 0) {
            mProgramListView.setVisibility(View.VISIBLE);
            mNoDataContainer.setVisibility(View.GONE);

            mProgramListView.post(new Runnable() {
                @Override
                public void run() {

                    if (contentAdapter == null) {
                        return;
                    }
                    contentAdapter.setCurChannel(mCurrentChannel);
                    contentAdapter.setCurrentPlay(currentContent);
                    contentAdapter.setData(yhContents);
                    mProgramListView.setSelectedPosition(selectionPosition);
                    contentAdapter.notifyDataSetChanged();
                }
            });
        } else {
            mProgramListView.setVisibility(View.GONE);
            updateNoDataInfo(false);
            mNoDataContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Chooses between the loading text and the empty-guide text; this view only passes false.
     */
    private void updateNoDataInfo(boolean isLoading) {

        if (isLoading) {
            mNoDataTip.setText(R.string.loading);
        } else {
            mNoDataTip.setText(R.string.playbill_null);
        }
    }

    /**
     * Callback to the host; here only itemSelect is called, whenever any row gains focus.
     */
    public interface ProgramRequest {
        public void channelRequestFocus();

        public void itemSelect();
    }

    private ProgramRequest programRequest;

    public void setProgramRequest(ProgramRequest programRequest) {
        this.programRequest = programRequest;
    }


    /**
     * For a program row: a playing row changes channel, an ended row starts time-shift playback
     * over its start and end, and any other row toggles its appointment. A date row gets the focus
     * background and loads its day.
     */
    @Override
    public void onItemClicked(View itemView, int position,
                              Presenter.ViewHolder holder, Object item) {
        if (item == null) {
            return;
        }

        mCurrentDateViewHolder = holder;
        if (item instanceof YhContent) {
            YhContent pc = (YhContent) item;
            if (pc == null) {
                return;
            }
            if (pc.isPlaying()) {
                //可以进行换台
                if (mListener != null) {
                    mListener.onChangeChannel(mCurrentChannel);
                    return;
                }
            }

            if (pc.getEndTime() < System.currentTimeMillis() && mListener != null) {
                //选择之前的时间，进行回播
                LivePresenter.setCurrentProgramContent(pc);
                mListener.playShiftChannel(mCurrentChannel, pc.getStartTime(), pc.getEndTime());

            }else {
                startAppoint(pc, context);
            }
        } else if (item instanceof DateItem) {
            DateAdapter.DateHolder header = (DateAdapter.DateHolder) holder;
            header.view.setBackgroundResource(R.drawable.bg_channel_num_focus);
            onDateSelected(item, position);
        }
    }

    /**
     * Toggles the state: a row with an appointment is cancelled, and any other row is appointed.
     */
    private void startAppoint(YhContent yt, Context context) {
        if (yt.isAppointment()) {
            YhHelper.cancel(yt, context);
        } else {
            YhHelper.appoint(yt, context);
        }
    }

    /**
     * Redraws the remembered holder as unfocused and unselected through the date adapter; before
     * any click or focus it does nothing.
     */
    private void resetHolder() {
        if (mCurrentDateViewHolder == null) {
            return;
        }
        dateAdapter.updateColor(mCurrentDateViewHolder, false, false);
    }
    /**
     * Any row that gains focus notifies the host. Focusing a date loads that day, so moving
     * through dates reloads the guide. Both lists then restyle the row by its focus and by whether
     * it is the list's selected position.
     */
    @Override
    public void onItemFocusChanged(View itemView,
                                   Presenter.ViewHolder holder, Object item, int position,
                                   boolean havefocus) {


        if (havefocus && programRequest != null) {
            programRequest.itemSelect();
        }

        if (holder instanceof DateAdapter.DateHolder) {
            DateAdapter.DateHolder header = (DateAdapter.DateHolder) holder;
            if (havefocus) {
                mCurrentDateViewHolder = holder;
                onDateSelected(item, position);
            }
            boolean isSelect = position == mDateListView.getSelectedPosition();
            dateAdapter.updateColor(header, havefocus, isSelect);
        } else if (holder instanceof ContentAdapter.ProgramViewHolder) {
            ContentAdapter.ProgramViewHolder header = (ContentAdapter.ProgramViewHolder) holder;
            if (havefocus) {
                header.view.setBackgroundResource(R.drawable.bg_channel_num_focus);
            } else {
                header.view.setBackgroundResource(R.drawable.translate);
            }
            boolean isSelect = position == mProgramListView
                    .getSelectedPosition();
            contentAdapter.updateTitle(holder, isSelect, havefocus);
        }
    }

    /**
     * Returns true when the move is consumed. From dates, right enters the programs, or plays the
     * disabled animation if they are hidden, and returns false; left clears the date highlight and
     * hands over to the board. From programs, left returns to the dates.
     */
    @Override
    public boolean onOverstepBorder(View itemView, Presenter.ViewHolder holder, int direction) {
        if (holder instanceof DateAdapter.DateHolder) {
            if (direction == OVERSTEP_RIGHT) {
                if (mProgramListView.getVisibility() == View.VISIBLE) {
                    mProgramListView.requestFocus();
                } else {
                    ViewUtils.performDisableAnimation(mProgramListView, direction);
                }
            } else if (direction == OVERSTEP_LEFT) {
                resetHolder();
                if (mItemOverStepBoard != null) {
                    mItemOverStepBoard.overBoard(3, OVERSTEP_LEFT);
                    return true;
                }
            }
            return false;
        } else if (holder instanceof ContentAdapter.ProgramViewHolder) {
            if (direction == OVERSTEP_LEFT) {
                if (mDateListView.getVisibility() == View.VISIBLE) {
                    mDateListView.requestFocus();
                } else {
                    ViewUtils.performDisableAnimation(mDateListView, direction);
                }
                return true;
            }
        }
        return false;
    }


    /**
     * The first vararg is the program the result is about, and the second is the replaced program
     * for a replace result; missing arguments stay null. Unknown types are ignored.
     */
    public void appoint(int type, YhContent... objects) {
        YhContent passiveContent = null;
        YhContent replacePc = null;

        if (objects != null && objects.length > 0) {
            passiveContent = objects[0];
        }
        if (objects != null && objects.length > 1) {
            replacePc = objects[1];
        }

        switch (type) {
            case APPOINT_SUCCESS:
                onAppointSuccess(passiveContent);
                break;
            case APPOINT_FAIL:
                onAppointFailed();
                break;
            case CANCEL_APPOINT_SUCCESS:
                onCancelAppointment(passiveContent);
                break;
            case FINISH_APPOINT:
                onFinishAppointment(passiveContent);
                break;
            case REPLACE_APPOINT_SUCCESS:
                onReplaceAppointSuccess(passiveContent, replacePc);
                break;
            case REPLACE_APPOINT_FAIL:
                onReplaceAppointFailed();
                break;
            case CANCEL_APPOINT_FAIL:
                onCancelAppointFailed();
                break;
            case APPOINT_TIME_OUT:
                onAppointTimeOut(passiveContent);
                break;
        }
    }

    private void onAppointFailed() {
        ToastUtils.show(R.string.appoint_failed);
    }

    private void onAppointTimeOut(YhContent passiveContent) {
        ToastUtils.show(R.string.timeout_appoint_failed);
    }

    private void onCancelAppointFailed() {
        ToastUtils.show(R.string.cancel_appoint_failed);
    }

    private void onReplaceAppointFailed() {
        ToastUtils.show(R.string.replace_appoint_failed);
    }

    private void onAppointSuccess(YhContent passiveContent) {
        ToastUtils.show(R.string.appoint_success);
        refreshAppoint(passiveContent);
    }

    private void onFinishAppointment(YhContent activeContent) {
        refreshAppoint(activeContent);
    }

    /**
     * Both the new and the replaced rows are redrawn, so each shows its new appointment state.
     */
    private void onReplaceAppointSuccess(YhContent passiveContent, YhContent activeContent) {
        ToastUtils.show(R.string.replace_appoint_success);
        refreshAppoint(passiveContent);
        refreshAppoint(activeContent);
    }

    private void onCancelAppointment(YhContent activeContent) {
        ToastUtils.show(R.string.cancel_appointment);
        refreshAppoint(activeContent);
    }

    /**
     * Only holders the adapter currently has are checked. Rows are matched by hashCode rather than
     * identity, so an object received from the broadcast can match the listed one.
     */
    private void refreshAppoint(YhContent passiveContent) {
        if (passiveContent == null) {
            return;
        }
        List<ItemBridgeAdapter.ViewHolder> holders = contentAdapter.getViewHolders();
        if (holders == null || holders.size() <= 0) {
            return;
        }
        for (ItemBridgeAdapter.ViewHolder holder : holders) {
            if (holder == null) {
                continue;
            }
            YhContent pc = (YhContent) holder.getItem();
            if (pc != null && passiveContent.hashCode() == pc.hashCode()) {
                // The title is redrawn with the row's current selection and focus, so the styling
                // stays the same.
                contentAdapter.updateTitle(holder.getViewHolder(), mProgramListView.getSelectedPosition() == holder.getPosition(), holder.getViewHolder().view.hasFocus());
            }
        }
    }

    /**
     * Maps each action to a result code, reading the program from param_program and, for a
     * replace, the replaced program from param_replaced_program. It is registered without a
     * handler, so onReceive runs on the main thread and can touch views.
     */
    private class AppointmentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent == null) {
                return;
            }

            if ("broadcast_appoint_success"
                    .equals(intent.getAction())) {
                YhContent yt = intent.getParcelableExtra("param_program");
                appoint(APPOINT_SUCCESS, yt);
            } else if ("broadcast_appoint_failed"
                    .equals(intent.getAction())) {
                appoint(APPOINT_FAIL);
            } else if ("broadcast_cancel_success"
                    .equals(intent.getAction())) {
                YhContent yt = intent.getParcelableExtra("param_program");
                appoint(CANCEL_APPOINT_SUCCESS, yt);
            } else if ("broadcast_finish_appoint"
                    .equals(intent.getAction())) {
                YhContent yt = intent.getParcelableExtra("param_program");
                appoint(FINISH_APPOINT, yt);
            } else if ("broadcast_replace_success"
                    .equals(intent.getAction())) {
                YhContent yt = intent.getParcelableExtra("param_program");
                YhContent replaceProgram = intent
                        .getParcelableExtra("param_replaced_program");
                appoint(REPLACE_APPOINT_SUCCESS, yt, replaceProgram);
            } else if ("broadcast_replace_appoint_failed"
                    .equals(intent.getAction())) {
                appoint(REPLACE_APPOINT_FAIL);
            } else if ("broadcast_cancel_appoint_failed".equals(intent.getAction())) {
                appoint(CANCEL_APPOINT_FAIL);
            } else if ("broadcast_timeout_appoint_failed".equals(intent.getAction())) {
                YhContent yt = intent.getParcelableExtra("param_program");
                appoint(APPOINT_TIME_OUT, yt);
            }
        }
    }

    /**
     * With the channel cleared, the next updateData treats any channel as new, picks a fresh date
     * and reloads.
     */
    public void reset() {
        mCurrentChannel = null;
    }

}
