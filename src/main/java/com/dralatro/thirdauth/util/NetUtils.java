/*
 * Static helpers for OkHttp work: URL-encoding parameter values, building a client with fixed
 * ten-second timeouts and an optional interceptor, and reading a whole response body into a
 * string. The body reader closes the body, so the body cannot be read again afterwards.
 */
package com.dralatro.thirdauth.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

public class NetUtils {

    private static final String TAG = "NetUtils";

    /**
     * Seconds, applied by getOkHttpClient to every client it builds.
     */
    public static final int READ_TIMEOUT = 10;
    public static final int WRITE_TIMEOUT = 10;
    public static final int CONNECT_TIMEOUT = 10;

    public static String encodeParameter(String parameter) {
        return encodeParameter(parameter, "UTF-8");
    }

    /**
     * Returns "" for null or empty input, and the input unchanged if enc is unsupported; under
     * UTF-8, "a b&c" becomes "a+b%26c".
     */
    public static String encodeParameter(String parameter, String enc) {
        if (TextUtils.isEmpty(parameter)) {
            return "";
        }
        try {
            return URLEncoder.encode(parameter, enc);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return parameter;
    }

    /**
     * A null interceptor gives a client with the same timeouts but no added interceptor; each call
     * builds a new client.
     */
    public static OkHttpClient getOkHttpClient(Interceptor interceptor) {
        if (interceptor != null) {
            final OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
            builder.addInterceptor(interceptor);
            builder.readTimeout(READ_TIMEOUT, TimeUnit.SECONDS);
            builder.writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS);
            builder.connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS);
            return builder.build();
        } else {
            final OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
            builder.readTimeout(READ_TIMEOUT, TimeUnit.SECONDS);
            builder.writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS);
            builder.connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS);
            return builder.build();
        }
    }

    /**
     * Returns the decoded body text, or "" if reading fails; the finally block closes the body and
     * source either way.
     */
    public static String getResponseBody(Response response) {
        BufferedSource source = null;
        ResponseBody body = response.body();
        String result = "";
        try {
            source = body.source();
            // Requesting Long.MAX_VALUE bytes loads the body up to end of stream into the buffer
            // before decoding.
            source.request(Long.MAX_VALUE);
            Buffer buffer = source.buffer();
            // Kept when there is no Content-Type or it has no charset parameter.
            Charset charset = StandardCharsets.UTF_8;
            MediaType contentType = body.contentType();
            if (contentType != null) {
                try {
                    charset = contentType.charset(charset);
                } catch (IllegalArgumentException e) {
                    // unsupported charset: keep UTF-8
                }
            }
            result = buffer.readString(charset);
        } catch (Exception e) {
            Log.w(TAG, "getResponseBody: " + e.getMessage());
        } finally {
            try {
                body.close();
                if (source != null) {
                    source.close();
                }
            } catch (Exception e) {
                Log.w(TAG, "getResponseBody: " + e.getMessage());
            }
        }
        return result;
    }

}
