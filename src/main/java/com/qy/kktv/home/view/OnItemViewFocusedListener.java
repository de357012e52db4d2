/*
 * Callback for focus changes of list items, with the holder and its adapter position.
 */
package com.qy.kktv.home.view;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Told when an item view of a list gains or loses focus.
 */
public interface OnItemViewFocusedListener {
    void onItemFocusChanged(View view, RecyclerView.ViewHolder holder, int position, boolean hasFocus);
}
