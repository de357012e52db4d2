package com.qy.kktv.home.dialog;

/**
 * 退出弹窗复用
 */
public abstract class NormalExitDiag extends BaseDialogFragment {

    /**
     * Stays null until setExitView is called. Subclasses call exit, showSetMenu or goPay on it.
     */
    public ExitView exitView;

    public void setExitView(ExitView exitView) {
        this.exitView = exitView;
    }


    public interface ExitView {
        void exit();

        void showSetMenu();

        default void goPay() {
        }
    }
}
