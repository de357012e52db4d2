/*
 * Base for a bottom panel that wraps a parent view. The constructor stores the context, host and
 * parent, then calls initView and initListener. Subclass fields set there must not have
 * initializers, because those initializers run after this constructor and would overwrite the
 * values. The shown state is simply the parent's visibility.
 */
package com.qy.kktv.home.hk;

import android.content.Context;
import android.view.View;

public abstract class HkBottomContainer {

    protected final Context mContext;
    public final IHk mTimeShift;
    protected final View mParent;

    public HkBottomContainer(Context context, IHk timeShift, View parent) {
        this.mContext = context;
        this.mTimeShift = timeShift;
        this.mParent = parent;
        initView();
        initListener();
    }

    public void show() {
        mParent.setVisibility(View.VISIBLE);
    }

    public void hide() {
        mParent.setVisibility(View.GONE);
    }

    public boolean isShow() {
        return mParent.getVisibility() == View.VISIBLE;
    }

    protected abstract void initView();

    protected abstract void initListener();

    protected abstract void requestFocus();

    protected abstract void loseFocus(boolean useCrumb);

}
