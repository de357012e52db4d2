/*
 * Popup window that shows the setting_wifi message. It reuses the layout_cleanmemory layout, with
 * its buttons relabelled as exit and settings. Touch clicks go through onClick, while remote keys
 * go through handleKeyEvent, which the host must forward. The two paths differ, because only the
 * key path exits the app. Focus and button colours are moved by hand on the left and right keys.
 */
package com.qy.kktv.home.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qy.kktv.BaseActivity;
import com.qy.kktv.R;

public class WifiTipDialog extends PopupWindow implements View.OnClickListener {

    private Activity context;
    private View rootView;
    private Button sureButton;
    private Button cancelButton;
    private TextView tv_info;
    private BaseActivity liveActivity;

    public WifiTipDialog(Activity context) {
        super(context);
        this.context = context;
        // The cast requires a BaseActivity; any other Activity throws ClassCastException here.
        liveActivity = (BaseActivity) context;
        setLayout();
    }

    private void setLayout() {
        // 设置窗口布局
        setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // 加载窗口布局
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_cleanmemory, null);
        cancelButton = rootView.findViewById(R.id.cancel_button);
        sureButton = rootView.findViewById(R.id.sure_button);
        cancelButton.setText(R.string.exit);
        sureButton.setText(R.string.settings);
        tv_info = rootView.findViewById(R.id.info);
        tv_info.setText(R.string.setting_wifi);
        setContentView(rootView);
        setOutsideTouchable(false);// 点击外部区域是否可以关闭窗口
        setBackgroundDrawable(new BitmapDrawable());
        bindEvent();
    }


    /*** 给控件设置监听事件 */
    public void bindEvent() {
        //给声明的控件绑定监听事件
        cancelButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);
    }

    //点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A touch on cancel only closes the popup. Back, or Enter through handleKeyEvent, also
            // exits the app.
            case R.id.cancel_button:
                dismiss();
                break;
            case R.id.sure_button:
                dismiss();
                goWifiSetting();
                break;
            default:
                break;
        }
    }

    public void goWifiSetting() {
        try {
            // The action string names the system Wi-Fi settings screen. If starting it throws, for
            // example because no activity handles it, the exception is caught and printed.
            Intent wifiSettingsIntent = new Intent("android.settings.WIFI_SETTINGS");
            context.startActivity(wifiSettingsIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showCenter(View view) {
        showAtLocation(view, Gravity.CENTER, 0, 0);
        // Cancel gets focus and its focused look at once, using the same white text that
        // KEYCODE_DPAD_LEFT sets.
        cancelButton.requestFocus();
        cancelButton.setTextColor(context.getResources().getColor(R.color.white));
        cancelButton.setBackground(context.getResources().getDrawable(R.mipmap.feedback_bt));

    }

    public void handleKeyEvent(int keycode, KeyEvent keyEvent) {
        switch (keycode) {
            case KeyEvent.KEYCODE_MENU:
                //安卓菜单键
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // Enter opens Wi-Fi settings only when sure has focus. The app exits and the popup
                // closes either way, so with cancel focused Enter just exits.
                if (sureButton.hasFocus()) {
                    goWifiSetting();
                }
                if (liveActivity != null) liveActivity.exitApp();
                dismiss();
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                cancelButton.requestFocus();
                cancelButton.setTextColor(context.getResources().getColor(R.color.white));
                sureButton.setTextColor(context.getResources().getColor(R.color.black_full_66));
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                sureButton.requestFocus();
                // Right switches cancel to the clean_memory_select drawable. The left case changes
                // only text colours, so cancel keeps this drawable after focus moves back.
                cancelButton.setBackground(context.getResources().getDrawable(R.drawable.clean_memory_select));
                sureButton.setTextColor(context.getResources().getColor(R.color.white));
                cancelButton.setTextColor(context.getResources().getColor(R.color.black_full_66));
                break;
            // Back closes the popup and then exits the app.
            case KeyEvent.KEYCODE_BACK:
                dismiss();
                if (liveActivity != null) liveActivity.exitApp();
                break;
        }

    }

}
