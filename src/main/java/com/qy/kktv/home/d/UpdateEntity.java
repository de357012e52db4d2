/*
 * Describes one available app build: its version number and name, a description, and whether
 * updating is mandatory. It also carries the package address, checksum and size used to check a
 * download.
 */
package com.qy.kktv.home.d;

/**
 * Update info, the "data" object of update.json. hasUpdate is set in code, not read from the JSON.
 */
public class UpdateEntity {
    private int versionCode;
    private String version;
    private String desc;
    private boolean forceUpdate;
    /**
     * Starts false and becomes true only through setHasUpdate.
     */
    private boolean hasUpdate;
    private String apkUrl;
    /**
     * Checksum kept as text; nothing in this class computes or compares it.
     */
    private String md5;
    /**
     * Expected package size; 0 when the JSON omits it.
     */
    private long filelength;

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDesc() {
        return desc;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public boolean isHasUpdate() {
        return hasUpdate;
    }

    public void setHasUpdate(boolean hasUpdate) {
        this.hasUpdate = hasUpdate;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public String getMd5() {
        return md5;
    }

    public long getFilelength() {
        return filelength;
    }
}
