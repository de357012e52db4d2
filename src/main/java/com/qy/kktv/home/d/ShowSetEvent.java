package com.qy.kktv.home.d;

/**
 * Asks for the settings view. Carries no data.
 */
public class ShowSetEvent {
}
