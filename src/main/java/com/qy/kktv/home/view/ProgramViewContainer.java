/*
 * Shows one day's program schedule for a channel in a horizontal grid and passes clicks, focus,
 * border keys and scrolling on to the IHk controller. init loads the day that holds the playing
 * time, marks the playing and live rows, and returns the playing program through ProgramLoader.
 * refreshPrograms then swaps in other dates. Both loads write the requested date into mCurDateStr
 * before the asynchronous callback, and drop any result whose date no longer matches, so only the
 * newest request touches the grid. initListener relies on the adapter that initView creates.
 */
package com.qy.kktv.home.view;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import androidx.leanback.widget.HorizontalGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.qy.kktv.R;
import com.qy.kktv.home.adapter.YhContentAdapter;
import com.qy.kktv.home.d.Program;
import com.qy.kktv.home.d.YhContent;
import com.qy.kktv.home.hk.HkBottomContainer;
import com.qy.kktv.home.hk.IHk;
import com.qy.kktv.home.presenter.LivePresenter;
import com.qy.kktv.home.program.YhDataManager;
import com.qy.kktv.home.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class ProgramViewContainer extends HkBottomContainer {

	HorizontalGridView mHgvPrograms;
	/**
	 * The requested or shown day as yyyyMMdd; it is null after a failed first load.
	 */
	String mCurDateStr;
	YhContentAdapter mYhContentAdapter;
	boolean mIsAdvance;
	/**
	 * Time of the last accepted key-down, used by the 300 ms key throttle.
	 */
	private long mLastKeyDownTime;
	private String mChannelId;

	public ProgramViewContainer(Context context, IHk timeShift, View parent) {
		super(context, timeShift, parent);
	}

	public void init(String channelId, boolean isAdvance, long curTime, long curPlayingTime, ProgramLoader loader) {
		mChannelId = channelId;
		mIsAdvance = isAdvance;
		String dateStr = DateUtils.getDateStr(curPlayingTime, "yyyyMMdd");
		mCurDateStr = dateStr;
		mTimeShift.showLoading();
		YhDataManager.getInstance().loadProgramByChannelId(mContext, channelId, mCurDateStr, new YhDataManager.LoadProgramCallBack() {

			@Override
			public void onFinish(Program program){
				// Runs the result on the UI thread through the grid's message queue, so the
				// adapter and the selection are changed there.
				mHgvPrograms.post(() ->{
					List<YhContent> contents = program == null ? null : program.getContent();
					// A refreshPrograms call made in the meantime changed mCurDateStr, so this
					// older result is dropped.
					if (!dateStr.equals(mCurDateStr)) {
						return;
					}
					// Nothing loaded: the day is not shown, so choosing it again loads it again.
					if (contents == null) {
						mCurDateStr = null;
						mTimeShift.hideLoading();
						loader.result(null);
						return;
					}

					mTimeShift.hideLoading();
					YhContent curPlayingEntity = null;
					YhContent curLivingEntity = null;

					List<YhContent> retContents = new ArrayList<>(contents.size());
					// The break also drops every later entry, so this trimming expects the list in
					// start-time order. With mIsAdvance false and the time at 20:00, a program
					// starting at 20:30 ends the list.
					for (YhContent contentEntity : contents) {
						long startTime = contentEntity.getStartTime();

						if (curTime < startTime && !mIsAdvance) { // 去除回看不展示的节目
							break;
						}
						long endTime = contentEntity.getEndTime();

						if (isInRange(startTime, endTime, curPlayingTime)) { // 当前时移时间即为播放节目
							curPlayingEntity = contentEntity;
						}

						if (isInRange(startTime, endTime, curTime)) { // 获取当前时间的节目
							curLivingEntity = contentEntity;
						}

						retContents.add(contentEntity);
					}
					// Covers the case where the first program starts after the current time, which
					// trims the list to nothing.
					if (retContents.isEmpty()) {
						loader.result(null);
						return;
					}
					// If the playing time falls in no kept program, init reports null and leaves
					// the adapter untouched.
					if (curPlayingEntity == null) {
						loader.result(null);
						return;
					}

					int curPlayingPosition = retContents.indexOf(curPlayingEntity);
					int curLivingPosition = curLivingEntity == null ? -1 : retContents.indexOf(curLivingEntity);

					// Mode and highlight positions go in before setData, so the rows are bound
					// with them.
					mYhContentAdapter.init(mIsAdvance, curPlayingPosition, curLivingPosition);
					mYhContentAdapter.setData(retContents);
					mHgvPrograms.setSelectedPosition(curPlayingPosition);

					loader.result(curPlayingEntity);

					// 延后请求焦点
					mHgvPrograms.post(new Runnable() {

						@Override
						public void run() {
							mHgvPrograms.requestFocus();
						}
					});
				});
			}
		});

	}

	/**
	 * Loads dateStr and keeps lastDateStr so a failure can restore it. type 1 selects and focuses
	 * the last program, type 2 the first, and any other value selects the first without focus.
	 */
	public void refreshPrograms(String dateStr, int type) {
		if (dateStr.equals(mCurDateStr)) {
			return;
		}

		String lastDateStr = mCurDateStr;
		mCurDateStr = dateStr;
		mTimeShift.showLoading();
		YhDataManager.getInstance().loadProgramByChannelId(mContext, mChannelId, dateStr, new YhDataManager.LoadProgramCallBack() {
			@Override
			public void onFinish(Program program){
				List<YhContent> contents = program == null ? null : program.getContent();
				if (!dateStr.equals(mCurDateStr)) {
					return;
				}
				// On failure the grid still shows lastDateStr's programs, so choosing this day
				// again loads it again.
				if (contents == null) {
					mCurDateStr = lastDateStr;
					mTimeShift.hideLoading();
					Toast.makeText(mContext, "节目单获取失败，请稍后重试！", Toast.LENGTH_SHORT).show();
					return;
				}

				YhContent curPlayingEntity = null;
				YhContent curLivingEntity = null;

				List<YhContent> retContents = new ArrayList<>(contents.size());
				// Reads the clock afresh rather than reusing init's times, since playback has
				// moved on since then.
				long curTime = System.currentTimeMillis();
				long curPlayingTime = getCurPlayingTime();

				for (YhContent contentEntity : contents) {
					long startTime = contentEntity.getStartTime();

					if (curTime < startTime && !mIsAdvance) { // 去除回看不展示的节目
						break;
					}

					long endTime = contentEntity.getEndTime();

					if (isInRange(startTime, endTime, curPlayingTime)) { // 当前时移时间即为播放节目
						curPlayingEntity = contentEntity;
					}

					if (isInRange(startTime, endTime, curTime)) { // 获取当前时间的节目
						curLivingEntity = contentEntity;
					}

					retContents.add(contentEntity);
				}
				// An empty list, for example a future day without advance where every program
				// starts after now, is handled like a failed load.
				if (retContents.isEmpty()) {
					mCurDateStr = lastDateStr;
					mTimeShift.hideLoading();
					Toast.makeText(mContext, "节目单获取失败，请稍后重试！", Toast.LENGTH_SHORT).show();
					return;
				}

				// Unlike init, a day without the playing program is allowed; -1 leaves no row
				// marked as playing.
				int curPlayingPosition = curPlayingEntity == null ? -1 : retContents.indexOf(curPlayingEntity);
				int curLivingPosition = curLivingEntity == null ? -1 : retContents.indexOf(curLivingEntity);

				mYhContentAdapter.setCurPlayingPosition(curPlayingPosition);
				mYhContentAdapter.setCurLivingPosition(curLivingPosition);
				mYhContentAdapter.clearSelection();
				mYhContentAdapter.setData(retContents);

				mTimeShift.hideLoading();

				switch (type) {
				case 1: // 选中最后一个节目并获取焦点
					mHgvPrograms.setSelectedPosition(retContents.size() - 1);
					selectProgram(retContents.get(retContents.size() - 1));
					requestFocus();
					break;
				case 2: // 选中第一个节目并获取焦点
					mHgvPrograms.setSelectedPosition(0);
					selectProgram(retContents.get(0));
					requestFocus();
					break;
				// Selects the first program but leaves focus where it is.
				default:
					mHgvPrograms.setSelectedPosition(0);
					selectProgram(retContents.get(0));
					break;
				}
			}
		});
	}

	/**
	 * Only moves the playing mark to the grid's selected row and does not start playback itself.
	 */
	public void playCurSelectProgram() {
		mYhContentAdapter.setCurPlayingPosition(mHgvPrograms.getSelectedPosition());
	}

	@Override
	protected void initView() {
		mHgvPrograms = mParent.findViewById(R.id.hgv_shift_programs);
		// A negative margin the size of dp_4 makes neighbouring items overlap.
		mHgvPrograms.setHorizontalMargin(-(int) mContext.getResources().getDimension(R.dimen.dp_4));

		mYhContentAdapter = new YhContentAdapter(mContext);
		mHgvPrograms.setAdapter(mYhContentAdapter);
	}

	@Override
	protected void initListener() {
		// A click on the playing row toggles pause. A click on any other program asks the
		// controller to play it and moves the playing mark there.
		mYhContentAdapter.setOnItemViewClickedListener((containerView, position, viewHolder, item) -> {
			mTimeShift.reset();

			if (position == mYhContentAdapter.getCurPlayingPosition()) { // 已经播放节目，点击后暂停或开始
				mTimeShift.changePlayState();
				return;
			}

			if (item instanceof YhContent) {
				mTimeShift.clickProgram((YhContent) item);
				mYhContentAdapter.setCurPlayingPosition(position);
			}
		});

		mYhContentAdapter.setOnItemViewFocusedListener((containerView, itemViewHolder, item, position, hasFocus) -> {
			mYhContentAdapter.onFocusChange(itemViewHolder, hasFocus, position);
			if (hasFocus) {
				mTimeShift.reset();
				mTimeShift.getFocus(this);
				if (item instanceof YhContent) {
					selectProgram((YhContent) item);
				}
			}
		});

		mYhContentAdapter.setOverstepBorderListener((containerView, viewHolder, overstep) -> {
			mTimeShift.reset();
			mTimeShift.overstepProgram(overstep);
			return true;
		});

		mYhContentAdapter.setItemKeyListener(
				(containerView, position, keyEvent, keyCode, viewHolder, item) -> {
					// Key-downs within 300 ms of the last accepted one are consumed. Downs at 0,
					// 200 and 350 ms: 200 is dropped, and 350 is accepted because 350 − 0 > 300.
					// Key-up events always pass through.
					if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
						long curTime = System.currentTimeMillis();
						if ((curTime - mLastKeyDownTime) > 300) {
							mLastKeyDownTime = curTime;
						} else {
							return true;
						}
					}
					return false;
				});

		mHgvPrograms.setOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				mTimeShift.reset();
			}
		});
	}

	@Override
	public void requestFocus() {
		// An empty or hidden grid has no item to take focus, so the request is skipped.
		if (isShow() && mHgvPrograms.getChildCount() > 0) {
			mHgvPrograms.requestFocus();
			mHgvPrograms.requestFocusFromTouch();
			mTimeShift.getFocus(this);
		}
	}

	@Override
	public void loseFocus(boolean useCrumb) {
		mYhContentAdapter.parentLoseFocus(mYhContentAdapter.getViewHolder(mHgvPrograms.getSelectedPosition()), useCrumb);
	}

	final boolean isInRange(long startTime, long endTime, long time) {
		// A half-open range: a 10:00–11:00 program holds 10:00 but not 11:00, so a boundary time
		// matches only the next program.
		return time >= startTime && time < endTime;
	}

	/**
	 * Subtracts the time-shift interval from the clock. An interval of 60000 puts playback one
	 * minute behind, and 0 returns the live time.
	 */
	private long getCurPlayingTime() {
		long currentTime = System.currentTimeMillis();
		long interval = LivePresenter.getShiftInterval();
		if (interval == 0) {
			return currentTime;
		}
		return (currentTime - interval);
	}

	/**
	 * Passes the playing time when it falls inside the program, and the program's start time
	 * otherwise. With playback at 10:20, the 10:00–11:00 program gets 10:20, while the 11:00–12:00
	 * program gets 11:00.
	 */
	private void selectProgram(YhContent entity) {
		long startTime = entity.getStartTime();
		long endTime = entity.getEndTime();
		long curPlayingTime = getCurPlayingTime();
		if (isInRange(startTime, endTime, curPlayingTime)) {
			mTimeShift.selectProgram(entity, curPlayingTime);
		} else {
			mTimeShift.selectProgram(entity, startTime);
		}
	}

	/**
	 * Gets the playing program, or null when loading failed, nothing was kept or no program covers
	 * the playing time.
	 */
	public interface ProgramLoader {
		void result(YhContent initProgram);
	}

}
