/*
 * Builds in code a black screen with a centred column: a looping animation from anim_loading above
 * the channel name. refreshData and stopPlayAnimation queue their work on the view's UI thread
 * through post, so callers on any thread can drive it.
 */
package com.qy.kktv.home.radio;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qy.kktv.R;
import com.qy.kktv.home.d.DataChannel;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * Overlay for radio channels: the channel's name over a playing animation.
 */
public class RadioView extends FrameLayout {
    private final TextView mNameView;
    /**
     * Taken from the image view once; starting and stopping it drives the frames shown in that
     * view.
     */
    private final AnimationDrawable mAnimation;

    public RadioView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER_HORIZONTAL);
        ImageView animView = new ImageView(context);
        animView.setImageResource(R.drawable.anim_loading);
        // The cast requires anim_loading to be an animation-list drawable; any other drawable type
        // throws here.
        mAnimation = (AnimationDrawable) animView.getDrawable();
        box.addView(animView);
        mNameView = new TextView(context);
        mNameView.setTextColor(Color.WHITE);
        mNameView.setTextSize(28);
        box.addView(mNameView);
        addView(box, new LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * May be called off the UI thread.
     */
    public void refreshData(DataChannel channel) {
        // The channel is read inside the posted task, so it must not be null when the task runs.
        post(() -> {
            mNameView.setText(channel.getChannelName());
            // Starting an AnimationDrawable that is already running has no further effect, so
            // repeated refreshes only change the name.
            mAnimation.start();
        });
    }

    public void stopPlayAnimation() {
        // Also posted, so a stop called after a refresh runs after it, in call order.
        post(mAnimation::stop);
    }
}
