/*
 * Holds the month the calendar screen shows and turns it into a 42-cell grid, the two titles and
 * each day's prayer times. Every date passes through a day count since 1970-01-01, so dayOf and
 * dateOf convert either calendar to the other. Fields named month hold 0-based months, while
 * dayOf, dateOf and monthName take 1..12. initialize must run first; show changes only the current
 * calendar's fields, and buildMonthGrid then brings the other calendar's year and month in step
 * and fills dayCells.
 */
package app.calendar;

import android.content.Context;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import app.core.AppSettings;

/**
 * The month the calendar screen shows, in the Gregorian or the Solar Hijri calendar, and the
 * arithmetic between the two. Both calendars count their days as days since 1970-01-01, so a
 * date of one becomes a date of the other through that number.
 */
public class CalendarModel {
    public static CalendarModel instance = new CalendarModel();

    public static final long DAY_MS = 24L * 60 * 60 * 1000;

    public boolean solarMode;
    public int year, month, todayYear, todayMonth, todayDay;
    public int solarYear, solarMonth, initialYear, initialMonth, initialDay;
    public String monthTitle = "", rangeTitle = "";
    public MonthTable monthTable = new MonthTable();
    // Per month of the shown year: {number of days, weekday of the 1st (0 = Sunday)}.
    public int[][] monthData;
    public Object[][] dayCells = new Object[0][];

    public static class MonthTable {
        public int[][] getMonths(int year, boolean solarMode) {
            int[][] months = new int[12][];
            for (int m = 1; m <= 12; m++) {
                long first = dayOf(year, m, 1, solarMode);
                // Month lengths are differences of consecutive 1sts, and month 12 reaches the 1st
                // of the next year through m / 12. The weekday adds 11, which is 4 modulo 7 for
                // day 0, a Thursday, and keeps the sum from going negative when first % 7 is
                // negative before 1970. For example 2024-03-20 is day 19802 and gives (6 + 11) % 7
                // = 3, a Wednesday.
                months[m - 1] = new int[] { (int) (dayOf(year + m / 12, m % 12 + 1, 1, solarMode) - first),
                        (int) ((first % 7 + 11) % 7) };
            }
            return months;
        }
    }

    public static final String[] SOLAR_MONTH_NAMES = { "Farvardin", "Ordibehesht", "Khordad", "Tir",
            "Mordad", "Shahrivar", "Mehr", "Aban", "Azar", "Dey", "Bahman", "Esfand" };

    // A Solar year is leap when (25 * year + 11) mod 33 is below 8: eight leap years in every 33,
    // mostly four apart and once five apart (1403, then 1408).
    public static boolean isSolarLeap(int sy) {
        return (25 * sy + 11) % 33 < 8;
    }

    // Day number of 1 Farvardin. 1403 began on 2024-03-20; (8 * year + 21) / 33 grows by one after
    // each leap year, so it counts the leap days between two years.
    public static long nowruz(int sy) {
        // For 1404, (8 * 1404 + 21) / 33 = 341 against 340 for 1403, so Nowruz 1404 falls 366 days
        // after 2024-03-20, on 2025-03-21.
        return dayOf(2024, 3, 20, false) + 365L * (sy - 1403) + (8 * sy + 21) / 33 - (8 * 1403 + 21) / 33;
    }

    // Day number of a date (month 1..12). Solar months 1-6 have 31 days, 7-11 have 30, and
    // Esfand has the rest of the year.
    public static long dayOf(int y, int m, int d, boolean solar) {
        // The max term takes one day off per month from Mehr on, so Mehr starts 6 * 31 = 186 days
        // after Nowruz and Aban 216 days after it.
        if (solar) return nowruz(y) + (m - 1) * 31 - Math.max(0, m - 7) + d - 1;
        Calendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(y, m - 1, d);
        return c.getTimeInMillis() / DAY_MS;
    }

