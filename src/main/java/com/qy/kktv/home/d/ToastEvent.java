/*
 * Immutable event object carrying a single message text for display.
 */
package com.qy.kktv.home.d;

/**
 * A text to show as a toast.
 */
public class ToastEvent {
    private String toast;

    public ToastEvent(String toast) {
        this.toast = toast;
    }

    public String getToast() {
        return toast;
    }
}
