/*
 * Base of the live screens. onCreate builds a toast view and sets the subclass layout, then calls
 * initView, bindPlayer and initData in that order, so views exist before the player is bound and
 * data is loaded. Subscriptions passed to addSubscribe are kept in one CompositeDisposable and
 * cleared when the activity is destroyed. The abstract members give key, menu and dialog code one
 * handle on whichever screen is running.
 */
package com.qy.kktv;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.qy.kktv.home.presenter.LivePresenter;
import com.qy.kktv.home.utils.LogUtil;
import com.qy.kktv.home.view.KkLiveView;
import com.qy.kktv.view.ToastView;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import unnamed.LoginPayManager;

/**
 * Base activity of both live screens (LiveActivity and the other version's LiveMainActivity): sets
 * the layout, then lets the screen find its views, bind its player and load its data. The key and
 * gesture handlers, menus and dialogs reach the screen through the abstract members below.
 */
public abstract class BaseActivity extends FragmentActivity {
    /** Intent extra: only when it is true does Back act on the screen (LiveMainActivity). */
    public static final String backExitKey = "backExitKey";
    /**
     * Collects every Disposable passed to addSubscribe. clear() in onDestroy disposes them all but
     * leaves the container usable.
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();
    /**
     * Created in onCreate before setContentView, so subclasses can use it from initView onward.
     */
    protected ToastView mToastView;

    protected abstract int getLayoutId();

    protected abstract void initView();

    /**
     * Hook called after initView and before initData. It is empty by default, so a screen without
     * a player need not override it.
     */
    public void bindPlayer() {
    }

    public void initData() {
    }

    protected void log(String msg) {
        LogUtil.d(msg);
    }

    /** Told when the splash ad starts (true) or the splash ends (false); the base keeps no state for it. */
    protected void callSplashShow(boolean show) {
    }

    /** The pay dialog (the exit dialog's pay button). */
    public void showPayDiag(FragmentManager fm) {
        LoginPayManager.getInstance().goPyDiag(fm);
    }

    public abstract LivePresenter getLivePresenter();

    public abstract KkLiveView getLiveView();

    public abstract void exitApp();

    public abstract void doubleExitApp();

    public abstract boolean isShowWifiDialog();

    public abstract void settingWifiDialog(int keyCode, android.view.KeyEvent event);

    public abstract boolean isShowingChannelMenu();

    public abstract void showChannelMenu();

    public abstract void hideChannelMenu();

    public abstract boolean isShowSettingMenu();

    public abstract void showSettingsDialog(LivePresenter presenter);

    public abstract void hideSettingMenu();

    public abstract void showTimeShiftDialog();

    public abstract void showChannelNum(int num);

    public abstract void hideChannelNum();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mToastView = new ToastView(this);
        // initView must run after setContentView so its view lookups see the inflated layout.
        // initData runs last so it can rely on both the views and the player.
        setContentView(getLayoutId());
        initView();
        bindPlayer();
        initData();
    }

    protected void addSubscribe(Disposable disposable) {
        mDisposables.add(disposable);
    }

    @Override
    protected void onDestroy() {
        // Disposed before super.onDestroy so no pending stream callback reaches views that are
        // being torn down.
        mDisposables.clear();
        super.onDestroy();
    }
}
