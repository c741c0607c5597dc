/*
 * Generic callback: a typed response on success; on failure, an error, a message, an
 * isPredictErrorCode flag and the cause.
 */
package com.dralatro.thirdauth.api;

public interface ICallback<T> {
    void onSuccess(T response);

    void onFailure(String error, String message, boolean isPredictErrorCode, Throwable t);
}
