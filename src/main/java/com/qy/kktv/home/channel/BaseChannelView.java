/*
 * Base for channel panels that appear and disappear by animating the layout width of parentView
 * between a subclass-supplied show width and hide width, either animated or at once, through
 * ViewUtils. show and hide set the visible flag before starting the width change, so isVisible
 * reports the requested state, not the animation's progress. A subclass must assign parentView,
 * normally in initView, before show or hide is called.
 */
package com.qy.kktv.home.channel;

import android.view.View;

import com.qy.kktv.home.utils.ViewUtils;

public abstract class BaseChannelView {

    /**
     * Assigned by subclasses in initView; every width change in this class is applied to this
     * view.
     */
    public View parentView;
    private boolean visible;

    private void hideAnimation() {
        ViewUtils.performLayoutWidthAnimation(parentView, getHideWidth());
    }

    private void hideImmediately() {
        ViewUtils.performLayoutWidthAnimationImmediately(parentView, getHideWidth());
    }

    private void showAnimation() {
        ViewUtils.performLayoutWidthAnimation(parentView, getShowWidth());
    }

    private void showImmediately() {
        ViewUtils.performLayoutWidthAnimationImmediately(parentView, getShowWidth());
    }

    public View getParent() {
        return parentView;
    }

    public void hide(boolean immediately) {
        this.visible = false;
        if (immediately) {
            hideImmediately();
        } else {
            hideAnimation();
        }
    }

    public boolean isVisible() {
        return visible;
    }

    public void show(boolean immediately) {
        this.visible = true;
        if (immediately) {
            showImmediately();
        } else {
            showAnimation();
        }
    }


    /**
     * The result is cast to whatever view type the caller assigns it to, so a mismatched id and
     * type fails only at the assignment.
     */
    protected final <E extends View> E findView(View parentView, int id) {
        return parentView.findViewById(id);
    }

    public abstract void initData();

    public abstract void initView(View view);

    public abstract boolean requestFocus(int index);

    protected abstract int getShowWidth();

    protected abstract int getHideWidth();

}
