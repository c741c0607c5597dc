package com.dralatro.thirdauth.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dralatro.thirdauth.util.AuthManager;
import com.dralatro.thirdauth.util.Logger;

/**
 * Receives com.dralatro.ACTION_THIRD_UPDATE_TOKEN
 */
public class AuthTokenReceiver extends BroadcastReceiver {

    private static final String TAG = AuthTokenReceiver.class.getSimpleName();

    /**
     *
     * @param context context
     * @param intent
     *      action == "com.dralatro.ACTION_THIRD_UPDATE_TOKEN"
     *      extra "info" (String[]):
     *      type -> String: {@link com.dralatro.thirdauth.util.AuthManager.AuthInfoPacket} as json
     *      result -> String: "1" on success, "0" on failure
     *      content -> String: granted token as json, on success
     *      errno -> String: get it when fail
     *      errmsg -> String: get it when fail
     *      isServiceError -> String: get it when fail
     *      exception -> String: get it when fail
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            Logger.i(TAG, "onReceive: " + action);
            if ("com.dralatro.ACTION_THIRD_UPDATE_TOKEN".equals(action)) {
                AuthManager.getInstance().onReceivedAuthToken(intent.getStringArrayExtra("info"));
            }
        } catch (Exception e) {
            Logger.w(TAG, "onReceive: ", e);
        }
    }
}
