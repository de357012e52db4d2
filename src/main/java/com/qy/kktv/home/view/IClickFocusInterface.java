/*
 * Lets a view accept a listener for its item views' focus.
 */
package com.qy.kktv.home.view;

public interface IClickFocusInterface {
    void setOnItemViewFocusedListener(OnItemViewFocusedListener listener);
}
