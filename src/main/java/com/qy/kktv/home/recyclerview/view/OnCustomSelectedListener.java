/*
 * Callback for a selected item, giving its holder, the item, its position and a separate child
 * position.
 */
package com.qy.kktv.home.recyclerview.view;

import androidx.leanback.widget.Presenter;

public interface OnCustomSelectedListener {

    void onItemSelected(Presenter.ViewHolder itemViewHolder,
                        Object item, int position, int childPosition);
}
