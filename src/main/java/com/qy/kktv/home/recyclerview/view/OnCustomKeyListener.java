/*
 * Callback for a key event on an item, given the key code, the event, the position, the presenter
 * holder and the bound item, and returning a boolean.
 */
package com.qy.kktv.home.recyclerview.view;

import android.view.KeyEvent;
import android.view.View;

import androidx.leanback.widget.Presenter;

public interface OnCustomKeyListener {
    boolean onKeyEvent(View view, int keyCode, KeyEvent event, int newPosition, Presenter.ViewHolder itemViewHolder,
                       Object item);
}
