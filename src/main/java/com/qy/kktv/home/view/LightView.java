/*
 * Pulses the alpha of the whole view for as long as the animation runs. Start and stop may be
 * called repeatedly.
 */
package com.qy.kktv.home.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The light over a focused pay card: its background pulses while the animation runs.
 */
public class LightView extends View {
    private ObjectAnimator animator;

    public LightView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAnimation() {
        // The animator is built once on first start and reused afterwards.
        if (animator == null) {
            animator = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f);
            animator.setDuration(1000);
            // Infinite reverse repeats fade in over 1 s, then out over 1 s, and so on.
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setRepeatMode(ValueAnimator.REVERSE);
        }
        // The guard keeps a second start from restarting the cycle mid-fade.
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    public void stopAnimation() {
        if (animator != null) {
            // cancel leaves alpha wherever the fade stopped, so it is set back to fully opaque.
            animator.cancel();
        }
        setAlpha(1f);
    }
}
