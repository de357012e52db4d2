/*
 * Shows the second-level choices of a settings menu in one vertical grid and applies the one the
 * user clicks. updateData picks a category by index (0 stream, 1 decoder, 2 scale, 3 favourite, 4
 * picture flip, 5 region, 6 channel list at start-up, 7 auto start, 8 remember source). It fills
 * that category's option list once, reads the stored value to choose the starting row, and swaps
 * the category's adapter, built on first use and then reused, into the grid. It records the
 * category in parentPosition, which clickItem reads later to decide which adapter to mark and
 * which preference or presenter call to make; region clicks are instead handled by a listener set
 * in updateData. initView must run first, since it supplies the grid and the context clickItem
 * needs.
 */
package com.qy.kktv.home.settings;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.qy.kktv.BaseActivity;
import com.qy.kktv.R;
import com.qy.kktv.home.LocalDataPref;
import com.qy.kktv.home.adapter.AddressAdapter;
import com.qy.kktv.home.adapter.ChildItemAdapter;
import com.qy.kktv.home.adapter.PrivinceAdapter;
import com.qy.kktv.home.area.LocalManager;
import com.qy.kktv.home.channel.BaseFrameLayout;
import com.qy.kktv.home.d.AreaEntity;
import com.qy.kktv.home.d.DataChannel;
import com.qy.kktv.home.d.KkVideoStream;
import com.qy.kktv.home.d.SetBean;
import com.qy.kktv.home.presenter.LivePresenter;
import com.qy.kktv.home.utils.CustomDataManager;
import com.qy.kktv.home.view.BaseFramlayout;
import com.qy.kktv.home.view.OnItemViewFocusedListener;

import java.util.ArrayList;
import java.util.List;

public class ChildItemsKkBaseView extends BaseFrameLayout implements OnItemViewFocusedListener {
	
	/**
	 * Single grid into which every category's adapter is swapped; it is found in initView.
	 */
	private VerticalGridView mVerticalGridView;
	private Drawable mDrawableBg;
	private BaseFramlayout baseFramlayout;
	 /**
	  * Index of the category the grid currently shows; updateData sets it and clickItem reads it
	  * to route a click. It starts at 0, the stream category.
	  */
	 private int parentPosition = 0;
	private ChildItemAdapter reverseAdapter;//画面翻转
	private ChildItemAdapter channelDataAdapter;//频道数据呢
	private ChildItemAdapter bootAdapter;//开机启动
	private ChildItemAdapter collectAdapter;
	private ChildItemAdapter startAdapter;
	private ChildItemAdapter decodeAdapter;//解码
	private ChildItemAdapter scaleAdapter;//显示比例
	private AddressAdapter streamAdapter;//信号源
	private PrivinceAdapter privinceAdapter;//地区切换
	private ChildItemAdapter rememberSourceAdapter;//记忆



	/**
	 * Each option list is filled only on the first visit to its category, so later visits reuse
	 * the same SetBean objects the adapter already holds.
	 */
	private List<SetBean> decodeData = new ArrayList<>();//解码
	private List<SetBean> scaleData = new ArrayList<>();//显示比例
	private List<SetBean> startData = new ArrayList<>();//开机启动
	private List<SetBean> collectData = new ArrayList<>();//添加收藏如何
	private List<SetBean> reverseData = new ArrayList<>();//画面翻转
	private List<SetBean> channelData = new ArrayList<>();//频道数据呢
	private List<SetBean> bootData = new ArrayList<>();//开机启动
	private List<SetBean> rememberSourceData = new ArrayList<>();//记忆

	private List<KkVideoStream> streamList;//信号源
	/**
	 * Index of the chosen stream, set by updateData and by stream clicks, and used by
	 * updateFirstText for the count in the title.
	 */
	private int currentStream;
	private List<AreaEntity> areaEntityList = new ArrayList<>();

	/**
	 * Receives the new stream title after a stream click; while it is null the title is built but
	 * not passed on.
	 */
	private ChildSelectItem childSelectItem;
	
	/**
	 * Taken from the grid's parent in initView; clickItem does nothing unless it is a
	 * BaseActivity.
	 */
	private Context context;
	private int mMaxWidth;


	
	/**
	 * Only stores the frame; the grid and the context arrive later through initView.
	 */
	public ChildItemsKkBaseView(BaseFramlayout baseFramlayout) {
		this.baseFramlayout = baseFramlayout;
	}
	
