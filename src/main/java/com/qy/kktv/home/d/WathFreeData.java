package com.qy.kktv.home.d;

/**
 * Free-watch record as stored in prefs; no field is read.
 */
public class WathFreeData {
}
