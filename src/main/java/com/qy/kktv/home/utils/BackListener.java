/*
 * A single no-argument callback that implementers run when onBack is invoked.
 */
package com.qy.kktv.home.utils;

public interface BackListener {

    public void onBack();
}
