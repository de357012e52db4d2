/*
 * Callback for a clicked item, giving the clicked view, its position, the presenter holder and the
 * bound item.
 */
package com.qy.kktv.home.recyclerview.view;

import android.view.View;

import androidx.leanback.widget.Presenter;

public interface OnCustomViewClickedListener {
    void onItemClicked(View view, int newPosition, Presenter.ViewHolder itemViewHolder,
                       Object item);
}
