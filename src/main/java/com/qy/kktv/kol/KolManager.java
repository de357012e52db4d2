/*
 * Holds one process-wide map of channel names shared by every caller through getInstance. The map
 * is concurrent, so several threads may update it at once.
 */
package com.qy.kktv.kol;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The VIP channels already tried (trial seen) in this run, by name.
 */
public class KolManager {
    private static KolManager instance = new KolManager();

    public final ConcurrentHashMap<String, String> playedChannels = new ConcurrentHashMap<>();

    private KolManager() {
    }

    public static KolManager getInstance() {
        return instance;
    }
}
