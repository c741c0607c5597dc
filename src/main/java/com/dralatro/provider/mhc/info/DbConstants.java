/*
 * Collects the string keys for a personal-settings content provider: package and authority names,
 * the user-info content URI, three groups of column names and two book table names. The prefixes
 * group the columns, with T_ for user account data, B_ for book position data and S_ for school
 * data. The same string, such as "id" or "imageStr", appears under several names.
 */
package com.dralatro.provider.mhc.info;

import android.net.Uri;

public class DbConstants {

    /**
     * UserBaseInfo.isPreGradeLauncherInstalled looks up this package to decide whether that
     * launcher is installed.
     */
    public static final String PKG_NAME_LAUNCHER_PRE = "com.dralatro.launcher_c10_children";

    public static final String PKGNAME = "com.dralatro.personalsetting";
    /**
     * Authority of the provider; joined with a table name it forms USER_INFO_CONTENT_URI below.
     */
    public static final String AUTHORITY = "com.dralatro.personal.personalProvider";
    /**
     * USERINFO_TABLE is declared further down but is a compile-time constant, so its value is
     * inlined here and the URI ends in /mhc_user_info_data rather than /null.
     */
    public static final Uri USER_INFO_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + DbConstants.USERINFO_TABLE);

    public static final String USERINFO_TABLE = "mhc_user_info_data";
    // user basic info
    public static final String T_ID = "id";
    public static final String T_UID = "uid";
    public static final String T_UID_STR = "uid_str";
    public static final String T_UID_PARENT = "uid_parent";
    public static final String T_USERNAME = "username";
    public static final String T_REALNAME = "realname";
    public static final String T_PW = "password";

    public static final String T_TOKEN = "accessToken";
    public static final String T_TOKEN_EXPIRE = "accessTokenExpire";
    public static final String T_CLASS_TOKEN = "classToken";
    public static final String T_MONEY = "money";

    public static final String T_MOBILE = "mobile";
    public static final String T_GENDER = "gender";
    public static final String T_GENDERSTR = "genderStr";

    public static final String T_REGDATE = "regdate";
    public static final String T_BIRTH_YEAR = "birth_y";
    public static final String T_BIRTH_MONTH = "birth_m";
    public static final String T_BIRTH_DAY = "birth_d";

    public static final String T_PROVINCEID = "province";
    public static final String T_CITYID = "city";
    public static final String T_DISTRICT = "district";
    public static final String T_SCHID = "school";
    public static final String T_GRADE = "grade";
    /**
     * A second grade column beside T_GRADE; UserBaseInfo likewise carries gradeOrg next to
     * gradeInt.
     */
    public static final String T_GRADE_ORG = "grade_org";
    public static final String T_PHOTO_URI = "photoUri";
    public static final String T_SCHSTR = "schoolStr";
    public static final String T_PROVSTR = "provStr";
    public static final String T_CITYSTR = "cityStr";
    public static final String T_BEAN = "bean";
    /**
     * Same string as B_BLOB, so the user and book column sets both use "imageStr".
     */
    public static final String T_BLOB = "imageStr";
    public static final String T_THIRD_AUTH_UID = "third_auth_uid";
    public static final String T_THIRD_AUTH_TOKEN = "third_auth_token";
    public static final String T_THIRD_AUTH_EXPIRE_IN = "third_auth_expire_in";
    public static final String T_THIRD_AUTH_OK_TIME = "third_auth_ok_time";

    public static final String T_SUBMEMBER_DATA = "submember_data";

    /**
     * Book columns. Most values equal BookClassInfo field names (bookId, chapterIndex, coverPath
     * and so on), while bookGradeId, publishId and publishName differ from gradeId, pressId and
     * pressName.
     */
    public static final String B_ID = "id";
    public static final String B_BLOB = "imageStr";
    public static final String B_BOOK_ID = "bookId";
    public static final String B_BOOK_NAME = "bookName";
    public static final String B_BOOK_SUB_ID = "bookSubId";
    public static final String B_CHAPTER_ID = "chapterId";
    public static final String B_CHAPTER_INDEX = "chapterIndex";
    public static final String B_CHAPTER_NAME = "chapterName";
    public static final String B_SECTION_ID = "sectionId";
    public static final String B_SECTION_INDEX = "sectionIndex";
    public static final String B_SECTION_NAME = "sectionName";
    public static final String B_SEMESTER_ID = "semesterId";
    public static final String B_BOOK_GRADE_ID = "bookGradeId";
    public static final String B_EDITION_ID = "editionId";
    public static final String B_EDITION_NAME = "editionName";
    public static final String B_PUBID = "publishId";
    public static final String B_PUBNAME = "publishName";
    public static final String B_SUBJECT_VISIBLE = "subjectVisible";

    public static final String B_COVER_PATH = "coverPath";

    public static final String B_CLASSID = "classId";
    public static final String B_CLASSNAME = "className";

    /**
     * School columns. T_ID, B_ID and S_ID all hold "id", so the constant's prefix, not its value,
     * tells which group a key belongs to.
     */
    public static final String S_ID = "id";
    public static final String S_UID = "uid";
    public static final String S_GRADE = "grade";
    public static final String S_STAGE = "stage";
    public static final String S_SCHOOLID = "schoolId";
    public static final String S_SCHOOLNAME = "schoolName";
    public static final String S_PROVINCEID = "provinceId";
    public static final String S_CITYID = "cityId";
    public static final String S_DISTRICTID = "districtId";
    public static final String S_GRADESTR = "gradeStr";
    public static final String S_PROVINCESTR = "provStr";
    public static final String S_CITYSTR = "cityStr";
    public static final String S_DISTRICTSTR = "districtStr";

    /**
     * book_table
     */
    public static final String BOOK_CLASS_TABLE = "mhc_book_class_data";
    public static final String USER_BOOKS_TABLE = "mhc_user_books_data";
}
