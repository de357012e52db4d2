/*
 * A single no-argument callback that implementers run when onDismiss is invoked.
 */
package com.qy.kktv.home.utils;

public interface DismissListener {

    public void onDismiss();
}
