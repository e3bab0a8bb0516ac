package app.calendar;

import android.content.Context;

// SKELETON: to be filled in.
public class CalendarModel {
    public static CalendarModel instance = new CalendarModel();

    public boolean solarMode;
    public int year, month, todayYear, todayMonth, todayDay;
    public int solarYear, solarMonth, initialYear, initialMonth, initialDay;
    public String monthTitle = "", rangeTitle = "";
    public MonthTable monthTable = new MonthTable();
    public int[][] monthData;
    public Object[][] dayCells = new Object[0][];

    public static class MonthTable {
        public int[][] getMonths(int year, boolean solarMode) {
            return new int[12][];
        }
    }

    public static final String[] SOLAR_MONTH_NAMES = { "Farvardin", "Ordibehesht", "Khordad", "Tir",
            "Mordad", "Shahrivar", "Mehr", "Aban", "Azar", "Dey", "Bahman", "Esfand" };

    // {year, month 1..12, day} of the Solar Hijri date of a Gregorian date (month 1..12).
    public static int[] toSolar(int gy, int gm, int gd) { return new int[] { gy - 621, gm, gd }; }

    // {year, month 1..12, day} of the Gregorian date of a Solar Hijri date (month 1..12).
    public static int[] toGregorian(int sy, int sm, int sd) { return new int[] { sy + 621, sm, sd }; }

    public void initialize(Context context, boolean isArabic) {}
    public void refresh() {}
    public String[][] buildMonthGrid() { return new String[42][2]; }
    public String[][] previousMonth() { return buildMonthGrid(); }
    public String[][] nextMonth() { return buildMonthGrid(); }
    public boolean isToday(int day) { return false; }
    public int selectDay(boolean isArabic, int selectedCellId) { return selectedCellId; }
}
