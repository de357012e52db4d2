package com.qy.kktv.home.d;

/**
 * Asks for an update check (settings row 13). Carries no data.
 */
public class CheckUpdate {
}
