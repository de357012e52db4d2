/*
 * Counts the dialog fragments currently on screen and passes show and hide notifications to
 * registered observers through one shared instance. Each show() increments the static count and
 * notifies every non-null observer; each hide() decrements it and notifies them. Callers must pair
 * the two calls so the count returns to zero, and resetCount() forces it back to zero.
 */
package com.qy.kktv.home.utils;

import java.util.ArrayList;
import java.util.List;

public class DialogFragmentManager {

    private static final String TAG = "DialogFragmentManager";
    private static DialogFragmentManager sInstance;
    List<DialogFragmentObserver> mDialogFragmentObservers;
    /**
     * 当前所有dialogFragment show到界面的数量
     */
    private static int sShowCount = 0;

    public static DialogFragmentManager getInstance() {
        if (sInstance == null) {
            synchronized (DialogFragmentManager.class) {
                if (sInstance == null) {
                    sInstance = new DialogFragmentManager();
                }
            }
        }
        return sInstance;
    }

    public static int getShowCount() {
        return sShowCount;
    }

    public void resetCount() {
        sShowCount = 0;
    }

    public void hide() {
        // The count changes before the observer check, so it is kept up to date even when no
        // observer has registered.
        sShowCount--;
        if (mDialogFragmentObservers == null) {
            return;
        }
        for (DialogFragmentObserver item : mDialogFragmentObservers) {
            if (item == null) {
                continue;
            }
            item.hide();
        }
    }

    public void show() {
        sShowCount++;
        if (mDialogFragmentObservers == null) {
            return;
        }
        for (DialogFragmentObserver item : mDialogFragmentObservers) {
            if (item == null) {
                continue;
            }
            item.show();
        }
    }

    public void registerObserver(DialogFragmentObserver observer) {
        // The list is created on first registration; an observer added twice is notified twice.
        if (mDialogFragmentObservers == null) {
            mDialogFragmentObservers = new ArrayList<>();
        }
        mDialogFragmentObservers.add(observer);
    }

    public interface DialogFragmentObserver {
        void show();

        void hide();
    }
}
