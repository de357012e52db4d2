/*
 * Stand-in for the ad SDK's com.vallemex.advertsdk.init.KeyEventDispatcher (ad service, served by no
 * registry): the ad views' key handlers.
 */
package com.vallemex.advertsdk.init;

import java.util.ArrayList;
import java.util.List;

public class KeyEventDispatcher {

    private static final KeyEventDispatcher sInstance = new KeyEventDispatcher();

    public final List<KeyEventHandler> handlers = new ArrayList<>();

    public static KeyEventDispatcher getInstance() {
        return sInstance;
    }
}
