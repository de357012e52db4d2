package com.qy.kktv.home.utils;

import android.content.Context;
import android.graphics.Bitmap;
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

    /**
     * Shows a picture from the net, through the image cache (DrawableCache), once it is loaded.
     */
    public static void displayImage(Context context, String url, ImageView imageView) {
        if (imageView == null) {
            return;
        }
        new Thread(() -> {
            DrawableCache.startDownloadImage(url);
            Bitmap bitmap = DrawableCache.getCacheBitmap(url);
            if (bitmap != null) {
                imageView.post(() -> imageView.setImageBitmap(bitmap));
            }
        }).start();
    }
}
