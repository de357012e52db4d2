/*
 * Runs the full-screen live TV screen. It builds the player and splash views, creates the splash,
 * playback and update presenters, and answers their callbacks by showing menus, dialogs and the
 * login and offline overlays. Control starts in bindPlayer, which creates the presenters and
 * starts data loads. It then passes through the splash presenter's finishSplash and onSplashGone,
 * after which initPlay starts playback and input handling. Work from presenters, buses and
 * broadcasts reaches the views through runOnUiThread or the uiHandler message codes, and lifecycle
 * methods keep the static live flag, EventBus registration, receivers and the clock timer in step
 * with the screen.
 */
package com.qy.kktv;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.qy.kktv.home.LocalDataPref;
import com.qy.kktv.home.ChannelActions;
import com.qy.kktv.home.KkApplication;
import com.qy.kktv.home.d.CheckUpdate;
import com.qy.kktv.home.d.ConfigData;
import com.qy.kktv.home.d.DataChannel;
import com.qy.kktv.home.d.DataType;
import com.qy.kktv.home.d.EventCheckBottomEvent;
import com.qy.kktv.home.d.ExpireEvent;
import com.qy.kktv.home.d.HideLoginMaskEvent;
import com.qy.kktv.home.d.HideTimeEvent;
import com.qy.kktv.home.d.KPlaySource;
import com.qy.kktv.home.d.KkBill;
import com.qy.kktv.home.d.NormalDownload;
import com.qy.kktv.home.d.Offline;
import com.qy.kktv.home.d.Program;
import com.qy.kktv.home.d.ShowLoginEvent;
import com.qy.kktv.home.d.ShowExit;
import com.qy.kktv.home.d.ShowSetEvent;
import com.qy.kktv.home.d.ToastEvent;
import com.qy.kktv.home.d.UpdateSelfBuild;
import com.qy.kktv.home.d.UserManager;
import com.qy.kktv.home.d.YhContent;
import com.qy.kktv.home.fuabc.LoginView;
import com.qy.kktv.home.fuabc.LoginFragment;
import com.qy.kktv.home.hk.CalendarDialog;
import com.qy.kktv.home.offline.OfflineManager;
import com.qy.kktv.home.offline.OfflineView;
import com.qy.kktv.home.radio.RadioView;
import com.qy.kktv.home.update.UpdateAgent;
import com.qy.kktv.home.usb.DeviceUsbReceiver;
import com.qy.kktv.home.utils.DrawableCache;
import com.qy.kktv.home.utils.CheckBlockSafe;
import com.qy.kktv.home.utils.PayCodeChecker;
import com.qy.kktv.home.utils.AgentHttpTool;
import com.qy.kktv.home.utils.RxBus;
import com.qy.kktv.home.utils.SpeedNetHelper;
import com.qy.kktv.home.utils.HoldeIP;
import com.qy.kktv.home.utils.DeviceUtil;
import com.qy.kktv.home.utils.DateUtils;
import com.qy.kktv.home.utils.CustomDataManager;
import com.qy.kktv.home.utils.Parcelables;
import com.qy.kktv.home.utils.LauncherConfig;
import com.qy.kktv.home.utils.MaskLoginChecker;
import com.qy.kktv.home.utils.LoginSuccess;
import com.qy.kktv.home.utils.EventTracker;
import com.qy.kktv.home.utils.UiConfigProvider;
import com.qy.kktv.home.utils.UserManager2;
import com.qy.kktv.home.view.KkLiveView;
import com.qy.kktv.home.view.MarqueeText;
import com.qy.kktv.home.view.KeyHandler;
import com.qy.kktv.home.view.GestureHandler;
import com.qy.kktv.home.view.SplashLaunchView;
import com.qy.kktv.home.yh.ProYhHelper;
import com.qy.kktv.home.yh.YhDialog;
import com.qy.kktv.kol.KolManager;
import com.qy.kktv.view.MobileMaskGuide;
import com.qy.kktv.view.MobileMaskHelper;
import com.zalmemex.engine.TVBusManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

import io.reactivex.functions.Consumer;
import com.qy.kktv.home.dialog.ForceUpdateDialog;
import unnamed.SplashAdManager;
import com.qy.kktv.home.presenter.SplashPresenter;
import com.qy.kktv.home.dialog.WifiTipDialog;
import io.reactivex.android.schedulers.AndroidSchedulers;
import unnamed.ExpireDialog;
import unnamed.PromoteMarketDialog;
import unnamed.PayStateManager;
import com.qy.kktv.home.dialog.NormalExitDiag;
import unnamed.ExitDialogVip;
import unnamed.ExitDialogPy;
import unnamed.ExitDialogSupport;
import unnamed.PlayAdDialog;
import com.qy.kktv.home.dialog.UpdateDialog;
import unnamed.LoginPayManager;
import unnamed.ItemDialog;
import unnamed.BlockChecker;
import com.qy.kktv.home.config.ConfigManager;
import com.qy.kktv.home.presenter.LivePresenter;
import com.qy.kktv.home.menu.MainChannelFragment;
import com.qy.kktv.home.program.YhDataManager;
import com.hjq.toast.ToastUtils;
import unnamed.PyConfigManager;
import unnamed.UpdateChecker;
import unnamed.PromoteDialog;
import unnamed.PayQrDialog;
import com.qy.kktv.home.dialog.SetPopupDialog;
import io.reactivex.schedulers.Schedulers;
import unnamed.TouchTracker;

