/*
 * Checks CalendarModel's conversion between the solar and Gregorian calendars, and the month grid
 * it builds. Each test starts from fresh AppSettings and CalendarModel singletons, because the
 * model keeps the shown month, the mode and the selection as fields. The grid tests set solarMode,
 * call show, and then step with nextMonth or previousMonth. After each step they read the cells
 * and titles the model leaves behind.
 */
package app.calendar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import app.core.AppSettings;

public class CalendarModelTest {
    CalendarModel m;

    @Before
    public void setUp() {
        AppSettings.instance = new AppSettings();
        // The same object goes into m and into CalendarModel.instance, so code that reaches the
        // model through the singleton sees this test's state.
        m = CalendarModel.instance = new CalendarModel();
    }

    // Shows month mo (0-based) of year y, as onResult's JumpYear does.
    String[][] show(boolean solar, int y, int mo) {
        m.solarMode = solar;
        m.show(y, mo);
        // Each grid cell holds the day label in [0] and the date in the other calendar in [1].
        // Leading and trailing cells are labelled prev-N and next-N.
        return m.buildMonthGrid();
    }

    @Test
    public void conversionFollowsNowruzAndLeapYears() {
        assertArrayEquals(new int[] { 2024, 3, 20 }, CalendarModel.toGregorian(1403, 1, 1));
        assertArrayEquals(new int[] { 2025, 3, 21 }, CalendarModel.toGregorian(1404, 1, 1));
        assertArrayEquals(new int[] { 2024, 9, 22 }, CalendarModel.toGregorian(1403, 7, 1));
        assertArrayEquals(new int[] { 1402, 12, 29 }, CalendarModel.toSolar(2024, 3, 19));
        assertArrayEquals(new int[] { 1403, 12, 30 }, CalendarModel.toSolar(2025, 3, 20));
        assertArrayEquals(new int[] { 1399, 12, 30 }, CalendarModel.toSolar(2021, 3, 20));
        assertArrayEquals(new int[] { 1408, 12, 30 }, CalendarModel.toSolar(2030, 3, 20));
        // Row [11][0] is the last month's day count. A count of 29 for 1404 marks a common year,
        // while the leap years before it end on day 30 in the toSolar checks.
        assertEquals(29, m.monthTable.getMonths(1404, true)[11][0]);
        // Every day of 1300-1500 goes there and back, one day after another.
        long first = CalendarModel.dayOf(1300, 1, 1, true);
        // prev starts one day before the range, so the very first step has a predecessor to
        // compare with.
        int[] prev = CalendarModel.dateOf(first - 1, true);
        for (long day = first; day < CalendarModel.dayOf(1501, 1, 1, true); day++) {
            int[] s = CalendarModel.dateOf(day, true), g = CalendarModel.dateOf(day, false);
            assertArrayEquals(s, CalendarModel.toSolar(g[0], g[1], g[2]));
            assertArrayEquals(g, CalendarModel.toGregorian(s[0], s[1], s[2]));
            // Either the day rises by one, or it resets to 1 while the month advances. prev[1] %
            // 12 + 1 wraps month 12 to 1, so year changes pass too.
            assertTrue(s[2] == prev[2] + 1 || s[2] == 1 && (s[1] == prev[1] % 12 + 1));
            prev = s;
        }
    }

    @Test
    public void gridEdges() {
        // Dey 1403 (30 days) starts on Saturday 2024-12-21, after the 30 days of Azar.
        String[][] g = show(true, 1403, 9);
        // Day 1 at index 6 means six leading cells, counting back 25 to 30 through the previous
        // 30-day month.
        assertEquals("prev-25", g[0][0]);
        assertEquals("1", g[6][0]);
        assertEquals("2024-12-21", g[6][1]);
        // Six leading cells plus 30 days put the last day at index 35 and the first trailing cell
        // at 36.
        assertEquals("30", g[35][0]);
        assertEquals("next-1", g[36][0]);
        assertEquals("December 2024 - January 2025", m.rangeTitle);
        // Esfand 1402 has 29 days and ends the year; Farvardin (31 days) opens the next one.
        g = show(true, 1402, 11);
        assertEquals("29", g[30][0]);
        assertEquals("next-1", g[31][0]);
        // dayCells has one row per day of the shown month, and its first column is an hh:mm a
        // time. The pattern accepts only an hour of 04 or 05 AM.
        assertEquals(29, m.dayCells.length);
        assertTrue(((String) m.dayCells[0][0]).matches("0[45]:\\d\\d AM"));
        g = m.nextMonth();
        assertEquals("Farvardin 1403", m.monthTitle);
        assertEquals("March - April 2024", m.rangeTitle);
        // Three leading cells, ending on day 29 of the previous month, put day 1 at index 3 and
        // day 31 at 3 + 30 = 33.
        assertEquals("prev-29", g[2][0]);
        assertEquals("31", g[33][0]);
        m.previousMonth();
        assertEquals("Esfand 1402", m.monthTitle);
        // Gregorian: March 2024 starts on Friday after a 29-day February; January goes back a year.
        g = show(false, 2024, 2);
        // Five leading cells end on the 29th of a leap February, so day 1 falls at index 5.
        assertEquals("prev-29", g[4][0]);
        assertEquals("1", g[5][0]);
        assertEquals("1402-12-11", g[5][1]);
        assertEquals("Esfand 1402 - Farvardin 1403", m.rangeTitle);
        show(false, 2024, 0);
        m.previousMonth();
        // previousMonth from month 0 wraps to month 11 of the year before.
        assertEquals("December 2023", m.monthTitle);
    }

    @Test
    public void todayAndSelectDayMapping() {
        m.initialize(null, true);
        assertTrue(m.isToday(m.initialDay));
        m.nextMonth();
        assertFalse(m.isToday(m.initialDay));

        show(false, 2024, 2);
        assertEquals(1, m.selectDay(true, 20));
        assertEquals(1403, m.solarYear);
        assertEquals(0, m.solarMonth);
        assertEquals(20, m.selectDay(false, 1));
        assertEquals(2, m.month);
        assertEquals(29, m.selectDay(true, 19));
        assertEquals(11, m.solarMonth);
        assertEquals(-1, m.selectDay(false, -1));
        assertEquals(1, m.month);
    }
}
