/*
 * Holds the authority, table name and column keys of a second content provider for per-user VIP
 * records, and joins the authority and table into one content URI.
 */
package com.dralatro.provider.mhc.info;

import android.net.Uri;

public class UserInfoVipConstant {

    public static final String AUTHORITY_ENCRYPT = "com.dralatro.personal.PersonalExtraProvider";
    /**
     * USERINFO_VIP_TABLE is a compile-time constant, so this forward reference is inlined and the
     * URI ends in /user_info_vip_data.
     */
    public static final Uri USER_INFO_VIP_CONTENT_URI = Uri.parse("content://" + AUTHORITY_ENCRYPT + "/" + UserInfoVipConstant.USERINFO_VIP_TABLE);
    public static final String USERINFO_VIP_TABLE = "user_info_vip_data";
    public static final String V_ID = "id";
    public static final String V_UID = "uid";
    public static final String V_VIP_NAME = "vip_name";
    public static final String V_VIP_STATUS = "vip_status";
    public static final String V_VIP_EXP = "vip_exp";
    public static final String V_VIP_POINTS = "vip_points";
    public static final String V_START_TIME = "start_time";
    public static final String V_END_TIME = "end_time";
}
