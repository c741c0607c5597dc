/*
 * Mutable, serializable base for service replies that stores a status, an error number, a message
 * and a typed payload.
 */
package com.dralatro.thirdauth.bean.response;

import java.io.Serializable;

public abstract class Response<T> implements IResponse<T>, Serializable {

    private int status;

    private int errno;
    private String errmsg;

    private T data;

    public Response() {
    }

    public int getStatus() {
        return status;
    }

    /**
     * Success means status exactly 1, so any other value counts as failure, including the default
     * 0 of a fresh instance.
     */
    public boolean isOk() {
        return getStatus() == 1;
    }

    public int getErrno() {
        return errno;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public T getData() {
        return data;
    }

    public void setStatus(int code) {
        this.status = code;
    }

    public void setErrno(int errno) {
        this.errno = errno;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public void setData(T data) {
        this.data = data;
    }

}
