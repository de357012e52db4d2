package com.qy.kktv.home.view;

/**
 * Opens and closes the user-centre panel of the channel menu.
 */
public interface UserCenterListener {
    void showUserCenter();

    void dimissUserCenter();
}
