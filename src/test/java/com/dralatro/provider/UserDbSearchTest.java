/*
 * Checks that UserDbSearch builds a UserBaseInfo from two provider queries: identity columns come
 * from the user table, and grade and school come from another. A fake provider is registered under
 * the personal-centre authority and answers by the URI's last path segment. A static flag decides
 * whether the user table has a row, so one test covers both the logged-in and the logged-out
 * result.
 */
package com.dralatro.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.dralatro.provider.mhc.info.UserBaseInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserDbSearchTest {

    /** The personal centre's provider as the device has it: one user row and one books row. */
    public static class PersonalProvider extends ContentProvider {
        /**
         * Static so the test can switch it without holding the provider instance Robolectric
         * creates; it is read on every query, so a change takes effect on the next call.
         */
        static boolean loggedIn = true;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Only this last segment selects the user table; any other URI, whatever table it
            // names, gets the grade and school row below.
            if ("mhc_user_info_data".equals(uri.getLastPathSegment())) {
                MatrixCursor cursor = new MatrixCursor(new String[]{"uid", "username", "accessToken", "third_auth_uid"});
                if (loggedIn) {
                    // Every value differs from the others so each assertion points at one column;
                    // third_auth_uid is checked through ThirdAuthUtils rather than through a
                    // field.
                    cursor.addRow(new Object[]{42, "pupil", "tok42", "t-42"});
                }
                return cursor;
            }
            MatrixCursor cursor = new MatrixCursor(new String[]{"grade", "gradeStr", "schoolName"});
            cursor.addRow(new Object[]{7, "grade 7", "North School"});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void getUserInfoReadsUserAndBooksRows() {
        Robolectric.setupContentProvider(PersonalProvider.class, "com.dralatro.personal.personalProvider");
        UserDbSearch search = UserDbSearch.getInstance(RuntimeEnvironment.getApplication());

        PersonalProvider.loggedIn = true;
        UserBaseInfo info = search.getUserInfo();
        assertEquals(42, info.uid);
        assertEquals("pupil", info.userName);
        assertEquals("tok42", info.token);
        assertEquals("t-42", ThirdAuthUtils.getThirdAuthUid(info));
        assertEquals(7, info.gradeInt);
        assertEquals("North School", info.schoolName);

        // no user row: nobody is logged in
        PersonalProvider.loggedIn = false;
        // This passes only if getUserInfo queries the provider again on each call instead of
        // keeping the first result.
        assertNull(search.getUserInfo());
    }
}
