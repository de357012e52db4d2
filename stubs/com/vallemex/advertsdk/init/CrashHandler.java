/*
 * Stand-in for the ad SDK's com.vallemex.advertsdk.init.CrashHandler (ad service, served by no
 * registry): the SDK's uncaught-exception handler; this one only passes the exception on to the
 * handler it replaced.
 */
package com.vallemex.advertsdk.init;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    public Thread.UncaughtExceptionHandler previousHandler;

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }

    public static class Holder {
        public static CrashHandler instance = new CrashHandler();
    }
}
