/*
 * Fragment that hosts a MainView channel menu and turns its callbacks into playback requests on
 * the host activity's LivePresenter, hiding itself after each action. It is shown and hidden
 * rather than recreated, so the per-show work lives in onHiddenChanged: re-run init, set focus,
 * and re-register with ChannelMenuTimer and restart its countdown. Hiding posts a
 * DimissChannelMenu event on RxBus and clears some view state. Focus is set up once on the first
 * onResume; every later appearance sets it again through onHiddenChanged.
 */
package com.qy.kktv.home.menu;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qy.kktv.BaseActivity;
import com.qy.kktv.home.channel.MainListener;
import com.qy.kktv.home.channel.MainView;
import com.qy.kktv.home.d.DimissChannelMenu;
import com.qy.kktv.home.d.DataChannel;
import com.qy.kktv.home.d.DataType;
import com.qy.kktv.home.dialog.SelfBuildModeDialog;
import com.qy.kktv.home.dialog.SelfTipDialog;
import com.qy.kktv.home.fuabc.LoginManager;
import com.qy.kktv.home.presenter.LivePresenter;
import com.qy.kktv.home.utils.RxBus;
import com.qy.kktv.home.view.ChannelMenuTimer;
import com.qy.kktv.BaseFragment;

import java.util.List;

public class MainChannelFragment extends BaseFragment implements BaseFragment.FragmentFocusable{
    public static final String TAG = "x";

    private MainView mView;
    /**
     * True only until the first onResume, so that path calls initFocus at most once.
     */
    private boolean isInit = true;
    private List<DataType> dataTypeList;
    private DataChannel currentChannel;
    private int index;

    private BaseActivity activity;
    private LivePresenter livePresenter;

    private SelfBuildModeDialog selfBuildModeDialog;
    private SelfTipDialog selfTipDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = new MainView(mContext);
        // Registers this fragment with the timer singleton; the same registration is repeated on
        // every unhide.
        ChannelMenuTimer.getInstance().setMenu(this);

        mView.setOnEpgMenuListener(new MainListener() {

            @Override
            public void onChangeChannel(DataChannel channel) {

                String token = LoginManager.getInstance().getToken();
                // VIP channels return before playback and before hideSelf, so the menu stays open
                // and nothing plays.
                if(channel.isVip()){
                    return;
                }
                // The presenter is null when init ran without an attached activity; playback is
                // then skipped, but the menu still hides.
                if (livePresenter != null) {
                    livePresenter.playLiveChannel(channel);
                }
                hideSelf();
            }

            @Override
            public void showSearch() {
                showSearchDialog();
                hideSelf();
                discardFocus();
            }

            @Override
            public void hideSelf() {
                hideFragmentSelf();
            }

            @Override
            public void playShiftChannel(DataChannel channel, long startTime, long shiftTime) {
                if (livePresenter != null) {
                    livePresenter.playShiftTimeChannel(channel, startTime, shiftTime);
                }
                hideSelf();
            }

            @Override
            public void showChooseMode() {
                // Shows the tip dialog first and then hides the menu, so the dialog stays visible
                // after the menu is gone.
                showSelfTipDialog();
                hideSelf();
            }
        });

        // consume all key events on the menu view
        mView.setOnKeyListener((view, keyCode, keyEvent) -> {
            return true;
        });

        // Must run after mView is created, because init calls mView.initData; it also resolves the
        // presenter that the callbacks above use.
        init();
        return mView;
    }

    /**
     * Resolves the activity and presenter only while activity is still null, so a failed lookup is
     * retried on the next call; view data is always reloaded. It is called from onCreateView and
     * on every unhide.
     */
    public void init(){
        if(activity == null) {
            // The host must be a BaseActivity, otherwise this cast throws ClassCastException.
            activity = (BaseActivity) getActivity();
            if (activity != null) {
                livePresenter = activity.getLivePresenter();
            }
        }
        mView.initData();
    }

    public void initData(List<DataType> categories, DataChannel channel) {
        dataTypeList = categories;
        currentChannel = channel;
    }

    @Override
    public void onResume() {
        super.onResume();

        // isInit is cleared even when mView is null, so focus setup on the first resume is never
        // retried.
        if(isInit == true) {
            if (mView != null) {
                mView.initFocus();
            }
        }
        isInit = false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // On show, init reloads the data before focus is set, and the timer is re-registered
        // before it is reset, so the countdown targets this fragment.
        if (hidden == false) {
            if (mView != null){
                init();
                mView.initFocus();
                ChannelMenuTimer.getInstance().setMenu(this);
                ChannelMenuTimer.getInstance().resetTimer();
            }
        } else if (hidden == true){
            RxBus.getDefault().post(new DimissChannelMenu());
            mView.resetSomeData();
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void requestFocus() {
    }

    @Override
    public void discardFocus() {
    }

    public MainView getMainView() {
        return mView;
    }

    /**
     * Delegates to mView, so it may only be called after onCreateView has created the view;
     * otherwise it throws NullPointerException.
     */
    public void setTypeSelectedIndex(int index) {
        mView.setTypeSelectedIndex(index);
    }

    public void cateGoryRequest(int focusIndex) {
        mView.cateGoryRequest(focusIndex);
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the view after the superclass has torn down its own view state.
        mView.destoryView();
    }

    public void showSearchDialog() {
        String token = LoginManager.getInstance().getToken();
        if(TextUtils.isEmpty(token)){
        }
    }

    /**
     * 展示自建模式选择对话框
     */
    public void showModeDialog() {
        // Created on first use and reused afterwards, so repeated calls show the same dialog
        // instance.
        if(selfBuildModeDialog == null) {
            selfBuildModeDialog = SelfBuildModeDialog.newInstance();
        }
        // Shown through the child fragment manager, so it is owned by this fragment rather than by
        // the activity.
        if (getChildFragmentManager() != null) {
            selfBuildModeDialog.showSelf(getChildFragmentManager(), SelfBuildModeDialog.TAG);
        }
    }

    /**
     * 提示自建模式选择
     */
    public void showSelfTipDialog() {
        // Returns when the fragment is not attached, because there is no manager to show the
        // dialog with.
        if (getFragmentManager() == null) {
            return;
        }
        if(selfTipDialog == null) {
            selfTipDialog = SelfTipDialog.newInstance();
        }

        // Uses this fragment's own manager rather than the child manager used by showModeDialog,
        // and reuses SelfBuildModeDialog's tag.
        selfTipDialog.showSelf(getFragmentManager(), SelfBuildModeDialog.TAG);
    }

}
