/*
 * Id and name pair for a settings entry. The no-argument constructor leaves id 0 and name null
 * until the setters run.
 */
package com.qy.kktv.home.d;

/**
 * A settings row or one of its choices.
 */
public class SetBean {
    private int id;
    private String name;

    public SetBean() {
    }

    public SetBean(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
