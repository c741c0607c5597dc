/*
 * Pins the default first- and second-term start dates for a year, and the change type SemesterUtil
 * picks for a grade and a moment when no semester dates are stored.
 */
package com.dralatro.provider.semester.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.dralatro.provider.semester.bean.SemesterTimeData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SemesterUtilTest {

    /**
     * Gives local midnight in the default time zone: clear() zeroes the time fields and the month
     * is shifted because Calendar months start at 0, so midnight(2024, 7, 16) is 16 July 2024,
     * 00:00.
     */
    private static long midnight(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day);
        return calendar.getTimeInMillis();
    }

    @Test
    public void defaultTermDates() {
        assertEquals(midnight(2024, 7, 16), SemesterUtil.getDefaultFirstTermTime(2024));
        // lunar 2024-01-08 is solar 2024-02-17; lunar 2023-01-08 is solar 2023-01-29
        assertEquals(midnight(2024, 2, 17), SemesterUtil.getDefaultSecondTermTime(2024));
        assertEquals(midnight(2023, 1, 29), SemesterUtil.getDefaultSecondTermTime(2023));
    }

    @Test
    public void changeTypeFollowsDefaultDatesWithoutStoredConfig() {
        Context context = RuntimeEnvironment.getApplication();
        int first = SemesterUtil.TYPE_AUTO_FIRST_TERM_TIME;
        int second = SemesterUtil.TYPE_AUTO_SECOND_TERM_TIME;
        // Grade 7 without stored dates: the day before the 2024 second-term default gives the
        // first-term type, the default day itself gives the second-term type, and the first-term
        // default day gives the first-term type again.
        assertEquals(first, SemesterUtil.getSemesterChangeType(context, 7, midnight(2024, 2, 16)));
        assertEquals(second, SemesterUtil.getSemesterChangeType(context, 7, midnight(2024, 2, 17)));
        assertEquals(first, SemesterUtil.getSemesterChangeType(context, 7, midnight(2024, 7, 16)));
        // without stored dates and without defaults nothing is due
        assertEquals(SemesterUtil.TYPE_AUTO_SKIP, new SemesterTimeData().getTermTypeDialog(midnight(2024, 3, 1), false));
    }
}
