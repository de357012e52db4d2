/*
 * Reports whether the app runs as an instant app, caching the answer in static fields keyed on the
 * application context and synchronizing the method so concurrent callers share one check.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

public class InstantAppChecker {

    private static Context appContext;
    private static Boolean instantAppCache;

    public static synchronized boolean isInstantApp(Context context) {
        Context applicationContext = context.getApplicationContext();
        // The cache is reused only for the same application context instance, compared by
        // reference.
        if (appContext != null && instantAppCache != null && appContext == applicationContext) {
            return instantAppCache;
        }
        // Cleared first so that if the lookup below throws, no stale answer is left behind.
        instantAppCache = null;
        // Android O+ answers directly; older versions are detected by the instant apps runtime class
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            instantAppCache = applicationContext.getPackageManager().isInstantApp();
        } else {
            try {
                // Uses the caller's context class loader, not the application context's.
                context.getClassLoader().loadClass("com.google.android.instantapps.supervisor.InstantAppsRuntime");
                instantAppCache = true;
            } catch (ClassNotFoundException e) {
                instantAppCache = false;
            }
        }
        appContext = applicationContext;
        return instantAppCache;
    }
}
