/*
 * Supplies semester timing for the personal provider: default term start timestamps for a year,
 * config strings read from the base_config_data table, and the decision whether to show a
 * term-change dialog. The dialog path gets a user id from UserDbSearch, lets
 * SemesterTimeData.parse and getTermTypeDialog pick a type, and starts an activity in the
 * personal-setting package only for types 1 or 2. requestChangeBookTime separately sends a
 * broadcast with retry parameters. The methods are static and write no fields.
 */
package com.dralatro.provider.semester.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.dralatro.provider.UserDbSearch;
import com.dralatro.provider.mhc.info.UserBaseInfo;
import com.dralatro.provider.semester.bean.Lunar;
import com.dralatro.provider.semester.bean.SemesterTimeData;
import com.dralatro.provider.semester.bean.Solar;

import java.util.Calendar;

public class SemesterUtil {

    public static final String BASE_CONFIG_TABLE = "base_config_data";

    public static final String AUTHORITY = "com.dralatro.personal.personalProvider";

    public static final Uri BASE_CONFIG_URI = Uri.parse("content://" + AUTHORITY + "/"
            + BASE_CONFIG_TABLE);

    /**
     * Column names read from the first row of that table.
     */
    public static final String BASE_CONFIG_SEMESTER_TIME_DATA = "SemesterTimeData";

    public static final String BASE_CONFIG_SEMESTER_UPDATE_TIME_DATA = "SemesterUpdateTimeData";

    /**
     * Return codes of getSemesterChangeType; openSemesterChangeDialog shows a dialog only for
     * values from TYPE_AUTO_SECOND_TERM_TIME (1) through TYPE_AUTO_FIRST_TERM_TIME (2), so the
     * range test depends on this order.
     */
    public static int TYPE_AUTO_SECOND_TERM_TIME = 1;
    public static int TYPE_AUTO_FIRST_TERM_TIME = 2;
    /**
     * With no initializer it holds 0, which lies outside that range, so no dialog opens.
     */
    public static int TYPE_AUTO_SKIP;

    /**
     * 获得默认第一学期开始时间
     * @return 时间戳
     */
    public static long getDefaultFirstTermTime() {
        // The year comes from Calendar.getInstance, so it uses the default time zone and locale.
        return getDefaultFirstTermTime(Calendar.getInstance().get(Calendar.YEAR));
    }

    /**
     * 获得默认第二学期开始时间，公历时间戳
     * @return 公历时间戳
     */
    public static long getDefaultSecondTermTime() {
        return getDefaultSecondTermTime(Calendar.getInstance().get(Calendar.YEAR));
    }

    /**
     * 获得默认的第一学期开始时间，公历时间戳
     * @return 公历时间戳
     */
    public static long getDefaultFirstTermTime(int year) {
        Solar solar = new Solar(year, 7, 16);
        return solar.toTimestamp();
    }

    /**
     * 获得默认的第二学期开始时间，公历时间戳
     * @return 公历时间戳
     */
    public static long getDefaultSecondTermTime(int year) {
        // The term starts on the lunar date (year, 1, 8), and Lunar converts it to a solar
        // timestamp.
        Lunar lunar = new Lunar(year, 1, 8);
        return lunar.toSolarTimestamp();
    }

    /**
     * Returns the SemesterTimeData value from the first row, or the empty string when context is
     * null, the cursor is null or empty, or the query or read throws; the finally block closes any
     * cursor that was opened.
     */
    public static String getBaseConfigSemesterTime(Context context) {
        String result = "";
        if (context == null) {
            return result;
        }
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(BASE_CONFIG_URI, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(BASE_CONFIG_SEMESTER_TIME_DATA));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Follows the same query and fallback rules as getBaseConfigSemesterTime but reads the
     * SemesterUpdateTimeData column; each call runs its own query.
     */
    public static String getBaseConfigSemesterUpdateTime(Context context) {
        String result = "";
        if (context == null) {
            return result;
        }
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(BASE_CONFIG_URI, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(BASE_CONFIG_SEMESTER_UPDATE_TIME_DATA));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * 判断用户当前时间是否需要弹出换季框
     * @param context 上下文
     * @param time 时间
     * @return 弹出学期变化对话框，取值见{@link #TYPE_AUTO_FIRST_TERM_TIME}、
     * {@link #TYPE_AUTO_SECOND_TERM_TIME}和{@link #TYPE_AUTO_SKIP}
     */
    public static int getSemesterChangeType(Context context, long time) {
        // Gets the user id from UserDbSearch first; if there is no user info, the id is 0.
        return getSemesterChangeType(context, getUserId(context), time);
    }

    private static int getUserId(Context context) {
        UserDbSearch dbSearch = UserDbSearch.getInstance(context);
        UserBaseInfo baseInfo = dbSearch.getUserInfo();
        // 0 is the no-user value, and openSemesterChangeDialog rejects it.
        return baseInfo != null ? baseInfo.uid : 0;
    }

    public static boolean openSemesterChangeDialog(Context context, long time) {
      return openSemesterChangeDialog(context, getUserId(context), time);
    }

    /**
     * 判断用户当前时间是否需要弹出换季框
     * @param context 上下文
     * @param userId userId
     * @param time 时间
     * @return 弹出学期变化对话框，取值见{@link #TYPE_AUTO_FIRST_TERM_TIME}、
     * {@link #TYPE_AUTO_SECOND_TERM_TIME}和{@link #TYPE_AUTO_SKIP}
     */
    public static int getSemesterChangeType(Context context, int userId, long time) {
        SemesterTimeData data = SemesterTimeData.parse(context, userId);
        // SemesterTimeData decides the type from the parsed user data and the given time, with the
        // two flags passed as true and false.
        return data.getTermTypeDialog(time, true, false);
    }

    public static boolean openSemesterChangeDialog(Context context, int userId, long time) {
        // An id of 0 or less returns false without parsing any data.
        if (userId > 0) {
            int type = getSemesterChangeType(context, userId, time);
            // A type of 1 or 2 opens the dialog; 0 (TYPE_AUTO_SKIP) or any other value falls
            // through to false.
            if (type >= TYPE_AUTO_SECOND_TERM_TIME && type <= TYPE_AUTO_FIRST_TERM_TIME) {
                Intent intent = new Intent();
                intent.setAction("android.dralatro.personalsetting.SEMESTER_DIALOG");
                intent.putExtra("autoTermType", type);
                // Limiting the intent to the personal-setting package stops the action from
                // resolving to an activity in another app.
                intent.setPackage(getPersonalsettingPkgName());
                try {
                    // Any exception from starting the activity, such as no matching activity, is
                    // printed and the method returns false.
                    context.startActivity(intent);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    public static void requestChangeBookTime(Context context) {
        // Asks for no retries and no delay.
        requestChangeBookTime(context, 0, 0);
    }

    /**
     * 立即更新当前部编使用的学期版本
     */
    public static void requestChangeBookTime(Context context, int retryCount, int retryDelayMillis) {
        // Sent as an implicit broadcast with no target package; retryDelay carries the millisecond
        // value unchanged.
        Intent intent = new Intent("android.intent.action.PS_REQUEST_CHANGE_TIME");
        intent.putExtra("retryCount", retryCount);
        intent.putExtra("retryDelay", retryDelayMillis);
        context.sendBroadcast(intent);
    }

    public static String getPersonalsettingPkgName() {
        return "com.dralatro.personalsetting";
    }

    public static int getPersonalsettingSupportVersionCode() {
        return 200803001;
    }
}
