package com.qy.kktv.home.d;

/**
 * Sets the launcher channel; no subscriber. Carries no data.
 */
public class SetLauncherChannel {
}
