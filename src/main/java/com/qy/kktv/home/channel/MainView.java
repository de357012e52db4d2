/*
 * Hosts the EPG menu. One inflated layout is split among a category list, a channel list, a region
 * list and a program list, plus user-center, pay, login and share-group panels. Selections move
 * from category to channel to program through the listener callbacks registered in initListener,
 * and each callback toggles container visibility to choose what shows on the right. The
 * constructor (which runs initView) must come first, then initData, which loads the types and
 * computes channelIndex, then initFocus, which uses that index and registers the listeners. Region
 * picks reach the channel list through a main-thread Handler after a short delay.
 */
package com.qy.kktv.home.channel;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;

import com.qy.kktv.R;
import com.qy.kktv.home.config.ConfigManager;
import com.qy.kktv.home.d.AreaEntity;
import com.qy.kktv.home.d.DataChannel;
import com.qy.kktv.home.d.DataType;
import com.qy.kktv.home.d.HideTimeEvent;
import com.qy.kktv.home.menu.ItemOverStepBoard;
import com.qy.kktv.home.presenter.LivePresenter;
import com.qy.kktv.home.recyclerview.view.OverstepBorderListener;
import com.qy.kktv.home.utils.CategoryTypes;
import com.qy.kktv.home.utils.CategoryUtils;
import com.qy.kktv.home.utils.CustomDataManager;
import com.qy.kktv.home.utils.MaskLoginChecker;
import com.qy.kktv.home.utils.PayCodeChecker;
import com.qy.kktv.home.utils.QrCodeUtils;
import com.qy.kktv.home.utils.UserManager2;
import com.qy.kktv.home.view.DisFocusListener;
import com.qy.kktv.home.view.ChannelMenuTimer;
import com.qy.kktv.home.view.TimeHideListener;
import com.qy.kktv.home.view.UserCenterListener;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import com.qy.kktv.home.area.LocalManager;

/***
 * epg主界面
 */
