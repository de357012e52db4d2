/*
 * Builds a user panel in code: an info text and a logout button. loadData reads UserManager2 and
 * picks one of three texts. These are: not logged in, with the button hidden; VIP, with name,
 * expiry and id; or a plain user, with name and id. Logout clears the login and hides the panel,
 * then has the category column refresh its titles and take focus back.
 */
package com.qy.kktv.home.channel;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.qy.kktv.R;
import com.qy.kktv.home.d.UserInfoModel;
import com.qy.kktv.home.utils.UserManager2;

/**
 * User centre of the channel menu: the logged-in user's data and a logout button. LEFT gives
 * focus back to the user-centre entry of the category column.
 */
public class UserCenterView extends LinearLayout {

    private TextView userInfoView;
    private TextView logoutView;
    /**
     * Set by the host. While it is null, logout still clears the login, but no title refresh or
     * focus move happens and LEFT is not consumed.
     */
    private ChannelCategoryView typeView;
    private FragmentManager fragmentManager;

    public UserCenterView(Context context) {
        this(context, null);
    }

    public UserCenterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserCenterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = dp(24);
        setPadding(padding, padding, padding, padding);

        userInfoView = new TextView(context);
        userInfoView.setTextColor(getResources().getColor(R.color.white));
        userInfoView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        addView(userInfoView);

        logoutView = new TextView(context);
        logoutView.setText("退出登录");
        logoutView.setGravity(Gravity.CENTER);
        logoutView.setFocusable(true);
        logoutView.setTextColor(getResources().getColor(R.color.white));
        logoutView.setBackgroundResource(R.drawable.select_dialog_button);
        LayoutParams logoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, dp(48));
        logoutParams.topMargin = dp(24);
        addView(logoutView, logoutParams);

        logoutView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs first, so the column is refreshed only after the login has been cleared.
                exitOut();
                if (typeView != null) {
                    typeView.freshTitleView();
                    // Focus goes to the user-centre entry because this panel has just been hidden
                    // and can no longer hold it.
                    typeView.userCenterLayout.requestFocus();
                }
            }
        });
        logoutView.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Sends focus straight to the column's user-centre entry instead of the default
                // LEFT search. Only key-down is consumed.
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN
                        && typeView != null) {
                    typeView.userCenterLayout.requestFocus();
                    return true;
                }
                return false;
            }
        });
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setTypeView(ChannelCategoryView typeView) {
        this.typeView = typeView;
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * Fills the panel from the stored user (as the other version's user dialog shows it).
     */
    public void loadData() {
        UserManager2 userManager2 = UserManager2.getInstance();
        UserInfoModel userInfo = userManager2.getUserInfo();
        // Login is checked first, so a stored user record is ignored while logged out.
        if (!userManager2.isLogin()) {
            userInfoView.setText("未登录");
            logoutView.setVisibility(GONE);
        } else if (userInfo != null && userInfo.getUserVip()) {
            userInfoView.setText("用户昵称: " + userInfo.getUserName() + "\n免广告会员有效期至:" + userInfo.getExpireDate() + "\n" + userManager2.getUserId());
            logoutView.setVisibility(VISIBLE);
        } else {
            userInfoView.setText("用户昵称: " + (userInfo == null ? "" : userInfo.getUserName()) + "\n" + userManager2.getUserId());
            logoutView.setVisibility(VISIBLE);
        }
    }

    public void request() {
        // Only works while logged in, because a GONE view cannot take focus.
        logoutView.requestFocus();
    }

    /**
     * Logs out and closes the panel.
     */
    public void exitOut() {
        // Hides the whole panel, not just the button. loadData resets only the button's
        // visibility.
        UserManager2.getInstance().clearLogin();
        setVisibility(GONE);
    }
}
