/*
 * Wraps KkLoginView in a frame so the login panel is added and removed as one view. Showing starts
 * in the constructor.
 */
package com.qy.kktv.home.fuabc;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Login overlay over a channel that needs login: hosts the QR login panel (KkLoginView) and shows
 * it at once. LiveActivity adds it to fl_login and calls hide before removing it.
 */
public class LoginView extends FrameLayout {

    private final KkLoginView mKkLoginView;

    public LoginView(Context context) {
        super(context);
        // This frame is passed as the panel's host and then shown at once, so callers need no
        // separate show call.
        mKkLoginView = new KkLoginView(context, this);
        mKkLoginView.show();
    }

    /**
     * Hides the panel, which also stops the login polling.
     */
    public void hide() {
        mKkLoginView.hide();
    }
}
