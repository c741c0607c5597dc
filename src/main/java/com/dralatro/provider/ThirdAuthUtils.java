/*
 * Helpers for a third-party authorization exchange with the com.dralatro.personalsetting package.
 * requestThirdAuth checks that package's version, then starts its service with an explicit intent.
 * The result comes back as a broadcast, which the receiver from
 * registerReceiverForRequestThirdAuth turns into ThirdAuthCallback calls. Register the receiver
 * before requesting, or the broadcast can arrive unheard; the caller must also unregister it. The
 * UserBaseInfo getters fall back to fixed values when the info is null or has an empty uid.
 */
package com.dralatro.provider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.dralatro.provider.mhc.info.UserBaseInfo;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ThirdAuthUtils {

    /**
     * The action string of the service intent sent to the settings package.
     */
    private static final String ACTION_SERVICE_THIRD_AUTH_TOKEN = "com.dralatro.action.SERVICE_THIRD_AUTH_TOKEN";
    /**
     * The action string of the broadcast that carries the result back. The receiver ignores every
     * other action.
     */
    private static final String ACTION_BROADCAST_THIRD_AUTH_TOKEN = "com.dralatro.action.BROADCAST_THIRD_AUTH_TOKEN";

    /**
     * Extra keys read from the result broadcast. The names must match what the sender puts in the
     * intent.
     */
    private static final String KEY_NET_DATA_UID = "uid";
    private static final String KEY_NET_DATA_OK_TIME = "ok_time";
    private static final String KEY_NET_DATA_TOKEN = "access_token";
    private static final String KEY_NET_DATA_EXPIRE_IN = "expire_in";

    private static final String KEY_NET_STATUS = "status";
    private static final String KEY_NET_ERRNO = "errno";
    private static final String KEY_NET_ERRMSG = "errmsg";

    /**
     * 三方应用ID
     */
    public static final String THIRD_APP_ID = "ai_course";

    /**
     * 判断是否支持三方授权。三方授权协议为版本号从220527001开始。
     * @param context   上下文
     * @return  true 支持，false 不支持
     */
    public static boolean isSupportThirdAuth(Context context) {
        // A missing settings package counts as unsupported rather than an error.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.dralatro.personalsetting",
                    0);
            return isSupportThirdAuth(packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Example: 220527001 returns true and 220527000 returns false.
     */
    public static boolean isSupportThirdAuth(int versionCode) {
        return versionCode >= 220527001;
    }

    /**
     * 从UserBaseInfo中获取三方授权的ID
     * @param info  UserBaseInfo
     * @return  三方授权后获取的ID
     * 如果info无uid，则返回null
     */
    public static String getThirdAuthUid(UserBaseInfo info) {
        if (info == null || TextUtils.isEmpty(info.getUidStr())) {
            return null;
        }
        return info.getThirdAuthUid();
    }

    /**
     * 从UserBaseInfo中获取三方授权的token
     * @param info  UserBaseInfo
     * @param srcIfNull 在info无uid时，是否返回原始的appId的MD5值
     * @return  三方授权后获取的token
     * 如果info无uid且srcIfNull为true，则返回appId的MD5值
     * 如果info无uid且srcIfNull为false，则返回null
     */
    public static String getThirdAuthToken(UserBaseInfo info, boolean srcIfNull) {
        if (info == null || TextUtils.isEmpty(info.getUidStr())) {
            // Without a uid, the token falls back to the 32-character MD5 hex of THIRD_APP_ID when
            // srcIfNull is set.
            return srcIfNull ? md5(THIRD_APP_ID) : null;
        }
        return info.getThirdAuthToken();
    }

    /**
     * 获取三方授权token的有效单位-S
     * @param info  UserBaseInfo
     * @return  token的有效时长，单位-秒
     * 当info无uid时，返回0L
     */
    public static long getThirdAuthExpireIn(UserBaseInfo info) {
        if (info == null || TextUtils.isEmpty(info.getUidStr())) {
            return 0L;
        }
        return info.getThirdAuthExpireIn();
    }

    /**
     * 判断三方令牌是否过期
     * @param info  UserBaseInfo
     * @return  true   过期，false   未过期
     * 当info无uid时，返回true
     */
    public static boolean isThirdAuthTokenExpired(UserBaseInfo info) {
        if (info == null || TextUtils.isEmpty(info.getUidStr())) {
            return true;
        }
        long okTime = info.getThirdAuthOkTime();
        // okTime and the duration are both in seconds, so their sum is the expiry instant in epoch
        // seconds. Example: okTime 1000 and duration 3600 count as expired once the current second
        // reaches 4600, inclusive.
        long expireIn = okTime + info.getThirdAuthExpireIn();
        long currentS = System.currentTimeMillis() / 1000L;
        return expireIn <= currentS;
    }

    /**
     * MD5加密
     * @param source    原始字符串
     * @return  加密后字符串
     */
    private static String md5(String source) {

        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // String.getBytes() uses the platform default charset, which is UTF-8 on Android.
            messageDigest.update(source.getBytes());
            byte[] bytes = messageDigest.digest();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < bytes.length; i++) {
                // Masks the signed byte into 0 to 255, so -1 becomes 255 and prints as "ff".
                int b = bytes[i] & 0xff;
                // Pads single-digit values, e.g. 0x0a becomes "0a", keeping two characters per
                // byte and 32 in all.
                if (b < 0x10) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // Reached only when MD5 is unavailable, in which case the input comes back unchanged.
        return source;
    }

    /**
     * 注册广播接收器，接收三方授权的获取结果
     * @param context   上下文
     * @param callback  回调，当获取到授权或授权失败时通过此回调告知三方应用
     */
    public static BroadcastReceiver registerReceiverForRequestThirdAuth(Context context, ThirdAuthCallback callback) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_BROADCAST_THIRD_AUTH_TOKEN);
        // The callback is captured here, and a null callback makes each result a no-op.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    return;
                }
                String action = intent.getAction();
                if (!ACTION_BROADCAST_THIRD_AUTH_TOKEN.equals(action)) {
                    return;
                }
                // A missing status defaults to 0 and goes to onError, since only 1 means success.
                // Missing long extras arrive as 0.
                int state = intent.getIntExtra(KEY_NET_STATUS, 0);
                if (state == 1) {
                    if (callback != null) {
                        callback.onResult(
                                intent.getStringExtra(KEY_NET_DATA_UID),
                                intent.getStringExtra(KEY_NET_DATA_TOKEN),
                                intent.getLongExtra(KEY_NET_DATA_OK_TIME, 0L),
                                intent.getLongExtra(KEY_NET_DATA_EXPIRE_IN, 0L));
                    }
                } else if (callback != null) {
                    callback.onError(intent.getIntExtra(KEY_NET_ERRNO, 0),
                            intent.getStringExtra(KEY_NET_ERRMSG));
                }
            }
        };
        // This class keeps no reference to the receiver, so the caller must pass the returned
        // object to unregisterReceiver.
        context.registerReceiver(receiver, filter);
        return receiver;
    }

    /**
     * 请求三方授权
     * @param context   上下文
     * @return  true    发送请求成功，false  发送请求失败
     */
    public static boolean requestThirdAuth(Context context) {
        if (!isSupportThirdAuth(context)) {
            return false;
        }
        Intent service = new Intent(ACTION_SERVICE_THIRD_AUTH_TOKEN);
        // Setting the package makes the service intent explicit, which startService requires from
        // Android 5.0 on.
        service.setPackage("com.dralatro.personalsetting");
        try {
            // A true result means only that the start request was accepted, not that a token will
            // arrive. Failures such as SecurityException or IllegalStateException from background
            // limits return false.
            context.startService(service);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * onResult may receive null uid or token strings, and zero times, when the broadcast lacks
     * those extras.
     */
    public interface ThirdAuthCallback{
        void onResult(String thirdUidStr, String thirdToken, long okTime, long expireIn);
        void onError(int errNo, String errMsg);
    }
}