public class MainView extends FrameLayout implements View.OnClickListener, UserCenterListener, ItemOverStepBoard,
        TimeHideListener, DisFocusListener {

    /**
     * Left column holding the category list; hidden while the program list is open and shown again
     * by showCategory or programRequest.
     */
    private ConstraintLayout categoryContainer;

    private FrameLayout channelContainer;

    private FrameLayout programContainer;

    /**
     * The iv_back view, visible only while the program list is open; clicking it returns to the
     * category list.
     */
    private View programTab;

    private ChannelCategoryView categoryView;

    private DataView channelView;

    private YhView programView;

    private RegionView regionView;

    private FrameLayout regionContainer;

    private BuildAddView buildAddView;

    /**
     * The tv_back view; its final visibility after a channel pick follows isSupportBack, and
     * clicking it opens the program list for selectedChannel.
     */
    private View backView;

    public UserCenterView userCenterView;

    private MainListener epgMenuListener;

    /**
     * 当前选中的焦点index
     */
    private int channelIndex;

    /***
     * 当前在播放的频道
     */
    private DataChannel playingChannel;
    /**
     * Channel last highlighted in the channel list, or the first channel of a newly picked
     * category; showProgram does nothing while it is null.
     */
    private DataChannel selectedChannel;
    /**
     * Category last picked in the list or read from LivePresenter by initFocus; the channel
     * callback checks it to keep the back view hidden for region categories.
     */
    private DataType currentType;

    /**
     * Position passed to programView.requestFocus when focus leaves the channel list to the right;
     * read from a dimension resource in the constructor.
     */
    private int focusIndex;

    /**
     * Visible categories from CustomDataManager, set by initData; positions reported by the
     * category callback index into this list.
     */
    private List<DataType> dataTypes;
    private Handler handler;
    public UserLoginViewMask loginMask;
    private ImageView qrCodeView;
    private TextView feedbackTipView;
    private ImageView loadingIndicator;
    public PayListView payListView;
    private View feedbackView;
    /**
     * Shows the QR feedback panel; posted three seconds after construction and removed when the
     * pay list or user center opens, so it cannot appear over them.
     */
    private Runnable showCodeRunnable = new Runnable() {
        @Override
        public void run() {
            showCodeView(true);
        }
    };
    /**
     * True after DPAD_RIGHT on the user-center entry while logged in; while true, dimissUserCenter
     * leaves the user center visible. Other key presses on that entry, or a category pick, clear
     * it.
     */
    private boolean userCenterShowing = false;

    public MainView(Context context) {
        this(context, null, 0);
    }

    public MainView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The layout must be inflated before any findViewById below, and the handler must exist
        // before the QR branch posts to it.
        LayoutInflater.from(context).inflate(R.layout.epg_layout, this);
        createHandler();
        loginMask = findViewById(R.id.login_mask);
        buildAddView = findViewById(R.id.build_add_view);
        userCenterView = findViewById(R.id.my_view);
        buildAddView.setDisFocus(this);
        payListView = findViewById(R.id.pay_list);
        payListView.setDisFocus(this);
        payListView.setDimissTime(this);
        categoryContainer = findViewById(R.id.category_container);
        channelContainer = findViewById(R.id.channel_container);
        programContainer = findViewById(R.id.epg_container);
        regionContainer = findViewById(R.id.region_container);
        qrCodeView = findViewById(R.id.img_qr);
        feedbackTipView = findViewById(R.id.txt_tip);
        loadingIndicator = findViewById(R.id.img_loading);
        feedbackView = findViewById(R.id.right_container);
        feedbackTipView.setText(ConfigManager.getInstance().getFeedBackTip());
        int size = (int) getResources().getDimension(R.dimen.number_160);
        // When the config holds a picture value, a QR bitmap sized from a dimension resource is
        // drawn now and the panel is shown three seconds later; otherwise the QR image, tip and
        // container stay hidden.
        if (!TextUtils.isEmpty(ConfigManager.getInstance().getOKPic())) {
            qrCodeView.setImageBitmap(QrCodeUtils.createQRCode(ConfigManager.getInstance().getFeedBackPic(), size, 0));
            handler.removeCallbacks(showCodeRunnable);
            handler.postDelayed(showCodeRunnable, 3000);
        } else {
            qrCodeView.setVisibility(GONE);
            feedbackTipView.setVisibility(GONE);
            feedbackView.setVisibility(GONE);
        }
        regionContainer.setVisibility(GONE);
        focusIndex = (int) getResources().getDimension(R.dimen.number_62);
        programTab = findViewById(R.id.iv_back);
        programTab.setOnClickListener(this);
        backView = findViewById(R.id.tv_back);
        backView.setOnClickListener(this);
        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.iv_epg).setOnClickListener(this);
        findViewById(R.id.tab_tv).setOnClickListener(this);

        // initView builds the four sub-views; setTypeView below passes categoryView, so this call
        // has to come first.
        initView();
        showIndi(true);
        userCenterView.setTypeView(categoryView);
    }

    /**
     * 事件监听
     */
    private void createHandler() {
        // Created once on the main looper. Message code 2 carries an AreaEntity from a region pick
        // and reloads the channel list for that region, marking the currently playing channel;
        // arg1 and arg2 are set by the sender but not read here.
        if (handler == null)
            handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg != null && msg.what == 2) {
                        channelView.updateData((AreaEntity) msg.obj, LivePresenter.getCurrentPlayChannel());
                    }
                    super.handleMessage(msg);
                }
            };
    }

    private void showIndi(boolean isShow) {
        // The cast requires the loading image's drawable to be an AnimationDrawable.
        AnimationDrawable drawable = (AnimationDrawable) loadingIndicator.getDrawable();
        if (isShow)
            drawable.start();
        else
            drawable.stop();
    }

    /**
     * 注入Fragemntmanager
     *
     * @param fragmentManager
     */
    public void bindAct(FragmentManager fragmentManager) {
        userCenterView.setFragmentManager(fragmentManager);
    }

    /***
     * 分类/// 请求焦点
     */
    public void cateGoryRequest(int focusIndex) {
        // Ignored until initView has created categoryView.
        if (categoryView != null)
            categoryView.requestFocus(focusIndex);
    }

    /**
     * Hides only the user center and pay list; the channel, region and program containers keep
     * their state.
     */
    public void clearRight() {
        if (userCenterView.getVisibility() != GONE)
            userCenterView.setVisibility(GONE);
        payListView.setVisibility(GONE);
    }

    /**
     * The user center exits first, then the category list's title view is refreshed.
     */
    public void clearUserView() {
        userCenterView.exitOut();
        freshTitleView();
    }

    public void destoryView() {
        programView.unregisterReceiver();
    }

    @Override
    public void dimissUserCenter() {
        // Both checkers are stopped on every call, but the user center is hidden only when
        // userCenterShowing is false, so a dismiss right after DPAD_RIGHT on the user-center entry
        // keeps it on screen.
        MaskLoginChecker.getInstance().stop();
        PayCodeChecker.getInstance().stop();
        if (!userCenterShowing) {
            if (userCenterView.getVisibility() != GONE)
                userCenterView.setVisibility(GONE);
        }
    }


    /***
     * 选中指定的分组和频道
     * DataType选中的
     * DataChannel选中的频道
     */
    public void findPosition(DataType selectedType, DataChannel selectedChannel) {
        // Requires dataTypes from initData. A missing or empty channel list for the type hides the
        // back view and leaves both lists untouched.
        if (selectedType == null) {
            return;
        }

        List<DataChannel> channels = CustomDataManager.getInstance().getDataTypeList(selectedType);

        //如果频道数据没有就空就不能刷新
        if (channels == null || channels.size() == 0) {
            backView.setVisibility(GONE);
            return;
        }
        int currentCategoryIndex = dataTypes.indexOf(selectedType);

        categoryView.updateData(dataTypes, currentCategoryIndex);

        try {
            // indexOf gives -1 for an absent channel; self-built categories shift by one, so index
            // 2 becomes 3 and an absent channel becomes 0. Any exception sets 0.
            channelIndex = channels.indexOf(selectedChannel);
            if (CategoryUtils.isSelfBuildCategory(selectedType)) {
                channelIndex = channelIndex + 1;
            }
        } catch (Exception e) {
            channelIndex = 0;
        }

        channelContainer.setVisibility(VISIBLE);

        // Region categories load the channels of the region code stored on the selected channel
        // and select that region in the region list; other categories load the whole type.
        if (selectedChannel != null && selectedType != null && CategoryTypes.isRegion(selectedType)) {
            AreaEntity areaEntity = LocalManager.getInstance().getRegionByCode(selectedChannel == null ? "" : selectedChannel.getRegion());

            regionView.updateRegion(areaEntity);
            channelView.updateData(areaEntity, selectedChannel);
        } else if (selectedType != null) {
            channelView.updateData(selectedType);
        }

    }

    /**
     * 刷新用户中心数据
     */
    public void freshTitleView() {
        categoryView.freshTitleView();
    }

    @Override
    public void hideTime() {
        showCodeView(false);
    }

    /**
     * 初始化内容数据
     */
    public void initData() {

        // initView must have run; the sub-views load their data before the key listener and the
        // initial selection are set up.
        categoryView.initData();
        channelView.initData();
        programView.initData();
        regionView.initData();

        // On key down, DPAD_RIGHT opens the user center only when logged in and is consumed either
        // way; other keys clear userCenterShowing and are passed on. Key-up events are not
        // consumed.
        categoryView.userCenterLayout.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        if (!UserManager2.getInstance().isLogin())
                            return true;
                        userCenterShowing = true;
                        userCenterView.loadData();
                        userCenterView.request();
                        return true;
                    } else {
                        userCenterShowing = false;
                    }
                }
                return false;
            }
        });

        this.playingChannel = LivePresenter.getCurrentPlayChannel();
        //获取分组对于的list
        this.dataTypes = CustomDataManager.getInstance().getShowTypeList();

        // With no visible categories nothing is selected and channelIndex keeps its earlier value;
        // otherwise the live category, or the first one, is selected with the playing channel.
        if (this.dataTypes != null && this.dataTypes.size() != 0) {
            DataType currentType = LivePresenter.getCurrentCategory();

            //当前特定为空就选中第一个
            if (currentType == null) {
                currentType = this.dataTypes.get(0);
            }
            findPosition(currentType, this.playingChannel);
        }
    }

    /**
     * 初始化选中控制
     */
    public void initFocus() {
        // Resets to categories plus channels with the program list closed, then focuses the
        // channel at channelIndex from findPosition. Region categories focus the channel list
        // without a position and show the region list. Listeners are registered again on every
        // call.
        categoryContainer.setVisibility(VISIBLE);
        programContainer.setVisibility(GONE);
        buildAddView.setVisibility(GONE);
        payListView.setVisibility(GONE);
        channelContainer.setBackground(getResources().getDrawable(R.drawable.select_channel_round));
        programTab.setVisibility(GONE);

        DataChannel channel = LivePresenter.getCurrentPlayChannel();
        currentType = LivePresenter.getCurrentCategory();

        if (channel != null && currentType != null && CategoryTypes.isRegion(currentType)) {
            backView.setVisibility(GONE);
            regionContainer.setVisibility(VISIBLE);
            channelView.requestFocus(-1);
        } else {
            regionContainer.setVisibility(GONE);
            if (channelContainer.getVisibility() == VISIBLE)
                channelView.requestFocus(channelIndex);
        }
        initListener();
    }

    /**
     * 初始化监听事件
     */
    public void initListener() {

        // Sets the callbacks of all four sub-views; the anonymous listeners read and change this
        // view's fields, so initView must have run.
        channelView.setEpglistener(epgMenuListener);

        categoryView.setCategorySelectItem(new ChannelCategoryView.CategorySelectListener() {
            @Override
            public void hideSelf() {
                if (epgMenuListener != null) {
                    epgMenuListener.hideSelf();
                }
            }

            @Override
            public void itemSelect(int position) {
                // Negative positions are ignored. A pick dismisses the user center, restarts the
                // menu timer, and closes the program, share and pay panels and the login mask
                // before opening the panel that fits the category type.
                if (position < 0) {
                    return;
                }
                userCenterShowing = false;
                dimissUserCenter();
                ChannelMenuTimer.getInstance().resetTimer();
                currentType = dataTypes.get(position);
                programContainer.setVisibility(GONE);
                buildAddView.setVisibility(GONE);
                if (payListView.getVisibility() != GONE) {
                    payListView.setVisibility(GONE);
                }
                if (loginMask != null && loginMask.getVisibility() != GONE) {
                    loginMask.setVisibility(GONE);
                }

                if (channelView == null || dataTypes == null || dataTypes.size() == 0) {
                    return;
                }

                if (position < 0) {
                    return;
                }

                DataType currentCategory = null;
                if (dataTypes.size() > position && position >= 0) {
                    currentCategory = dataTypes.get(position);
                }


                channelContainer.setVisibility(VISIBLE);
                List<DataChannel> list = CustomDataManager.getInstance().getDataTypeList(currentCategory);
                // The first channel becomes selectedChannel; an empty category hides the back view
                // and stops the loading animation instead.
                if (list != null && list.size() != 0) {
                    selectedChannel = list.get(0);
                } else {
                    backView.setVisibility(GONE);

                    showIndi(false);
                }

                try {
                    // channelIndex becomes the playing channel's position in the new list, or -1
                    // when it is absent; a null list makes indexOf throw, which also ends at -1.
                    channelIndex = list.indexOf(playingChannel);
                } catch (Exception e) {
                    channelIndex = -1;
                    e.printStackTrace();
                }

                MaskLoginChecker.getInstance().stop();
                PayCodeChecker.getInstance().stop();

                // Region categories open on the first region, marking the playing channel; share
                // groups show the add view; pay groups stop the menu timer and show products when
                // logged in or the login mask with a login code otherwise; all other types reload
                // the channel list.
                if (CategoryTypes.isRegion(currentCategory)) {
                    backView.setVisibility(GONE);
                    showIndi(false);
                    channelContainer.setVisibility(VISIBLE);
                    regionContainer.setVisibility(VISIBLE);
                    AreaEntity areaEntity = LocalManager.getInstance().getFirstRegion();
                    channelView.updateData(areaEntity, LivePresenter.getCurrentPlayChannel());
                    regionView.refresh();
                } else if (CategoryTypes.isShareGroup(currentCategory)) {
                    buildAddView.setVisibility(VISIBLE);
                    channelContainer.setVisibility(GONE);
                    regionContainer.setVisibility(GONE);
                    programContainer.setVisibility(GONE);
                } else if (CategoryTypes.isPayGroup(currentCategory)) {
                    ChannelMenuTimer.getInstance().stopTimer();
                    EventBus.getDefault().post(new HideTimeEvent());
                    if (UserManager2.getInstance().isLogin()) {
                        handler.removeCallbacks(showCodeRunnable);
                        payListView.getProducts();
                        payListView.setVisibility(VISIBLE);
                        channelContainer.setVisibility(GONE);
                        regionContainer.setVisibility(GONE);
                        programContainer.setVisibility(GONE);
                    } else if (loginMask != null) {
                        loginMask.setVisibility(VISIBLE);
                        loginMask.requestLoginCode();
                    }
                    // The QR panel is hidden in both the logged-in and login-mask cases.
                    hideTime();
                } else {
                    showIndi(true);
                    backView.setVisibility(VISIBLE);
                    regionContainer.setVisibility(GONE);
                    channelContainer.setVisibility(VISIBLE);
                    channelView.updateData(currentCategory);
                }
            }

            @Override
            public void rightRequest(DataType dataType) {
                // Moving right from a category sends focus to the panel for its type; if the
                // region list refuses focus, focus stays in the categories. Pay groups do nothing
                // unless logged in.
                if (CategoryTypes.isRegion(dataType)) {
                    if (!regionView.requestFocus(-1))
                        categoryView.requestFocus(-1);
                } else if (CategoryTypes.isShareGroup(dataType)) {
                    buildAddView.request();
                } else if (CategoryTypes.isPayGroup(dataType)) {
                    if (!UserManager2.getInstance().isLogin())
                        return;
                    payListView.request();
                } else {
                    channelView.requestFocus(-1);
                }
            }
        });


        channelView.setChannelSelectItem(new DataView.ChannelSelectItem() {
            @Override
            public void hideSelf() {
                if (epgMenuListener != null) {
                    epgMenuListener.hideSelf();
                }
            }

            @Override
            public boolean isShowProgram() {
                return programContainer.getVisibility() == VISIBLE;
            }

            @Override
            public void itemSelect(DataChannel channel, boolean isOver, int position) {
                ChannelMenuTimer.getInstance().resetTimer();
                //选中的频道
                selectedChannel = channel;

                // The back view is first hidden for a null channel, a region category or an open
                // program list, but the isSupportBack check below sets its final visibility.
                if (channel == null || CategoryTypes.isRegion(currentType) || programContainer.getVisibility() == VISIBLE) {
                    backView.setVisibility(GONE);
                } else {
                    backView.setVisibility(VISIBLE);
                }
                // With the program list open the program view gets the extra true argument;
                // otherwise the single-argument update is used.
                if (programContainer.getVisibility() == VISIBLE) {
                    programView.updateData(channel, true);
                } else {
                    programView.updateData(channel);
                }

                if (channel != null && channel.isSupportBack()) {
                    backView.setVisibility(VISIBLE);
                } else {
                    backView.setVisibility(GONE);
                }
            }

            @Override
            public void overStep(int direction, DataType dataType) {
                // Right leaves the channel list to the right and opens the program list. Left
                // leaves it to the left. In region categories, right does nothing.
                if (direction == OverstepBorderListener.OVERSTEP_RIGHT) {
                    if (CategoryTypes.isRegion(dataType)) {

                    } else {
                        if (categoryContainer.getVisibility() == VISIBLE) {

                        }
                        if (programContainer.getVisibility() == VISIBLE) {

                        }
                        backView.setVisibility(GONE);
                        programContainer.setVisibility(VISIBLE);
                        programTab.setVisibility(VISIBLE);

                        channelContainer.setBackgroundResource(R.drawable.select_channel_round2);

                        // If the program view refuses focus at focusIndex, focus goes to the first
                        // channel; the categories are hidden in either case.
                        if (!programView.requestFocus(focusIndex))
                            channelView.requestFocus(0);
                        categoryContainer.setVisibility(GONE);
                    }
                } else if (direction == OverstepBorderListener.OVERSTEP_LEFT) {

                    if (CategoryTypes.isRegion(dataType)) {
                        regionView.requestFocus(-1);
                    } else {
                        showCategory();
                    }
                }
            }

            @Override
            public void programRequest(DataChannel channel) {
                // Shows categories and program list together, unlike showProgram, which hides the
                // categories; a null channel is ignored.
                if (channel != null) {
                    categoryContainer.setVisibility(VISIBLE);
                    programContainer.setVisibility(VISIBLE);
                    backView.setVisibility(GONE);
                    updateProgram(channel);
                    programView.requestFocus(-1);
                }
            }

            @Override
            public void showChooseMode() {
                if (epgMenuListener != null) {
                    epgMenuListener.showChooseMode();
                }
            }
        });

        programView.setEpglistener(epgMenuListener);

        programView.setProgramRequest(new YhView.ProgramRequest() {
            @Override
            public void channelRequestFocus() {
                // Focus moves back only while the channel list is visible.
                if (channelView.isVisible()) {
                    channelView.requestFocus(-1);
                }
            }

            @Override
            public void itemSelect() {
                ChannelMenuTimer.getInstance().resetTimer();
            }
        });

        regionView.setRegionView(new IDataFragment() {
            @Override
            public boolean isChannelVisible() {
                return channelContainer.getVisibility() == VISIBLE;
            }

            @Override
            public boolean overstepBorder(int direction, int tag) {
                // Left sends focus to the category list and right to the channel list. Any other
                // direction returns false and leaves the move to the region view.
                if (direction == OverstepBorderListener.OVERSTEP_LEFT) {
                    categoryView.requestFocus(-1);
                    return true;
                } else if (direction == OverstepBorderListener.OVERSTEP_RIGHT) {
                    channelView.requestFocus(-1);
                    return true;
                }
                return false;
            }

            @Override
            public void selectedItem(Object areaEntity, int position, int tag) {
                // Pending code-2 messages are removed and a new one is sent 40 ms later, so three
                // region picks 10 ms apart trigger a single channel reload, for the third region.
                ChannelMenuTimer.getInstance().resetTimer();
                handler.removeMessages(2);
                Message message = handler.obtainMessage();
                message.what = 2;
                message.obj = areaEntity;
                message.arg1 = tag;
                message.arg2 = position;
                handler.sendMessageDelayed(message, 40);
            }

            @Override
            public void hideRightTip() {

            }

            @Override
            public boolean isInit() {
                // Always reports not initialised, and setIsInit ignores its argument.
                return false;
            }

            @Override
            public void setIsInit(boolean isinit) {

            }

            @Override
            public void showRightTip() {

            }

        });

    }

    public void initView() {
        // Each sub-view is built inside its container and the program container starts hidden; the
        // program view is given this view at construction.
        programView = new YhView(this);
        programView.initView(programContainer);
        programContainer.setVisibility(GONE);

        channelView = new DataView();
        channelView.initView(channelContainer);

        categoryView = new ChannelCategoryView();
        categoryView.initView(categoryContainer);
        categoryView.setListenerShowUserCenter(this);

        regionView = new RegionView();
        regionView.initView(regionContainer);
    }

    @Override
    public void onClick(View view) {
        // tv_back, tab_tv and img_back open the program list; iv_back (programTab) and iv_epg
        // return to the category list.
        switch (view.getId()) {
            case R.id.tv_back:
            case R.id.tab_tv:
            case R.id.img_back:
                showProgram();
                break;
            case R.id.iv_back:
            case R.id.iv_epg:
                showCategory();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDisFocus() {
        // buildAddView and payListView get this view as their DisFocusListener; this callback
        // sends focus back to the category list.
        cateGoryRequest(-1);
    }

    @Override
    public void overBoard(int tag, int direction) {
        // Reacts only when tag is 3 and direction is OVERSTEP_LEFT. All other overflows from the
        // bound views are ignored.
        if (direction == OverstepBorderListener.OVERSTEP_LEFT && tag == 3) {
            channelView.requestFocus(-1);
        }
    }

    /**
     * 对于的内容reset
     */
    public void resetSomeData() {
        programView.reset();
        buildAddView.clearTxt();
    }

    public void setOnEpgMenuListener(MainListener epgMenuListener) {
        this.epgMenuListener = epgMenuListener;
    }

    /***
     * 设置分类的模式
     * @param type_selected
     */
    public void setTypeSelectedIndex(int type_selected) {
        if (categoryView != null)
            categoryView.setFocusIndex(type_selected);
    }

    /**
     * Reverses showProgram: shows the categories, closes the program list and its tab, restores
     * the first channel background, focuses the categories and shows the back view.
     */
    public void showCategory() {
        categoryContainer.setVisibility(VISIBLE);
        programContainer.setVisibility(GONE);
        programTab.setVisibility(GONE);
        channelContainer.setBackground(getResources().getDrawable(R.drawable.select_channel_round));

        categoryView.requestFocus(-1);
        backView.setVisibility(VISIBLE);
    }

    /**
     * The QR image, tip and container always change together; hideTime calls this with false.
     */
    public void showCodeView(boolean isShow) {
        if (isShow) {
            qrCodeView.setVisibility(VISIBLE);
            feedbackTipView.setVisibility(VISIBLE);
            feedbackView.setVisibility(VISIBLE);
        } else {
            qrCodeView.setVisibility(GONE);
            feedbackTipView.setVisibility(GONE);
            feedbackView.setVisibility(GONE);
        }
    }

    /***
     * 显示节目单
     */
    public void showProgram() {
        // Does nothing until a channel has been selected; otherwise hides the categories, opens
        // the program list for selectedChannel and focuses it.
        if (selectedChannel != null) {

            categoryContainer.setVisibility(GONE);
            programContainer.setVisibility(VISIBLE);
            backView.setVisibility(GONE);
            channelContainer.setBackground(getResources().getDrawable(R.drawable.select_channel_round2));
            programTab.setVisibility(VISIBLE);
            updateProgram(selectedChannel);
            programView.requestFocus(-1);
        }
    }

    @Override
    public void showUserCenter() {
        // Cancels the delayed QR display and closes the pay, channel, region and program panels so
        // the user center is alone on the right.
        categoryView.freshTitleView();
        if (loginMask != null)
            loginMask.setVisibility(GONE);
        userCenterView.setVisibility(VISIBLE);
        userCenterView.loadData();
        handler.removeCallbacks(showCodeRunnable);
        payListView.setVisibility(GONE);
        channelContainer.setVisibility(GONE);
        regionContainer.setVisibility(GONE);
        programContainer.setVisibility(GONE);
        hideTime();
    }

    /**
     * 刷新节目单
     *
     * @param value
     */
    public void updateProgram(DataChannel value) {
        // Shared by showProgram and programRequest to fill the program list for one channel.
        programView.updateData(value);
    }
}
