/*
 * Base for side panels whose visibility is a width change: show and hide store the visible flag,
 * then call ViewUtils with mParent either immediately or animated. show targets getViewMaxWidth
 * and hide targets getViewMinWith, both supplied by the subclass, so mParent must be set in
 * initView before either is called.
 */
package com.qy.kktv.home.channel;

import android.view.View;

import com.qy.kktv.home.utils.ViewUtils;

public abstract class BaseFrameLayout {
    public View mParent;
    private boolean mIsVisible ;

    public abstract boolean requestFocus(int left);

    public abstract void initView(View root);

    public abstract void initData();

    public View getParent() {
        return mParent;
    }

    /**
     * The generic return lets callers assign the result without a cast; a mismatched view type
     * throws ClassCastException at the assignment.
     */
    protected final <E extends View> E getView(View parent, int viewId) {
        return parent.findViewById(viewId);
    }

    protected abstract int getViewMaxWidth();

    protected abstract int getViewMinWith();

    public boolean isVisible() {
        return mIsVisible;
    }

    public void show(boolean immediately) {
        this.mIsVisible = true;
        if (immediately) {
            showImmediately();
        } else {
            showAnimation();
        }
    }

    public void hide(boolean immediately) {
        this.mIsVisible = false;
        if (immediately) {
            hideImmediately();
        } else {
            hideAnimation();
        }
    }

    private void showImmediately() {
        ViewUtils.performLayoutWidthAnimationImmediately(mParent, getViewMaxWidth());
    }

    private void hideImmediately() {
        ViewUtils.performLayoutWidthAnimationImmediately(mParent, getViewMinWith());
    }

    private void showAnimation() {
        ViewUtils.performLayoutWidthAnimation(mParent, getViewMaxWidth());
    }

    private void hideAnimation() {
        ViewUtils.performLayoutWidthAnimation(mParent, getViewMinWith());
    }
}
