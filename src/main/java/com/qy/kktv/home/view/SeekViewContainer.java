/*
 * Drives the time-shift seek bar and the play/pause button, passing seek, tap, up-key and click
 * events on to the IHk controller. init must run before show, because show reads the advance flag
 * that init stores. In advance mode the bar is given Long.MAX_VALUE as the current time instead of
 * the system clock.
 */
package com.qy.kktv.home.view;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.qy.kktv.R;
import com.qy.kktv.home.hk.HkBottomContainer;
import com.qy.kktv.home.hk.IHk;

public class SeekViewContainer extends HkBottomContainer {

	private SeekBarView mSvSeek;
	private View mVAction;
	private boolean mIsAdvance;

	public SeekViewContainer(Context context, IHk timeShift, View parent) {
		super(context, timeShift, parent);
	}

	public void init(boolean isAdvance, long startTime, long endTime, long curPlayingTime) {
		mIsAdvance = isAdvance;
		show(startTime, endTime, curPlayingTime);
	}

	public void show(long startTime, long endTime, long curPlayingTime) {

		long curTime = mIsAdvance ? Long.MAX_VALUE : System.currentTimeMillis();
		mSvSeek.show(startTime, endTime, curTime, curPlayingTime);
	}

	/**
	 * The icon shows the next action: a paused player shows the play icon.
	 */
	public void changePlayState(boolean paused) {
		if (paused) {
			mVAction.setBackgroundResource(R.mipmap.ic_to_play);
		} else {
			mVAction.setBackgroundResource(R.mipmap.ic_to_pause);
		}
	}

	@Override
	protected void initView() {
		mSvSeek = mParent.findViewById(R.id.sv_shift_seek);
		mVAction = mParent.findViewById(R.id.v_shift_action);
	}

	@Override
	protected void initListener() {
		mSvSeek.setOnSeekListener(new SeekBarView.OnSeekListener() {
			@Override
			public void onSeekChanging() {
				mTimeShift.reset();// 拖动的时候一直回调
			}

			@Override
			public void onSeekChanged(long curTime, long maxTime) {
				mTimeShift.seekTo(curTime, maxTime);
				if (!mSvSeek.hasFocus()) {
					requestFocus();
				}
			}

			@Override
			public void onSeekExceed() {
				Toast.makeText(mContext, "已经是直播中了", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onNoMoveTap() {
				mTimeShift.changePlayState();
			}
		});

		// Only a DPAD_UP key-down is consumed, passed on as overstepSeek(1); all other keys fall
		// through to default handling.
		mSvSeek.setOnKeyListener((v, keyCode, event) -> {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
					mTimeShift.overstepSeek(1);
					return true;
				}
			}
			return false;
		});

		mSvSeek.setOnFocusChangeListener((v, hasFocus)-> mSvSeek.onFocusChange(hasFocus));

		mParent.findViewById(R.id.fl_shift_action).setOnClickListener(v -> mTimeShift.changePlayState());
	}

	@Override
	public void requestFocus() {
		if (isShow()) {
			mSvSeek.requestFocus();
			mSvSeek.requestFocusFromTouch();
			mTimeShift.getFocus(this);
		}
	}

	/**
	 * Left empty: this container has no per-item focus state to clear.
	 */
	@Override
	public void loseFocus(boolean useCrumb) {
	}

}
