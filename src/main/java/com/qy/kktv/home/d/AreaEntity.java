/*
 * Read-only region record: its own code, a display name, and its parent's code, which links the
 * regions into a tree.
 */
package com.qy.kktv.home.d;

/**
 * A region from /ar.gz. Provinces have parentCode "CN".
 */
public class AreaEntity {
    private String code;
    private String name;
    private String parentCode;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getParentCode() {
        return parentCode;
    }
}
