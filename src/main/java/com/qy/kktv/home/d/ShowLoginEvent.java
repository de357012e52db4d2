package com.qy.kktv.home.d;

/**
 * Asks for the login view. Carries no data.
 */
public class ShowLoginEvent {
}
