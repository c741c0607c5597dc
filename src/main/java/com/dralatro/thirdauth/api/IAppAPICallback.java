/*
 * Callback that receives either a raw response string or the failure's Throwable.
 */
package com.dralatro.thirdauth.api;

public interface IAppAPICallback {
    /**
     * 成功信息
     */
    void onSuccess(String response);

    /**
     * 失败信息
     */
    void onFailure(Throwable t);
}