	@Override
	public void initView(View view) {
		mParent = view;
		context = mParent.getContext();
		// updateData uses this grid without a null check, so initView has to be called before it.
		mVerticalGridView = getView(mParent, R.id.setlist_child);

	}
	
	@Override
	public void initData() {


	}
	
	public void setDrawableBg(Drawable drawable) {
		mDrawableBg = drawable;
	}
	
	@Override
	public View getParent() {
		return super.getParent();
	}
	public void setParent(View parent) {
		mParent = parent;
	}
	/**@param position 该参数表示该view内部的childView需要获得焦点*/
	@Override
	public boolean requestFocus(int position) {
		// A grid that is missing or not visible gets no request, and the call returns false.
		if (mVerticalGridView != null && mVerticalGridView.getVisibility() == View.VISIBLE) {
			// Selection and focus are posted to the grid's message queue so they run after the
			// current pass; true therefore means the request was scheduled, not that focus was
			// taken.
			mVerticalGridView.post(() -> {
				mVerticalGridView.setSelectedPosition(position);
				mVerticalGridView.requestFocus();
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
		return mMaxWidth;
	}
	
	/**
	 * setting becomes parentPosition, unless it is the region setting and the
	 * region list is not there yet. streamIndex is only used
	 * when setting is 0. dataList is stored whatever setting is.
	 */
	public void updateData(Context parent, List<KkVideoStream> dataList,int setting, int streamIndex) {
		// Kept so the region branch can put the old category back when no region list is
		// available.
		int lastParentPosition = parentPosition;
		parentPosition = setting;
		this.streamList =dataList;
		currentStream = streamIndex;
		if(setting==0) {//选择信号源
			// The adapter is built once, but its data and marked row are set again on every visit,
			// so a new stream list replaces the old one.
			if (streamAdapter==null){
				streamAdapter = new AddressAdapter(parent);
			}
				streamAdapter.setData(dataList);
				streamAdapter.setSelectPosition(streamIndex);
				mVerticalGridView.setAdapter(streamAdapter);
				mVerticalGridView.setSelectedPosition(streamIndex);
			streamAdapter.setOnItemViewFocusedListener(this);
			streamAdapter.setOnItemClickListener((view, position) -> clickItem(position));
		}else if(setting==1){//解码
			// Row numbers match stored decoder values: 0 系统, 1 硬解, 2 软解. A stored 2 opens on 软解,
			// and with nothing stored the grid opens on 系统.
			if(decodeData.isEmpty()){
				decodeData.add(new SetBean(0,"系统"));
				decodeData.add(new SetBean(1,"硬解"));
				decodeData.add(new SetBean(2,"软解"));
			}
			//获取系统设置里面解码
			int decodePosition = LocalDataPref.getInstance().getInt("USER_DECODE_mk", 0);

			// Built only once, so the start position given to the constructor counts on the first
			// visit only; later visits just move the grid's selection.
			if(decodeAdapter==null) {
				decodeAdapter = new ChildItemAdapter(parent, decodeData, decodePosition);
			}
			mVerticalGridView.setSelectedPosition(decodePosition);
			mVerticalGridView.setAdapter(decodeAdapter);

			decodeAdapter.setOnItemViewFocusedListener(this);
			decodeAdapter.setOnItemClickListener((view, position) -> {
				clickItem(position);
			});
		}else if(setting==2) {

			if (scaleData.isEmpty()) {
				scaleData.add(new SetBean(0, "智能全屏"));
				scaleData.add(new SetBean(1, "原始比例"));
				scaleData.add(new SetBean(2, "4：3"));
				scaleData.add(new SetBean(3, "16：9"));
			}
			int scalePosition = 0;
			DataChannel currentChannel = LivePresenter.getCurrentPlayChannel();//获取当前频道，判断是否含有缩放记录,默认0
			if (currentChannel != null) {
				// -1 stands for "no record", which falls back to 1, the scale the player starts with
				// (LivePresenter.initPlayer). With no current channel the position is always 0.
				int scaleRecord = LocalDataPref.getInstance().getInt("USER_SCALE_mk", -1);
				// Example: a stored 3 opens on 16：9, while no record (-1) opens on 原始比例.
				if (scaleRecord >= 0) {
					scalePosition = scaleRecord;
				} else {
					scalePosition = 1;
				}
			}

			if(scaleAdapter==null) {
				scaleAdapter = new ChildItemAdapter(parent, scaleData, scalePosition);
			}
			mVerticalGridView.setSelectedPosition(scalePosition);
			mVerticalGridView.setAdapter(scaleAdapter);

			scaleAdapter.setOnItemViewFocusedListener(this);
			scaleAdapter.setOnItemClickListener((view, position) -> {
				clickItem(position);

			});
		}else if(setting==3) {
			if(collectData.isEmpty()){
				collectData.add(new SetBean(0,"是"));
				collectData.add(new SetBean(1,"否"));
			}
			// Opens on 是 (index 0) when the playing channel is a favourite, else on 否 (index 1).
			boolean collect = LivePresenter.getCurrentPlayChannel() != null && LocalDataPref.getInstance().isContainChannelCollect(LivePresenter.getCurrentPlayChannel());
			int startPosition = collect?0:1;

			if(collectAdapter==null) {
				collectAdapter = new ChildItemAdapter(parent, collectData, startPosition);
			}
			// The mark follows the channel now playing, not the one of the last visit.
			collectAdapter.setSelect(startPosition);
			mVerticalGridView.setSelectedPosition(startPosition);
			mVerticalGridView.setAdapter(collectAdapter);

			collectAdapter.setOnItemViewFocusedListener(this);
			collectAdapter.setOnItemClickListener((view, position) -> {
				clickItem(position);
			});
		}else if(setting==4) {//画面翻转
			if(reverseData.isEmpty()){
				reverseData.add(new SetBean(0,"是"));
				reverseData.add(new SetBean(1,"否"));
			}
			boolean reverse = LocalDataPref.getInstance().getSwitchReverse();//是否画面翻转
			// A stored true opens on 是 (row 0), false on 否 (row 1).
			int startPosition = reverse?0:1;

			if(reverseAdapter==null) {
				reverseAdapter = new ChildItemAdapter(parent, reverseData, startPosition);
			}
			mVerticalGridView.setSelectedPosition(startPosition);
			mVerticalGridView.setAdapter(reverseAdapter);

			reverseAdapter.setOnItemViewFocusedListener(this);
			reverseAdapter.setOnItemClickListener((view, position) -> {
				clickItem(position);
			});
		}else if(setting==5){//地区切换
			 // Row of the current region, used both as the starting selection and as the delayed
			 // scroll target.
			 int index =  LocalManager.getInstance().getCurrentCodeIndex();
			 // The region list is fetched only while it is empty. If it is still null, the grid
			 // keeps its previous adapter, and clicks in it still go to that setting.
			 if (areaEntityList==null||areaEntityList.isEmpty()){
			 	areaEntityList= LocalManager.getInstance().getRegionList();
			}
			if (areaEntityList==null){
				parentPosition = lastParentPosition;
				return;
			}
			if (privinceAdapter==null) {
				privinceAdapter = new PrivinceAdapter(parent, areaEntityList,index);
			}
			mVerticalGridView.setSelectedPosition(index);
			mVerticalGridView.setAdapter(privinceAdapter);




			// Scrolls to the current region again 200 ms after the adapter is swapped in, so the
			// grid can lay out its new rows first.
			mVerticalGridView.postDelayed(new Runnable() {
				@Override
				public void run() {
					mVerticalGridView.scrollToPosition(index);
				}
			},200);
			privinceAdapter.setOnItemClickListener(new PrivinceAdapter.OnItemClickListener() {
				@Override
				public void onItemClick(View view, int position, AreaEntity areaEntity) {
					// Entries without a code are ignored. Otherwise the code is saved,
					// CustomDataManager reloads its data, and the clicked row is marked and
					// scrolled into view.
					if (areaEntity!=null &&!TextUtils.isEmpty(areaEntity.getCode())) {
						LocalDataPref.getInstance().saveUserRegion(areaEntity.getCode());
						CustomDataManager.getInstance().updateNativeData();
						privinceAdapter.setSelectPosition(position);
						privinceAdapter.notifyDataSetChanged();
						mVerticalGridView.smoothScrollToPosition(position);
					}
				}
			});
		}else   if(setting==6) {//频道数据呢，开机时进入的频道列表

			if(channelData.isEmpty()){
				channelData.add(new SetBean(0,"上次历史"));
				channelData.add(new SetBean(1,"进入收藏"));
				channelData.add(new SetBean(2,"默认设置"));
			}
			// The stored value is used directly as the row: 0 上次历史, 1 进入收藏, 2 默认设置, with 0 when
			// nothing is stored.
			int channelSettingPosition = LocalDataPref.getInstance().getInt("CHANNEL_START_SETTINGS",0);

			if(channelDataAdapter==null) {
				channelDataAdapter = new ChildItemAdapter(parent, channelData, channelSettingPosition);
			}
			mVerticalGridView.setSelectedPosition(channelSettingPosition);
			mVerticalGridView.setAdapter(channelDataAdapter);

			channelDataAdapter.setOnItemViewFocusedListener(this);
			channelDataAdapter.setOnItemClickListener((view, position) -> {
				clickItem(position);
			});
		} else if(setting==7) {//开机启动
			if (bootData.isEmpty()) {
				bootData.add(new SetBean(0, "是"));
				bootData.add(new SetBean(1, "否"));
			}
			boolean autoStart = LocalDataPref.getInstance().isAutoStart();//是否主机开机自动启动，默认否
			int bootPosition = autoStart ? 0 : 1;
			if (bootAdapter == null) {
				bootAdapter = new ChildItemAdapter(parent, bootData, bootPosition);
			}
			mVerticalGridView.setSelectedPosition(bootPosition);
			mVerticalGridView.setAdapter(bootAdapter);

			bootAdapter.setOnItemViewFocusedListener(this);
			bootAdapter.setOnItemClickListener((view, position) -> {
			clickItem(position);
			});
		}else if(setting==8) {

			if(rememberSourceData.isEmpty()){
				rememberSourceData.add(new SetBean(0,"记忆上次源"));
				rememberSourceData.add(new SetBean(1,"不记录"));
			}

			// Read under the same key that clickItem writes, so the mark follows the last choice;
			// with nothing stored it opens on 不记录.
			boolean rememberSource= LocalDataPref.getInstance().getBoolean("KEY_JIYI_LAST",false);
			int startPosition = rememberSource?0:1;

			if(rememberSourceAdapter==null) {
				rememberSourceAdapter = new ChildItemAdapter(parent, rememberSourceData, startPosition);
			}
			mVerticalGridView.setSelectedPosition(startPosition);
			mVerticalGridView.setAdapter(rememberSourceAdapter);

			rememberSourceAdapter.setOnItemViewFocusedListener(this);
			rememberSourceAdapter.setOnItemClickListener((view, position) -> {
				clickItem(position);
			});
		}
	}

	@Override
	public void onItemFocusChanged(View containerView, RecyclerView.ViewHolder viewHolder, int position, boolean hasFocus) {
		if(hasFocus){
			if(containerView==null) return;

		}
	}

	//处理子项点击，按当前设置项保存选择
	private void clickItem(int childPosition) {
		// Each action depends on reaching the presenter or preferences through a BaseActivity
		// context; with any other context the click is ignored.
		if (context instanceof BaseActivity) {
			BaseActivity activity = (BaseActivity)context;

			LivePresenter livePresenter =activity.getLivePresenter();
			if(parentPosition==0){
				// Records the index, refreshes the title, marks the row and then asks the
				// presenter to switch. Example: clicking row 1 of 4 streams yields the title
				// 信号源(2/4).
				currentStream = childPosition;
				updateFirstText();
				streamAdapter.setSelect(childPosition);
				streamAdapter.notifyDataSetChanged();
				livePresenter.changeStream(childPosition);
			}else if(parentPosition ==1){//设置软硬解
				decodeAdapter.setSelect(childPosition);
				decodeAdapter.notifyDataSetChanged();
				// The row index is passed as is, with the same numbering as the decoder options: 0
				// 系统, 1 硬解, 2 软解.
				livePresenter.changeDecoder(childPosition);
			}else if(parentPosition ==2){//设置播放比例，
				scaleAdapter.setSelect(childPosition);
				scaleAdapter.notifyDataSetChanged();


				// The row index is passed as is, with the same numbering as the scale options 0 to
				// 3.
				livePresenter.changeScale(childPosition);
			}else if(parentPosition ==3){//添加收藏
				// With no channel playing there is nothing to add or remove.
				if (LivePresenter.getCurrentPlayChannel() == null) {
					return;
				}
				collectAdapter.setSelect(childPosition);
				collectAdapter.notifyDataSetChanged();
				LocalDataPref pref= LocalDataPref.getInstance();
				DataChannel currentChannel = LivePresenter.getCurrentPlayChannel();
				boolean isHaveCollect =pref.isContainChannelCollect(LivePresenter.getCurrentPlayChannel());
				// Choosing 是 for a channel that is already a favourite only moves the mark, and
				// nothing is added a second time.
				if(childPosition==0&&!isHaveCollect) {//添加收藏
					pref.addTempCollect(LivePresenter.getCurrentPlayChannel());
                    LivePresenter.getCurrentPlayChannel().setFav(true);
					pref.addFav(currentChannel);
				}else if(childPosition==1){//不添加收藏
					pref.removeCollect(LivePresenter.getCurrentPlayChannel());
                    LivePresenter.getCurrentPlayChannel().setFav(false);

					pref.delFav(currentChannel);

				}
			}else if(parentPosition==4){//画面翻转
				reverseAdapter.setSelect(childPosition);
				reverseAdapter.notifyDataSetChanged();
				// Row 0 saves flip on and row 1 saves it off; no other row writes anything.
				if(childPosition==0){
					LocalDataPref.getInstance().saveReverse(true);
				}else if(childPosition==1){
					LocalDataPref.getInstance().saveReverse(false);
				}
			}else if(parentPosition==5){//地区切换
				// Only the mark is moved here; the region itself is saved by the listener set up
				// in updateData.
				privinceAdapter.setSelect(childPosition);
				privinceAdapter.notifyDataSetChanged();
			}else if(parentPosition ==6){//频道数据呢，开机时进入的频道列表
				channelDataAdapter.setSelect(childPosition);
				channelDataAdapter.notifyDataSetChanged();

				// Stored under the key that updateData reads, so the next visit opens on this row.
				LocalDataPref.getInstance().putInt("CHANNEL_START_SETTINGS",childPosition);

			}else if(parentPosition ==7){//开机启动
				// Any row other than 0 turns auto start off.
				if (childPosition == 0) {
					LocalDataPref.getInstance().setAutoStart(true);
				} else {
					LocalDataPref.getInstance().setAutoStart(false);
				}

				bootAdapter.setSelect(childPosition);
				bootAdapter.notifyDataSetChanged();
			}else if(parentPosition ==11){//开机启动
				if (childPosition == 0) {
					LocalDataPref.getInstance().setAutoBoot(true);
				} else {
					LocalDataPref.getInstance().setAutoBoot(false);
				}

				startAdapter.setSelect(childPosition);
				startAdapter.notifyDataSetChanged();
			}else if(parentPosition ==8) {
				if (childPosition == 0) {
					// Written under the key that updateData reads for this category.
					LocalDataPref.getInstance().putBoolean("KEY_JIYI_LAST",true);
				} else {
					LocalDataPref.getInstance().putBoolean("KEY_JIYI_LAST",false);
				}

				rememberSourceAdapter.setSelect(childPosition);
				rememberSourceAdapter.notifyDataSetChanged();
			}
		}
	}
	/**
	 * Builds the stream entry's title and hands it to childSelectItem. Example: 5 streams with
	 * currentStream 2 give 信号源(3/5); an empty or null list gives just 信号源.
	 */
	private void updateFirstText(){
		String title ="";
		if(streamList==null||streamList.isEmpty()){
			title="信号源";
		}else {
			int num =currentStream+1;
			// The 1-based number is capped at the list size: currentStream 5 in a list of 5 gives
			// 5/5, not 6/5.
			if(num>=streamList.size()){
				num=streamList.size();
			}
			title ="信号源("+num+"/"+streamList.size()+")";
		}
		if(childSelectItem!=null){
			childSelectItem.refreshParentData(title);
		}
	}
	public void setChildSelectItem(ChildSelectItem childSelectItem) {
		this.childSelectItem = childSelectItem;
	}

	/**
	 * Callback that receives the rebuilt stream title after a stream click.
	 */
	public interface ChildSelectItem{
		void refreshParentData(String title);
	}

}
