/*
 * A lazily created singleton that holds one volatile flag. getInstance uses double-checked
 * locking, which depends on sInstance being volatile.
 */
package unnamed;

/**
 * Whether the pay/login UI config needs a fresh fetch. PyConfigManager clears the flag when the
 * stored config is unusable.
 */
public class FreshManager {

    private static volatile FreshManager sInstance;

    /**
     * Starts false, so no fresh fetch is asked for until setNeedFresh(true) is called.
     */
    private volatile boolean mNeedFresh = false;

    private FreshManager() {
    }

    public static FreshManager getInstance() {
        if (sInstance == null) {
            synchronized (FreshManager.class) {
                if (sInstance == null) {
                    sInstance = new FreshManager();
                }
            }
        }
        return sInstance;
    }

    public void setNeedFresh(boolean needFresh) {
        mNeedFresh = needFresh;
    }
}
