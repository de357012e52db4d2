/*
 * Builds the settings panel: a SetMenuView in contentLayout on the left and a ChildItemsKkBaseView
 * page in rootLayout, both tied to baseLayout. The constructor inflates the layout and runs
 * initView, which creates both views and links them through initListener. Focus moving onto menu
 * rows 0 to 8 redraws the sub-page, and focus on any later row hides it. A click runs
 * changeLeftChild for every row, so rows 9 to 15 act only when clicked. Those rows show dialogs,
 * which need setFragmentManager to have been called, or post RxBus events. setStreams passes the
 * stream list to the menu and keeps it for the sub-pages, and ChannelMenuTimer is reset on
 * construction, on each menu selection and on each sub-menu pick.
 */
package com.qy.kktv.home.settings;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.hjq.toast.ToastUtils;
import com.qy.kktv.LiveActivity;
import com.qy.kktv.R;
import com.qy.kktv.home.d.CheckUpdate;
import com.qy.kktv.home.d.KkVideoStream;
import com.qy.kktv.home.d.SetLauncherChannel;
import com.qy.kktv.home.d.ShowExit;
import com.qy.kktv.home.dialog.ChannelManageDialog;
import com.qy.kktv.home.dialog.CleanMemoryDialog;
import com.qy.kktv.home.dialog.CleanSelfDialog;
import com.qy.kktv.home.dialog.SelfTipDialog;
import com.qy.kktv.home.fuabc.LoginFragment;
import com.qy.kktv.home.fuabc.LoginHelper;
import com.qy.kktv.home.utils.CustomDataManager;
import com.qy.kktv.home.utils.LauncherConfig;
import com.qy.kktv.home.utils.RxBus;
import com.qy.kktv.home.view.BaseFramlayout;
import com.qy.kktv.home.view.ChannelMenuTimer;
import com.qy.kktv.BaseFragment;

import java.util.List;

import unnamed.PyConfigManager;

/**
 * Settings panel with a left menu (SetMenuView) and a sub-menu page (ChildItemsKkBaseView), both
 * built on baseLayout. Menu entries 0 to 8 show pages; entries 9 to 15 open dialogs or post events.
 */
public class SetPopupWindowViewKk extends FrameLayout {
    private ChildItemsKkBaseView childView;
    private SetMenuView menuView;
    private CleanSelfDialog cleanSelfDialog;
    private CleanMemoryDialog cleanMemoryDialog;
    private LoginFragment loginDialog;
    /**
     * Null until setFragmentManager supplies it; every show method and the login dialog depend on
     * it.
     */
    private FragmentManager fragmentManager;
    /**
     * Stored by setStreams and handed, with streamIndex, to each sub-page in changeLeftChild.
     */
    private List<KkVideoStream> streamList;
    private int streamIndex;
    private Context context;
    private ChannelManageDialog channelManageDialog;
    private SelfTipDialog selfTipDialog;
    private BaseFramlayout baseLayout;
    private TextView versionText = null;
    private RelativeLayout rootLayout;
    private FrameLayout contentLayout;

    /**
     * Host fragment that rows 9 and 10 hide after opening their dialog.
     */
    private BaseFragment fragmentHost;

    public SetPopupWindowViewKk(Context context) {
        this(context, null);
    }

    public SetPopupWindowViewKk(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SetPopupWindowViewKk(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.layout_set_popup, this);
        this.context = context;
        baseLayout = findViewById(R.id.base_layout);
        rootLayout = findViewById(R.id.root_layout_ext);
        versionText = findViewById(R.id.version_text);
        contentLayout = findViewById(R.id.content_layout);
        // Runs after all findViewById calls, since initView uses versionText, contentLayout and
        // rootLayout.
        initView();
        ChannelMenuTimer.getInstance().resetTimer();
    }

    private void loginApp() {
        ToastUtils.show("请先微信登录，立享更多权益");
        // Any earlier login dialog is dismissed before the reused instance is shown again under
        // the tag wx_login_set.
        if (loginDialog != null) {
            loginDialog.dismiss();
        }
        if (loginDialog == null) {
            loginDialog = LoginFragment.newInstance();
        }
        loginDialog.showSelf(fragmentManager, "wx_login_set");
    }

