/*
 * Read-only view of a service reply: success check, error code, message and payload.
 */
package com.dralatro.thirdauth.bean.response;

public interface IResponse<T> {

    T getData();

    String getErrmsg();

    int getErrno();

    boolean isOk();
}
