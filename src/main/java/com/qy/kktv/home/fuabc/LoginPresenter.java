package com.qy.kktv.home.fuabc;

/**
 * Presenter used by the view; BaseLoginView calls init once in its constructor.
 */
public interface LoginPresenter {

    void init(INewLoginView loginView, int qrSize, boolean isPlay);

    void abc_display(String location, Object extra);

    void abc_hide();

    void abc_fresh();
}
