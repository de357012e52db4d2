/*
 * Makes every view in the array focusable, in place. A null array or a null element throws
 * NullPointerException.
 */
package unnamed;

import android.view.View;

/**
 * Makes views used as buttons (TextViews) reachable by the remote: focusable.
 */
public class ViewHookManager {
    private static ViewHookManager instance = new ViewHookManager();

    public static ViewHookManager getInstance() {
        return instance;
    }

    public void hookView(View[] views) {
        for (View view : views) {
            view.setFocusable(true);
        }
    }
}
