/*
 * TextView that always reports focus so its marquee keeps scrolling.
 */
package com.qy.kktv.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The notice line: a TextView that scrolls (marquee) without having the focus.
 */
public class MarqueeText extends TextView {

    public MarqueeText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
