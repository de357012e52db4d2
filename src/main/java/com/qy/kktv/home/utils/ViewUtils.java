package com.qy.kktv.home.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.core.view.ViewCompat;

import com.qy.kktv.R;

public class ViewUtils {

    public static void scaleUp(View item) {
        ViewCompat.animate(item).setDuration(200).scaleX(1.03f).scaleY(1.03f).start();
    }

    /**
     * Stretches only vertically, leaving the width unchanged.
     */
    public static void scalePayUp(View item) {
        ViewCompat.animate(item).setDuration(200).scaleX(1.00f).scaleY(1.06f).start();
    }

    /**
     * Near-instant 10 ms return to normal size.
     */
    public static void scaleDown(View item) {
        ViewCompat.animate(item).setDuration(10).scaleX(1f).scaleY(1f).start();
    }

    /**
     * The view tag is true while the scale runs and false once it ends; at the end the background
     * becomes noFoucsId. No duration is set, so the animator's default applies. setListener
     * replaces any listener left on this view's animator.
     */
    public static void scaleItem(View view, float sale, int noFoucsId){

        try {
            if(view == null){
                return;
            }
            view.setTag(R.id.tag_view_animating, true);
            // The old listener goes first, so its end callback does not undo the new scale's state.
            view.animate().setListener(null).cancel();
            view.setVisibility(View.VISIBLE);
            view.animate().scaleX(sale).scaleY(sale).setListener(new
                     AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setTag(R.id.tag_view_animating, false);
                    view.setBackgroundResource(noFoucsId);
                }
            });
        }catch (Exception e){
            e.getMessage();
        }


    }

    /**
     * Same as the three-argument version without the background change.
     */
    public static void scaleItem(View view, float sale){

        try {
            if(view == null){
                return;
            }
            view.setTag(R.id.tag_view_animating, true);
            // The old listener goes first, so its end callback does not undo the new scale's state.
            view.animate().setListener(null).cancel();
            view.setVisibility(View.VISIBLE);
          view.animate().scaleX(sale).scaleY(sale).setListener(new
                    AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setTag(R.id.tag_view_animating, false);
                }
            });
        }catch (Exception e){
            e.getMessage();
        }


    }

    public static boolean isInLeft(Context context, float x) {

        int width = getWidth(context);

        // Integer halving; a width of 1920 gives 960. x equal to the midpoint counts as neither
        // left nor right.
        int w2 = width * 1 / 2;

        return x < w2;
    }

    public static int getHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    public static int getWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static boolean isInRight(Context context, float x) {

        int width = getWidth(context);

        int w2 = width * 1 / 2;

        return x >  w2;
    }

    public static boolean isInRightThird(Context context, float x) {

        int width = getWidth(context);

        // Integer maths; a width of 1920 gives 1280. Only x above it counts.
        int w2 = width * 2/ 3;

        return x >  w2;
    }
}
