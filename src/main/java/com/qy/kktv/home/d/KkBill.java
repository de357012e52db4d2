/*
 * Plain channel row: display name, number as text and a VIP flag.
 */
package com.qy.kktv.home.d;

/**
 * Channel line of the play bill.
 */
public class KkBill {
    public String channelName;
    public String channelNum;
    public boolean isVip;
}
