/*
 * Lets a view register the listener that is told, with a direction, when a border is overstepped.
 */
package com.qy.kktv.home.recyclerview.view;

public interface ISwapView {

    void setOverstepBorderListener(OverstepBorderListener listener);
}
