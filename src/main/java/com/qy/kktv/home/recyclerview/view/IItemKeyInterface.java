/*
 * Lets an item view take one listener for its key events.
 */
package com.qy.kktv.home.recyclerview.view;

public interface IItemKeyInterface {

    void setItemKeyListener(OnCustomKeyListener listener);
}
