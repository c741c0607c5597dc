/*
 * Static entry points into the native library "foreignauth", which the static initializer loads
 * when the class is first used. Every method is a static native that takes and returns strings.
 * The serial and MAC getters also take a Context.
 */
package com.dralatro.foreignauth;

import android.content.Context;

public class ForeignAuth {

    public static native String getSnKey0(String server, String sc);
    public static native String getSnKey1(String server, String sc, String ssn);
    public static native String getSnKey2(String server, String ssn);
    public static native String getSnKey3(String server, String ssn, String token);
    public static native String getSnKey4(String server, String ssn, String sc);
    public static native String getSnKey5(String bleMac, String wifiMac, String ssn, String sccode);

    public static native String getSn1(String snkey1, String token, String ssn);
    public static native String getSn2(String snkey2, String snkey3, String token, String ssn);
    public static native String getSn3(String token, String wifiMac, String server, String sc);
    public static native String getSn4(String serverkey, String wifiMac, String server, String sc, String bleMac);


    /**
     *获取设备序列号
     * @param context 上下文
     */
    public static native String getSerial(Context context, String sdk);
    public static native String sdk();
    public static native String board();
    public static native String manufacturer();
    public static native String system_version();
    public static native String model();
    public static native String getBluetoothMAC(Context context);
    public static native String getWifiMAC(Context context);
    public static native String device();

    static {
        // If the library is not packaged for the device's ABI, this throws UnsatisfiedLinkError
        // during class initialization, so the first call to any method fails.
        System.loadLibrary("foreignauth");
    }

}
