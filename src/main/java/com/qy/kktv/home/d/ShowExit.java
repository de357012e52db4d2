package com.qy.kktv.home.d;

/**
 * Asks for the exit dialog (settings row 14). Carries no data.
 */
public class ShowExit {
}
