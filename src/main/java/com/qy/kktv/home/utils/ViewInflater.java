/*
 * Inflates a layout resource with the parent's layout parameters but without attaching it,
 * returning null instead of throwing on any failure.
 */
package com.qy.kktv.home.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ViewInflater {
    public static View inflateView(Context context, int id, ViewGroup parent) {
        try {
            return LayoutInflater.from(context).inflate(id, parent, false);
        }catch (Throwable throwable){
            return null;
        }
    }
}
