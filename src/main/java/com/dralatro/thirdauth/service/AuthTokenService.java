/*
 * Handles ACTION_THIRD_GET_TOKEN start intents whose "info" extra holds a JSON AuthInfoPacket and
 * an AuthScheme name. Each request is decoded on one background thread, normalised by
 * AuthManager.preprocessExternalPacket, and passed to updateAuthTokenSmart only when AuthManager
 * has no pending update for that packet. The result goes to the packet's appPkg as an
 * ACTION_THIRD_UPDATE_TOKEN broadcast whose string array follows the layout AuthTokenReceiver
 * documents. A request counter, shared by the worker thread and the callbacks, decides when the
 * service stops itself.
 */
package com.dralatro.thirdauth.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.google.gson.Gson;
import com.dralatro.thirdauth.AuthScheme;
import com.dralatro.thirdauth.api.ICallback;
import com.dralatro.thirdauth.bean.network.GrantedAuthToken;
import com.dralatro.thirdauth.util.AuthManager;
import com.dralatro.thirdauth.util.CommonUtils;
import com.dralatro.thirdauth.util.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Handles com.dralatro.ACTION_THIRD_GET_TOKEN
 */
public class AuthTokenService extends Service {

    /**
     * One Gson instance decodes the incoming packet and encodes the packet, token, flag and
     * exception that are sent back.
     */
    private final Gson mGson = new Gson();
    /**
     * Outstanding token updates; read and changed from the worker thread and from callbacks, hence
     * atomic.
     */
    private final AtomicInteger mRequestCount = new AtomicInteger();

    private static final String TAG = AuthTokenService.class.getSimpleName();

    public AuthTokenService() {

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Callers lower the count before calling this; stopSelf() with no start id stops the service
     * outright.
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
        String action = intent.getAction();
        Logger.i(TAG, "onStartCommand: action: " + action);
        if ("com.dralatro.ACTION_THIRD_GET_TOKEN".equals(action)) {
            // 在子线程中处理请求
            SUB_THREAD.execute(new Runnable() {
                @Override
                public void run() {
                    // The array needs the packet JSON at index 0 and the scheme name at index 1; a
                    // missing or shorter array ends the request with no reply broadcast.
                    String[] extraInfo = intent.getStringArrayExtra("info");
                    if (extraInfo == null || extraInfo.length < 2) {
                        onRequestFinished();
                        return;
                    }
                    try {
                        AuthManager.AuthInfoPacket packet = AuthManager.preprocessExternalPacket(
                                mGson.fromJson(extraInfo[0], AuthManager.AuthInfoPacket.class));
                        // If an update for this packet is already pending, no second request
                        // starts and no broadcast is sent from here.
                        if (AuthManager.getInstance().isPendingUpdateRequestQueueEmpty(packet)) {
                            // valueOf throws for an unknown or null scheme name, and the catch
                            // below then ends the request.
                            AuthScheme scheme = AuthScheme.valueOf(extraInfo[1]);
                            AuthManager.getInstance().updateAuthTokenSmart(packet, scheme,
                                    new ICallback<GrantedAuthToken>() {
                                @Override
                                public void onFailure(String errno, String errmsg, boolean isServiceError, Throwable e) {
                                    // Failure array: packet JSON, "0", errno, errmsg, the flag as
                                    // JSON "true" or "false", then the exception as JSON;
                                    // receivers read these by index, so the order must not change.
                                    CommonUtils.sendImplicitBroadcast(AuthTokenService.this, packet.appPkg,
                                            new Intent("com.dralatro.ACTION_THIRD_UPDATE_TOKEN").putExtra("info",
                                                    new String[]{
                                                            mGson.toJson(packet),
                                                            "0",
                                                            errno,
                                                            errmsg,
                                                            mGson.toJson(isServiceError),
                                                            mGson.toJson(e)
                                                    }));
                                    mRequestCount.decrementAndGet();
                                    onRequestFinished();
                                }

                                @Override
                                public void onSuccess(GrantedAuthToken result) {
                                    // Success array has three entries: packet JSON, "1", then the
                                    // granted token as JSON.
                                    CommonUtils.sendImplicitBroadcast(AuthTokenService.this, packet.appPkg,
                                            new Intent("com.dralatro.ACTION_THIRD_UPDATE_TOKEN").putExtra("info",
                                                    new String[]{
                                                            mGson.toJson(packet),
                                                            "1",
                                                            mGson.toJson(result)
                                                    }));
                                    mRequestCount.decrementAndGet();
                                    onRequestFinished();
                                }
                            });
                            // Raised only when a request was actually started, so the early-exit
                            // paths just re-check the count.
                            mRequestCount.incrementAndGet();
                        } else {
                            onRequestFinished();
                        }
                    } catch (Exception e) {
                        // Bad JSON, an unknown scheme or any other exception is only logged; the
                        // caller gets no broadcast.
                        Log.w(TAG, "onStartCommand: ", e);
                        onRequestFinished();
                    }
                }
            });
        }
        // The default return lets the system restart the service with a null intent, which the
        // guard at the top handles.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * A single thread runs requests one at a time in arrival order; being static, it outlives any
     * one service instance.
     */
    private static final ExecutorService SUB_THREAD = Executors.newSingleThreadExecutor();
}
