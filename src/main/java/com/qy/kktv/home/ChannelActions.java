/*
 * Intent action strings, one per channel command: step back or forward, or play a channel picked
 * by id, number or name.
 */
package com.qy.kktv.home;

/**
 * Broadcast actions of the voice control (LiveMainActivity's ChannelActionReceiver): previous and
 * next channel, and play by channel id ("channel_id"), number ("channel_num") or name
 * ("channel_name").
 */
public class ChannelActions {
    /**
     * The package-style prefix keeps these actions apart from other apps' broadcasts.
     */
    public static final String ACTION_PREV_CHANNEL = "com.qy.kktv.action.PREV_CHANNEL";
    public static final String ACTION_NEXT_CHANNEL = "com.qy.kktv.action.NEXT_CHANNEL";
    public static final String ACTION_PLAY_BY_ID = "com.qy.kktv.action.PLAY_BY_ID";
    public static final String ACTION_PLAY_BY_NUM = "com.qy.kktv.action.PLAY_BY_NUM";
    public static final String ACTION_PLAY_BY_NAME = "com.qy.kktv.action.PLAY_BY_NAME";
}
