/*
 * Serializes UI configuration reads through a synchronized method on one shared instance and
 * leaves the actual read to PyConfigManager.
 */
package com.qy.kktv.home.utils;

import android.content.Context;

import com.qy.kktv.home.d.PyUiModel;

import unnamed.PyConfigManager;

public class UiConfigProvider {


    private static volatile UiConfigProvider instance = new UiConfigProvider();

    private UiConfigProvider() {
    }

    public static UiConfigProvider getInstance() {
        return instance;
    }


    public synchronized PyUiModel getConfig(Context context) {
        return PyConfigManager.getInstance().readUIConfig(context);
    }


}
