/*
 * Runs the full-screen live TV screen. It stacks a live video view and a splash view in one
 * container. It then serves as the view for three presenters: splash loading, live playback and
 * app updates. Their callbacks remove the splash, start playback and drive the channel menu, the
 * offline and login overlays and the update dialogs. Presenter callbacks may arrive off the UI
 * thread, so most UI work goes through runOnUiThread or the main-looper mainHandler. The startup
 * order is: initView builds the views, RxBus subscriptions, receivers and the clock timer;
 * bindPlayer creates the presenters and starts loading; finishSplash removes the splash, which
 * leads to onSplashGone and initPlay. Key and touch input reach KeyHandler and GestureHandler only
 * after setupEventListeners has run.
 */
package com.qy.kktv;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.hjq.toast.ToastUtils;
import com.qy.kktv.home.ExitDialog;
import com.qy.kktv.home.ExitDialogTuiguang;
import com.qy.kktv.home.config.ConfigManager;
import com.qy.kktv.home.d.CheckUpdate;
import com.qy.kktv.home.d.DataChannel;
import com.qy.kktv.home.d.DataType;
import com.qy.kktv.home.d.KPlaySource;
import com.qy.kktv.home.d.KkBill;
import com.qy.kktv.home.d.NormalDownload;
import com.qy.kktv.home.d.Offline;
import com.qy.kktv.home.d.Program;
import com.qy.kktv.home.d.ShowExit;
import com.qy.kktv.home.d.ToastEvent;
import com.qy.kktv.home.d.UpdateSelfBuild;
import com.qy.kktv.home.d.YhContent;
import com.qy.kktv.home.dialog.ForceUpdateDialog;
import com.qy.kktv.home.dialog.NormalExitDiag;
import com.qy.kktv.home.dialog.SetPopupDialog;
import com.qy.kktv.home.dialog.UpdateDialog;
import com.qy.kktv.home.dialog.WifiTipDialog;
import com.qy.kktv.home.fuabc.LoginFragment;
import com.qy.kktv.home.fuabc.LoginView;
import com.qy.kktv.home.hk.CalendarDialog;
import com.qy.kktv.home.menu.MainChannelFragment;
import com.qy.kktv.home.offline.OfflineManager;
import com.qy.kktv.home.offline.OfflineView;
import com.qy.kktv.home.presenter.LivePresenter;
import com.qy.kktv.home.presenter.SplashPresenter;
import com.qy.kktv.home.presenter.UpdatePresenter;
import com.qy.kktv.home.program.YhDataManager;
import com.qy.kktv.home.radio.RadioView;
import com.qy.kktv.home.update.UpdateAgent;
import com.qy.kktv.home.utils.CheckBlockSafe;
import com.qy.kktv.home.utils.CustomDataManager;
import com.qy.kktv.home.utils.DateUtils;
import com.qy.kktv.home.utils.DeviceUtil;
import com.qy.kktv.home.utils.EventFlowReport;
import com.qy.kktv.home.utils.HoldeIP;
import com.qy.kktv.home.utils.LauncherConfig;
import com.qy.kktv.home.utils.LoginSuccess;
import com.qy.kktv.home.utils.Parcelables;
import com.qy.kktv.home.utils.RxBus;
import com.qy.kktv.home.utils.SpeedNetHelper;
import com.qy.kktv.home.view.GestureHandler;
import com.qy.kktv.home.view.KeyHandler;
import com.qy.kktv.home.view.KkLiveView;
import com.qy.kktv.home.view.SplashLaunchView;
import com.qy.kktv.home.yh.ProYhHelper;
import com.qy.kktv.home.yh.YhDialog;
import com.qy.kktv.view.ToastView;
import com.zalmemex.engine.TVBusManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LiveActivity extends BaseActivity implements SplashPresenter.IView, LivePresenter.IView, UpdatePresenter.IView {
    /**
     * Message codes handled by mainHandler. The values only need to be distinct.
     * DELAY_SHOW_OFFLINE_VIEW must stay separate from SHOW_OFFLINE_VIEW, because handleOffline
     * removes every pending DELAY_SHOW_OFFLINE_VIEW message; a shared code would also cancel
     * immediate show requests.
     */
    private static final int SHOW_OFFLINE_VIEW = 1;
    private static final int HIDE_OFFLINE_VIEW = 2;
    private static final int DELAY_SHOW_OFFLINE_VIEW = 3;
    private static final int SHOW_LOGIN_VIEW = 4;
    private static final int HIDE_LOGIN_VIEW = 5;

    private FrameLayout mContainer;
    private LivePresenter mLivePresenter;
    private KkLiveView mLiveView;
    private FrameLayout mFlOffline;
    private OfflineView mOfflineView;
    private FrameLayout mFlLogin;
    private FrameLayout mFlRadio;
    private LoginView mLoginView;
    private SplashLaunchView mSplashView;
    /**
     * One Timer serves the whole activity. After stopTimer cancels it, it cannot schedule again,
     * so the clock task can be started only once per activity instance.
     */
    private final Timer mTimer = new Timer();
    private KeyHandler mKeyHandler;
    private GestureDetector mGestureDetector;
    private TextView mTvTime;
    private YhDialog yhDialog;
    private FragmentManager fragmentManager;
    private ProgramReceiver mProgramReceiver;//广播接收者，接收预约相关的广播
    private DataChangeReceiver dateReceiver;//广播接收者，接收时间变化广播
    private LoginFragment loginFragment;
    private CalendarDialog calendarDialog;//时移的日历对话框
    /**
     * Written by showPlayBill and read later inside its posted runnable. A newer showPlayBill call
     * can overwrite this field before an older runnable runs, and that runnable then shows the
     * newer content.
     */
    private YhContent[] contents = null; // 播放中的节目存的信息

    private boolean firstLoad = false;
    private TimerTask timerTask = null;
    private MainChannelFragment mMenuDialog;
    private TextView mVideoStateTextView;
    private SetPopupDialog setPopupDialog;
    /**
     * Set by showException. Once true, initPlay no longer opens the channel menu automatically.
     */
    private boolean showException;
    private WifiTipDialog wifiTipDialog;
    private NormalExitDiag mExitDialog;
    private SplashPresenter splashPresenter;
    private UpdateDialog updateDialog;
    private UpdatePresenter updatePresenter;
    private ForceUpdateDialog forceUpdateDialog;

    private ToastView mToast;

    /**
     * Bound to the main looper, so sendEmptyMessage from any thread runs the overlay changes on
     * the UI thread. exitApp clears its queue and then sets the field to null.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_OFFLINE_VIEW:
                    showOffline();
                    break;
                case HIDE_OFFLINE_VIEW:
                    hideOfflineView();
                    break;
                case DELAY_SHOW_OFFLINE_VIEW:
                    // Fired by handleOffline when the channel's configured stop time arrives.
                    // Unlike SHOW_OFFLINE_VIEW, it calls mLivePresenter.reset() before showing the
                    // overlay.
                    mLivePresenter.reset();
                    showOffline();
                    break;
                case SHOW_LOGIN_VIEW:
                    showLoginView();
                    break;
                case HIDE_LOGIN_VIEW:
                    hideLoginView();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_live;
    }


    @Override
    protected void initView() {
        // Fullscreen hides the status bar. Keep-screen-on stops the display from sleeping during
        // long viewing with no input.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mVideoStateTextView = findViewById(R.id.tv_video_state_text);
        fragmentManager = getSupportFragmentManager();

        mContainer = findViewById(R.id.main_container);
        mFlOffline = findViewById(R.id.fl_offline);
        mTvTime = findViewById(R.id.tv_time);
        mFlLogin = findViewById(R.id.fl_login);
        mFlRadio = findViewById(R.id.fl_radio);

        // The live view is added first and the splash second, so the splash draws on top until
        // finishSplash removes it.
        mLiveView = new KkLiveView(this);
        mContainer.addView(mLiveView, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));

        mSplashView = new SplashLaunchView(this);
        mContainer.addView(mSplashView, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));

        // The bus subscriptions and receivers exist before bindPlayer creates the presenters. This
        // is why several subscribers check updatePresenter for null.
        observerDownLoad();
        registerReceiver();

        startTimer();
    }

    private RadioView radioView;

    /**
     * Creates one RadioView on first use and keeps it attached to mFlRadio. Later calls only show
     * the frame and refresh it with the new channel.
     */
    private void openRadioView(DataChannel channel) {
        if (radioView == null) {
            radioView = new RadioView(this);
            mFlRadio.addView(radioView, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        }
        mFlRadio.setVisibility(VISIBLE);
        radioView.refreshData(channel);
    }

    @Override
    public void onChannelChanged(DataChannel channel) {
        // Radio channels show the radio overlay and every other channel hides it. Both paths go
        // through runOnUiThread because this callback may come from a presenter thread.
        if (LivePresenter.isRadioChannel(channel)) {
            runOnUiThread(() -> openRadioView(channel));
        } else {
            runOnUiThread(this::stopRadioView);
        }
    }

    private void stopRadioView() {
        // The animation is stopped only when the overlay was visible. The frame is set to GONE
        // either way, and radioView stays attached for reuse.
        if (mFlRadio.getVisibility() == VISIBLE) {
            if (radioView != null) radioView.stopPlayAnimation();
        }
        mFlRadio.setVisibility(GONE);
    }

    /**
     * The first tick comes after 1 s and then every 60 s. These ticks are not aligned to the
     * minute, so DataChangeReceiver also refreshes the clock on each system minute tick. The
     * TimerTask runs on the Timer's own thread, which is why the text update is posted back to the
     * UI thread.
     */
    private void startTimer() {
        try {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mTvTime.setText(DateUtils.getOnTime("HH:mm"));
                        }
                    });
                }
            };
            mTimer.schedule(timerTask, 1000, 60 * 1000);
            // This call sits inside the same try block, so any exception from it, or from
            // scheduling on a cancelled Timer, is swallowed silently.
            HoldeIP.getInstance().getApp(getActivity());
        } catch (Exception ignored) {

        }
    }

    /**
     * Cancels the task and then the Timer itself, which ends the Timer's background thread.
     */
    private void stopTimer() {
        if (timerTask != null) {
            timerTask.cancel();
        }
        mTimer.cancel();
    }

    /**
     * 绑定播放器
     */
    public void bindPlayer() {
        // When the check reports false, the presenters are created first, because later callbacks
        // such as onEpgDataLoaded use mLivePresenter. Then splash data loading, appointment
        // loading, offline info and config requests start, and player initialisation comes last.
        // When the check reports true, no presenter is created.
        boolean isHook = CheckBlockSafe.isHook(getContext());
        if (!isHook) {
            mLivePresenter = new LivePresenter(this);
            splashPresenter = new SplashPresenter(this);
            updatePresenter = new UpdatePresenter(this, this);

            splashPresenter.checkData();

            ProYhHelper.getInstance(this).loadAppointPrograms();

            OfflineManager.getInstance().requestOffline();// 获取停播信息

            ConfigManager.getInstance().requestConfig();

            // Loading progress reaches the splash only while mSplashView is non-null. After
            // finishSplash clears the field, later progress is dropped.
            splashPresenter.setLoadingCall(ms -> {
                if (mSplashView != null) mSplashView.showPro(ms);
            });

            mLivePresenter.initPlayer();
        } else {
            // Reports a K_UNSAFE flow event with the device id.
            new EventFlowReport().sendFlow("K_UNSAFE", DeviceUtil.getdiid(getContext()));

            try {
                // 1000 * 60 * 60 = 3,600,000 ms, so the calling thread blocks for one hour.
                Thread.sleep(1000 * 60 * 60);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void onEpgDataLoaded(List<DataType> categories, List<DataChannel> dataChannels) {
        // Hands the loaded categories and channels straight to the live presenter, which owns the
        // channel data.
        mLivePresenter.initEpgData(categories, dataChannels);
    }

    @Override
    public void onLastChannelLoaded(DataType dataType, DataChannel dataChannel, KPlaySource kPlaySource) {
        // Restores the last played channel in the presenter. It also sets the presenter's static
        // current list and category to that channel's category, so the menu and channel stepping
        // start there.
        mLivePresenter.initChannel(dataType, dataChannel, kPlaySource);
        LivePresenter.setCurrentChannelList(CustomDataManager.getInstance().getDataTypeList(dataType));
        LivePresenter.setCurrentCategory(dataType);
    }

    @Override
    public void finishSplash() {
        // This may be called off the UI thread. Clearing the field makes gone() run once (gone()
        // calls onSplashGone) and stops any later showPro calls from reaching the view.
        runOnUiThread(() -> {
            if (mSplashView != null) {
                mSplashView.gone();
                mSplashView = null;
            }
        });

    }

    @Override
    public void showException(String hint) {
        // The hint text is not used. The flag suppresses the automatic channel menu, and key
        // handling is enabled here so the Wi-Fi dialog can receive remote keys.
        showException = true;
        setupEventListeners();
        // Posting to mLiveView runs the dialog on the UI thread, after the view is attached.
        mLiveView.post(() -> showWifiDialog(this));
    }

    /**
     * Registers two receivers. ProgramReceiver is registered as not exported, so other apps cannot
     * deliver these actions to it. Only show_yh and play_data are handled there; the other listed
     * actions arrive and are ignored.
     */
    public void registerReceiver() {
        mProgramReceiver = new ProgramReceiver();
        IntentFilter intentFilter = new IntentFilter("com.belvodex.base.action.account_yh");
        intentFilter.addAction("com.belvodex.base.action.yh_status");
        intentFilter.addAction("com.belvodex.base.action.cancel_yh");
        intentFilter.addAction("com.belvodex.base.action.switch_data");
        intentFilter.addAction("com.belvodex.base.action.SHOW_BOOT_CHOOSE");
        intentFilter.addAction("com.belvodex.base.action.show_yh");
        intentFilter.addAction("broadcast_appoint_success");
        intentFilter.addAction("com.belvodex.base.action.play_data");
        intentFilter.addAction("broadcast_appoint_failed");

        ContextCompat.registerReceiver(this, mProgramReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        dateReceiver = new DataChangeReceiver();
        // ACTION_TIME_TICK is sent by the system once per minute and can only be received by a
        // receiver registered at runtime like this one.
        IntentFilter dateFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
        registerReceiver(dateReceiver, dateFilter);
    }

    // 在onDestory销毁调用
    public void unRegisterReceiver() {
        if (mProgramReceiver != null) {
            unregisterReceiver(mProgramReceiver);
        }
        if (dateReceiver != null) {
            unregisterReceiver(dateReceiver);
        }
    }

    /**
     * 按键事件监听
     */
    private void setupEventListeners() {
        // Both handlers are created together. The null check makes repeated calls from initPlay
        // and showException a no-op after the first.
        if (mKeyHandler == null || mGestureDetector == null) {
            mKeyHandler = new KeyHandler(this);
            mGestureDetector = new GestureDetector(this, new GestureHandler(this));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before setupEventListeners, touches fall through to the default handling. After it, a
        // K_MOBILE flow event is sent for every touch event delivered here, including moves,
        // before the gesture detector sees it.
        if (mGestureDetector != null) {
            new EventFlowReport().sendFlow("K_MOBILE", getContext());
            if (mGestureDetector != null && mGestureDetector.onTouchEvent(event))
                return true;
        }

        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The K_TV flow event is sent only for keys that KeyHandler consumes. Unconsumed keys go
        // to the default Activity handling.
        if (mKeyHandler != null && mKeyHandler.onKeyDown(keyCode, event)) {
            new EventFlowReport().sendFlow("K_TV", getContext());
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 退出对话框
     */
    public void showExitDialog() {
        // The dialog type is fixed on the first call. If the launcher config has an exit picture
        // id, the promotional variant is used; otherwise the plain one. Later config changes do
        // not swap the cached dialog.
        LauncherConfig launcherConfig = new LauncherConfig(this.getActivity());
        String exitPic = launcherConfig.getCid(LauncherConfig.SN_EXIT_PIC);

        if (mExitDialog == null) {
            if (!TextUtils.isEmpty(exitPic)) {
                mExitDialog = ExitDialogTuiguang.newInstance();
            } else {
                mExitDialog = ExitDialog.newInstance();
            }
        }
        mExitDialog.showSelf(getSupportFragmentManager(), "ExitDialog");
        new EventFlowReport().sendFlow("K_SHOW_EXIT", "show_exit");

        // The listener is set again on every show, after showSelf, so it always refers to the
        // current mExitDialog.
        mExitDialog.setExitView(new NormalExitDiag.ExitView() {
            @Override
            public void exit() {
                mExitDialog.dismiss();
                exitApp();
            }

            @Override
            public void showSetMenu() {
                // Closes the channel menu first so the settings panel is not opened beneath it.
                if (isShowingChannelMenu()) hideChannelMenu();

                if (!isShowSettingMenu()) showSettingsDialog(getLivePresenter());
            }

        });
    }

    public boolean isShowExitDialog() {
        // True only while the dialog fragment is attached to a FragmentManager. Creating it
        // without showing it does not count.
        return mExitDialog != null && mExitDialog.isAdded();
    }

    @Override
    public void onBackPressed() {
        if (isShowSettingMenu()) {
            hideSettingMenu();
        } else if (isShowingChannelMenu()) {
            hideChannelMenu();
        } else {
            if (mLivePresenter.getShiftPlayTime() > 0) {
                mLivePresenter.resetPlay();
                return;
            }
            showExitDialog();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Key-up and long-press follow the same rule as onKeyDown. They are handled by KeyHandler
        // once it exists, and otherwise by the default Activity.
        if (mKeyHandler != null && mKeyHandler.onKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if (mKeyHandler != null && mKeyHandler.onKeyLongPress(keyCode, event)) {
            return true;
        }
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public void onSplashGone() {
        initPlay();

        mTvTime.setText(DateUtils.getCurrentTime("HH:mm"));
    }

    public SplashPresenter getSplashPresenter() {
        return splashPresenter;
    }

    public UpdatePresenter getUpdatePresenter() {
        return updatePresenter;
    }

    /**
     * Playback starts before input handlers are attached. The update check is delayed 2 s so it
     * does not compete with the start of playback. The channel menu opens only when showException
     * has not been called.
     */
    private void initPlay() {
        initPlayAndVip();

        setupEventListeners();

        mLiveView.postDelayed(this::checkUpdate, 2000);

        if (!showException) showChannelMenu();
    }

    private void initPlayAndVip() {
        mLiveView.setVisibility(VISIBLE);
        mLivePresenter.initPlayback();
    }

    /**
     * True only when the state label is visible and its text equals the time_shift_now string. A
     * hidden, empty or differently worded label gives false.
     */
    private boolean isTimeShiftNow() {
        boolean isTimeShift = false;
        if (mVideoStateTextView != null && mVideoStateTextView.getVisibility() == View.VISIBLE) {
            String currentState = mVideoStateTextView.getText().toString();
            if (!TextUtils.isEmpty(currentState) && currentState.contentEquals(getApplicationContext().getText(R.string.time_shift_now))) {
                isTimeShift = true;
            }
        }
        return isTimeShift;
    }

    /**
     * 检查更新
     */
    public void checkUpdate() {
        // This path passes false to checkUpdate. The CheckUpdate bus event passes true.
        updatePresenter.checkUpdate(false);
    }

    @Override
    public void showVersion(String newVersion, String updateTipcontent) {
    }

    @Override
    public void showNormalUpdate(String version, String updateMess) {
        // Both menus are closed before the dialog opens, so neither stays over it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideChannelMenu();
                hideSettingMenu();
                showUpdateDialog(version, updateMess);
            }
        });

    }

    @Override
    public void showConnectFail(Throwable throwable) {
    }

    @Override
    public void showDownLoadProgress(int progress) {
    }

    @Override
    public void showDownLoadException(Throwable throwable) {
    }

    @Override
    public void showForceUpdate(String version, String updateTipcontent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideChannelMenu();
                hideSettingMenu();
                showForceUpdateDialog();
            }
        });
    }

    @Override
    public void startDownLoad() {
    }

    @Override
    public void showForceDownloadProgress() {
    }

    @Override
    public void setForceProgress(int progress) {
        // Progress can arrive before the force-update dialog exists. In that case the value is
        // dropped rather than queued.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (forceUpdateDialog != null) {
                    forceUpdateDialog.setProgress(progress);
                }
            }
        });
    }

    @Override
    public void hideProgress() {
    }

    public void showForceUpdateDialog() {
        // A single ForceUpdateDialog instance is reused. Nothing is shown while fragmentManager is
        // still null, that is, before initView has run.
        if (forceUpdateDialog == null) {
            forceUpdateDialog = ForceUpdateDialog.newInstance();
        }
        if (fragmentManager != null)
            forceUpdateDialog.showSelf(fragmentManager, "ForceUpdateDialog");
    }

    public void showUpdateDialog(String version, String updateTipcontent) {
        if (updateDialog == null) {
            updateDialog = UpdateDialog.newInstance();
        }

        // The version text is set before every show, so a reused dialog displays the latest update
        // info.
        updateDialog.setUpdateInfo(version, updateTipcontent);

        if (fragmentManager != null)
            updateDialog.showSelf(fragmentManager, "xxx");
    }

    public void observerDownLoad() {
        // Every subscription observes on the main thread, so its handler may touch views directly.
        // addSubscribe keeps each subscription in the base class.
        addSubscribe(RxBus.getDefault().toObservable(NormalDownload.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<NormalDownload>() {
                    @Override
                    public void accept(NormalDownload normalDownload) throws Exception {
                        ToastUtils.show("下载中");
                        // Shows a toast and starts the download with the event's force flag. It
                        // does nothing more if the presenters are not yet created.
                        if (updatePresenter != null) updatePresenter.startDownload(normalDownload.isForce());
                    }
                }));

        addSubscribe(RxBus.getDefault().toObservable(LoginSuccess.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<LoginSuccess>() {
                    @Override
                    public void accept(LoginSuccess loginSuccess) throws Exception {
                        // After login succeeds, the login fragment is dismissed and the login
                        // overlay is hidden through mainHandler. Playback then restarts so the
                        // channel can play as a logged-in user.
                        ToastUtils.show("登录成功");
                        hideLoginFragment();
                        hideLogin();
                        getLivePresenter().resetPlay();
                    }
                }));

        addSubscribe(RxBus.getDefault().toObservable(UpdateSelfBuild.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UpdateSelfBuild>() {
                    @Override
                    public void accept(UpdateSelfBuild loginSuccess) throws Exception {
                        //设置菜单关闭
                        hideSettingMenu();
                        //频道列表菜单关闭
                        hideChannelMenu();
                    }
                }));
        addSubscribe(RxBus.getDefault().toObservable(CheckUpdate.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CheckUpdate>() {
                    @Override
                    public void accept(CheckUpdate checkUpdate) throws Exception {
                        if (updatePresenter != null) updatePresenter.checkUpdate(true);
                    }
                }));

        addSubscribe(RxBus.getDefault().toObservable(ToastEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(toastEvent -> ToastUtils.show(toastEvent.getToast())));

        addSubscribe(RxBus.getDefault().toObservable(ShowExit.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ShowExit>() {
                    @Override
                    public void accept(ShowExit exit) throws Exception {
                        // The settings menu is hidden first so the exit dialog opens without the
                        // panel behind it.
                        hideSettingMenu();
                        showExitDialog();
                    }
                }));
    }

    @Override
    public Context getContext() {
        // Returns the application context, which outlives this activity. Code that needs an
        // Activity, such as dialogs, uses getActivity instead.
        return getApplicationContext();
    }

    @Override
    public KkLiveView getLiveView() {
        return mLiveView;
    }


    @Override
    public void showLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The clock is hidden while loading so it does not overlap the loading indicator.
                mTvTime.setVisibility(GONE);
                mLiveView.showLoading();
            }
        });
    }

    @Override
    public void hideLoading() {
        runOnUiThread(() -> mLiveView.hideLoading());
    }

    @Override
    public void showTipCanNotPlay() {
        runOnUiThread(() -> {
            mLiveView.showTipCanNotPlay(mLivePresenter);
        });

    }

    @Override
    public void showPlayBill(DataChannel currentChannel) {
        // A null channel means there is nothing to show. Otherwise the program is looked up by the
        // channel's EPG id.
        if (currentChannel == null) return;
        Program program = YhDataManager.getInstance().getProgram(currentChannel.getEpgId());
        // With no program for this channel the bill shows no entries.
        contents = program != null ? program.getRecentProgramContent() : null;
        runOnUiThread(() -> {
            KkBill kkBill = new KkBill();
            kkBill.channelName = currentChannel.getChannelName();
            // Concatenation turns the channel number into a string; for example, channel 12
            // becomes "12".
            kkBill.channelNum = "" + currentChannel.getChannelNum();
            kkBill.isVip = currentChannel.isVip();
            mLiveView.showPlayBill(kkBill, firstLoad, contents);
        });
    }

    @Override
    public void noNextChannel() {
        mToastView.setShortToast("没有下一个频道了");
    }

    @Override
    public void noPreChannel() {
        mToastView.setShortToast("没有上一个频道了");
    }

    @Override
    public void onPlay() {
        // A positive shift play time means playback is behind live. The label then offers
        // back_live; otherwise the label is hidden.
        if (mLivePresenter.getShiftPlayTime() > 0) {
            mVideoStateTextView.setVisibility(VISIBLE);
            mVideoStateTextView.setText(getResources().getString(R.string.back_live));
        } else {
            mVideoStateTextView.setVisibility(GONE);
        }
        // 如果该频道即将停播，则安排停播提示
        handleOffline();

        // The clock shows for 3 s after each play. It stays visible afterwards only if the channel
        // menu is open by then.
        mTvTime.setVisibility(View.VISIBLE);
        mTvTime.setText(DateUtils.getCurrentTime("HH:mm"));
        mTvTime.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isShowingChannelMenu()) {
                    mTvTime.setVisibility(GONE);
                }
            }
        }, 3000);
    }

    private void handleOffline() {
        // A stop time scheduled for the channel played before no longer applies.
        mainHandler.removeMessages(DELAY_SHOW_OFFLINE_VIEW);
        // No stop info for the current channel means no overlay is scheduled.
        Offline.DataBean dataBean = OfflineManager.getInstance().getOffline(LivePresenter.getCurrentPlayChannel());
        if (dataBean == null) {
            return;
        }
        // 如果该频道配置了停播开始时间，则需要判断是否大于当前时间
        if (dataBean.getBeginTime() > System.currentTimeMillis()) {
            //到达停播开始时间后显示停播界面
            long time = dataBean.getBeginTime() - System.currentTimeMillis();
            mainHandler.sendEmptyMessageDelayed(DELAY_SHOW_OFFLINE_VIEW, time);
        }
    }

    /**
     * The frame is made visible first, then one OfflineView is created when none is attached.
     */
    private void showOffline() {
        mFlOffline.setVisibility(VISIBLE);
        if (mOfflineView == null) {
            mOfflineView = new OfflineView(this);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
            mFlOffline.addView(mOfflineView, layoutParams);
        }
    }

    private void hideOfflineView() {
        // Returns early when the overlay is not showing. Otherwise it removes the view and clears
        // the field, so the next showOffline builds a fresh OfflineView.
        if (mFlOffline.getVisibility() != VISIBLE) {
            return;
        }

        mFlOffline.setVisibility(GONE);
        mFlOffline.removeView(mOfflineView);
        mOfflineView = null;
    }

    /**
     * Follows the offline overlay pattern: the frame is shown and one LoginView is created when
     * none is attached.
     */
    private void showLoginView() {
        mFlLogin.setVisibility(VISIBLE);
        if (mLoginView == null) {
            mLoginView = new LoginView(this);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
            mFlLogin.addView(mLoginView, layoutParams);
        }
    }

    private void hideLoginView() {
        if (mFlLogin.getVisibility() != VISIBLE) {
            return;
        }
        mFlLogin.setVisibility(GONE);
        // hide() is called before the view is detached, and the field is cleared so the next show
        // creates a new LoginView.
        if (mLoginView != null) {
            mLoginView.hide();
        }
        mFlLogin.removeView(mLoginView);
        mLoginView = null;
    }


    @Override
    public void showOffline(Offline.DataBean offline) {
        // The offline data is not used. The message only moves the overlay change onto the UI
        // thread; showLogin, hideLogin and hideOffline do the same.
        mainHandler.sendEmptyMessage(SHOW_OFFLINE_VIEW);
    }

    @Override
    public void showLogin(DataChannel channel) {
        mainHandler.sendEmptyMessage(SHOW_LOGIN_VIEW);
    }

    @Override
    public void hideLogin() {
        mainHandler.sendEmptyMessage(HIDE_LOGIN_VIEW);
    }

    @Override
    public void hideOffline() {
        mainHandler.sendEmptyMessage(HIDE_OFFLINE_VIEW);
    }


    @Override
    public void showShopBanner(DataChannel channel) {
        // Called directly, not posted, so it touches the live view on the caller's thread.
        mLiveView.showShopBanner(channel);
    }


    public void showChannelNum(int num) {
        mLiveView.showChannelNum(num);
    }

    public void hideChannelNum() {
        // Hiding is posted to the UI thread, while showChannelNum runs on the caller's thread.
        runOnUiThread(() -> mLiveView.hideChannelNum());
    }

    /**
     * Handles two registered actions. show_yh unmarshals the program from the param_program bytes
     * with YhContent.CREATOR. When the extra is missing, content stays null and the dialog gets
     * null. A single YhDialog is reused.
     */
    private class ProgramReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || TextUtils.isEmpty(intent.getAction())) {
                return;
            }

            if ("com.belvodex.base.action.show_yh".equals(intent.getAction())) {
                byte[] yh = intent.getByteArrayExtra("param_program");
                YhContent content = null;
                if (yh != null) {
                    content = Parcelables.toParcelable(yh, YhContent.CREATOR);
                }
                String channelName = intent.getStringExtra("channelName");
                if (yhDialog == null) {
                    yhDialog = YhDialog.newInstance();
                }
                yhDialog.initAttentionData(channelName, content);
                yhDialog.show(getSupportFragmentManager(), "AppointmentDialog");
            } else if ("com.belvodex.base.action.play_data".equals(intent.getAction())) {
                // An empty channel id is ignored. Otherwise the channel found in CustomDataManager
                // is passed to the presenter for live playback.
                String channelId = intent.getStringExtra("channelId");
                if (TextUtils.isEmpty(channelId)) return;
                DataChannel channel = CustomDataManager.getInstance().getDataChannelById(channelId);
                mLivePresenter.playLiveChannel(channel);
            }
        }
    }

    public LivePresenter getLivePresenter() {
        return mLivePresenter;
    }

    public void showWifiDialog(Activity activity) {
        // The dialog is created only from a non-null activity. It is shown centred over the live
        // view, and only once both exist.
        if (wifiTipDialog == null && activity != null) {
            wifiTipDialog = new WifiTipDialog(activity);
        }
        if (mLiveView != null && wifiTipDialog != null) {
            wifiTipDialog.showCenter(mLiveView);
        }
    }

    /**
     * Teardown order: stop and shut down the player, destroy the TVBusManager singleton, stop
     * speed monitoring, and cancel any running update download.
     */
    public void exitApp() {
        if (getLivePresenter() != null) {
            getLivePresenter().stop();
            getLivePresenter().shutDown();
        }
        TVBusManager.getInstance().destroy();
        SpeedNetHelper.getInstance().stopSpeedMonitor();

        // 正在下载的话，取消下载
        if (UpdateAgent.sIsDownloading) {
            updatePresenter.cancelDownloadTask();
        }

        // Clears pending messages so a scheduled offline message cannot fire during shutdown.
        // System.exit then ends the process right after finish(), so this cleanup cannot wait for
        // onDestroy.
        if (mainHandler != null) mainHandler.removeCallbacksAndMessages(null);
        mainHandler = null;
        finish();
        System.exit(0);
    }

    public boolean isShowWifiDialog() {
        // False when the dialog was never created.
        if (wifiTipDialog == null) return false;
        return wifiTipDialog.isShowing();
    }

    public void settingWifiDialog(final int what, final KeyEvent ev) {
        // wifiTipDialog must already exist here. Callers should check isShowWifiDialog first.
        wifiTipDialog.handleKeyEvent(what, ev);
    }

    public class DataChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on each system minute tick and keeps the clock aligned to the minute, unlike
            // the unaligned 60 s timer.
            mTvTime.setText(DateUtils.getCurrentTime("HH:mm"));
        }
    }

    public void showTimeShiftDialog() {
        // A single calendar dialog is reused for time-shift date selection. Nothing is shown
        // before fragmentManager is set.
        if (calendarDialog == null) {
            calendarDialog = CalendarDialog.newInstance();
        }
        if (fragmentManager != null)
            calendarDialog.showSelf(fragmentManager, "TimeShiftDialog");
    }

    public void login() {
        // While the login overlay is visible, this only closes the channel menu. Otherwise it
        // opens the login fragment.
        if (mFlLogin.getVisibility() == VISIBLE) {
            hideChannelMenu();
        } else showLoginFragment();
    }

    public void showLoginFragment() {
        if (loginFragment == null) {
            loginFragment = LoginFragment.newInstance();
        }
        loginFragment.showSelf(getSupportFragmentManager(), "login");
    }

    public void hideLoginFragment() {
        if (loginFragment != null) {
            // Dismissed with state loss allowed, so a LoginSuccess event that arrives after
            // onSaveInstanceState does not throw.
            if (loginFragment.isAdded()) loginFragment.dismissAllowingStateLoss();
        }
    }

    /**
     * 显示设置弹框
     */
    public void showSettingsDialog(LivePresenter presenter) {
        // The presenter is used only when the dialog is first created. Later calls keep the
        // original instance and its presenter.
        if (setPopupDialog == null) {
            setPopupDialog = SetPopupDialog.newInstance(presenter);
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The first show places the panel into settings_container. Later shows only unhide it and
        // refresh the clock. commitAllowingStateLoss avoids an exception when the activity state
        // has already been saved.
        if (!setPopupDialog.isAdded()) {
            ft.replace(R.id.settings_container, setPopupDialog, "SetPopupDialog").commitAllowingStateLoss();
        } else {
            mTvTime.setVisibility(View.VISIBLE);
            mTvTime.setText(DateUtils.getCurrentTime("HH:mm"));
            if (setPopupDialog.isHidden()) ft.show(setPopupDialog).commitAllowingStateLoss();
        }
    }

    public boolean isShowSettingMenu() {
        // Counts as showing whenever the panel exists and is not hidden.
        return setPopupDialog != null && !setPopupDialog.isHidden();
    }

    /**
     * 是否显示频道菜单
     */
    public boolean isShowingChannelMenu() {
        return mMenuDialog != null && !mMenuDialog.isHidden();
    }

    /**
     * 显示频道菜单弹框
     */
    public void showChannelMenu() {
        if (mMenuDialog == null) {
            mMenuDialog = new MainChannelFragment();
        }
        // The menu is refilled on every show with the current categories and channel, so it opens
        // at the channel that is playing.
        mMenuDialog.initData(getLivePresenter().getCategorys(), getLivePresenter().getCurrentChannel());
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (!mMenuDialog.isAdded()) {
            ft.replace(R.id.channel_container, mMenuDialog, "mMenuDialog").commitAllowingStateLoss();
        } else {
            // The clock is shown only when the live view is not loading. The K_show_channel_ok
            // event is sent only when an existing hidden menu is revealed, not on its first add.
            if (!mLiveView.isLoading()) {
                mTvTime.setVisibility(VISIBLE);
                mTvTime.setText(DateUtils.getCurrentTime("HH:mm"));
            } else {
                mTvTime.setVisibility(GONE);
            }
            if (mMenuDialog.isHidden()) {
                new EventFlowReport().sendFlow("K_show_channel_ok", getContext());
                ft.show(mMenuDialog).commitAllowingStateLoss();
            }
        }
    }

    /**
     * 隐藏频道菜单
     */
    public void hideChannelMenu() {
        // The clock is hidden together with the menu. onPlay's delayed hide skips the clock while
        // the menu is open.
        mTvTime.setVisibility(GONE);
        if (mMenuDialog != null) {
            mMenuDialog.hideSelf();
        }
    }

    /**
     * 隐藏设置菜单
     */
    public void hideSettingMenu() {
        if (setPopupDialog != null) {
            setPopupDialog.hideSelf();
        }
    }

    private long firstExitTime = 0;

    /**
     * Example: with a first press at 10,000 ms, a press at 11,500 ms (1,500 < 2,000) exits. A
     * press at 12,500 ms instead shows the toast again and restarts the window. Since
     * firstExitTime starts at 0, the first press always only shows the toast.
     */
    public void doubleExitApp() {
        long secondTime = System.currentTimeMillis();
        if (secondTime - firstExitTime < 2000) {
            exitApp();
        } else {
            ToastUtils.show("再按一次退出程序");
            firstExitTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Playback and all TVBusManager streams stop when the screen leaves the foreground.
        // onResume initialises the SDK again each time the activity returns.
        if (mLivePresenter != null) {
            mLivePresenter.stop();
        }
        TVBusManager.getInstance().stopAll();
    }

    @Override
    protected void onResume() {
        super.onResume();
        TVBusManager.getInstance().initSdk();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receivers and stops the clock timer before destroying the TVBusManager
        // singleton.
        unRegisterReceiver();
        stopTimer();
        TVBusManager.getInstance().destroy();
    }
}
