/*
 * Called on the main thread when polling first sees code 11006.
 */
package com.qy.kktv.home.pl;

public interface ScanCallBack {
    void onScanSuccess();
}
