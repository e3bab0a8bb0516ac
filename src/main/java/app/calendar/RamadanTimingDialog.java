/*
 * Lists each day of the month that CalendarModel.buildMonthGrid last built, with the day number
 * and two of its formatted times, under that month's title.
 */
package app.calendar;

import android.app.Dialog;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alrorex.iraniancalendar.CalendarActivity;

/**
 * The shown month's fasting times: each day's Fajr and sunset from CalendarModel.dayCells.
 */
public class RamadanTimingDialog extends Dialog {
    public ListView listView;

    public RamadanTimingDialog(CalendarActivity activity) {
        super(activity);
        setTitle(CalendarModel.instance.monthTitle);
        Object[][] days = CalendarModel.instance.dayCells;
        String[] rows = new String[days.length];
        for (int d = 0; d < days.length; d++) {
            // Columns 0 and 4 are fajr and sunset in prayerDates' order; d + 1 is the day number
            // in the calendar on screen.
            rows[d] = (d + 1) + "    Fajr " + days[d][0] + "    Sunset " + days[d][4];
        }
        listView = new ListView(activity);
        listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
        setContentView(listView);
    }
}
