/*
 * Single-method callback that hands an int tag and an int direction to whoever implements it.
 */
package com.qy.kktv.home.menu;

public interface ItemOverStepBoard {
    void overBoard(int tag, int direction);
}
