/*
 * FrameLayout subclass that adds only the constructor layout inflation calls.
 */
package com.qy.kktv.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Root view of the settings panel layout (id base_layout). SetMenuView and ChildItemsKkBaseView are
 * built on it.
 */
public class BaseFramlayout extends FrameLayout {

    public BaseFramlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
