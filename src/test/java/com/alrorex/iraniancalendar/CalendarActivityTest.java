/*
 * Checks, under Robolectric, that a fresh CalendarActivity launch titles the grid with the current
 * solar month and year and marks today's cell with the current-date color.
 */
package com.alrorex.iraniancalendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.calendar.CalendarModel;
import app.core.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class CalendarActivityTest {

    // Launched as the start command does: this month's title and today's cell on the grid.
    @Test
    public void launchShowsThisMonth() {
        // A new AppSettings replaces the shared static instance, so settings left by an earlier
        // test don't reach this launch.
        AppSettings.instance = new AppSettings();
        CalendarActivity activity = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        // Runs the work that setup posted to the main looper, so the grid is filled before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        Calendar now = Calendar.getInstance();
        // Calendar.MONTH counts from zero, hence the +1; the result is read as solar year, month
        // and day.
        int[] solar = CalendarModel.toSolar(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1,
                now.get(Calendar.DAY_OF_MONTH));
        String title = ((TextView) activity.findViewById(R.id.monthTitle1)).getText().toString();
        assertEquals((CalendarModel.SOLAR_MONTH_NAMES[solar[1] - 1] + " " + solar[0]).toUpperCase(), title);
        // Today's grid position is the month's first-day offset plus the day number less one;
        // offset 3 and day 5 give cell 7.
        int today = activity.firstDayIndex + solar[2] - 1;
        // dayCellTexts holds two views per cell, and the even one, at today*2, carries the day
        // number.
        assertEquals("" + solar[2], activity.dayCellTexts[today * 2].getText().toString());
        assertEquals(activity.currentDateColor, activity.dayCellTexts[today * 2].getCurrentTextColor());
    }
}
