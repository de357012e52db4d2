package com.qy.kktv.home.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qy.kktv.R;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * The splash over the live view, with the loading progress text.
 */
public class SplashLaunchView extends FrameLayout {
    private final TextView mProView;

    public SplashLaunchView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        TextView title = new TextView(context);
        title.setText(R.string.app_name);
        title.setTextColor(Color.WHITE);
        title.setTextSize(48);
        addView(title, new LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER));
        mProView = new TextView(context);
        mProView.setTextColor(Color.WHITE);
        mProView.setTextSize(18);
        LayoutParams params = new LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        params.bottomMargin = 48;
        addView(mProView, params);
    }

    /**
     * May be called off the UI thread.
     */
    public void showPro(String msg) {
        post(() -> mProView.setText(msg));
    }

    public void gone() {
        setVisibility(GONE);
    }
}
