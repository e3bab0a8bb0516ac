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

    public void initialize(Context context, boolean isArabic) {}
    public void refresh() {}
    public String[][] buildMonthGrid() { return new String[42][2]; }
    public String[][] previousMonth() { return buildMonthGrid(); }
    public String[][] nextMonth() { return buildMonthGrid(); }
    public boolean isToday(int day) { return false; }
    public int selectDay(boolean isArabic, int selectedCellId) { return selectedCellId; }
}
