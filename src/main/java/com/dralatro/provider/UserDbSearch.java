/*
 * Reads and writes the signed-in user's data through content providers of a separate
 * personal-center app: tokens, profile fields, avatar and book covers, book class records and VIP
 * status. Static helpers take a Context on each call, while instance methods use the Context held
 * by the single lazily created instance from getInstance. Loading the profile takes two steps: the
 * first user-info row builds a UserBaseInfo, then the first user-books row adds grade, school and
 * region fields to the same object. Readers take only the first row, close the cursor before
 * returning, and return null, 0 or an empty string when the provider yields nothing. VIP checks
 * combine a stored status and end time with the device model string.
 */
package com.dralatro.provider;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.dralatro.provider.mhc.info.BookClassInfo;
import com.dralatro.provider.mhc.info.DbConstants;
import com.dralatro.provider.mhc.info.UserBaseInfo;
import com.dralatro.provider.mhc.info.UserInfoVipConstant;
import com.dralatro.provider.zsc.info.OldDbConstants;

import java.io.File;

/**
 * 用户数据库管理器
 */
public class UserDbSearch {

    /**
     * Tag passed to LogD; its output only appears after setShowDebugInfo(true).
     */
    public final String TAG = "----UserInfoDb----";
    /**
     * Created on the first getInstance call and reused afterwards, so the Context from that first
     * call is the one every later instance method uses.
     */
    private static UserDbSearch instance;
    /**
     * Context used by every instance method that queries a provider, checks packages or reads
     * debug settings; static methods use their own Context argument instead.
     */
    private Context mContext;
    /**
     * Threshold compared with the installed personal-center versionCode in getUserIcon: below 300
     * the avatar comes from the old file path, at 300 or above from the provider.
     */
    private static final int NEW_PERSONALINFO_VERSION = 300;
    /**
     * Indexed from 0, so getGradeFromIntToStr accepts 0 to 11; index 0 is the first grade and 11
     * the last.
     */
    private String[] gradeNames = new String[]{"一年级", "二年级", "三年级", "四年级", "五年级", "六年级",
            "七年级", "八年级", "九年级", "高一", "高二", "高三"};

    private UserDbSearch(Context context) {
        mContext = context;
    }

    public static UserDbSearch getInstance(Context context) {
        // Once the instance exists the context argument is ignored, so later callers get the
        // object bound to the first caller's Context.
        if (instance == null) {
            instance = new UserDbSearch(context);
        }
        return instance;
    }

