/*
 * Exception for update checks that carries a numeric code beside its message.
 */
package com.qy.kktv.home.update;

/**
 * Update check failure. Codes: 1 IO or URL error, 2 no options or a bad URL, 3 no parser,
 * 4 the parser gave nothing.
 */
public class UpdateException extends Exception {
    /**
     * Stays 0 when built from a message alone.
     */
    private int code;

    public UpdateException(int code) {
        super("update error, code :" + code);
        this.code = code;
    }

    public UpdateException(String msg) {
        super(msg);
    }

    public UpdateException(int code, Throwable cause) {
        super("update error, code :" + code, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