    private void refreshMenuData(String title) {
        ChannelMenuTimer.getInstance().resetTimer();
        if (menuView != null) {
            menuView.refreshData(title);
        }
    }

    public void changeLeftChild(int index) {
        // index is a SetMenuView row position; values outside 0 to 15 match no case and do
        // nothing.
        switch (index) {
            // entries 0 to 8 show their page in the sub-menu
            case 0: {
                rootLayout.setVisibility(View.VISIBLE);
                childView.updateData(context, streamList, index, streamIndex);
                break;
            }
            case 1: {
                rootLayout.setVisibility(View.VISIBLE);
                childView.updateData(context, streamList, index, streamIndex);
                break;
            }
            case 2: {
                rootLayout.setVisibility(View.VISIBLE);
                childView.updateData(context, streamList, index, streamIndex);
                break;
            }
            case 3: {
                rootLayout.setVisibility(View.VISIBLE);
                childView.updateData(context, streamList, index, streamIndex);
                break;
            }
            case 4: {
                rootLayout.setVisibility(View.VISIBLE);
                childView.updateData(context, streamList, index, streamIndex);
                break;
            }
            case 5: {
                rootLayout.setVisibility(View.VISIBLE);
                childView.updateData(context, streamList, index, streamIndex);
                break;
            }
            case 6: {
                rootLayout.setVisibility(View.VISIBLE);
                childView.updateData(context, streamList, index, streamIndex);
                break;
            }
            case 7: {
                rootLayout.setVisibility(View.VISIBLE);
                childView.updateData(context, streamList, index, streamIndex);
                break;
            }
            case 8: {
                rootLayout.setVisibility(View.VISIBLE);
                childView.updateData(context, streamList, index, streamIndex);
                break;
            }
            case 9: {
                // When login is enabled and the user is not logged in, only the login dialog
                // appears and the host stays visible; otherwise the channel dialog opens and the
                // host fragment hides itself.
                if (PyConfigManager.getInstance().isOpenLogin() && !LoginHelper.getInstance().isLogin()) {
                    loginApp();
                    return;
                }
                showChannelManageDialog();
                if (fragmentHost != null) fragmentHost.hideSelf();
                break;
            }
            case 10: {
                showSelfTipDialog();
                if (fragmentHost != null) fragmentHost.hideSelf();
                break;
            }
            case 11: {
                // A null or empty user channel list shows a toast and returns, so the clean dialog
                // opens only when there is something to clear.
                if (CustomDataManager.getInstance().getUserChannelList() == null || CustomDataManager.getInstance().getUserChannelList().isEmpty()) {
                    ToastUtils.show("请先添加自建频道");
                    return;
                } else {
                    showCleanSelfDialog();
                }
                break;
            }
            case 12: {
                showCleanMemoryDialog();
                break;
            }
            case 13: {
                // Rows 13 and 14 only post events; other subscribers decide what happens, and the
                // panel stays as it is.
                RxBus.getDefault().post(new CheckUpdate());
                break;
            }
            case 14: {
                RxBus.getDefault().post(new ShowExit());
                break;
            }
            case 15: {
                if (PyConfigManager.getInstance().isOpenLogin() && !LoginHelper.getInstance().isLogin()) {
                    loginApp();
                    return;
                }
                RxBus.getDefault().post(new SetLauncherChannel());
                // The current channel's EPG id is saved as the startup channel only when the
                // context is LiveActivity. Otherwise only the event is posted.
                if (null != context && context instanceof LiveActivity) {
                    LiveActivity activity = (LiveActivity) context;
                    String cid = activity.getLivePresenter().getCurrentChannel().getEpgId();
                    ToastUtils.show("已添加为开机频道");
                    // Built from the view's own context, which is the same activity that was
                    // checked above.
                    LauncherConfig channelPrefs = new LauncherConfig(getContext());
                    channelPrefs.saveCid(LauncherConfig.CID_KEY, cid);
                }
                break;
            }
        }
    }

    public void initFocus() {
        if (menuView != null) {
            // Delegates to SetMenuView.requestFocus, which posts the selection and does nothing
            // while the grid is not visible.
            menuView.requestFocus(0);
        }
    }

