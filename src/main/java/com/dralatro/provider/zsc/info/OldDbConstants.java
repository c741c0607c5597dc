/*
 * Holds fixed locations and names for user profile data: file paths under a hidden
 * .dralatro/profile folder on external storage, a file URI prefix for personal images, the
 * personal provider's authority and user-info URI, and the column names of the userinfo_data
 * table. The paths are computed once, when the class is first loaded.
 */
package com.dralatro.provider.zsc.info;

import android.net.Uri;
import android.os.Environment;

public class OldDbConstants {

    /**
     * Concatenating the File from getExternalStorageDirectory gives its path string, so a later
     * change of storage location is not picked up after the class loads.
     */
    public static final String FILEROOTPATH = Environment.getExternalStorageDirectory() + "/.dralatro/profile";
    public static final String ICONPATH = FILEROOTPATH + "/img";
    public static final String USERINFOPATH = FILEROOTPATH + "/userInfo";
    public static final String SUBJECTPATH = FILEROOTPATH + "/subjectInfo";
    public static final String IMGTYPE = ".jpg";
    /**
     * Ends in a slash so an image file name can be appended directly; unlike the paths above, this
     * field is not final.
     */
    public static String IMAGESTRING="file://" + Environment.getExternalStorageDirectory() +"/personalImage/";
    /**
     * Uses the same authority as AUTHORITY below, with the PersonalProvider path instead of the
     * userinfo_data table name.
     */
    public static final Uri USER_INFO_CONTENT_URI = Uri.parse("content://com.dralatro.personal.personalProvider/PersonalProvider");
    public static final String ROOTFILE = Environment.getExternalStorageDirectory() + "";
    public static final String AUTHORITY = "com.dralatro.personal.personalProvider";

    /**
     * 用户基础信息
     */
    public static final String USERINFO_TABLE = "userinfo_data";
    /**
     * 主键
     */
    public static String T_ID = "_id";
    /**
     * 头像
     */
    public static String T_BLOB = "_imageStr";
    /**
     * 用户名
     */
    public static String T_USERNAME = "_userName";
    /**
     * 真实名字
     */
    public static String T_REALNAME = "_realName";
    /**
     * 年级
     */
    public static String T_GRADE = "_grade";
    /**
     * 用户密码
     */
    public static String T_PW = "_password";
    /**
     * 用户id
     */
    public static String T_UID = "_uid";
    /**
     * 省份Id
     */
    public static String T_PROVINCEID = "_provinceId";
    /**
     * 城市Id
     */
    public static String T_CITYID = "_cityId";
    /**
     * 区县Id
     */
    public static String T_DISTRICT = "_districtId";
    /**
     * 省份Name
     */
    public static String T_PROVSTR = "_provStr";
    /**
     * 城市Name
     */
    public static String T_CITYSTR = "_cityStr";
    /**
     * 学校Name
     */
    public static String T_SCHSTR = "_schoolStr";
    /**
     * 学校Id
     */
    public static String T_SCHID = "_schoolId";

    /**
     * Per-subject id columns and the access-token column share the underscore prefix of the
     * columns above and, like them, are not final.
     */
    public static String T_CHIID = "_chinessPubId";
    public static String T_MATH = "_mathPubId";
    public static String T_ENGLISH = "_englishPubId";
    public static String T_PHYSICS = "_phyPubId";
    public static String T_CHMI = "_chmPubId";
    public static String T_GEO = "_geoPubId";
    public static String T_HIS = "_hisPubId";
    public static String T_BIO = "_bioPubId";
    public static String T_POLI = "_poliId";
    public static String T_SCIEN = "_scienId";
    public static String T_TOKEN = "_accessToken";
}
