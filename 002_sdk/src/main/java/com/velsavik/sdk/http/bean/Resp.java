/*
 * Generic envelope holding an error code, a message and a typed payload. ResponseCallback decodes
 * bodies into it and branches on isSuccess.
 */
package com.velsavik.sdk.http.bean;

/**
 * ================================================
 * Description: response bean class
 */
public class Resp<T> {
    private int errCode;
    private String message;
    private T data;

    public int getErrCode() {
        return errCode;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setData(T data) {
        this.data = data;
    }


    public boolean isSuccess() {
        // Only 0 counts as success, and an errCode that was never set also stays 0.
        return errCode == 0;
    }
}
