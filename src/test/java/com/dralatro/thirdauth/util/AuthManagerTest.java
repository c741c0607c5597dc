/*
 * Calls AuthManager.updateAuthTokenSmart against the in-process LicenceServer, which refuses every
 * client, and checks the failure callback. It tells a server refusal apart from a request stopped
 * by an invalid serial, and checks that a user token read from the fake personal provider never
 * reaches the log. setUp starts a fresh server for each test and points the debug host at it with
 * fixed app credentials; tearDown stops it.
 */
package com.dralatro.thirdauth.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dralatro.provider.UserDbSearchTest;
import com.dralatro.thirdauth.AuthScheme;
import com.dralatro.thirdauth.api.ICallback;
import com.dralatro.thirdauth.bean.network.GrantedAuthToken;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.atomic.AtomicReference;

import stubs.LicenceServer;

@RunWith(RobolectricTestRunner.class)
public class AuthManagerTest {

    private HttpServer server;

    /**
     * The app id app_test given to setAuthInfo comes back inside the server's refusal text.
     */
    @Before
    public void setUp() throws Exception {
        server = LicenceServer.start(0);
        Constant.THIRD_MACHINE_HOST_DEBUG = "http://127.0.0.1:" + server.getAddress().getPort();
        AuthManager.setIsDebugHost(true);
        AuthManager.setAuthInfo("app_test", "sec_test", "", "com.dralatro.adblock");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Runs the main looper until the callback has answered (at most 15 s). */
    private static String[] await(AtomicReference<String[]> result) throws InterruptedException {
        for (int i = 0; i < 750 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return result.get();
    }

    private String[] requestToken() throws InterruptedException {
        return requestToken(AuthScheme.device);
    }

    /**
     * Flattens the callback into an array: a success gives just success, and a failure gives
     * errno, errmsg and isServiceError as text, so the refusal test reads 7020, its message and
     * true.
     */
    private String[] requestToken(AuthScheme scheme) throws InterruptedException {
        AtomicReference<String[]> result = new AtomicReference<>();
        Application app = RuntimeEnvironment.getApplication();
        AuthManager.getInstance().setCommonArgs(app).updateAuthTokenSmart(scheme,
                new ICallback<GrantedAuthToken>() {
                    @Override
                    public void onSuccess(GrantedAuthToken token) {
                        result.set(new String[]{"success"});
                    }

                    @Override
                    public void onFailure(String errno, String errmsg, boolean isServiceError, Throwable t) {
                        result.set(new String[]{errno, errmsg, String.valueOf(isServiceError)});
                    }
                });
        return await(result);
    }

    @Test
    public void tokenRequestIsRefusedByTheLicenceServer() throws Exception {
        AuthManager.setDeviceInfo("maker", "brand", "SN20240101");
        String[] answer = requestToken();
        assertEquals("7020", answer[0]);
        assertEquals("unknown client: appid 'app_test' is not licensed", answer[1]);
        // The server's refusal is reported with isServiceError true, while the serial check below
        // reports false.
        assertEquals("true", answer[2]);
        // a refusal stores no token, so the next request still counts as expired
        assertTrue(AuthManager.getInstance().isTokenPredictedExpired());

        // an invalid serial stops the request before it is sent
        AuthManager.setDeviceInfo(null, null, "0123456789ABCDEF");
        answer = requestToken();
        // -5 comes from AuthManager itself, not the server, whose codes here are all 7002, 7003 or
        // 7020.
        assertEquals("-5", answer[0]);
        assertEquals("false", answer[2]);
    }

    @Test
    public void userTokenGrantKeepsTheUsersTokenOutOfTheLog() throws Exception {
        // Registered so a user-token request can find the fake user, whose token is tok42; the
        // request's outcome is ignored and only the log is checked.
        Robolectric.setupContentProvider(UserDbSearchTest.PersonalProvider.class, "com.dralatro.personal.personalProvider");
        AuthManager.setDeviceInfo(null, null, "SN20240104");
        requestToken(AuthScheme.dralatro_token);
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("tok42"));
        }
    }
}
