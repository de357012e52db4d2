/*
 * Callback a child panel uses to give up focus.
 */
package com.qy.kktv.home.view;

/**
 * A child panel gives focus back to the category column.
 */
public interface DisFocusListener {
    void onDisFocus();
}