    // {year, month 1..12, day} of a day number.
    public static int[] dateOf(long day, boolean solar) {
        Calendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        c.setTimeInMillis(day * DAY_MS);
        if (!solar) return new int[] { c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH) };
        // Nowruz falls in March, so a Gregorian year holds the Solar year 621 lower from Nowruz on
        // and the year before that until then. For example 2024-01-01 first tries 1403, lies
        // before 2024-03-20, and becomes 1402.
        int sy = c.get(Calendar.YEAR) - 621;
        if (day < nowruz(sy)) sy--;
        int n = (int) (day - nowruz(sy));
        // The first 186 days are six 31-day months and the rest 30-day months. Day 186 gives Mehr
        // (7), and day 365 of a leap year still gives (365 - 186) / 30 + 7 = 12.
        int sm = n < 186 ? n / 31 + 1 : (n - 186) / 30 + 7;
        return new int[] { sy, sm, (int) (day - dayOf(sy, sm, 1, true)) + 1 };
    }

    // {year, month 1..12, day} of the Solar Hijri date of a Gregorian date (month 1..12).
    public static int[] toSolar(int gy, int gm, int gd) {
        return dateOf(dayOf(gy, gm, gd, false), true);
    }

    // {year, month 1..12, day} of the Gregorian date of a Solar Hijri date (month 1..12).
    public static int[] toGregorian(int sy, int sm, int sd) {
        return dateOf(dayOf(sy, sm, sd, true), false);
    }

    public static String monthName(int m, boolean solar) {
        return solar ? SOLAR_MONTH_NAMES[m - 1] : new DateFormatSymbols(Locale.US).getMonths()[m - 1];
    }

    public void initialize(Context context, boolean isArabic) {
        solarMode = isArabic;
        setToday();
        year = todayYear;
        month = todayMonth;
        solarYear = initialYear;
        solarMonth = initialMonth;
        monthData = monthTable.getMonths(solarMode ? solarYear : year, solarMode);
    }

    public void setToday() {
        // Today comes from the device's default time zone, not the place's zone that the prayer
        // times use.
        Calendar now = Calendar.getInstance();
        todayYear = now.get(Calendar.YEAR);
        todayMonth = now.get(Calendar.MONTH);
        todayDay = now.get(Calendar.DAY_OF_MONTH);
        int[] s = toSolar(todayYear, todayMonth + 1, todayDay);
        initialYear = s[0];
        initialMonth = s[1] - 1;
        initialDay = s[2];
    }

    public void refresh() {
        setToday();
        show(solarMode ? solarYear : year, solarMode ? solarMonth : month);
    }

    // Shows month m (0-based) of year y in the current calendar.
    public void show(int y, int m) {
        if (solarMode) {
            solarYear = y;
            solarMonth = m;
        } else {
            year = y;
            month = m;
        }
        monthData = monthTable.getMonths(y, solarMode);
    }

    public String[][] buildMonthGrid() {
        int y = solarMode ? solarYear : year, m = solarMode ? solarMonth : month;
        long first = dayOf(y, m + 1, 1, solarMode);
        // monthData must belong to year y, which show and initialize ensure.
        int length = monthData[m][0];
        // The other calendar's month of the 1st follows the shown one, as JumpYear sets only one.
        int[] other = dateOf(first, !solarMode), last = dateOf(first + length - 1, !solarMode);
        if (solarMode) {
            year = other[0];
            month = other[1] - 1;
        } else {
            solarYear = other[0];
            solarMonth = other[1] - 1;
        }
        monthTitle = monthName(m + 1, solarMode) + " " + y;
        // The other calendar's year is written once when the month lies inside one year, and twice
        // otherwise. For example Farvardin 1403 gives "March - April 2024", and Dey 1402 gives
        // "December 2023 - January 2024".
        rangeTitle = monthName(other[1], !solarMode) + (other[0] == last[0] ? "" : " " + other[0]) + " - "
                + monthName(last[1], !solarMode) + " " + last[0];

        String[][] grid = new String[42][2];
        // Forty-two cells are six weeks from the Sunday on or before the 1st. A start weekday of
        // at most 6 plus at most 31 days is 37 cells, so the month always fits.
        long start = first - monthData[m][1];
        for (int i = 0; i < 42; i++) {
            long day = start + i;
            int[] own = dateOf(day, solarMode), o = dateOf(day, !solarMode);
            // Neighbouring months' days get a longer text, which renderMonth greys out.
            grid[i][0] = (day < first ? "prev-" : day < first + length ? "" : "next-") + own[2];
            grid[i][1] = o[0] + "-" + o[1] + "-" + o[2];
        }

        SimpleDateFormat format = new SimpleDateFormat("hh:mm a", Locale.US);
        format.setTimeZone(AppSettings.instance.placeTimeZone());
        dayCells = new Object[length][];
        for (int d = 0; d < length; d++) {
            int[] g = dateOf(first + d, false);
            Date[] times = AppSettings.instance.prayerDates(g[0], g[1], g[2]);
            dayCells[d] = new Object[8];
            for (int k = 0; k < 8; k++) dayCells[d][k] = format.format(times[k]);
        }
        return grid;
    }

    public String[][] previousMonth() {
        return moveMonth(-1);
    }

    public String[][] nextMonth() {
        return moveMonth(1);
    }

    public String[][] moveMonth(int step) {
        int m = (solarMode ? solarMonth : month) + step;
        // An index that leaves 0..11 moves the year by one and wraps. Month 0 with step -1 becomes
        // month 11 of the year before, and month 11 with step 1 becomes month 0 of the next year.
        show((solarMode ? solarYear : year) + (m < 0 ? -1 : m > 11 ? 1 : 0), (m + 12) % 12);
        return buildMonthGrid();
    }

    public boolean isToday(int day) {
        return solarMode ? solarYear == initialYear && solarMonth == initialMonth && day == initialDay
                : year == todayYear && month == todayMonth && day == todayDay;
    }

    // Called after the calendar was switched: shows the new calendar's month holding the selected
    // day (the shown month's 1st when none is selected) and gives that day's number in it.
    public int selectDay(boolean isArabic, int selectedCellId) {
        // The day is read in the old calendar before solarMode changes; a missing selection (-1)
        // reads the 1st.
        long day = dayOf(solarMode ? solarYear : year, (solarMode ? solarMonth : month) + 1,
                Math.max(selectedCellId, 1), solarMode);
        solarMode = isArabic;
        int[] d = dateOf(day, solarMode);
        show(d[0], d[1] - 1);
        // For example, a selected 10 Farvardin 1403 switched to Gregorian shows March 2024 and
        // returns 29.
        return selectedCellId == -1 ? -1 : d[2];
    }
}
