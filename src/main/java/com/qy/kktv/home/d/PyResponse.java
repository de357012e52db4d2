/*
 * Serializable response wrapper with a numeric code, a success flag, an optional PyModelConfig and
 * a raw data string. The fields are public and are also exposed through getters and setters. When
 * unset, code is 0, success is false, and model and data are null, so callers must check model
 * before reading its fields.
 */
package com.qy.kktv.home.d;

import java.io.Serializable;

public class PyResponse implements Serializable {

    public int code = 0;

    public boolean success = false;

    public PyModelConfig model = null;

    public String data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public PyModelConfig getModel() {
        return model;
    }

    public void setModel(PyModelConfig model) {
        this.model = model;
    }


    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }



}