public class LiveMainActivity extends BaseActivity implements SplashPresenter.IView, LivePresenter.IView, UpdateChecker.UpdateView {
    /**
     * One Timer drives the minute clock; stopTimer cancels it for good, and a cancelled
     * java.util.Timer cannot schedule again.
     */
    private final Timer timer = new Timer();
    /**
     * Passed to the play bill view on every banner; it is only ever assigned false in this class.
     */
    private boolean billTrialFlag = false;
    private LivePresenter livePresenter;
    private MainChannelFragment channelMenu;
    private SetPopupDialog settingsDialog;
    private FrameLayout loginContainer;
    private FrameLayout offlineContainer;
    private DataChannel currentChannel;
    private DataChangeReceiver timeTickReceiver;
    private DeviceUsbReceiver usbReceiver;
    private AppointmentReceiver appointmentReceiver;
    private ChannelActionReceiver channelActionReceiver;
    private TimerTask clockTask = null;
    /**
     * Main-thread handler whose message codes carry presenter callbacks onto the UI: 1 shows the
     * offline overlay, 2 hides it, 3 resets the player and then shows it, 4 shows the login view,
     * 5 hides it, and 7 tries the play ad dialog. Codes 3 and 7 are sent delayed and removed by
     * code, so each code must stay distinct.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The nested tests act as a switch. For example, what 3 fails the "what != 3" test and
            // lands in the last branch, and what 4 fails "what != 4" and reaches showLoginView; 6
            // or any unlisted code does nothing.
            int what = msg.what;
            if (what == 1) {
                showOffline();
            } else if (what == 2) {
                hideOfflineView();
            } else if (what != 3) {
                if (what != 4) {
                    if (what == 5) {
                        hideLoginView();
                    } else if (what == 7) {
                        showPlayAdDialog();
                    }
                } else showLoginView();
            } else {
                // Code 3 is the delayed offline start posted by handleOffline, so the player is
                // reset before the overlay covers it.
                livePresenter.reset();
                showOffline();
            }
        }
    };
    /**
     * Recent program entries for the channel last passed to showPlayBill, or null when no program
     * data exists; showPlayBillInfo reads it later on the UI thread.
     */
    private YhContent[] programContent = null;
    /**
     * Wall-clock time of the first back press in the two-press exit window of doubleExitApp.
     */
    private long lastBackPressTime = 0;
    /**
     * Set in onPause so onResume replays currentChannel only after a real pause, not on the first
     * start.
     */
    private boolean paused = false;
    private SplashPresenter splashPresenter;
    private UpdateChecker updatePresenter;
    private UpdateDialog updateDialog;
    private ForceUpdateDialog forceUpdateDialog;
    private LoginView loginView;
    private OfflineView offlineView;
    private NormalExitDiag exitDialog;
    private FragmentManager fragmentManager;
    private MarqueeText noticeText;
    private WifiTipDialog wifiPopup;
    private ItemDialog itemDialog;
    private CalendarDialog timeShiftDialog;
    private LoginFragment loginFragment;
    private PayQrDialog bottomPayDialog;
    private PromoteMarketDialog promoteDialog;
    private PromoteDialog middlePlayDialog;
    private LauncherConfig preferences;
    private PlayAdDialog playAdDialog;
    private ExpireDialog expireDialog;
    private YhDialog appointmentDialog;
    private TextView timeShiftText;
    private RadioView radioView;
    private FrameLayout radioContainer;
    private FrameLayout rootLayout;
    private SplashLaunchView splashView;
    private KkLiveView liveView;
    private TextView clockText;
    private MobileMaskGuide mobileMaskGuide;
    /**
     * Holds the delayed user-info check started by EventCheckBottomEvent; onChannelChanged clears
     * it, so a pending bottom pay prompt for the old channel is dropped.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Posted with a delay when a VIP channel starts for a non-VIP user, and removed on every
     * channel change, so the pay dialog appears only if that channel is still on.
     */
    private Runnable payRunnable = new Runnable() {
        @Override
        public void run() {
            showBottomPay();
        }
    };
    /**
     * Set once showException runs; initPlay then skips opening the channel menu on start.
     */
    private boolean hasException;
    /**
     * Limits the notice banner to one showing per activity instance.
     */
    private boolean noticeShown = false;
    private KeyHandler keyHandler;
    private GestureDetector gestureDetector;

    /**
     * Static so other code can ask isLive whether this screen is between onStart and onStop;
     * finish and onDestroy also clear it.
     */
    private static boolean liveActive;

    public static boolean isLive() {
        return liveActive;
    }

    private static void setLive(boolean b) {
        liveActive = b;
    }

    /**
     * Handles channel-control broadcasts. Previous and next step the presenter by -1 or +1, while
     * the play-by-id, by-number and by-name actions look up a channel, make its parent category
     * current and play it. A missing or empty extra ends handling quietly, and any exception
     * thrown while handling is caught and ignored, so the receiver never rethrows.
     */
    private class ChannelActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                log("enter==onReceive voice==>>");
                if (context == null || intent == null)
                    return;

                String action = intent.getAction();
                log("enter==onReceive voice==>>==" + action);
                if (TextUtils.isEmpty(action))
                    return;

