/*
 * Runs the same activation flow as ActivateService, but inside a practically invisible activity.
 * It shrinks its window to one pixel, stores the app id, secret and unionid from its intent, and
 * requests a token through AuthManager by the unionid or device scheme. Either outcome is packed
 * into an ACTION_THIRD_ACTIVATE intent, with status 1 and the access token or status 0 and the
 * error message. That intent is returned to the caller as the activity result, and the activity
 * then finishes.
 */
package com.dralatro.thirdauth.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.dralatro.thirdauth.AuthScheme;
import com.dralatro.thirdauth.api.ICallback;
import com.dralatro.thirdauth.bean.network.GrantedAuthToken;
import com.dralatro.thirdauth.util.AuthManager;

public class NoUIActivateActivity extends Activity {

    /**
     * Result code 0x101 is set for both outcomes, so callers tell success from failure by the
     * status extra. The isFinishing check skips finish() when the activity is already closing.
     */
    private void onReceivedResult(Intent result) {
        setResult(0x101, result);
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // START|TOP gravity with x and y at 0 pins the 1x1 window to the top-left corner.
        window.setGravity(Gravity.START | Gravity.TOP);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.x = 0;
        attributes.y = 0;
        attributes.height = 1;
        attributes.width = 1;
        window.setAttributes(attributes);

        Intent intent = getIntent();

        String grantedType = intent.getStringExtra("grand_type");

        // 授权信息
        final String[] authInfo = new String[]{
                intent.getStringExtra("app_id"),
                intent.getStringExtra("app_sec"),
                intent.getStringExtra("unionid"),
                null
        };

        // A missing or other grand_type selects the device scheme.
        AuthScheme authScheme = "unionid".equals(grantedType) ? AuthScheme.unionid : AuthScheme.device;
        // The credentials are stored before the request; slot 0 is echoed as app_id in the result
        // intent.
        AuthManager.writeAuthInfo(this, authInfo);

        AuthManager.getInstance().setCommonArgs(this)
                .setForceCheckLogin(false)
                .updateAuthTokenSmart(authScheme, new ICallback<GrantedAuthToken>() {

                    @Override
                    public void onFailure(String errno, String errmsg, boolean isServiceError, Throwable e) {
                        Intent intent = new Intent("com.dralatro.ACTION_THIRD_ACTIVATE");
                        intent.putExtra("app_id", authInfo[0]);
                        intent.putExtra("status", 0);
                        intent.putExtra("err_msg", errmsg);
                        onReceivedResult(intent);
                    }

                    @Override
                    public void onSuccess(GrantedAuthToken result) {
                        Intent intent = new Intent("com.dralatro.ACTION_THIRD_ACTIVATE");
                        intent.putExtra("app_id", authInfo[0]);
                        intent.putExtra("status", 1);
                        // Only the success result carries access_token; the failure result carries
                        // err_msg instead.
                        intent.putExtra("access_token", result.getAccess_token());
                        onReceivedResult(intent);
                    }
                });

    }
}
