/*
 * Holds one account's profile, tokens, third-party auth data, location and school as public
 * mutable fields, with a few derived checks on top. The identity helpers fall back from the string
 * ids uidStr and uidParent to the numeric uid, and isLogin and isCurrentSubMember test those ids.
 * The pre-grade checks combine a numeric range on gradeOrg, a caller flag and whether a launcher
 * package is installed on the device.
 */
package com.dralatro.provider.mhc.info;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class UserBaseInfo {

    /**
     * Numeric id, 0 by default, which isLogin treats as not logged in.
     */
    public int uid;
    public String userName;
    public String realName;
    public String passWord;

    public String photoUri = "";

    public String token;
    public long tokenExpire;
    public String class_token;
    public int credits = 0;

    public int gender;
    public String genderStr;

    public int birthYear;
    public int birthMonth;
    public int birthDay;

    public int money;
    public int bean;

    public String mobile;

    public int localId = 0;
    public long regdate = 0;

    public String uidStr;
    public String uidParent;
    public String submemberData;

    public int gradeOrg;
    public String thirdAuthUid;
    public String thirdAuthToken;
    public long thirdAuthExpireIn;
    public long thirdAuthOkTime;

    public String gradeStr;
    public int gradeInt;
    public String provStr;
    public int provId;
    public String cityStr;
    public int cityId;

    public String districtStr;
    public int districtId;
    public int stage = 0;
    public int schoolId = 0;
    public String schoolName = "";

    /**
     * Reads the raw fields, not the getters: true only when both are non-empty and differ, e.g.
     * uidStr "12" with uidParent "7"; an empty uidParent gives false.
     */
    public boolean isCurrentSubMember() {
        boolean state = false;
        if (!TextUtils.isEmpty(uidStr) && !TextUtils.isEmpty(uidParent)) {
            state = !uidStr.equals(uidParent);
        }
        return state;
    }

    /**
     * Falls back to uid as a decimal string, so uid 42 gives "42" and uid 0 gives "0"; the result
     * is never empty or null.
     */
    public String getUidStr() {
        if (!TextUtils.isEmpty(uidStr)) {
            return uidStr;
        } else {
            return uid + "";
        }
    }

    /**
     * Uses the same fallback as getUidStr, so when both string ids are empty the two getters
     * return the same value.
     */
    public String getUidParent() {
        if (!TextUtils.isEmpty(uidParent)) {
            return uidParent;
        } else {
            return uid + "";
        }
    }

    public void setSubmemberData(String submemberData) {
        this.submemberData = submemberData;
    }

    public String getSubmemberData() {
        return this.submemberData;
    }

    /**
     * Half-open range: 256 and 511 pass, 255 and 512 fail.
     */
    public boolean isPreGradeValue() {
        return gradeOrg >= 256
                && gradeOrg < 512;
    }

    /**
     * True only when the caller's flag is set and gradeOrg lies in the range above; if either is
     * false the result is false.
     */
    public boolean isPreGrade(boolean enabled) {
        boolean isPre = false;
        if (isPreGradeValue()) {
            if (enabled) {
                isPre = true;
            }
        }
        return isPre;
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent, which is caught and
     * turned into false; context must be non-null. The empty-name check always passes for the
     * constant package name.
     */
    public boolean isPreGradeLauncherInstalled(Context context) {
        final String pkgName = DbConstants.PKG_NAME_LAUNCHER_PRE;
        boolean isPkgInstalled = false;
        if (!TextUtils.isEmpty(pkgName)) {
            final PackageManager packageManager = context.getPackageManager();
            try {
                packageManager.getPackageInfo(pkgName, 0);
                isPkgInstalled = true;
            } catch (PackageManager.NameNotFoundException e) {
                isPkgInstalled = false;
            }
        }
        return isPkgInstalled;
    }

    public void setThirdAuthUid(String thirdUid) {
        this.thirdAuthUid = thirdUid;
    }

    public String getThirdAuthUid() {
        return this.thirdAuthUid;
    }

    public void setThirdAuthToken(String thirdAuthToken) {
        this.thirdAuthToken = thirdAuthToken;
    }

    public String getThirdAuthToken() {
        return this.thirdAuthToken;
    }

    public void setThirdAuthExpireIn(long expiredIn) {
        this.thirdAuthExpireIn = expiredIn;
    }

    public long getThirdAuthExpireIn() {
        return this.thirdAuthExpireIn;
    }

    public void setThirdAuthOkTime(long okTime) {
        this.thirdAuthOkTime = okTime;
    }

    public long getThirdAuthOkTime() {
        return this.thirdAuthOkTime;
    }


    /**
     * getUidStr never returns an empty string, so the result rests on uid > 0 alone; a non-empty
     * uidStr with uid 0 still reports not logged in.
     */
    public boolean isLogin() {
        return !TextUtils.isEmpty(getUidStr()) && uid > 0;
    }

    @Override
    public String toString() {
        // Lists every field in declaration order; unset string fields print as null.
        return "UserBaseInfo{" +
                "uid=" + uid +
                ", userName='" + userName + '\'' +
                ", realName='" + realName + '\'' +
                ", passWord='" + passWord + '\'' +
                ", photoUri='" + photoUri + '\'' +
                ", token='" + token + '\'' +
                ", tokenExpire=" + tokenExpire +
                ", class_token='" + class_token + '\'' +
                ", credits=" + credits +
                ", gender=" + gender +
                ", genderStr='" + genderStr + '\'' +
                ", birthYear=" + birthYear +
                ", birthMonth=" + birthMonth +
                ", birthDay=" + birthDay +
                ", money=" + money +
                ", bean=" + bean +
                ", mobile='" + mobile + '\'' +
                ", localId=" + localId +
                ", regdate=" + regdate +
                ", uidStr='" + uidStr + '\'' +
                ", uidParent='" + uidParent + '\'' +
                ", submemberData='" + submemberData + '\'' +
                ", gradeOrg=" + gradeOrg +
                ", thirdAuthUid='" + thirdAuthUid + '\'' +
                ", thirdAuthToken='" + thirdAuthToken + '\'' +
                ", thirdAuthExpireIn=" + thirdAuthExpireIn +
                ", thirdAuthOkTime=" + thirdAuthOkTime +
                ", gradeStr='" + gradeStr + '\'' +
                ", gradeInt=" + gradeInt +
                ", provStr='" + provStr + '\'' +
                ", provId=" + provId +
                ", cityStr='" + cityStr + '\'' +
                ", cityId=" + cityId +
                ", districtStr='" + districtStr + '\'' +
                ", districtId=" + districtId +
                ", stage=" + stage +
                ", schoolId=" + schoolId +
                ", schoolName='" + schoolName + '\'' +
                '}';
    }
}