    public void initListener() {
        menuView.setMenuSelectItem(new SetMenuView.OnMenuSelectListener() {
            @Override
            public void itemSelect(int select, boolean itemClick) {
                ChannelMenuTimer.getInstance().resetTimer();
                if (!itemClick) {// item hover change
                    // For example, focus on row 10 hides the sub-page without opening a dialog,
                    // while clicking row 10 runs changeLeftChild(10) and opens the tip dialog.
                    if (select < 9) {
                        changeLeftChild(select);
                    } else {
                        rootLayout.setVisibility(View.GONE);
                    }
                } else {// item click
                    changeLeftChild(select);
                }
            }

            @Override
            public void feedRequest() {
            }
        });
        // Picking a sub-menu item passes its title to the first menu row.
        childView.setChildSelectItem(title -> refreshMenuData(title));
    }

    public void initView() {
        // Produces text such as "Version:1.2(12)", then CRLF, then Build.MODEL and Build.BRAND
        // joined by an underscore.
        String msg = "Version:" + AppInfo.getVersionName(context) + "(" + AppInfo.getVersionCode(context) + ")" + "\r\n" + Build.MODEL + "_" +
                Build.BRAND;
        versionText.setText(msg);
        menuView = new SetMenuView(baseLayout);
        menuView.initView(contentLayout);
        childView = new ChildItemsKkBaseView(baseLayout);
        childView.initView(rootLayout);
        // Must follow the creation of both views, because initListener dereferences menuView and
        // childView.
        initListener();
        rootLayout.setVisibility(View.VISIBLE);
    }

    public static Drawable getDrawable(int opacity, Context context) {
        // Returns null unchanged if the resource cannot be loaded; opacity is a Drawable alpha
        // from 0 to 255.
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.bg_set_popup);
        if (drawable != null) {
            drawable.setAlpha(opacity);
        }
        return drawable;
    }

    public void onDestroy() {
    }

    public void setStreams(List<KkVideoStream> streamList, int index) {
        this.streamList = streamList;
        this.streamIndex = index;
        if (menuView != null) {
            // A null list is shown as position -1 with zero streams; a list of 5 with index 2
            // calls updateData(context, 2, 5).
            if (streamList == null) {
                menuView.updateData(context, -1, 0);
            } else {
                menuView.updateData(context, index, streamList.size());
            }
        }

    }

    public void setFragmentManager(BaseFragment hostFragment) {
        this.fragmentHost = hostFragment;
        if (hostFragment != null) {
            // Only a non-null host replaces fragmentManager; passing null clears fragmentHost but
            // keeps the previous manager.
            fragmentManager = hostFragment.getFragmentManager();
        }
    }

    public void setPictureUrl(String qqUrl, String weChatUrl) {

    }

    public void showChannelManageDialog() {
        if (fragmentManager == null) return;
        // Each dialog is created on first use and reused after that; with no fragmentManager,
        // nothing is shown.
        if (channelManageDialog == null) channelManageDialog = ChannelManageDialog.newInstance();
        channelManageDialog.showSelf(fragmentManager, ChannelManageDialog.TAG);
    }

    public void showCleanMemoryDialog() {
        if (fragmentManager == null) return;
        if (cleanMemoryDialog == null) cleanMemoryDialog = CleanMemoryDialog.newInstance();
        cleanMemoryDialog.showSelf(fragmentManager, CleanMemoryDialog.TAG);
    }

    public void showCleanSelfDialog() {
        if (fragmentManager == null) return;
        if (cleanSelfDialog == null) cleanSelfDialog = CleanSelfDialog.newInstance();
        cleanSelfDialog.showSelf(fragmentManager, CleanSelfDialog.TAG);
    }

    public void showSelfTipDialog() {
        if (fragmentManager == null) return;
        if (selfTipDialog == null) selfTipDialog = SelfTipDialog.newInstance();
        // Applied before every show, so the tip dialog can always be dismissed with back or an
        // outside touch.
        selfTipDialog.setCancelable(true);
        selfTipDialog.showSelf(fragmentManager, SelfTipDialog.TAG);
    }
}
