/*
 * Receives readyPrepare's completion status: 0 on success, -1 after extraction failure.
 */
package com.qy.kktv.home.readergo;

public interface InitKKSDK {
    void onInitSdk(int status);
}
