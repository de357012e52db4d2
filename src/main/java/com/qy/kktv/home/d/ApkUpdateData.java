/*
 * Wraps the update payload. getData is null when the field is absent.
 */
package com.qy.kktv.home.d;

/**
 * update.json: {"data":{…UpdateEntity}}, not encrypted.
 */
public class ApkUpdateData {
    private UpdateEntity data;

    public UpdateEntity getData() {
        return data;
    }
}
