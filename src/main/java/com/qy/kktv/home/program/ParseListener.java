/*
 * Callback for an EPG fetch: onSuccess receives a non-blank EPG string, and onFail covers every
 * other outcome.
 */
package com.qy.kktv.home.program;

public interface ParseListener {
    void onSuccess(String epg);
    void onFail();
}
