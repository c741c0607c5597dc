/*
 * Runs ActivateService against the in-process LicenceServer, which refuses every client. It checks
 * that the refusal comes back as an activation broadcast and that the entered app id is stored. A
 * second test checks that both services stop themselves when started without an intent.
 */
package com.dralatro.thirdauth.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.dralatro.thirdauth.util.AuthManager;
import com.dralatro.thirdauth.util.Constant;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.LicenceServer;

@RunWith(RobolectricTestRunner.class)
public class ActivateServiceTest {

    @Test
    public void activationBroadcastsTheRefusal() throws Exception {
        HttpServer server = LicenceServer.start(0);
        try {
            // Points the debug host at the local server; the port is only known after start(0) has
            // bound a free one.
            Constant.THIRD_MACHINE_HOST_DEBUG = "http://127.0.0.1:" + server.getAddress().getPort();
            AuthManager.setIsDebugHost(true);
            AuthManager.setDeviceInfo(null, null, "SN20240102");
            Application app = RuntimeEnvironment.getApplication();
            Intent start = new Intent("com.dralatro.ACTION_THIRD_ACTIVATE")
                    .putExtra("app_id", "code_1").putExtra("app_sec", "sec_1").putExtra("unionid", "u1");
            // Start flags 0 and start id 1 deliver the intent as a plain first start.
            Robolectric.buildService(ActivateService.class, start).create().startCommand(0, 1);

            Intent sent = null;
            // Polls for up to 750 rounds of 20 ms, about 15 s, idling the main looper each round
            // so work posted to it runs; if nothing arrives, sent stays null and the assert below
            // fails.
            for (int i = 0; i < 750 && sent == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                for (Intent intent : shadowOf(app).getBroadcastIntents()) {
                    if ("com.dralatro.ACTION_THIRD_ACTIVATE".equals(intent.getAction())) {
                        sent = intent;
                    }
                }
                Thread.sleep(20);
            }
            assertNotNull(sent);
            assertEquals("code_1", sent.getStringExtra("app_id"));
            assertEquals(0, sent.getIntExtra("status", -1));
            // This is the server's 7020 text, which it sends only when the request had a non-empty
            // sn and a timestamp within 300 seconds of its clock, so the message also shows that
            // both were sent.
            assertEquals("unknown client: appid 'code_1' is not licensed", sent.getStringExtra("err_msg"));
            // the entered code is kept as the app's auth info
            assertEquals("code_1", AuthManager.readAuthInfo(app)[0]);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void servicesRestartedWithoutAnIntentStop() {
        ActivateService activate = Robolectric.buildService(ActivateService.class).create().get();
        // Called directly with a null intent; each service must stop itself instead of waiting for
        // work.
        activate.onStartCommand(null, Service.START_FLAG_RETRY, 1);
        assertTrue(shadowOf(activate).isStoppedBySelf());
        AuthTokenService token = Robolectric.buildService(AuthTokenService.class).create().get();
        token.onStartCommand(null, Service.START_FLAG_RETRY, 1);
        assertTrue(shadowOf(token).isStoppedBySelf());
    }
}
