/*
 * Serializable envelope shared by all API replies. It holds status and message, plus the
 * encryptkey and data strings that encrypted endpoints add. Each field is filled through its own
 * setter.
 */
package com.valbevo.lemon.android.webservices;

import java.io.Serializable;

/**
 * 返回基类：status为1表示成功；加密接口的外层还带encryptkey和data（Base64）
 */
public abstract class ApiResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private int status;
    private String message;
    private String encryptkey;
    /**
     * Stays as Base64 text here; nothing in this class decodes it.
     */
    private String data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getEncryptkey() {
        return encryptkey;
    }

    public void setEncryptkey(String encryptkey) {
        this.encryptkey = encryptkey;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

}
