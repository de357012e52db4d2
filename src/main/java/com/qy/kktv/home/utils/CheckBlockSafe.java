/*
 * Checks whether certain classes can be loaded in this process and reports a hook on the first one
 * found.
 */
package com.qy.kktv.home.utils;

import android.content.Context;

import unnamed.StringDecoder;

/**
 * Tamper check run before the app starts its presenters: it reports a hook when a hook
 * framework's class can be loaded in this process.
 */
public class CheckBlockSafe {

    /**
     * The hook-framework class names the player checks (KktvPlayerWrapper.checkFakeHook), kept in
     * the code's own hidden form and read through StringDecoder.
     */
    private static final String[] HOOK_CLASSES = {
            "MNXW2LTDNRXXKZDJNZVGKY3UFZTGKYLUOVZGKLSBOBYA====",
            "MJUW4LTNOQXGC4DLONUWO3TBOR2XEZLLNFWGYZLSOBWHK4ZOJBXW622BOBYGY2LDMF2GS33O",
            "MNRS4YTJNZWXILTTNFTW4YLUOVZGKLSQNVZUQ33PNNAXA4DMNFRWC5DJN5XA===="
    };

    private CheckBlockSafe() {
    }

    /**
     * True when any of the hook classes loads through the app's class loader.
     */
    public static boolean isHook(Context context) {
        // A null context falls back to this class's own loader.
        ClassLoader loader = context != null ? context.getClassLoader() : CheckBlockSafe.class.getClassLoader();
        for (String hidden : HOOK_CLASSES) {
            try {
                // new String uses the platform charset, and trim drops surrounding whitespace from
                // the decoded text.
                String name = new String(StringDecoder.decode(hidden)).trim();
                // initialize=false loads the class without running its static initializers, so
                // finding it has no side effects.
                Class.forName(name, false, loader);
                // The first loadable name ends the loop, so the rest are never tried.
                return true;
            } catch (Throwable ignored) {
                // not loadable: that framework is not present
            }
        }
        return false;
    }
}