    /** 从ContentProvider里面获取userToken */
    public static String getAccessToken(Context context) {
        Uri USER_INFO_CONTENT_URI = DbConstants.USER_INFO_CONTENT_URI;
        // Reads the accessToken column from the first row of the user-info provider; returns null
        // when the cursor is null or empty, and also when reading the column fails, because the
        // exception is caught and the null starting value is kept.
        Cursor cursor = context.getContentResolver().query(USER_INFO_CONTENT_URI, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            int index = cursor.getColumnIndex("accessToken");
            String accessToken = null;
            // getColumnIndex returns -1 for an absent column and reading index -1 may throw; the
            // catch turns that into a null result instead of an exception for the caller.
            try {
                accessToken = cursor.getString(index);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Closes the cursor on the found-row path before returning; the lines after it close
            // it on the empty-result path.
            cursor.close();
            return accessToken;
        }
        if (cursor != null) {
            cursor.close();
        }
        return null;
    }

    /** 从ContentProvider里面获取userToken过期时间 */
    public static long getAccessTokenExpire(Context context) {
        Uri USER_INFO_CONTENT_URI = DbConstants.USER_INFO_CONTENT_URI;
        // Same steps as getAccessToken for the accessTokenExpire column, with 0 as the fallback
        // for a null cursor, an empty result or a failed read.
        Cursor cursor = context.getContentResolver().query(USER_INFO_CONTENT_URI, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            int index = cursor.getColumnIndex("accessTokenExpire");
            long accessTokenExpire = 0;
            try {
                accessTokenExpire = cursor.getLong(index);
            } catch (Exception e) {
                e.printStackTrace();
            }
            cursor.close();
            return accessTokenExpire;
        }
        if (cursor != null) {
            cursor.close();
        }
        return 0;
    }

    /** 从ContentProvider里面获取班课相关的Token */
    public static String getClassToken(Context context) {
        Uri USER_INFO_CONTENT_URI = DbConstants.USER_INFO_CONTENT_URI;
        Cursor cursor = context.getContentResolver().query(USER_INFO_CONTENT_URI, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            // Unlike the two token readers above, this column read is not guarded, so a read
            // failure reaches the caller; with no row the fallback is an empty string rather than
            // null.
            String class_token = cursor.getString(cursor.getColumnIndex("classToken"));
            cursor.close();
            return class_token;
        }
        if (cursor != null) {
            cursor.close();
        }
        return "";
    }

    public static void writeClassToken(Context context, String newClassToken) {
        ContentValues values = new ContentValues();
        // A null token is turned into an empty string so the classToken column always receives a
        // text value through the insert on the user-info URI.
        if (null == newClassToken) {
            newClassToken = "";
        }
        values.put("classToken", newClassToken);
        context.getContentResolver().insert(DbConstants.USER_INFO_CONTENT_URI, values);
    }

    /**
     * 获取个人中心的版本号
     *
     * @return 个人中心版本号
     */
    private int getPersonalInfoVersionCode() {
        // Looks up the personal-center package version; if that package is not installed,
        // NameNotFoundException is caught and 1 is returned, which getUserIcon treats as below the
        // threshold.
        PackageManager packageManager = mContext.getPackageManager();
        int versionCode = 1;
        try {
            versionCode = packageManager.getPackageInfo("com.dralatro.personalsetting", 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        LogD(TAG, "个人中心的版本是" + versionCode);
        return versionCode;
    }

    /**
     * 获得用户头像
     *
     * @return 头像bitmap
     */
    public Bitmap getUserIcon() {
        // Example: versionCode 250, or 1 for a missing package, is below 300, so the avatar is
        // decoded from the file at ICONPATH plus ".jpg"; versionCode 300 or more reads the
        // imageStr blob from the provider instead.
        if (NEW_PERSONALINFO_VERSION > getPersonalInfoVersionCode()) {
            String filePath = OldDbConstants.ICONPATH + ".jpg";
            File file = new File(filePath);
            if (file.exists()) {
                // decodeFile returns null when the file cannot be decoded, so callers must handle
                // null from both branches.
                return BitmapFactory.decodeFile(filePath);
            } else {
                return null;
            }
        } else {
            return getUserIconFromDb();
        }
    }

    /**
     * 从数据库获得用户头像
     */
    private Bitmap getUserIconFromDb() {
        // Queries only the imageStr column of the row whose _id is 1; getColumnIndexOrThrow throws
        // if the provider leaves that column out.
        Cursor cursor = mContext.getContentResolver()
                .query(DbConstants.USER_INFO_CONTENT_URI, new String[]{"imageStr"},
                        "_id=?", new String[]{"1"}, null);
        if (cursor != null && cursor.moveToFirst()) {
            byte[] imgBuffer = cursor.getBlob(cursor.getColumnIndexOrThrow("imageStr"));
            cursor.close();
            // A NULL blob returns null here, which keeps a null array out of decodeByteArray.
            if (imgBuffer == null) {
                return null;
            }
            return BitmapFactory.decodeByteArray(imgBuffer, 0, imgBuffer.length);
        }
        if (cursor != null) {
            cursor.close();
        }
        return null;
    }

    /**
     * 获取书的封面
     *
     * @param bookClassId 书籍的classId
     * @return 封面bitmap，没有时返回null
     */
    public Bitmap getBookCoverFromDb(int bookClassId) {
        // Same blob-to-bitmap steps as getUserIconFromDb, but the row is chosen in the book class
        // table by bookClassId as _id; for example bookClassId 3 selects _id "3".
        Uri bookClassUri = Uri.parse("content://com.dralatro.personal.personalProvider/mhc_book_class_data");
        Cursor cursor = mContext.getContentResolver()
                .query(bookClassUri, new String[]{"imageStr"},
                        "_id=?", new String[]{bookClassId + ""}, null);
        if (cursor != null && cursor.moveToFirst()) {
            byte[] imgBuffer = cursor.getBlob(cursor.getColumnIndexOrThrow("imageStr"));
            cursor.close();
            if (imgBuffer == null) {
                return null;
            }
            return BitmapFactory.decodeByteArray(imgBuffer, 0, imgBuffer.length);
        }
        if (cursor != null) {
            cursor.close();
        }
        return null;
    }

    /**
     * 获得用户的所有信息
     *
     * @return mhc新版的user用户对象
     */
    public UserBaseInfo getUserInfo() {
        // Returns null when the user-info provider has no row; otherwise the object already
        // carries the book-table fields as well.
        return getUserInfoFromDatabase();
    }

    /**
     * 从数据库里面拿 userinfo 的所有内容
     *
     * @return 用户信息对象，没有数据时返回null
     */
    private UserBaseInfo getUserInfoFromDatabase() {
        LogD(TAG, "mhc----------getUserInfoF\tromDatabase()");
        Uri USER_INFO_CONTENT_URI = DbConstants.USER_INFO_CONTENT_URI;
        // Only the first row of the user-info table is read. Each column index is looked up once,
        // and each field is set only when its index is 0 or more, so a provider without a column
        // leaves that field at its UserBaseInfo default instead of throwing.
        Cursor cursor = mContext.getContentResolver().query(USER_INFO_CONTENT_URI, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            UserBaseInfo user = new UserBaseInfo();
            int uidIndex = cursor.getColumnIndex("uid");
            int usernameIndex = cursor.getColumnIndex("username");
            int realnameIndex = cursor.getColumnIndex("realname");
            int passwordIndex = cursor.getColumnIndex("password");
            int accessTokenIndex = cursor.getColumnIndex("accessToken");
            int accessTokenExpireIndex = cursor.getColumnIndex("accessTokenExpire");
            int classTokenIndex = cursor.getColumnIndex("classToken");
            int photoUriIndex = cursor.getColumnIndex("photoUri");
            int genderIndex = cursor.getColumnIndex("gender");
            int genderStrIndex = cursor.getColumnIndex("genderStr");
            int birthYearIndex = cursor.getColumnIndex("birth_y");
            int birthMonthIndex = cursor.getColumnIndex("birth_m");
            int birthDayIndex = cursor.getColumnIndex("birth_d");
            int moneyIndex = cursor.getColumnIndex("money");
            int beanIndex = cursor.getColumnIndex("bean");
            int regdateIndex = cursor.getColumnIndex("regdate");
            int mobileIndex = cursor.getColumnIndex("mobile");
            int uidStrIndex = cursor.getColumnIndex("uid_str");
            int uidParentIndex = cursor.getColumnIndex("uid_parent");
            int gradeOrgIndex = cursor.getColumnIndex("grade_org");

            int submemberDataIndex = cursor.getColumnIndex("submember_data");

            int thirdAuthUidIndex = cursor.getColumnIndex("third_auth_uid");
            int thirdAuthTokenIndex = cursor.getColumnIndex("third_auth_token");
            int thirdAuthExpireInIndex = cursor.getColumnIndex("third_auth_expire_in");
            int thirdAuthOkTimeIndex = cursor.getColumnIndex("third_auth_ok_time");

            // The third-party auth columns are optional like the rest; the expire and ok-time
            // values are read as longs exactly as stored, with no unit conversion.
            if (thirdAuthUidIndex >= 0) {
                user.setThirdAuthUid(cursor.getString(thirdAuthUidIndex));
            }
            if (thirdAuthTokenIndex >= 0) {
                user.setThirdAuthToken(cursor.getString(thirdAuthTokenIndex));
            }
            if (thirdAuthExpireInIndex >= 0) {
                user.setThirdAuthExpireIn(cursor.getLong(thirdAuthExpireInIndex));
            }
            if (thirdAuthOkTimeIndex >= 0) {
                user.setThirdAuthOkTime(cursor.getLong(thirdAuthOkTimeIndex));
            }

            if (submemberDataIndex >= 0) {
                user.setSubmemberData(cursor.getString(submemberDataIndex));
            }
            if (regdateIndex >= 0) {
                user.regdate = cursor.getLong(regdateIndex);
            }
            if (uidStrIndex >= 0) {
                user.uidStr = cursor.getString(uidStrIndex);
            }
            if (uidParentIndex >= 0) {
                user.uidParent = cursor.getString(uidParentIndex);
            }
            if (gradeOrgIndex >= 0) {
                user.gradeOrg = cursor.getInt(gradeOrgIndex);
            }

            if (uidIndex >= 0) {
                user.uid = cursor.getInt(uidIndex);
            }
            if (usernameIndex >= 0) {
                user.userName = cursor.getString(usernameIndex);
            }
            if (realnameIndex >= 0) {
                user.realName = cursor.getString(realnameIndex);
            }
            if (passwordIndex >= 0) {
                user.passWord = cursor.getString(passwordIndex);
            }
            if (accessTokenIndex >= 0) {
                user.token = cursor.getString(accessTokenIndex);
            }
            if (accessTokenExpireIndex >= 0) {
                // Only this read is wrapped in try; if it fails, tokenExpire keeps its default and
                // the remaining fields are still filled.
                try {
                    user.tokenExpire = cursor.getLong(accessTokenExpireIndex);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (classTokenIndex >= 0) {
                user.class_token = cursor.getString(classTokenIndex);
            }
            if (photoUriIndex >= 0) {
                user.photoUri = cursor.getString(photoUriIndex);
            }
            if (genderIndex >= 0) {
                user.gender = cursor.getInt(genderIndex);
            }
            if (genderStrIndex >= 0) {
                user.genderStr = cursor.getString(genderStrIndex);
            }
            if (birthYearIndex >= 0) {
                user.birthYear = cursor.getInt(birthYearIndex);
            }
            if (birthMonthIndex >= 0) {
                user.birthMonth = cursor.getInt(birthMonthIndex);
            }
            if (birthDayIndex >= 0) {
                user.birthDay = cursor.getInt(birthDayIndex);
            }
            if (moneyIndex >= 0) {
                user.money = cursor.getInt(moneyIndex);
            }
            if (beanIndex >= 0) {
                user.bean = cursor.getInt(beanIndex);
            }
            if (mobileIndex >= 0) {
                user.mobile = cursor.getString(mobileIndex);
            }
            // The user-info cursor is closed before the second query, so only one cursor is open
            // at a time.
            cursor.close();
            // Hands the partly filled object on to be enriched with grade, school and region
            // fields from the user-books table.
            return getUserBooksFromDatabase(user);
        }
        if (cursor != null) {
            cursor.close();
        }
        return null;
    }

    private UserBaseInfo getUserBooksFromDatabase(UserBaseInfo user) {
        Uri USER_BOOKS_CONTENT_URI = Uri.parse("content://com.dralatro.personal.personalProvider/mhc_user_books_data");
        // Reads the first row of the user-books table into the given object, skipping absent
        // columns in the same way as the user-info reader.
        Cursor cursor = mContext.getContentResolver().query(USER_BOOKS_CONTENT_URI, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            int stageIndex = cursor.getColumnIndex("stage");
            int gradeIndex = cursor.getColumnIndex("grade");
            int gradeStrIndex = cursor.getColumnIndex("gradeStr");
            int schoolIdIndex = cursor.getColumnIndex("schoolId");
            int schoolNameIndex = cursor.getColumnIndex("schoolName");
            int provIdIndex = cursor.getColumnIndex("provinceId");
            int cityIdIndex = cursor.getColumnIndex("cityId");
            int districtIdIndex = cursor.getColumnIndex("districtId");
            int provStrIndex = cursor.getColumnIndex("provStr");
            int cityStrIndex = cursor.getColumnIndex("cityStr");
            int districtStrIndex = cursor.getColumnIndex("districtStr");
            if (stageIndex >= 0) {
                user.stage = cursor.getInt(stageIndex);
            }
            if (gradeIndex >= 0) {
                user.gradeInt = cursor.getInt(gradeIndex);
            }
            if (gradeStrIndex >= 0) {
                user.gradeStr = cursor.getString(gradeStrIndex);
            }
            if (schoolIdIndex >= 0) {
                user.schoolId = cursor.getInt(schoolIdIndex);
            }
            if (schoolNameIndex >= 0) {
                user.schoolName = cursor.getString(schoolNameIndex);
            }
            if (provIdIndex >= 0) {
                user.provId = cursor.getInt(provIdIndex);
            }
            if (cityIdIndex >= 0) {
                user.cityId = cursor.getInt(cityIdIndex);
            }
            if (districtIdIndex >= 0) {
                user.districtId = cursor.getInt(districtIdIndex);
            }
            if (provStrIndex >= 0) {
                user.provStr = cursor.getString(provStrIndex);
            }
            if (cityStrIndex >= 0) {
                user.cityStr = cursor.getString(cityStrIndex);
            }
            if (districtStrIndex >= 0) {
                user.districtStr = cursor.getString(districtStrIndex);
            }
            cursor.close();
            return user;
        }
        if (cursor != null) {
            cursor.close();
        }
        // With no book row the user comes back unchanged, so getUserInfo returns null only when
        // the user-info row itself is missing.
        return user;
    }

    /**
     * 跳转到个人中心
     */
    public boolean startPersonalsetting(Context context) {
        // Opens the personal-center landing screen without jumping to the VIP view.
        return startPersonalsetting(context, false);
    }

    /**
     * 跳转到个人中心 并定位view到VIP界面
     */
    public boolean startPersonalsetting(Context context, boolean isViewVipView) {
        // Targets an explicit activity in another package; the isViewVipView extra tells it
        // whether to open on the VIP view.
        ComponentName componentName = new ComponentName("com.dralatro.personalsetting",
                "com.dralatro.personalsetting.activity.LandingActivity");
        Intent intent = new Intent();
        intent.setComponent(componentName);
        intent.putExtra("isViewVipView", isViewVipView);
        intent.setAction("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        // FLAG_ACTIVITY_NEW_TASK is needed when the given Context is not an Activity, for example
        // an application or service Context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        try {
            // Returns true once startActivity returns normally; if the target app is absent, the
            // thrown ActivityNotFoundException is caught and false is returned.
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 将个人中心数据库的年级id转换成阅读的年级id
     *
     * @param dbGradeId 数据库年级id
     */
    public int gradeDbIdToId(int dbGradeId) {
        // Values of 769 or more are shifted down by 760, all others by 513; for example 770 gives
        // 10 and 520 gives 7.
        return dbGradeId >= 769 ? dbGradeId - 760 : dbGradeId - 513;
    }

    /**
     * 从个人中心的数据库读取书籍的班级信息
     *
     * @param bookClassId 书籍的classId，取值1~10
     * @return 书籍的班级信息对象
     */
    public BookClassInfo getBookClassInfo(int bookClassId) {
        // Ids outside 1 to 10 return null before any query is made.
        if (bookClassId < 1 || bookClassId > 10) {
            return null;
        }
        Uri bookUri = Uri.parse("content://com.dralatro.personal.personalProvider/mhc_book_class_data");
        // The id is appended to the path, so 4 gives ".../mhc_book_class_data/4" and the provider
        // selects the row by URI instead of a selection string.
        Uri uri = ContentUris.withAppendedId(bookUri, bookClassId);
        ContentResolver contentResolver = mContext.getContentResolver();
        Cursor cursor = contentResolver.query(uri, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            BookClassInfo info = new BookClassInfo();
            int idIndex = cursor.getColumnIndex("id");
            int bookIdIndex = cursor.getColumnIndex("bookId");
            int bookNameIndex = cursor.getColumnIndex("bookName");
            int semesterIdIndex = cursor.getColumnIndex("semesterId");
            int chapterIdIndex = cursor.getColumnIndex("chapterId");
            int chapterIndexIndex = cursor.getColumnIndex("chapterIndex");
            int chapterNameIndex = cursor.getColumnIndex("chapterName");
            int sectionIdIndex = cursor.getColumnIndex("sectionId");
            int sectionIndexIndex = cursor.getColumnIndex("sectionIndex");
            int sectionNameIndex = cursor.getColumnIndex("sectionName");
            int bookGradeIdIndex = cursor.getColumnIndex("bookGradeId");
            int bookSubIdIndex = cursor.getColumnIndex("bookSubId");
            int editionIdIndex = cursor.getColumnIndex("editionId");
            int editionNameIndex = cursor.getColumnIndex("editionName");
            int publishIdIndex = cursor.getColumnIndex("publishId");
            int publishNameIndex = cursor.getColumnIndex("publishName");
            int subjectVisibleIndex = cursor.getColumnIndex("subjectVisible");
            int coverPathIndex = cursor.getColumnIndex("coverPath");
            int classIdIndex = cursor.getColumnIndex("classId");
            int classNameIndex = cursor.getColumnIndex("className");

            // The helpers below give 0 for an absent int column and "" for an absent string column
            // unless another default is passed, as with 1 for subjectId and 0 for subjectVisible.
            info.subjectId = getCursorIntValue(idIndex, cursor, 1);
            info.bookId = getCursorIntValue(bookIdIndex, cursor);
            info.bookName = getCursorStringValue(bookNameIndex, cursor);
            info.semesterId = getCursorIntValue(semesterIdIndex, cursor);
            info.chapterId = getCursorIntValue(chapterIdIndex, cursor);
            info.chapterIndex = getCursorIntValue(chapterIndexIndex, cursor);
            info.chapterName = getCursorStringValue(chapterNameIndex, cursor);
            info.sectionId = getCursorIntValue(sectionIdIndex, cursor);
            info.sectionIndex = getCursorIntValue(sectionIndexIndex, cursor);
            info.sectionName = getCursorStringValue(sectionNameIndex, cursor);
            info.gradeId = getCursorIntValue(bookGradeIdIndex, cursor);
            info.subjectId = getCursorIntValue(bookSubIdIndex, cursor, 1);
            info.editionId = getCursorIntValue(editionIdIndex, cursor);
            info.editionName = getCursorStringValue(editionNameIndex, cursor);
            info.pressId = getCursorIntValue(publishIdIndex, cursor);
            info.pressName = getCursorStringValue(publishNameIndex, cursor);
            info.subjectVisible = getCursorIntValue(subjectVisibleIndex, cursor, 0);
            info.coverPath = getCursorStringValue(coverPathIndex, cursor);
            info.classId = getCursorStringValue(classIdIndex, cursor);
            info.className = getCursorStringValue(classNameIndex, cursor);

            // The cursor is closed after every field is copied, since the helpers read from the
            // current row.
            cursor.close();
            return info;
        }
        if (cursor != null) {
            cursor.close();
        }
        return null;
    }

    /**
     * 获取用户暂存的Token
     */
    public String getToken() {
        // Reads the T_TOKEN column of row _id 1 from the PersonalProvider table named by
        // OldDbConstants.
        String USER_TOKEN = OldDbConstants.T_TOKEN;
        try {
            Uri USER_INFOCONTENT_URI = Uri.parse("content://com.dralatro.personal.personalProvider/PersonalProvider");
            Cursor cursor = mContext.getContentResolver().query(USER_INFOCONTENT_URI,
                    new String[]{USER_TOKEN}, "_id=?", new String[]{"1"}, null);
            // A null cursor yields null, while any exception is caught by the outer block and
            // yields an empty string; this includes reading after moveToFirst finds no row.
            if (cursor == null) {
                return null;
            }
            try {
                cursor.moveToFirst();
                String t_token = cursor.getString(cursor.getColumnIndexOrThrow(USER_TOKEN));
                return t_token;
            } finally {
                // The finally block closes the cursor before the token or the exception leaves the
                // inner block.
                cursor.close();
            }
        } catch (Exception e) {
            return "";
        }
    }

    public int getCursorIntValue(int index, Cursor cursor) {
        // Uses 0 as the default for an absent column.
        return getCursorIntValue(index, cursor, 0);
    }

    public int getCursorIntValue(int index, Cursor cursor, int defaultValue) {
        // -1 is what getColumnIndex returns for an absent column; the cursor must already be on a
        // row, because only the index and a null cursor are checked.
        return (index > -1 && cursor != null) ? cursor.getInt(index) : defaultValue;
    }

    public String getCursorStringValue(int index, Cursor cursor) {
        // Uses the empty string as the default for an absent column.
        return getCursorStringValue(index, cursor, "");
    }

    public String getCursorStringValue(int index, Cursor cursor, String defaultValue) {
        return (index > -1 && cursor != null) ? cursor.getString(index) : defaultValue;
    }

    public long getVipEndTimeSecond(Context context) {
        // Returns the end_time of the first VIP row in seconds as stored, or 0 when there is no
        // row, the value does not parse, or the query fails; a null cursor makes moveToFirst throw
        // inside the try, and that is caught too.
        long vipEndTime = 0;
        Cursor endTimeCursor = null;
        try {
            endTimeCursor = context.getContentResolver().
                    query(UserInfoVipConstant.USER_INFO_VIP_CONTENT_URI, null, null, null, null);
            if (endTimeCursor.moveToFirst()) {
                vipEndTime = changeVipEndTimeSecond(endTimeCursor.getString(endTimeCursor
                        .getColumnIndex("end_time")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (endTimeCursor != null) {
                endTimeCursor.close();
            }
        }
        return vipEndTime;
    }

    public long getVipEndTimeMills(Context context) {
        // Same read as getVipEndTimeSecond, converted to milliseconds; for example a stored "120"
        // becomes 120000.
        long vipEndTime = 0;
        Cursor endTimeCursor = null;
        try {
            endTimeCursor = context.getContentResolver().
                    query(UserInfoVipConstant.USER_INFO_VIP_CONTENT_URI, null, null, null, null);
            if (endTimeCursor.moveToFirst()) {
                vipEndTime = changeVipEndTimeMills(endTimeCursor.getString(endTimeCursor
                        .getColumnIndex("end_time")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (endTimeCursor != null) {
                endTimeCursor.close();
            }
        }
        return vipEndTime;
    }

    /** 数据库中的vip过期时间以秒存储，转换成毫秒 */
    private long changeVipEndTimeMills(String endTimeString) {
        // A null or non-numeric string makes parseLong throw, leaving 0, so the result is 0
        // milliseconds.
        long vipEndTimeMills = 0;
        try {
            vipEndTimeMills = Long.parseLong(endTimeString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Multiplying stored seconds by 1000 gives milliseconds, the unit of
        // System.currentTimeMillis used in isVipUser.
        return vipEndTimeMills * 1000;
    }

    private long changeVipEndTimeSecond(String endTimeString) {
        // Returns the parsed value unchanged, or 0 when parsing fails.
        long vipEndTimeSecond = 0;
        try {
            vipEndTimeSecond = Long.parseLong(endTimeString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return vipEndTimeSecond;
    }

    /**
     * 检查vip是否可用
     */
    public boolean isVipUser(Context context) {
        // Only the first VIP row is checked; any failure is caught and leaves the result false,
        // including a null cursor or a missing column.
        boolean flag = false;
        Cursor userCursor = null;
        try {
            userCursor = context.getContentResolver().
                    query(UserInfoVipConstant.USER_INFO_VIP_CONTENT_URI, null, null, null, null);
            if (userCursor.moveToFirst()) {
                int userId = userCursor.getInt(userCursor.getColumnIndex("uid"));
                String vipStatus = userCursor.getString(userCursor.getColumnIndex("vip_status"));
                String endTimeString = userCursor.getString(userCursor.getColumnIndex("end_time"));
                // Example: status "1" with an end_time whose millisecond value is later than now
                // gives true; status "2" gives true whatever end_time holds; any other status, or
                // a uid of 0 or less, gives false.
                boolean isStatusOne = "1".equals(vipStatus);
                boolean isStatusTwo = "2".equals(vipStatus);
                // 状态2不检查过期时间，状态1需在过期时间之前
                if (userId > 0 && (isStatusTwo
                        || isStatusOne && changeVipEndTimeMills(endTimeString) - System.currentTimeMillis() > 0)) {
                    flag = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (userCursor != null) {
                userCursor.close();
            }
        }
        return flag;
    }

    /**将年级int转成年级字符串*/
    private String getGradeFromIntToStr(int grade) {
            // grade must be from 0 to 11; any other value throws ArrayIndexOutOfBoundsException.
            return gradeNames[grade];
    }

    private boolean isPersonalFileExist() {
        // True only when all three files exist: the user-info path, the subject path, and the
        // user-info path with ".txt" appended.
        File userinfoFilePath = new File(OldDbConstants.USERINFOPATH);
        File subjectPath = new File(OldDbConstants.SUBJECTPATH);
        File tokenPath = new File(OldDbConstants.USERINFOPATH + ".txt");
        return userinfoFilePath.exists() && subjectPath.exists() && tokenPath.exists();
    }

    /**
     * 检查当前机器型号是否能显示VIP
     * <br>
     * VIP必须支持dream，dream6不享受vip
     * @return true表示支持vip
     */
    public static boolean isSupportVip() {
        // The model name is lowercased first so the substring tests ignore case; a null or empty
        // model returns false.
        String vipHost = Build.MODEL;
        if (!TextUtils.isEmpty(vipHost)) {
            vipHost = vipHost.toLowerCase();
        }
        // Example: a model containing the required substring passes, but one that also contains
        // that substring followed by 6 is rejected.
        if (TextUtils.isEmpty(vipHost) ||
                vipHost.contains("dream6") ||
                !vipHost.contains("dream")) {
            return false;
        }
        return true;
    }

    public static boolean isVipDreamMachine() {
        // Same lowercase substring test as isSupportVip without the exclusion, so models rejected
        // there for the 6 suffix still return true here.
        String vipHost = Build.MODEL;
        if (!TextUtils.isEmpty(vipHost)) {
            vipHost = vipHost.toLowerCase();
        }
        if (TextUtils.isEmpty(vipHost) ||
                !vipHost.contains("dream")) {
            return false;
        }
        return true;
    }

    /**
     * 更新/插入本地数据库vip状态
     * @return 插入成功为1，否则为数据库更新影响的行数
     */
    public static int updateVipStatus(Context context, int userId, long endTime, int vipStatus) {
        // Nothing is written and 0 is returned when context is null or userId is not positive.
        int row = 0;
        if (context != null && userId > 0) {
            ContentValues value = new ContentValues();
            // end_time and vip_status are stored as strings, which is why the readers parse
            // end_time with Long.parseLong and compare vip_status with "1" and "2".
            value.put("end_time", "" + endTime);
            value.put("uid", userId);
            value.put("vip_status", "" + vipStatus);
            ContentResolver resolver = context.getContentResolver();
            Uri uri = UserInfoVipConstant.USER_INFO_VIP_CONTENT_URI;
            try {
                // A non-null URI from insert counts as one row; a null URI with no exception
                // leaves 0 and skips the update.
                Uri insertUri = resolver.insert(uri, value);
                if (insertUri != null) {
                    row = 1;
                }
            } catch (Exception e) {
                // 插入失败时改为更新
                e.printStackTrace();
                try {
                    // The update passes no selection, so it covers whatever rows the provider
                    // matches for an unfiltered update on this URI.
                    row = resolver.update(uri, value, null, null);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            // The "update" broadcast goes out after the write attempt whether or not the write
            // succeeded, as long as the arguments passed the first check.
            try {
            /*vip状态变化发送广播*/
                Intent intent = new Intent();
                intent.setAction("update");
                context.sendBroadcast(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return row;
    }

    /**
     * 设置为true时才会打印调试日志
     * @param showDebugInfo true为要打印数据库相关内容
     */
    public void setShowDebugInfo(boolean showDebugInfo) {
        // Affects only methods that log through LogD, such as getPersonalInfoVersionCode and
        // getUserInfoFromDatabase.
        this.showDebugInfo = showDebugInfo;
    }

    /**
     * Starts false, so debug logging stays off until setShowDebugInfo(true) is called.
     */
    private boolean showDebugInfo = false;

    private void LogD(String Tag, String msg) {
        // Log.d runs only while the flag is set, so LogD calls cost only this check when logging
        // is off.
        if (showDebugInfo) {
            Log.d(Tag,msg);
        }
    }
}
