/*
 * Base for a panel that wraps a parent view and reports to an IBottomMenu host. The constructor
 * stores its arguments and then calls initView and initListener, so subclass fields must be ready
 * without their own initializers. Visibility of the parent is the shown state, and requestFocus
 * reports its outcome as a boolean.
 */
package com.qy.kktv.home.hk;

import android.content.Context;
import android.view.View;

public abstract class HkViewLayout {

    protected final Context mContext;
    protected final IBottomMenu mChannelMenu;
    protected final View mParent;

    public HkViewLayout(Context context,  IBottomMenu channelMenu, View parent) {
        this.mContext = context;
        this.mChannelMenu = channelMenu;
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

    public abstract boolean requestFocus();

    public abstract void setClearSelected(boolean multiCast);

}
