/*
 * Test helper that clears static singleton fields by reflection and removes the system properties
 * BackendServer sets. With these cleared, each Robolectric test rebuilds its state against its own
 * application and server.
 */
package com.qy.kktv.home;

import java.lang.reflect.Field;

/**
 * Robolectric keeps static fields from one test to the next while each test gets a new
 * application: singletons holding the old one's files, database or server address are dropped.
 */
public final class Singletons {

    private Singletons() {
    }

    /**
     * Writes null into the named static field of type, so the next getInstance builds a fresh
     * object. A wrong name raises AssertionError, which makes the test fail at once.
     */
    public static void reset(Class<?> type, String field) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Drops the settings BackendServer.pointAppAtMe() set. */
    public static void clearSettings() {
        for (String key : new String[]{"kktv.domain", "kktv.config.host", "kktv.key", "kktv.epg.host", "kktv.ipinfo.host"}) {
            System.clearProperty(key);
        }
    }
}
