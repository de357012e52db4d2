/*
 * Abstract left menu that subclasses fill in: they find views, load data and move focus by index.
 */
package com.qy.kktv.home.view;

import android.view.View;

/**
 * Base of the settings panel's left menu. Subclasses find their views in initView and keep the
 * menu's container in parentView.
 */
public abstract class BaseMenuView {

    protected View parentView;

    /**
     * The layout argument is not stored, so parentView stays null until a subclass assigns it, and
     * getParent returns null until then.
     */
    public BaseMenuView(BaseFramlayout baseLayout) {
    }

    public abstract void initView(View parent);

    public abstract void initData();

    public abstract boolean requestFocus(int index);

    protected abstract int getTopOffset();

    protected abstract int getBottomOffset();

    public View getParent() {
        return parentView;
    }

    /**
     * The cast is unchecked. A wrong id type fails with ClassCastException at the caller's
     * assignment, not here.
     */
    protected <E extends View> E findViewById(View parent, int id) {
        return (E) parent.findViewById(id);
    }
}
