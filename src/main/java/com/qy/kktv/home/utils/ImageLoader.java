/*
 * Sets ImageView pictures, either from a resource directly or from a URL on a background thread
 * through DrawableCache.
 */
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
        // The context is not used on this path.
        displayImage(url, imageView, null);
    }

    /**
     * The same, then runs onShown (may be null) on the main thread once the picture is set.
     */
    public static void displayImage(String url, ImageView imageView, Runnable onShown) {
        if (imageView == null) {
            return;
        }
        // Each call starts its own thread, so the download and cache lookup never block the
        // caller.
        new Thread(() -> {
            // fetched into the image cache unless it is there already
            DrawableCache.startDownloadImage(url);
            Bitmap bitmap = DrawableCache.getCacheBitmap(url);
            // When no bitmap is found, nothing is set and onShown never runs.
            if (bitmap != null) {
                // post runs the update on the main thread, because views must only be touched
                // there.
                imageView.post(() -> {
                    imageView.setImageBitmap(bitmap);
                    if (onShown != null) {
                        onShown.run();
                    }
                });
            }
        }).start();
    }
}
