/*
 * Callback for an item's focus change, giving the presenter holder, the bound item, its position
 * and whether focus was gained or lost.
 */
package com.qy.kktv.home.recyclerview.view;

import android.view.View;

import androidx.leanback.widget.Presenter;

public interface OnCustomFocusedListener {

    void onItemFocusChanged(View view /*可能为null*/, Presenter.ViewHolder itemViewHolder,
                            Object item, int newPosition, boolean hasFoucs);
}
