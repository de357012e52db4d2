/*
 * Single flag of the pay-state reply; false when the field is absent.
 */
package com.qy.kktv.home.d;

/**
 * "data" of the pay-state reply.
 */
public class PayResultModel {
    private boolean success;

    public boolean isSuccess() {
        return success;
    }
}
