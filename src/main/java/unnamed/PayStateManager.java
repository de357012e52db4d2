/*
 * A lazily created singleton with double-checked locking that holds two volatile flags any thread
 * may set and read. Nothing is persisted, so both flags start as false in every new process.
 */
package unnamed;

/**
 * In-memory pay state: whether the user is a VIP and whether the bottom pay bar shows.
 */
public class PayStateManager {

    private static volatile PayStateManager sInstance;

    /**
     * Stays false until setVipUser(true). Because the field is volatile, readers on other threads
     * see the latest write.
     */
    private volatile boolean mVipUser = false;
    private volatile boolean mShowBottomPay = false;

    private PayStateManager() {
    }

    public static PayStateManager getInstance() {
        if (sInstance == null) {
            synchronized (PayStateManager.class) {
                if (sInstance == null) {
                    sInstance = new PayStateManager();
                }
            }
        }
        return sInstance;
    }

    public void setVipUser(boolean vipUser) {
        mVipUser = vipUser;
    }

    public boolean isVipUser() {
        return mVipUser;
    }

    public void setShowBottomPay(boolean showBottomPay) {
        mShowBottomPay = showBottomPay;
    }
}
