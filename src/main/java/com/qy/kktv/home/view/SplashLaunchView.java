/*
 * Splash screen that covers the live view with the app name and a progress line until gone() hides
 * it. gone() also tells the hosting Activity, when it implements SplashPresenter.IView, that the
 * splash has finished. A picture ad ends it after a timer, and a video ad ends it on completion or
 * error.
 */
package com.qy.kktv.home.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.qy.kktv.R;
import com.qy.kktv.home.presenter.SplashPresenter;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * The splash over the live view, with the loading progress text. The other version also shows its
 * splash ad here (a picture for some seconds, or a video). When it goes, it tells the screen
 * (onSplashGone), which then starts playing.
 */
public class SplashLaunchView extends FrameLayout {
    private final TextView mProgressView;

    public SplashLaunchView(Context context) {
        super(context);
        // The opaque background hides the live view underneath until the splash goes.
        setBackgroundColor(Color.BLACK);
        TextView title = new TextView(context);
        title.setText(R.string.app_name);
        title.setTextColor(Color.WHITE);
        title.setTextSize(48);
        addView(title, new LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER));
        mProgressView = new TextView(context);
        mProgressView.setTextColor(Color.WHITE);
        mProgressView.setTextSize(18);
        LayoutParams params = new LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        params.bottomMargin = 48;
        addView(mProgressView, params);
    }

    /**
     * May be called off the UI thread.
     */
    public void showPro(String msg) {
        // msg is captured by the posted task, which sets the text on the UI thread.
        post(() -> mProgressView.setText(msg));
    }

    /**
     * If the context does not implement SplashPresenter.IView, the view just hides and nothing is
     * told. Every call notifies again.
     */
    public void gone() {
        setVisibility(GONE);
        if (getContext() instanceof SplashPresenter.IView) {
            ((SplashPresenter.IView) getContext()).onSplashGone();
        }
    }

    /**
     * The picture ad covers the splash for the given seconds, then the splash goes.
     */
    public void showAd(Activity activity, int seconds, Bitmap bitmap) {
        // Each call adds another full-screen child above the title and progress text.
        ImageView adView = new ImageView(activity);
        adView.setScaleType(ImageView.ScaleType.FIT_XY);
        adView.setImageBitmap(bitmap);
        addView(adView, new LayoutParams(MATCH_PARENT, MATCH_PARENT));
        // Multiplying by 1000L keeps the arithmetic in long: 5 seconds gives 5000 ms.
        postDelayed(this::gone, seconds * 1000L);
    }

    /**
     * The video ad plays over the splash; when it ends or fails, the splash goes.
     */
    public void playVideo(String url) {
        VideoView videoView = new VideoView(getContext());
        addView(videoView, new LayoutParams(MATCH_PARENT, MATCH_PARENT, Gravity.CENTER));
        videoView.setOnCompletionListener(mp -> gone());
        // Returning true marks the error as handled, so the completion listener is not also called
        // and gone() runs once for that failure.
        videoView.setOnErrorListener((mp, what, extra) -> {
            gone();
            return true;
        });
        videoView.setVideoPath(url);
        videoView.start();
    }
}
