/*
 * Callback for a long-pressed item, taking the same arguments as a click and returning a boolean.
 */
package com.qy.kktv.home.recyclerview.view;

import android.view.View;

import androidx.leanback.widget.Presenter;

public interface OnLongClickedListener {
    boolean onItemLongClicked(View view, int newPosition, Presenter.ViewHolder itemViewHolder,
                             Object item);
}
