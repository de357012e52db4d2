/*
 * Pairs the encrypted reply with its decoded model. getModel returns null until setModel has been
 * called after decryption.
 */
package com.qy.kktv.home.d;

/**
 * {"data":"<encrypted>"}; the model is attached after the data is decrypted.
 */
public class PyUiResp {
    private String data;
    private PyUiModel model;

    public String getData() {
        return data;
    }

    public PyUiModel getModel() {
        return model;
    }

    public void setModel(PyUiModel model) {
        this.model = model;
    }
}
