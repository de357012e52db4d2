/*
 * Receives download progress as bytes done and expected total.
 */
package com.qy.kktv.home.update;

interface ProgressHandler {
    void updateProgress(long curr, long total);
}
