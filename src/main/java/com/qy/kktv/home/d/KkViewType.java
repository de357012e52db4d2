/*
 * Picture scaling modes chosen from a stored integer.
 */
package com.qy.kktv.home.d;

/**
 * Picture scale. The setting USER_SCALE_mk holds 0..3: 0 gives MATCH_PARENT, 1 WRAP_CONTENT, and
 * any other value INTELLIGENT_MATCH_PARENT.
 */
public enum KkViewType {
    INTELLIGENT_MATCH_PARENT,
    MATCH_PARENT,
    WRAP_CONTENT;

    public static KkViewType valueOf(int value) {
        // Codes do not follow declaration order: ordinal 0 is INTELLIGENT_MATCH_PARENT, but code 0
        // gives MATCH_PARENT. So convert codes through this method, never through ordinal().
        switch (value) {
            case 0:
                return MATCH_PARENT;
            case 1:
                return WRAP_CONTENT;
            default:
                return INTELLIGENT_MATCH_PARENT;
        }
    }
}
