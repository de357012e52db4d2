/*
 * Immutable message carrying one flag, set only through the constructor.
 */
package com.qy.kktv.home.d;

/**
 * Starts the APK download; force tells whether the update is forced.
 */
public class NormalDownload {
    private boolean force;

    public NormalDownload(boolean force) {
        this.force = force;
    }

    public boolean isForce() {
        return force;
    }
}
