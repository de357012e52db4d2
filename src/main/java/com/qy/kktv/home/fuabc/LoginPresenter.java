package com.qy.kktv.home.fuabc;

/**
 * Contract for a login presenter that its view initialises, displays, hides and refreshes.
 */
public interface LoginPresenter {

    void init(INewLoginView loginView, int qrSize, boolean cacheQr);

    void display(String location, Object extra);

    void hide();

    void refresh();
}