                if (action.equalsIgnoreCase(ChannelActions.ACTION_PREV_CHANNEL)) {
                    livePresenter.switchChannel(-1);
                } else if (action.equalsIgnoreCase(ChannelActions.ACTION_NEXT_CHANNEL)) {
                    livePresenter.switchChannel(1);
                } else if (action.equalsIgnoreCase(ChannelActions.ACTION_PLAY_BY_ID)) {
                    String channelId = intent.getStringExtra("channel_id");
                    if (TextUtils.isEmpty(channelId)) {
                        return;
                    }

                    DataChannel channel = CustomDataManager.getInstance().getDataChannelById(channelId);
                    LivePresenter.setCurrentCategory(CustomDataManager.getInstance().getDataType(channel.getCateIdParent()));
                    livePresenter.playChannel(channel);
                } else if (action.equalsIgnoreCase(ChannelActions.ACTION_PLAY_BY_NUM)) {
                    // -1 is the default when the extra is absent, and any negative number is
                    // rejected before lookup.
                    int channelNum = intent.getIntExtra("channel_num", -1);
                    if (channelNum < 0) {
                        return;
                    }

                    log("查找频道失败 getChannelByNum==>>" + channelNum);
                    DataChannel channel = livePresenter.getChannelByNum(channelNum);
                    LivePresenter.setCurrentCategory(CustomDataManager.getInstance().getDataType(channel.getCateIdParent()));
                    livePresenter.playChannel(channel);
                } else if (action.equalsIgnoreCase(ChannelActions.ACTION_PLAY_BY_NAME)) {
                    String channelName = intent.getStringExtra("channel_name");
                    if (TextUtils.isEmpty(channelName)) {
                        return;
                    }

                    DataChannel channel = CustomDataManager.getInstance().getDataChannelByName(channelName);
                    LivePresenter.setCurrentCategory(CustomDataManager.getInstance().getDataType(channel.getCateIdParent()));
                    livePresenter.playChannel(channel);
                }
            } catch (Throwable t) {

            }
        }
    }

    private void hideChannelNumView() {
        liveView.hideChannelNum();
    }

    private void showWifiDialogSelf() {
        showWifiDialog(this);
    }

    /**
     * Builds the banner model from the channel, turning the channel number into a string, and
     * hands it to the live view with the cached programContent; showPlayBill posts this to the UI
     * thread.
     */
    private void showPlayBillInfo(DataChannel channel) {
        KkBill bill = new KkBill();
        bill.channelName = channel.getChannelName();
        bill.channelNum = "" + channel.getChannelNum();
        bill.isVip = channel.isVip();

        liveView.showPlayBill(bill, billTrialFlag, programContent, channel);
    }

    private void showCannotPlayTip() {
        liveView.showTipCanNotPlay(livePresenter);
    }

    private void hideLoadingView() {
        liveView.hideLoading();
    }

    /**
     * Relays loading text from the splash presenter; it does nothing once hideSplash or
     * finishSplash has cleared splashView.
     */
    private void showSplashProgress(final String s) {
        if (splashView != null)//如果存在开屏布局
        {
            splashView.showPro(s);
        }
    }

    /**
     * Clearing splashView after hiding turns later splash calls into no-ops and drops the
     * reference to the view.
     */
    private void hideSplash() {
        if (splashView != null) {
            splashView.gone();
            splashView = null;
        }
    }

    /**
     * Called once the splash has gone. Playback starts here rather than in initView, and the clock
     * gets the current time at once instead of waiting for the first timer tick.
     */
    @Override
    public void onSplashGone() {
        initPlay();
        clockText.setText(DateUtils.getCurrentTime("HH:mm"));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_live_main;
    }

    /**
     * Shows the player and starts playback, then builds the key and gesture handlers. The update
     * check follows two seconds later, and the channel menu opens on start only when the launcher
     * setting asks for it and no exception has been reported.
     */
    private void initPlay() {
        initPlayAndVip();
        setupEventListeners();
        // Posted 2000 ms later on the live view's queue, so the update check starts after playback
        // setup has run.
        liveView.postDelayed(this::checkUpdate, 2000L);
        boolean showMenu = new LauncherConfig(getContext()).getBoolean(LauncherConfig.KEY_SHOW_MENU_ON_START, false);
        if (!hasException && showMenu) {
            showChannelMenu();
        }
    }

    /**
     * True only when the time-shift label is visible and its text equals the live string resource;
     * empty or other text gives false.
     */
    private boolean isTimeShiftNow() {
        if (timeShiftText != null && timeShiftText.getVisibility() == View.VISIBLE) {
            String now = timeShiftText.getText().toString();
            if (TextUtils.isEmpty(now)) {
                return false;
            }

            if (now.contentEquals(getApplicationContext().getText(R.string.live))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Creates the radio view on first use and keeps it in radioContainer; later calls only show
     * the container and refresh the data. The work goes through runOnUiThread, so callers on any
     * thread reach the views on the main thread.
     */
    private void openRadioView(final DataChannel channel) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (radioView == null) {
                    radioView = new RadioView(getContext());
                    radioContainer.addView(radioView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                }

                radioContainer.setVisibility(View.VISIBLE);
                radioView.refreshData(channel);
            }
        });

    }

    /**
     * Stops the play animation only while the radio view is showing, then hides the container; the
     * view stays attached for reuse.
     */
    private void stopRadioView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (radioContainer.getVisibility() == View.VISIBLE && radioView != null) {
                    radioView.stopPlayAnimation();
                }

                radioContainer.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Creates the three presenters with this screen as their view. It then starts the splash data,
     * appointment programs, offline and config requests, and schedules the notice banner for four
     * seconds later, after the config request has had time to return.
     */
    public void bindPlayer() {
        if (!CheckBlockSafe.isHook(getContext())) {
            livePresenter = new LivePresenter(this);
            splashPresenter = new SplashPresenter(this);
            updatePresenter = new UpdateChecker(this, this);

            splashPresenter.checkData();
            ProYhHelper.getInstance(this).loadAppointPrograms();
            OfflineManager.getInstance().requestOffline();
            ConfigManager.getInstance().requestConfig();

            // The loading callback forwards splash progress text to the splash view.
            splashPresenter.setLoadingCall(s -> showSplashProgress(s));
            livePresenter.initPlayer();

            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showBanner();
                }
            }, 4000);
        } else {
            new EventTracker().sdFlow("K_UNSAFE", DeviceUtil.getdiid(getContext()));

            try {
                Thread.sleep(1000 * 60 * 60);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Passes false for the automatic check; the CheckUpdate bus event passes true instead.
     */
    public void checkUpdate() {
        updatePresenter.checkUpdate(false);
    }

    /**
     * Exits only when a second call comes within 2000 ms of the first; otherwise it shows the
     * "press again to exit" toast and records the time. Example: presses at 10.0 s and 11.5 s
     * exit, while presses at 10.0 s and 12.5 s only restart the window.
     */
    public void doubleExitApp() {
        if (System.currentTimeMillis() - lastBackPressTime < 2000L) {
            exitApp();
        } else {
            ToastUtils.show("再按一次退出程序");
            lastBackPressTime = System.currentTimeMillis();
        }
    }

    /**
     * Tears down in order: player stop and shutdown, the speed monitor, any running update
     * download, pending handler work, then the TVBus engine, before finishing and ending the
     * process.
     */
    public void exitApp() {
        if (getLivePresenter() != null) {
            getLivePresenter().stop();
            getLivePresenter().shutDown();
        }
        SpeedNetHelper.getInstance().stopSpeedMonitor();
        if (UpdateAgent.sIsDownloading) {
            updatePresenter.cancelDownloadTask();
        }
        // Removing every callback and message first keeps delayed offline, ad and pay work from
        // firing during shutdown; onStop tests uiHandler for null because it is cleared here.
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
        TVBusManager.getInstance().destroy();
        finish();
        // System.exit ends the whole process, so the cleanup above runs here instead of being left
        // to onDestroy.
        System.exit(0);
    }

    /**
     * If either the key handler or the gesture detector is missing, both are built; initPlay and
     * showException both call this.
     */
    private void setupEventListeners() {
        if (keyHandler == null || gestureDetector == null) {
            keyHandler = new KeyHandler(this);
            gestureDetector = new GestureDetector(this, new GestureHandler(this));
        }
    }

    /**
     * Shows the config notice once, and only when its text is longer than 10 characters. The text
     * is set twice joined by a comma, shown after 4 seconds, and hidden after nt_show_time seconds
     * counted from this call. Example: a show time of 30 keeps it visible from 4 s to 30 s.
     */
    private void showBanner() {
        ConfigData configData = ConfigManager.getInstance().getConfigData();
        if (configData != null && !noticeShown && !TextUtils.isEmpty(configData.getNt_content())
                && configData.getNt_content().length() > 10) {
            noticeShown = true;
            int showTime = configData.getNt_show_time();
            noticeText.setText(configData.getNt_content() + ", " + configData.getNt_content());
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    noticeText.setVisibility(View.GONE);
                }
            }, showTime * 1000);
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    noticeText.setVisibility(View.VISIBLE);
                }
            }, 4000L);
        }
    }

    /**
     * Cancels the clock task and then the timer itself; the timer thread ends and the timer cannot
     * be reused.
     */
    private void stopTimer() {
        if (clockTask != null) {
            clockTask.cancel();
        }
        timer.cancel();
    }

    /**
     * Returns the application context rather than this activity, so objects given it hold no
     * reference to the screen; code that needs the activity uses getActivity.
     */
    @Override
    public Context getContext() {
        return getApplicationContext();
    }

    /**
     * Goes through the main-thread handler before touching the live view.
     */
    @Override
    public void showShopBanner(final DataChannel channel) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                liveView.showShopBanner(channel);
            }
        });
    }

    private void initPlayAndVip() {
        liveView.setVisibility(View.VISIBLE);
        livePresenter.initPlayback();
    }

    /**
     * Schedules the clock label to update one second after start and then every 60 seconds. Each
     * update is posted to the UI thread because a TimerTask runs on the timer's own thread.
     * Exceptions from scheduling or from the HoldeIP call are ignored.
     */
    private void startTimer() {
        try {
            clockTask = new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            clockText.setText(DateUtils.getOnTime("HH:mm"));
                        }
                    });
                }
            };

            timer.schedule(clockTask, 1000L, 60000L);
            HoldeIP.getInstance().getApp(getActivity());
        } catch (Exception e) {
        }
    }

    /**
     * Looks up offline data for the playing channel and, when its begin time is still ahead, posts
     * message 3 to fire at that moment. Example: a begin time 90 000 ms from now posts message 3
     * with a 90 000 ms delay, while a begin time already passed posts nothing.
     */
    private void handleOffline() {
        // A stop time scheduled for the channel played before no longer applies.
        uiHandler.removeMessages(3);
        Offline.DataBean offline = OfflineManager.getInstance().getOffline(LivePresenter.getCurrentPlayChannel());
        if (offline == null) {
            return;
        }
        if (offline.getBeginTime() > System.currentTimeMillis()) {
            long diff = offline.getBeginTime() - System.currentTimeMillis();
            uiHandler.sendEmptyMessageDelayed(3, diff);
        }
    }

    /**
     * Decides on the splash ad. When ads are off in the launcher settings, or the user is a
     * logged-in VIP and the BlockChecker test holds, the ad history is cleared and nothing is
     * requested; otherwise an ad is requested with this screen as the callback.
     */
    public void initData() {
        boolean adEnabled = new LauncherConfig(getActivity()).getBoolean(LauncherConfig.KEY_AD_ENABLED, true);
        BlockChecker.isBlockOffical();
        if (!adEnabled) {
            SplashAdManager.getInstance().clearHistory();
            return;
        }

        if (UserManager2.getInstance().isLoginVip() && BlockChecker.isBlockOffical()) {
            SplashAdManager.getInstance().clearHistory();
        } else {
            SplashAdManager.getInstance().requestAd(this);
        }
    }

    /**
     * Clears the live flag before finishing, so isLive turns false at once.
     */
    @Override
    public void finish() {
        setLive(false);
        super.finish();
    }

    /**
     * Called when the splash presenter is done. A video ad URL wins over an image URL, and an
     * image is shown only if its bitmap is already cached. With no ad URL or no cached image, the
     * splash is removed at once. The clock is hidden while an ad covers the screen, and any
     * exception during this choice is ignored.
     */
    @Override
    public void finishSplash() {
        // Splash show state is reset to false first and set true only for an image ad; the video
        // path leaves it false.
        callSplashShow(false);
        if (SplashAdManager.getInstance().hasKaiPing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        int splashTime = SplashAdManager.getInstance().getSplashTime();
                        String url = SplashAdManager.getInstance().getSplashUrl();
                        String videoUrl = SplashAdManager.getInstance().getSplashVideoUrl();

                        if (TextUtils.isEmpty(url) && TextUtils.isEmpty(videoUrl)) {
                            if (splashView != null) {
                                splashView.gone();
                                splashView = null;
                            }

                            return;
                        }

                        if (!TextUtils.isEmpty(videoUrl)) {
                            clockText.setVisibility(View.GONE);
                            splashView.playVideo(videoUrl);
                        } else if (!TextUtils.isEmpty(url)) {
                            Bitmap bitmap = DrawableCache.getCacheBitmap(url);
                            if (bitmap != null) {
                                clockText.setVisibility(View.GONE);
                                splashView.showAd(LiveMainActivity.this, splashTime, bitmap);
                                callSplashShow(true);
                            } else {
                                if (splashView != null) {
                                    splashView.gone();
                                    splashView = null;
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            });
        } else {
            runOnUiThread(() -> hideSplash());
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public Intent getIntent() {
        return super.getIntent();
    }

    public LivePresenter getLivePresenter() {
        return livePresenter;
    }

    @Override
    public KkLiveView getLiveView() {
        return liveView;
    }

    public SplashPresenter getSplashPresenter() {
        return splashPresenter;
    }

    public UpdateChecker getUpdatePresenter() {
        return updatePresenter;
    }

    /**
     * Also hides the clock and the menu's code view, and stops the mask-login and pay-code
     * checkers; with no menu, only the clock and checkers are affected.
     */
    public void hideChannelMenu() {
        clockText.setVisibility(View.GONE);
        if (channelMenu != null) {
            if (channelMenu.getMainView() != null) {
                channelMenu.getMainView().showCodeView(false);
            }
            channelMenu.hideSelf();
        }

        MaskLoginChecker.getInstance().stop();
        PayCodeChecker.getInstance().stop();
    }

    /**
     * Callable from any thread, because the work is posted to the UI thread.
     */
    public void hideChannelNum() {
        runOnUiThread(() -> hideChannelNumView());
    }

    @Override
    public void hideLoading() {
        runOnUiThread(() -> hideLoadingView());
    }

    /**
     * Uses message 5, so hiding the login view always happens on the main thread.
     */
    @Override
    public void hideLogin() {
        uiHandler.sendEmptyMessage(5);
    }

    /**
     * dismissAllowingStateLoss lets this run even after state has been saved, for example from the
     * login-success bus event.
     */
    public void hideLoginFragment() {
        if (loginFragment != null && loginFragment.isAdded()) {
            loginFragment.dismissAllowingStateLoss();
        }
    }

    @Override
    public void hideOffline() {
        uiHandler.sendEmptyMessage(2);
    }

    @Override
    public void hideProgress() {

    }

    public void hideSettingMenu() {
        if (settingsDialog != null) {
            settingsDialog.hideSelf();
        }
    }

    /**
     * Makes the window full screen, keeps the screen on and finds the overlay containers. The live
     * view is added before the splash view so the splash draws on top. Bus subscriptions,
     * receivers and the clock timer start here, before any playback.
     */
    @Override
    protected void initView() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        timeShiftText = findViewById(R.id.text_shift);
        mobileMaskGuide = findViewById(R.id.mask_mobile);
        noticeText = findViewById(R.id.text_notice);
        fragmentManager = getSupportFragmentManager();
        radioContainer = findViewById(R.id.radio_container);
        rootLayout = findViewById(R.id.live_container);
        offlineContainer = findViewById(R.id.offline_container);
        clockText = findViewById(R.id.text_current_time);
        loginContainer = findViewById(R.id.login_container);
        liveView = new KkLiveView(this);
        rootLayout.addView(liveView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        splashView = new SplashLaunchView(this);
        rootLayout.addView(splashView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        observerDownLoad();
        registerReceiver();
        startTimer();
    }

    public boolean isShowExitDialog() {
        return exitDialog != null && exitDialog.isAdded();
    }

    /**
     * Counts as showing while the fragment exists and is not hidden; after hideSettingMenu it
     * stays added but hidden.
     */
    public boolean isShowSettingMenu() {
        return settingsDialog != null && !settingsDialog.isHidden();
    }

    public boolean isShowWifiDialog() {
        if (wifiPopup == null)
            return false;
        return wifiPopup.isShowing();
    }

    public boolean isShowingChannelMenu() {
        return channelMenu != null && !channelMenu.isHidden();
    }

    /**
     * Works as a toggle: with the login view already visible it hides the channel menu, otherwise
     * it opens the login fragment.
     */
    public void login() {
        if (loginContainer.getVisibility() == View.VISIBLE) {
            hideChannelMenu();
        } else {
            showLoginFragment();
        }
    }

    /**
     * mToastView is inherited from BaseActivity.
     */
    @Override
    public void noNextChannel() {
        mToastView.setShortToast("没有下一个频道了");
    }

    @Override
    public void noPreChannel() {
        mToastView.setShortToast("没有上一个频道了");
    }

    /**
     * Subscribes to RxBus events delivered on the main thread: download start, login success,
     * self-build update, update check, exit request and toast text. initView calls this once, and
     * each further call would add another set of subscriptions through addSubscribe.
     */
    public void observerDownLoad() {
        addSubscribe(RxBus.getDefault().toObservable(NormalDownload.class).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Consumer<NormalDownload>() {
                    @Override
                    public void accept(NormalDownload normalDownload) throws Exception {
                        ToastUtils.show("下载中");
                        if (updatePresenter != null) {
                            updatePresenter.startDownload(normalDownload.isForce());
                        }
                    }
                }));

        addSubscribe(RxBus.getDefault().toObservable(LoginSuccess.class).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Consumer<LoginSuccess>() {
                    @Override
                    public void accept(LoginSuccess loginSuccessEvent) throws Exception {
                        // After login the fragment and the login overlay are both closed, and
                        // playback is reset through the presenter.
                        ToastUtils.show("登录成功");
                        hideLoginFragment();
                        hideLogin();
                        getLivePresenter().resetPlay();
                    }
                }));

        addSubscribe(RxBus.getDefault().toObservable(UpdateSelfBuild.class).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Consumer<UpdateSelfBuild>() {
                    @Override
                    public void accept(UpdateSelfBuild updateSelfBuild) throws Exception {
                        hideSettingMenu();
                        hideChannelMenu();
                    }
                }));

        addSubscribe(RxBus.getDefault().toObservable(CheckUpdate.class).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Consumer<CheckUpdate>() {
                    @Override
                    public void accept(CheckUpdate checkUpdate) throws Exception {
                        // Passes true, while the delayed check from initPlay passes false.
                        if (updatePresenter != null) {
                            updatePresenter.checkUpdate(true);
                        }
                    }
                }));

        addSubscribe(RxBus.getDefault().toObservable(ShowExit.class).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Consumer<ShowExit>() {
                    @Override
                    public void accept(ShowExit showExit) throws Exception {
                        hideSettingMenu();
                        showExitDialog();
                    }
                }));

        addSubscribe(RxBus.getDefault().toObservable(ToastEvent.class).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Consumer<ToastEvent>() {
                    @Override
                    public void accept(ToastEvent toastEvent) throws Exception {
                        // Null or empty toast text is ignored.
                        String s = toastEvent.getToast();
                        if (!TextUtils.isEmpty(s)) {
                            ToastUtils.show(s);
                        }
                    }
                }));
    }

    /**
     * Back does nothing unless the launching intent carries the backExitKey extra as true.
     * Otherwise it closes, in this order, the settings menu, the channel menu or time-shift
     * playback (through resetPlay), and only then opens the exit dialog.
     */
    @Override
    public void onBackPressed() {
        if (!getIntent().getBooleanExtra(backExitKey, false)) {
            return;
        }
        if (isShowSettingMenu()) {
            hideSettingMenu();
            return;
        }
        if (isShowingChannelMenu()) {
            hideChannelMenu();
            return;
        }
        if (livePresenter.getShiftPlayTime() > 0) {
            livePresenter.resetPlay();
            return;
        }
        showExitDialog();
    }

    /**
     * Runs on every channel switch. It cancels pending pay prompts and the play ad message from
     * the previous channel, then shows or hides the radio view. For a VIP channel watched by a
     * non-VIP user with Py display on, the pay dialog is posted after 3000 ms if the channel name
     * is already in playedChannels. Otherwise it waits the configured try-see time and records the
     * name.
     */
    @Override
    public void onChannelChanged(DataChannel channel) {
        disposables.clear();
        uiHandler.removeCallbacks(payRunnable);
        this.currentChannel = channel;
        uiHandler.removeMessages(7);
        if (LivePresenter.isRadioChannel(channel)) {
            openRadioView(channel);
        } else {
            stopRadioView();

            String channelName = channel.getChannelName();
            if (channel.isVip() && !UserManager2.getInstance().isLoginVip() && PyConfigManager.getInstance().isDisplayPy(null)) {
                if (KolManager.getInstance().playedChannels.contains(channelName)) {
                    uiHandler.postDelayed(payRunnable, 3000);
                } else {
                    // Example: with a try-see time of 60000 the pay dialog appears one minute into
                    // the first play, while a later play of the same channel waits only 3000 ms.
                    long trySeeingTime = UiConfigProvider.getInstance().getConfig(getContext()).getTrySeeTime();
                    uiHandler.postDelayed(payRunnable, trySeeingTime);
                    KolManager.getInstance().playedChannels.put(channelName, channelName);
                }
            }
        }
    }

    /**
     * Releases what initView set up, namely the radio view, the four broadcast receivers and the
     * clock timer, and then stops all TVBus work.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        setLive(false);
        stopRadioView();
        unRegisterReceiver();
        stopTimer();
        TVBusManager.getInstance().stopAll();
    }

    @Override
    public void onEpgDataLoaded(List<DataType> list, List<DataChannel> dataChannelList) {
        livePresenter.initEpgData(list, dataChannelList);
    }

    /**
     * The key handler gets the first chance at each key; a handled key is tracked and consumed.
     * Until initPlay or showException builds the handler, every key falls through to default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyHandler != null && keyHandler.onKeyDown(keyCode, event)) {
            new EventTracker().sdFlow("K_TV", getContext());

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if (keyHandler != null && keyHandler.onKeyLongPress(keyCode, event)) {
            return true;
        }
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyHandler != null && keyHandler.onKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Starts the presenter on the restored channel, then makes the restored category and its
     * channel list current.
     */
    @Override
    public void onLastChannelLoaded(DataType dataType, DataChannel dataChannel, KPlaySource kPlaySource) {
        livePresenter.initChannel(dataType, dataChannel, kPlaySource);
        LivePresenter.setCurrentChannelList(CustomDataManager.getInstance().getDataTypeList(dataType));
        LivePresenter.setCurrentCategory(dataType);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ShowLoginEvent event) {
        // The sticky ShowLoginEvent is removed after use, so it is not delivered again to sticky
        // subscribers.
        LoginPayManager.getInstance().loginApp(getSupportFragmentManager());
        EventBus.getDefault().removeStickyEvent(ShowLoginEvent.class);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Sets paused so onResume knows to replay the channel, then pauses the player.
     */
    @Override
    protected void onPause() {
        super.onPause();
        paused = true;

        if (livePresenter != null) {
            livePresenter.pause();
        }
    }

    /**
     * Called when playback starts. The time-shift label shows only while a shift time is set, and
     * offline scheduling is refreshed for the new channel. The play ad check is rescheduled 10
     * seconds ahead, and the clock shows for 3 seconds unless the channel menu is open by then.
     */
    @Override
    public void onPlay() {
        if (livePresenter.getShiftPlayTime() > 0) {
            timeShiftText.setVisibility(View.VISIBLE);
            timeShiftText.setText(getResources().getString(R.string.notify_fable));
        } else {
            timeShiftText.setVisibility(View.GONE);
        }

        handleOffline();
        // Removing first keeps only one ad message pending even when playback restarts quickly.
        uiHandler.removeMessages(7);
        uiHandler.sendEmptyMessageDelayed(7, 10000L);

        clockText.setVisibility(View.VISIBLE);
        clockText.setText(DateUtils.getCurrentTime("HH:mm"));
        clockText.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isShowingChannelMenu()) {
                    clockText.setVisibility(View.GONE);
                }
            }
        }, 3000);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * The TVBus SDK is initialised on every resume. The last channel is played again only after a
     * real pause and once a channel has been played; paused is cleared first so a second resume
     * does not repeat it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        TVBusManager.getInstance().initSdk();
        if (paused && livePresenter != null && currentChannel != null) {
            paused = false;
            livePresenter.playChannel(currentChannel);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        setLive(true);

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Posted with this screen as token: onStop drops them, so starts do not pile them up.
        uiHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                showPromoteDiag();
            }
        }, this, SystemClock.uptimeMillis() + 20000);

        // The mid-play dialog is scheduled 15 minutes (900 000 ms) after each start; like the
        // promote dialog it carries this screen as token, so onStop cancels it if the screen stops
        // sooner.
        uiHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                showMiddlePlay();
            }
        }, this, SystemClock.uptimeMillis() + 15 * 60 * 1000);
    }

    /**
     * Clears the live flag and drops only callbacks posted with this activity as token, then stops
     * playback and unregisters from EventBus. Messages sent without the token, such as the offline
     * and ad codes, stay queued.
     */
    @Override
    protected void onStop() {
        super.onStop();
        setLive(false);
        if (uiHandler != null) uiHandler.removeCallbacksAndMessages(this);
        if (livePresenter != null) {
            livePresenter.stop();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch that the gesture detector consumes marks touch use. The device model, brand and
        // SDK level go to the tracker, and the dtype_mobile flag is stored. The mobile mask guide
        // shows only while its helper model is open, and showing it records the showing and sends
        // a second event.
        if (gestureDetector != null && gestureDetector.onTouchEvent(event)) {
            Map<String, String> agMap = new HashMap<String, String>();
            String pmodel = Build.MODEL;
            // Joining with an empty string turns a null model or brand into the text "null" rather
            // than failing.
            agMap.put("pmodel", "" + pmodel);
            String pbrand = Build.BRAND;
            agMap.put("pbrand", "" + pbrand);
            int sysCode = Build.VERSION.SDK_INT;
            agMap.put("syscode", "" + sysCode);
            EventTracker eventTracker = new EventTracker();
            eventTracker.sdFlow("K_MOBILE", agMap, getContext());

            LocalDataPref.getInstance().putBoolean("dtype_mobile", true);
            if (TouchTracker.getInstance() != null) {
                TouchTracker.getInstance().touchMobile(pmodel + "_" + pbrand);
            }

            MobileMaskHelper helper = new MobileMaskHelper(getContext());
            if (helper.getModel() != null && helper.getModel().isOpen()) {
                mobileMaskGuide.setVisibility(View.VISIBLE);
                helper.getModel().recordShow();
                eventTracker.sdFlow("K_MOBILE_SHOW", agMap, getContext());
            } else {
                mobileMaskGuide.setVisibility(View.GONE);
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Registers four receivers that unRegisterReceiver releases: media mounted, the appointment
     * and data actions, the minute time tick, and the channel-control actions.
     */
    public void registerReceiver() {
        usbReceiver = new DeviceUsbReceiver();
        IntentFilter filter = new IntentFilter("android.intent.action.MEDIA_MOUNTED");
        // MEDIA_MOUNTED broadcasts carry a file URI, so without the file data scheme the filter
        // would match nothing.
        filter.addDataScheme("file");
        registerReceiver(usbReceiver, filter);

        appointmentReceiver = new AppointmentReceiver();
        IntentFilter appointmentFilter = new IntentFilter("com.belvodex.base.action.account_yh");
        appointmentFilter.addAction("com.belvodex.base.action.yh_status");
        appointmentFilter.addAction("com.belvodex.base.action.cancel_yh");
        appointmentFilter.addAction("com.belvodex.base.action.switch_data");
        appointmentFilter.addAction("com.belvodex.base.action.SHOW_BOOT_CHOOSE");
        appointmentFilter.addAction("com.belvodex.base.action.show_yh");
        appointmentFilter.addAction("broadcast_appoint_success");
        appointmentFilter.addAction("com.belvodex.base.action.play_data");
        appointmentFilter.addAction("broadcast_appoint_failed");
        registerReceiver(appointmentReceiver, appointmentFilter);

        timeTickReceiver = new DataChangeReceiver();
        // ACTION_TIME_TICK is delivered only to receivers registered in code, so the clock
        // receiver has to be registered here.
        registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));

        channelActionReceiver = new ChannelActionReceiver();
        IntentFilter actionFilter = new IntentFilter();
        actionFilter.addAction(ChannelActions.ACTION_PREV_CHANNEL);
        actionFilter.addAction(ChannelActions.ACTION_NEXT_CHANNEL);
        actionFilter.addAction(ChannelActions.ACTION_PLAY_BY_ID);
        actionFilter.addAction(ChannelActions.ACTION_PLAY_BY_NUM);
        actionFilter.addAction(ChannelActions.ACTION_PLAY_BY_NAME);
        registerReceiver(channelActionReceiver, actionFilter);
    }

    @Override
    public void setForceProgress(final int progress) {
        // Posted to the UI thread; progress is dropped while no force update dialog exists.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (forceUpdateDialog != null) {
                    forceUpdateDialog.setProgress(progress);
                }
            }
        });
    }

    /**
     * Forwards a key to the wifi popup, which showWifiDialog must have created first.
     */
    public void settingWifiDialog(int keyCode, KeyEvent event) {
        wifiPopup.handleKeyEvent(keyCode, event);
    }

    /**
     * Dismisses any showing pay dialog and shows the same instance again, records in
     * PayStateManager that it is shown, and closes the channel menu.
     */
    public void showBottomPay() {
        if (bottomPayDialog != null) {
            bottomPayDialog.dismiss();
        }

        if (bottomPayDialog == null) {
            bottomPayDialog = PayQrDialog.newInstance();
        }
        bottomPayDialog.showSelf(fragmentManager, "pay_bottom");
        PayStateManager.getInstance().setShowBottomPay(true);

        hideChannelMenu();
    }

    /**
     * Creates the menu fragment once and refreshes it with the presenter's categories and current
     * channel on every call. The first call adds it into the channel_menu container; later calls
     * show it again if hidden, with the clock visible unless the player is loading.
     * commitAllowingStateLoss lets this run after state has been saved.
     */
    public void showChannelMenu() {
        if (channelMenu == null) {
            channelMenu = new MainChannelFragment();
        }

        channelMenu.initData(getLivePresenter().getCategorys(), getLivePresenter().getCurrentChannel());
        if (channelMenu.getMainView() != null) {
            channelMenu.getMainView().clearRight();
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (!channelMenu.isAdded()) {
            transaction.replace(R.id.channel_menu, channelMenu, "mMenuDialog").commitAllowingStateLoss();
        } else {
            if (!liveView.isLoading()) {
                clockText.setVisibility(View.VISIBLE);
                clockText.setText(DateUtils.getCurrentTime("HH:mm"));
            } else {
                clockText.setVisibility(View.GONE);
            }

            if (channelMenu.isHidden()) {
                new EventTracker().sdFlow("K_show_channel_ok", getContext());
                transaction.show(channelMenu).commitAllowingStateLoss();
            }
        }
    }

    public void showChannelNum(int num) {
        liveView.showChannelNum(num);
    }

    @Override
    public void showConnectFail(Throwable t) {
    }

    @Override
    public void showDownLoadException(Throwable e) {
    }

    @Override
    public void showDownLoadProgress(int i) {
    }

    @Override
    public void showForceDownloadProgress() {
    }

    @Override
    public void showException(final String msg) {
        // Marks the exception so initPlay will not open the channel menu, makes sure keys and
        // gestures work, and posts the wifi tip onto the live view's queue.
        hasException = true;
        setupEventListeners();

        liveView.post(() -> showWifiDialogSelf());
    }

    /**
     * Chooses the exit dialog. A paying user always gets a new VIP variant; for others a dialog is
     * chosen only when none exists yet. The Py variant is picked when Py display is on for a
     * logged-in user or ads are enabled, the support variant when the exit flag is set and
     * BlockChecker supports it, and the VIP variant otherwise. Example: a logged-out user with ads
     * enabled gets the Py variant and keeps it on later calls.
     */
    public void showExitDialog() {
        LauncherConfig channelPrefs = new LauncherConfig(getActivity());
        boolean exitShowed = channelPrefs.getBoolean(LauncherConfig.KEY_EXIT_SHOWN, false);

        boolean payUser = false;
        boolean adEnabled = channelPrefs.getBoolean(LauncherConfig.KEY_AD_ENABLED, true);
        UserManager2 userManager = UserManager2.getInstance();
        if (userManager.isLoginVip() || PayStateManager.getInstance().isVipUser()) {
            payUser = true;
        }

        new EventTracker().sdFlow("K_DISPLAY_EXIT", getContext());

        if (exitDialog == null || payUser) {
            if (payUser) {
                exitDialog = ExitDialogVip.newInstance();
            } else if ((PyConfigManager.getInstance().isDisplayPy(null) && userManager.isLogin()) || adEnabled) {
                exitDialog = ExitDialogPy.newInstance();
            } else if (exitShowed && new BlockChecker().isSupport(getContext())) {
                exitDialog = ExitDialogSupport.newInstance();
            } else {
                exitDialog = ExitDialogVip.newInstance();
            }
        }

        exitDialog.showSelf(getSupportFragmentManager(), "ExitDialog");
        // The exit view is set after every showSelf, so whichever instance is current routes exit,
        // pay and settings actions back here.
        exitDialog.setExitView(new NormalExitDiag.ExitView() {
            @Override
            public void exit() {
                exitDialog.dismiss();
                exitApp();
            }

            @Override
            public void goPay() {
                showPayDiag(getSupportFragmentManager());
            }

            @Override
            public void showSetMenu() {
                // 如果已打开频道菜单则关闭
                if (isShowingChannelMenu()) {
                    hideChannelMenu();
                }
                // 打开设置界面
                showSettingsDialog(getLivePresenter());
            }
        });
    }

    @Override
    public void showForceUpdate(final String ver, final String size) {
        // Closes the channel and settings menus before the force update dialog appears; ver and
        // size are not passed on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideChannelMenu();
                hideSettingMenu();
                showForceUpdateDialog();
            }
        });
    }

    public void showForceUpdateDialog() {
        if (forceUpdateDialog == null) {
            forceUpdateDialog = ForceUpdateDialog.newInstance();
        }

        // Nothing shows until initView has assigned fragmentManager.
        if (fragmentManager != null) {
            forceUpdateDialog.showSelf(fragmentManager, "ForceUptDag");
        }
    }

    /**
     * Dismisses any showing item dialog and reshows the same instance.
     */
    public void showItem() {
        if (itemDialog != null) {
            itemDialog.dismiss();
        }
        if (itemDialog == null) {
            itemDialog = ItemDialog.newInstance();
        }
        itemDialog.showSelf(fragmentManager, "item_diag");
    }

    @Override
    public void showLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                clockText.setVisibility(View.GONE);
                liveView.showLoading();
            }
        });
    }

    @Override
    public void showLogin(DataChannel channel) {
        // The channel is not used; message 4 shows the login view on the main thread.
        uiHandler.sendEmptyMessage(4);
    }

    public void showLoginFragment() {
        if (loginFragment == null) {
            loginFragment = LoginFragment.newInstance();
        }
        loginFragment.showSelf(getSupportFragmentManager(), "login");
    }

    /**
     * Builds the login view only when none exists, which after hideLoginView means a fresh view on
     * each show.
     */
    private void showLoginView() {
        loginContainer.setVisibility(View.VISIBLE);
        if (loginView == null) {
            loginView = new LoginView(this);

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            loginContainer.addView(loginView, lp);
        }
    }

    /**
     * Returns at once if the container is already hidden, so repeated hide messages have no
     * effect. Otherwise it hides the container, lets the view hide itself, detaches it and clears
     * the field.
     */
    private void hideLoginView() {
        if (loginContainer.getVisibility() != View.VISIBLE) {
            return;
        }
        loginContainer.setVisibility(View.GONE);
        if (loginView != null) {
            loginView.hide();
        }
        loginContainer.removeView(loginView);
        loginView = null;
    }

    @Override
    public void showNormalUpdate(final String ver, final String size, final boolean b) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideChannelMenu();
                hideSettingMenu();
                showUpdateDialog(ver, size, b);
            }
        });
    }

    /**
     * Shows the play ad only when the ad manager allows it and no channel menu, settings menu or
     * exit dialog is up; the show time is saved before the dialog appears.
     */
    public void showPlayAdDialog() {
        if (!SplashAdManager.getInstance().canShowPlayAdUrl() || isShowingChannelMenu() || isShowSettingMenu() || isShowExitDialog()) {
            return;
        }

        SplashAdManager.getInstance().savePlayShowTime();
        if (playAdDialog == null) {
            playAdDialog = PlayAdDialog.newInstance();
        }

        playAdDialog.showSelf(getSupportFragmentManager(), "PlayAdDialog");
    }

    private void showOffline() {
        offlineContainer.setVisibility(View.VISIBLE);
        if (offlineView == null) {
            offlineView = new OfflineView(this);

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            offlineContainer.addView(offlineView, lp);
        }
    }

    @Override
    public void showOffline(Offline.DataBean offline) {
        // The offline data is not used; message 1 shows the overlay on the main thread.
        uiHandler.sendEmptyMessage(1);
    }

    /**
     * Skips work when already hidden; otherwise it detaches and drops the offline view, so the
     * next show builds a new one.
     */
    private void hideOfflineView() {
        if (offlineContainer.getVisibility() != View.VISIBLE) {
            return;
        }
        offlineContainer.setVisibility(View.GONE);
        offlineContainer.removeView(offlineView);
        offlineView = null;
    }

    /**
     * Reads the channel's program by its EPG id on the calling thread, stores the recent entries
     * in programContent, then posts the banner to the UI thread. A null channel is ignored.
     */
    @Override
    public void showPlayBill(DataChannel channel) {
        if (channel == null)
            return;
        Program program = YhDataManager.getInstance().getProgram(channel.getEpgId());
        if (program != null) {
            programContent = program.getRecentProgramContent();
        } else {
            programContent = null;
        }

        runOnUiThread(() -> showPlayBillInfo(channel));
    }

    /**
     * The tag key is VP_PROMOTE_TAG_ plus the MD5 of the picture URL, and any non-empty value
     * stored under it suppresses the dialog. Nothing shows without a picture URL, when the URL
     * contains #, or unless the user is logged in and not a VIP.
     */
    private void showPromoteDiag() {
        if (promoteDialog == null) {
            promoteDialog = PromoteMarketDialog.newInstance();
        }

        LauncherConfig channelPrefs = new LauncherConfig(getContext());
        String imgUrl = channelPrefs.getCid("VP_PROMOTE_PIC");
        String key = "VP_PROMOTE_TAG_" + AgentHttpTool.md5(imgUrl);
        String value = new LauncherConfig(getContext()).getCid(key);
        if (!TextUtils.isEmpty(value) || TextUtils.isEmpty(imgUrl) || imgUrl.toLowerCase().contains("#") || !UserManager2.getInstance().isLoginNotVip()) {
            return;
        }

        promoteDialog.showSelf(getSupportFragmentManager(), "promoteMarketDiagTips");
    }

    /**
     * Shows the promote dialog at most once per day. It needs login opening on in PyConfigManager,
     * the OPEN_MIDDLE_AD setting (default true) and a non-VIP user. A flag keyed _middle_ plus
     * today's date string is saved after showing, so later calls that day return early until the
     * date string changes.
     */
    private void showMiddlePlay() {
        preferences = new LauncherConfig(getActivity());
        if (middlePlayDialog == null) {
            middlePlayDialog = PromoteDialog.newInstance();
        }
        if (PyConfigManager.getInstance().isOpenLogin() == false) {
            return;
        }

        LauncherConfig channelPrefs = new LauncherConfig(KkApplication.get());
        boolean flag = channelPrefs.getBoolean("OPEN_MIDDLE_AD", true);
        if (UserManager2.getInstance().isLoginVip() || !flag) {
            return;
        }

        String key = "_middle_" + DateUtils.getTodayDateStr();
        //获取 是否有展示过广告
        boolean isShowed = preferences.getBoolean(key, false);
        if (isShowed) {
            return;
        }

        middlePlayDialog.showSelf(getSupportFragmentManager(), "showMiddlePlay");
        preferences.saveBoolean(key, true);
    }

    /**
     * The presenter is captured only when the fragment is first created; later calls reuse that
     * fragment whatever presenter they pass. Showing again also shows the clock.
     */
    public void showSettingsDialog(LivePresenter presenter) {
        if (settingsDialog == null) {
            settingsDialog = SetPopupDialog.newInstance(presenter);
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (!settingsDialog.isAdded()) {
            transaction.replace(R.id.set_menu, settingsDialog, "SetPopupDialog").commitAllowingStateLoss();
        } else {
            clockText.setVisibility(View.VISIBLE);
            clockText.setText(DateUtils.getCurrentTime("HH:mm"));
            if (settingsDialog.isHidden()) {
                transaction.show(settingsDialog).commitAllowingStateLoss();
            }
        }
    }

    public void showTimeShiftDialog() {
        if (timeShiftDialog == null) {
            timeShiftDialog = CalendarDialog.newInstance();
        }

        // Nothing shows until initView has assigned fragmentManager.
        if (fragmentManager != null) {
            timeShiftDialog.showSelf(fragmentManager, "TimeStDag");
        }
    }

    @Override
    public void showTipCanNotPlay() {
        runOnUiThread(() -> showCannotPlayTip());
    }

    /**
     * Updates the dialog's info on every call, but shows it only when forced or not yet shown
     * today, which is tracked by an update_ plus date flag in LocalDataPref.
     */
    public void showUpdateDialog(final String ver, final String desc, final boolean forcibly) {
        if (updateDialog == null) {
            updateDialog = UpdateDialog.newInstance();
        }
        updateDialog.setUpdateInfo(ver, desc, forcibly);

        boolean updateTips = LocalDataPref.getInstance().getBoolean("update_" + DateUtils.getTodayDateStr(), false);
        if (fragmentManager != null && (forcibly || !updateTips)) {
            updateDialog.showSelf(fragmentManager, "xxx");
            LocalDataPref.getInstance().putValue("update_" + DateUtils.getTodayDateStr(), true);
        }
    }

    @Override
    public void showVersion(String ver, String size) {

    }

    /**
     * Creates the popup once from the given activity and centres it on the live view; nothing
     * shows before liveView exists.
     */
    public void showWifiDialog(Activity activity) {
        if (wifiPopup == null && activity != null) {
            wifiPopup = new WifiTipDialog(activity);
        }

        if (liveView != null && wifiPopup != null) {
            wifiPopup.showCenter(liveView);
        }
    }

    @Override
    public void startDownLoad() {

    }

    /**
     * Each receiver is unregistered only if registerReceiver created it.
     */
    public void unRegisterReceiver() {
        if (appointmentReceiver != null) {
            unregisterReceiver(appointmentReceiver);
        }
        if (timeTickReceiver != null) {
            unregisterReceiver(timeTickReceiver);
        }
        if (usbReceiver != null) {
            unregisterReceiver(usbReceiver);
        }

        if (channelActionReceiver != null) {
            unregisterReceiver(channelActionReceiver);
        }
    }

    private void showExpireDiag() {
        if (expireDialog == null) {
            expireDialog = ExpireDialog.newInstance();
        }
        expireDialog.showSelf(getSupportFragmentManager(), "expireDiagTips");
    }

    /**
     * Refreshes the clock on each minute tick, alongside the timer task.
     */
    public class DataChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            clockText.setText(DateUtils.getCurrentTime("HH:mm"));
        }
    }

    /**
     * Of the registered actions, only two are handled here. show_yh rebuilds a YhContent from the
     * param_program bytes when present and opens the appointment dialog with the channel name.
     * play_data plays the channel with the given id through playLiveChannel. Every other
     * registered action is received and ignored.
     */
    private class AppointmentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || TextUtils.isEmpty(intent.getAction())) {
                return;
            }
            if ("com.belvodex.base.action.show_yh".equals(intent.getAction())) {
                byte[] byteArray = intent.getByteArrayExtra("param_program");
                YhContent content = null;
                if (byteArray != null) {
                    content = Parcelables.toParcelable(byteArray, YhContent.CREATOR);
                }
                String channelName = intent.getStringExtra("channelName");

                if (appointmentDialog == null) {
                    appointmentDialog = YhDialog.newInstance();
                }
                appointmentDialog.initAttentionData(channelName, content);
                FragmentManager fm = getSupportFragmentManager();
                appointmentDialog.show(fm, "AppointmentDialog");
            } else if ("com.belvodex.base.action.play_data".equals(intent.getAction())) {
                String channelId = intent.getStringExtra("channelId");
                if (TextUtils.isEmpty(channelId)) {
                    return;
                }
                DataChannel channel = CustomDataManager.getInstance().getDataChannelById(channelId);
                livePresenter.playLiveChannel(channel);
            }
        }
    }

    /**
     * For a non-VIP user, fetches user info on an IO thread and, 6 seconds after that finishes,
     * shows the bottom pay dialog if the user is still not a VIP. The observer is kept in
     * disposables, so a channel change or a newer event cancels the pending check; errors are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventCheckBottomEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        disposables.clear();

        if (!UserManager2.getInstance().isLoginVip()) {
            Observable<Object> observable = Observable.create(new ObservableOnSubscribe<Object>() {
                @Override
                public void subscribe(ObservableEmitter<Object> e) throws Exception {
                    UserManager.getInstance().getUserInfo();
                    e.onComplete();
                }
            });

            DisposableObserver<Object> observer = new DisposableObserver<Object>() {
                @Override
                public void onNext(Object o) {
                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onComplete() {
                    if (!UserManager2.getInstance().isLoginVip()) {
                        showBottomPay();
                    }
                    // Clearing here also releases this finished observer from the set.
                    disposables.clear();
                }
            };
            observable.delay(6, TimeUnit.SECONDS).
                    subscribeOn(Schedulers.io()).
                    observeOn(AndroidSchedulers.mainThread()).
                    subscribe(observer);
            disposables.add(observer);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(HideTimeEvent event) {
        if (clockText != null) {
            clockText.setVisibility(View.GONE);
        }
    }

    /**
     * Acts only while a channel menu exists: it restores the category index saved as PAY_INDEX
     * (default 0) and ends the mask-login state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(HideLoginMaskEvent event) {
        if (channelMenu != null) {
            LauncherConfig prefs = new LauncherConfig(KkApplication.get());
            int index = prefs.getInt("PAY_INDEX", 0);
            channelMenu.setTypeSelectedIndex(index);
            MaskLoginChecker.getInstance().setFromMaskLogin(false);
            MaskLoginChecker.getInstance().stop();
        }
    }

    /**
     * Closes the channel menu if open, opens the settings menu unless already showing, and removes
     * the sticky event so it is not delivered again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ShowSetEvent event) {
        if (isShowingChannelMenu()) {
            hideChannelMenu();
        }

        if (!isShowSettingMenu()) {
            showSettingsDialog(getLivePresenter());
        }
        EventBus.getDefault().removeStickyEvent(ShowSetEvent.class);
    }

    /**
     * Runs only until SHOW_USER_VP_EXPIRE is set. It shows an expiry toast now and the expire
     * dialog 6 seconds later, and that delayed step sets the flag. The sticky event is removed
     * only on this path.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ExpireEvent event) {
        boolean flag = LocalDataPref.getInstance().getBoolean("SHOW_USER_VP_EXPIRE", false);
        if (flag) {
            return;
        }

        ToastUtils.show("您的会员权益已过期，请及时续费开通会员权益～");
        EventBus.getDefault().removeStickyEvent(event);

        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showExpireDiag();
                LocalDataPref.getInstance().putBoolean("SHOW_USER_VP_EXPIRE", true);
            }
        }, 6 * 1000);
    }
}
