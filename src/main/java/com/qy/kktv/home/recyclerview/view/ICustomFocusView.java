/*
 * Declares the setters by which a custom item view takes separate listeners for touch clicks,
 * clicks, focus changes and long presses.
 */
package com.qy.kktv.home.recyclerview.view;

public interface ICustomFocusView {

    void setOnItemViewTouchClickListener(OnCustomViewClickedListener listener);


    void setOnItemViewClickedListener(OnCustomViewClickedListener listener);

    void setOnItemViewFocusedListener(OnCustomFocusedListener listener);

    void setOnItemViewLongClickedListener(OnLongClickedListener listener);
}
