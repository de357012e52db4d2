/*
 * A plain FrameLayout subclass with only the inflation constructor, so a layout can name it and
 * give it its children.
 */
package com.qy.kktv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The guide shown over the live screen to users who touch it (a phone, not a TV); its content is
 * in activity_live_main.
 */
public class MobileMaskGuide extends FrameLayout {

    public MobileMaskGuide(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
