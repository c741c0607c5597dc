/*
 * Background service that reads an app id, secret and unionid from a start intent, stores them
 * with AuthManager, and has AuthManager obtain a token by the unionid or device scheme. Each
 * outcome is broadcast as an ACTION_THIRD_ACTIVATE intent with the app id and a status of 1 or 0,
 * plus the access token or the error message. A shared counter tracks outstanding requests, and
 * the service stops itself once a finished request leaves that count at zero or below.
 */
package com.dralatro.thirdauth.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dralatro.thirdauth.AuthScheme;
import com.dralatro.thirdauth.api.ICallback;
import com.dralatro.thirdauth.bean.network.GrantedAuthToken;
import com.dralatro.thirdauth.util.AuthManager;
import com.dralatro.thirdauth.util.Logger;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 授权三方
 */
public class ActivateService extends Service {

    private static final String TAG = ActivateService.class.getSimpleName();

    /**
     * Outstanding token requests: raised once per start command that has an intent, and lowered in
     * whichever callback fires.
     */
    private final AtomicInteger mRequestCount = new AtomicInteger();

    public ActivateService() {

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Callers lower the count before calling this, so it only reads it; stopSelf() with no start
     * id stops the service outright rather than by start id.
     */
    private void onRequestFinished() {
        int count = mRequestCount.get();
        Logger.i(TAG, "onRequestFinished: remaining request count: " + count);
        if (count <= 0) {
            Logger.i(TAG, "onRequestFinished: service stop");
            stopSelf();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart after the process died brings no intent and so no request.
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        String grantedType = intent.getStringExtra("grand_type");

        // 授权信息
        final String[] authInfo = new String[]{
                intent.getStringExtra("app_id"),
                intent.getStringExtra("app_sec"),
                intent.getStringExtra("unionid"),
                null
        };

        // Any grand_type other than "unionid", including a missing extra, falls back to the device
        // scheme.
        AuthScheme authScheme = "unionid".equals(grantedType) ? AuthScheme.unionid : AuthScheme.device;
        // The credentials are stored before the token request; slot 0, the app id, is also echoed
        // in both result broadcasts.
        AuthManager.writeAuthInfo(this, authInfo);

        AuthManager.getInstance().setCommonArgs(this)
                .setForceCheckLogin(false)
                .updateAuthTokenSmart(authScheme, new ICallback<GrantedAuthToken>() {

                    @Override
                    public void onFailure(String errno, String errmsg, boolean isServiceError, Throwable e) {
                        Intent intent = new Intent("com.dralatro.ACTION_THIRD_ACTIVATE");
                        intent.putExtra("app_id", authInfo[0]);
                        // Status 0 marks failure, and err_msg carries the reason, which may be
                        // null.
                        intent.putExtra("status", 0);
                        intent.putExtra("err_msg", errmsg);
                        sendBroadcast(intent);
                        mRequestCount.decrementAndGet();
                        onRequestFinished();
                    }

                    @Override
                    public void onSuccess(GrantedAuthToken result) {
                        Intent intent = new Intent("com.dralatro.ACTION_THIRD_ACTIVATE");
                        intent.putExtra("app_id", authInfo[0]);
                        intent.putExtra("status", 1);
                        // Status 1 marks success, and only this branch adds access_token.
                        intent.putExtra("access_token", result.getAccess_token());
                        sendBroadcast(intent);
                        mRequestCount.decrementAndGet();
                        onRequestFinished();
                    }
                });
        // Raised once per request handed to AuthManager; each callback lowers it once.
        mRequestCount.incrementAndGet();

        // The default return lets the system restart the service with a null intent, which the
        // guard at the top handles.
        return super.onStartCommand(intent, flags, startId);
    }
}
