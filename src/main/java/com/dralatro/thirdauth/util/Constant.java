/*
 * Shared string and integer constants: intent and broadcast action names, a content provider
 * authority with its paths and column names, a server host with an API path and header key,
 * numeric error codes with message texts, and mode, role, state and environment values. The class
 * has no behaviour; the values only matter through the equality checks and lookups that use them,
 * so changing one changes every match made against it, including matches made by other components
 * using the same action or authority string.
 */
package com.dralatro.thirdauth.util;

public class Constant {

    public static final String ACTION_SERVICE_THIRD_GET_TOKEN = "com.dralatro.ACTION_THIRD_GET_TOKEN";

    /**
     * Source markers stored as strings, to be compared as text rather than parsed as numbers.
     */
    public static final String AUTH_INFO_SOURCE_APP = "0";
    public static final String AUTH_INFO_SOURCE_USER = "1";

    /**
     * Four consecutive values from 32 to 35; code that tests a range would depend on that order.
     */
    public static final int MODE_PERSONAL_CENTER_UNSPECIFIED = 32;
    public static final int MODE_PERSONAL_CENTER_SIMPLY_AUTH = 33;
    public static final int MODE_PERSONAL_CENTER_LOGIN = 34;
    public static final int MODE_PERSONAL_CENTER_LOGIN_THIRD = 35;

    /**
     * Role values are not contiguous: 1 is not used by any ROLE_ constant here.
     */
    public static final int ROLE_APP = 0;
    public static final int ROLE_APP_ENTIRE = 2;
    public static final int ROLE_APP_ENTIRE_APPEND = 3;
    public static final int ROLE_TOKEN_PROVIDER_SIMPLY_AUTH = 4;
    public static final int ROLE_TOKEN_PROVIDER_LOGIN = 5;
    public static final int ROLE_TOKEN_PROVIDER_LOGIN_THIRD = 6;

    public static final String ACTION_SERVICE_THIRD_ACTIVATE = "com.dralatro.ACTION_THIRD_ACTIVATE";

    public static final int USE_ENVIRONMENT_FORMAL = 48;
    public static final int USE_ENVIRONMENT_DEMO = 49;

    /**
     * Unlike the release host, this field is not final, so any code with access to it can reassign
     * it at runtime.
     */
    public static String THIRD_MACHINE_HOST_DEBUG = "http://auth-server-debug.example";
    public static final String THIRD_MACHINE_HOST = "https://auth-server.example";
    public static final String THIRD_MACHINE_API_AUTH_TOKEN = "/v1/auth/token";

    public static final String KEY_REQUEST_HEADER_AUTH = "RB-Authorization";
    /**
     * Each negative code from -1 to -7 has a matching ERR_MSG_ text in this class, even though the
     * pairs are declared in mixed order.
     */
    public static final int ERR_NO_NETWORK = -2;
    public static final int ERR_NO_TOKEN_NOT_FOUND = -3;
    public static final String ERR_MSG_TOKEN_NOT_FOUND = "令牌为空";
    public static final int ERR_NO_REQUEST_CANCELED = -7;
    public static final String ERR_MSG_REQUEST_CANCELED = "请求已取消";
    public static final String ERR_MSG_NETWORK = "网络错误";
    public static final int ERR_NO_INVALID_SERIAL = -5;
    public static final String ERR_MSG_INVALID_SERIAL = "序列号无效";
    /**
     * The positive 7000-range codes have no message constants of their own here, except that the
     * activation failures map onto the two ERR_MSG_ACTIVATE_FAILED texts below.
     */
    public static final int ERR_NO_UNKNOWN_ACCOUNT = 7011;

    public static final int ERR_NO_SIGN = 7003;
    public static final int ERR_NO_TIME = 7002;
    public static final int ERR_NO_NOT_LOGIN = -6;
    public static final String ERR_MSG_NOT_LOGIN = "个人中心未登录";
    public static final int ERR_NO_INVALID_CLIENT = 7020;
    public static final int ERR_NO_ACTIVATE_FAILED = 7021;
    public static final int ERR_NO_ACTIVATE_REACHED_LIMIT = 7025;

    public static final String ERR_MSG_ACTIVATE_FAILED_COMMON = "授权码错误，授权失败";
    public static final String ERR_MSG_ACTIVATE_FAILED_REACHED_LIMIT = "授权数量达到上限，授权失败";

    public static final int ERR_NO_UNKNOWN = -4;
    public static final String ERR_MSG_UNKNOWN = "未知错误";
    public static final int ERR_NO_INTERNAL = -1;
    public static final String ERR_MSG_INTERNAL = "内部错误";

    /**
     * Hexadecimal 0x0101, which is 257 in decimal.
     */
    public static final int RESULT_CODE_THIRD_ACTIVATE = 0x0101;

    public static final String KEY_USER_INPUT_AUTH_INFO = "user_input_auth_info";

    public static final int MODE_TOKEN_PROVIDER_APP = 0;
    public static final int MODE_TOKEN_PROVIDER_EXTERNAL = 1;

    /**
     * State values run from -2 to 4 and are declared out of numeric order, so readers should
     * compare by name rather than by position.
     */
    public static final int STATE_TOKEN_PROVIDER_NORMAL = 0;
    public static final int STATE_TOKEN_PROVIDER_NOT_LOGIN = 3;
    public static final int STATE_TOKEN_PROVIDER_NOT_LOGIN_THIRD = 4;
    public static final int STATE_TOKEN_PROVIDER_NORMAL_LOGIN = 1;
    public static final int STATE_TOKEN_PROVIDER_NORMAL_LOGIN_THIRD = 2;
    public static final int STATE_TOKEN_PROVIDER_INVALID = -2;
    public static final int STATE_TOKEN_PROVIDER_ABSENT = -1;

    /**
     * Paths and columns sometimes share a string, as "vir_srl" and "auth_info" do, so a path
     * constant cannot be swapped for a column constant by mistake without changing nothing
     * visible.
     */
    public static final String PROVIDER_AUTHORITY = "com.dralatro.thirdauth.provider";
    public static final String PROVIDER_PATH_AUTH_TOKEN = "token";
    public static final String PROVIDER_PATH_AUTH_INFO = "auth_info";
    public static final String PROVIDER_PATH_VIRTUAL_SERIAL = "vir_srl";
    public static final String PROVIDER_PATH_TOKEN_PROVIDER_STATE = "state";

    public static final String PROVIDER_COLUMN_AUTH_TOKEN = "granted_auth_token";
    public static final String PROVIDER_COLUMN_AUTH_PACKET = "auth_info_packet";
    public static final String PROVIDER_COLUMN_VIRTUAL_SERIAL = "vir_srl";
    public static final String PROVIDER_COLUMN_AUTH_INFO = "auth_info";
    public static final String PROVIDER_COLUMN_TOKEN_PROVIDER_STATE = "token_provider_state";
    public static final String PROVIDER_COLUMN_AUTH_INFO_SOURCE = "auth_info_source";

    /**
     * The two values differ only in their lowest bit.
     */
    public static final int MODE_APP_ID_SHARED = 0x11;
    public static final int MODE_APP_ID_SHARED_NOT = 0x10;

    public static final String ACTION_BROADCAST_THIRD_UPDATE_TOKEN = "com.dralatro.ACTION_THIRD_UPDATE_TOKEN";
    public static final String ACTION_PROVIDER_THIRD_TOKEN = "com.dralatro.ACTION_THIRD_TOKEN_PROVIDER";
}
