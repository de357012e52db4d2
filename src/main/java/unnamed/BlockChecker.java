/*
 * Reads two boolean switches from LauncherConfig. When nothing was ever stored, the defaults
 * decide the behaviour.
 */
package unnamed;

import android.content.Context;

import com.qy.kktv.home.KkApplication;
import com.qy.kktv.home.utils.LauncherConfig;

/**
 * Switches of the ad and exit rules, kept in the launcher prefs: whether VIP users get no ads
 * (block official, on unless set off) and whether the support exit dialog may show (off unless set
 * on).
 */
public class BlockChecker {
    public static final String KEY_BLOCK_OFFICIAL = "key_block_official";
    public static final String KEY_SUPPORT = "key_support";

    /**
     * Static, and reads through the application context, so unlike isSupport it needs no context
     * from the caller. It reads again on every call, so a changed setting counts at once.
     */
    public static boolean isBlockOffical() {
        return new LauncherConfig(KkApplication.get()).getBoolean(KEY_BLOCK_OFFICIAL, true);
    }

    public boolean isSupport(Context context) {
        return new LauncherConfig(context).getBoolean(KEY_SUPPORT, false);
    }
}
