/*
 * Host callbacks for panels: tips, channel visibility, edge overstep and tagged item selection,
 * plus an init flag.
 */
package com.qy.kktv.home.channel;

public interface IDataFragment {
    void hideRightTip();
    void showRightTip();
    boolean isChannelVisible();
    boolean overstepBorder(int direction, int tag);
    void selectedItem(Object item, int position, int tag);
    boolean isInit();

    void setIsInit(boolean isInit);
}
