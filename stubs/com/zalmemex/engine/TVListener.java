/*
 * Stand-in for com.zalmemex.engine.TVListener, the callback interface of the native TV-streaming engine
 * (served by no registry). Each callback gets a JSON string.
 */
package com.zalmemex.engine;

public interface TVListener {

    void onInited(String json);

    void onStart(String json);

    void onPrepared(String json);

    void onInfo(String json);

    void onStop(String json);

    void onQuit(String json);
}
