/*
 * Declares an empty public class with no fields or methods, so its instances hold no state.
 */
package com.qy.kktv.home.d;

public class BottomFreshUserState {
}
