/*
 * Gives subclasses one debug-log method that writes through LogUtil.console.
 */
package com.qy.kktv.home.utils;

/**
 * Base of the polling managers: their debug log.
 */
public class BaseManager {

    public void consoleInfo(String info) {
        LogUtil.console(info);
    }
}
