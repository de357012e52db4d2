/*
 * Sends one K_TOUCH_MOBILE analytics event with the given device string, using a new EventTracker
 * on each call.
 */
package unnamed;

import com.qy.kktv.home.utils.EventTracker;

/**
 * Analytics: which phone (model_brand) touched the live screen.
 */
public class TouchTracker {
    private static TouchTracker instance = new TouchTracker();

    public static TouchTracker getInstance() {
        return instance;
    }

    public void touchMobile(String device) {
        new EventTracker().sdFlow("K_TOUCH_MOBILE", device);
    }
}
