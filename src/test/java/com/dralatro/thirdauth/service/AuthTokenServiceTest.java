/*
 * Sends a token request packet to AuthTokenService and lets the in-process LicenceServer refuse
 * it. It then checks the reply the service broadcasts to the calling package: status, errno and
 * message in the info array, the service stopped, and the app secret absent from every log line.
 * The caller's receiver is registered in Robolectric's package manager so the reply can be matched
 * by component.
 */
package com.dralatro.thirdauth.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.dralatro.thirdauth.util.AuthManager;
import com.dralatro.thirdauth.util.Constant;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import stubs.LicenceServer;

@RunWith(RobolectricTestRunner.class)
public class AuthTokenServiceTest {

    private static final String CALLER = "com.example.barcaller";

    @Test
    public void refusedTokenRequestIsSentBackToTheCaller() throws Exception {
        HttpServer server = LicenceServer.start(0);
        try {
            Constant.THIRD_MACHINE_HOST_DEBUG = "http://127.0.0.1:" + server.getAddress().getPort();
            AuthManager.setIsDebugHost(true);
            AuthManager.setDeviceInfo(null, null, "SN20240103");
            Application app = RuntimeEnvironment.getApplication();
            AuthManager.getInstance().setCommonArgs(app);
            ComponentName receiver = new ComponentName(CALLER, CALLER + ".TokenReceiver");
            // Registers a receiver in the caller's package for the update-token action; broadcasts
            // are matched on this component, so a reply sent anywhere else is not counted.
            shadowOf(app.getPackageManager()).addReceiverIfNotPresent(receiver);
            shadowOf(app.getPackageManager()).addIntentFilterForReceiver(receiver,
                    new IntentFilter("com.dralatro.ACTION_THIRD_UPDATE_TOKEN"));

            // Both pkg and appPkg name the caller; the secret sec_bar is later checked to appear
            // in no log message.
            String packet = "{\"appId\":\"app_bar\",\"appSec\":\"sec_bar\",\"unionid\":\"u_bar\","
                    + "\"pkg\":\"" + CALLER + "\",\"appPkg\":\"" + CALLER + "\",\"isAppIdShared\":false}";
            // The info extra is a two-element array: the JSON packet, then device.
            Intent start = new Intent("com.dralatro.ACTION_THIRD_GET_TOKEN")
                    .putExtra("info", new String[]{packet, "device"});
            ServiceController<AuthTokenService> service =
                    Robolectric.buildService(AuthTokenService.class, start).create().startCommand(0, 1);

            Intent sent = null;
            for (int i = 0; i < 750 && sent == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                for (Intent intent : shadowOf(app).getBroadcastIntents()) {
                    if (receiver.equals(intent.getComponent())) {
                        sent = intent;
                    }
                }
                Thread.sleep(20);
            }
            assertNotNull(sent);
            String[] info = sent.getStringArrayExtra("info");
            // The reply reuses the info extra: index 1 carries the server's status 0, index 2 its
            // errno and index 3 its errmsg.
            assertEquals("0", info[1]);
            assertEquals("7020", info[2]);
            assertEquals("unknown client: appid 'app_bar' is not licensed", info[3]);
            assertTrue(shadowOf(service.get()).isStoppedBySelf());
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                assertFalse(item.msg, item.msg.contains("sec_bar"));
            }
        } finally {
            server.stop(0);
        }
    }
}
