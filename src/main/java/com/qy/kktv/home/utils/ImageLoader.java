package com.qy.kktv.home.utils;

import android.content.Context;
import android.widget.ImageView;

/**
 * Puts images into ImageViews.
 */
public class ImageLoader {

    private ImageLoader() {
    }

    /**
     * Shows a drawable or mipmap resource. A null view is ignored.
     */
    public static void displayImage(Context context, int resId, ImageView imageView) {
        if (imageView == null) {
            return;
        }
        imageView.setImageResource(resId);
    }
}
