/*
 * Counts days between midnight dates and loads stored events. getUpcomingEvents reads every
 * "EVENT|" row through EventDatabase using context, builds an EventItem from each row, filters by
 * daysLeft and sorts by date. daysLeft uses daysFromToday, today and between. context must be set
 * before getUpcomingEvents runs, because the database is opened with it.
 */
package app.events;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

import app.data.EventDatabase;

/**
 * Day counts for events and the reading of the stored events for the events screen and the
 * reminders.
 */
public class CalendarUtils {
    public static CalendarUtils instance = new CalendarUtils();
    // Set by CalendarActivity before its first render.
    public Context context;
    public String[] monthNames = { "January", "February", "March", "April", "May", "June", "July",
            "August", "September", "October", "November", "December" };

    /**
     * Days from today to the event's next occurrence. A "Monthly" or "Yearly" event that has passed
     * counts to its next day of the month or of the year (a 31st falls on the month's last day);
     * any other type keeps the signed count, negative once passed.
     */
    public int daysLeft(String date, String repeatType) {
        int days = daysFromToday(date);
        boolean yearly = repeatType.equals("Yearly");
        // Upcoming events and non-repeating types return here. Only a passed Monthly or Yearly
        // event goes on to the search below.
        if (days >= 0 || !(yearly || repeatType.equals("Monthly"))) return days;

        Calendar event = new EventItem(0, date, "", "", "", "", false).toCalendar();
        Calendar today = today();
        Calendar next = today();
        // The day is moved to 1 before the month or year changes, so that a current day of 31
        // cannot roll the month over.
        next.set(Calendar.DAY_OF_MONTH, 1);
        if (yearly) next.set(Calendar.MONTH, event.get(Calendar.MONTH));
        int day = event.get(Calendar.DAY_OF_MONTH);
        while (true) {
            // Example: a Monthly event dated 2023-01-31, seen on 2024-02-10. Day 31 is capped at
            // 29, February's maximum in 2024. Feb 29 is not before today, so the result is 19.
            next.set(Calendar.DAY_OF_MONTH, Math.min(day, next.getActualMaximum(Calendar.DAY_OF_MONTH)));
            if (!next.before(today)) return between(today, next);
            next.set(Calendar.DAY_OF_MONTH, 1);
            // Example: a Yearly event dated 2020-03-15, seen on 2024-05-01. The first try is
            // 2024-03-15, which is already past, so the loop moves on to 2025-03-15.
            next.add(yearly ? Calendar.YEAR : Calendar.MONTH, 1);
        }
    }

    // Signed days from today to the yyyy-MM-dd date, without any repeat.
    public int daysFromToday(String date) {
        return between(today(), new EventItem(0, date, "", "", "", "", false).toCalendar());
    }

    public Calendar today() {
        Calendar c = Calendar.getInstance();
        // Hours, minutes, seconds and milliseconds are zeroed, so between compares midnight to
        // midnight, like EventItem.toCalendar.
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    // Rounded, because a daylight-saving change makes one day 23 or 25 hours long.
    public int between(Calendar from, Calendar to) {
        // Example: a spring-forward day is 82,800,000 ms long. That gives 0.958, which rounds to 1
        // instead of truncating to 0.
        return (int) Math.round((to.getTimeInMillis() - from.getTimeInMillis()) / 86400000.0);
    }

    /**
     * Every stored event (all) or only those not yet notified within the coming week, for
     * EventReceiver. Sorted by time, so that events of one time are neighbours.
     */
    public ArrayList<EventItem> getUpcomingEvents(boolean all) {
        ArrayList<EventItem> list = new ArrayList<>();
        EventDatabase db = new EventDatabase(context);
        Cursor cursor = db.query("SELECT keyname, value FROM key_value_pairs WHERE keyname LIKE ?", "EVENT|%");
        while (cursor.moveToNext()) {
            try {
                String[] key = cursor.getString(0).split("\\|");
                String[] value = cursor.getString(1).split("\\|");
                // Read as CalendarActivity.loadEventsForDate reads it: two fields have source
                // "NONE", and exactly four carry the notified flag.
                EventItem item = new EventItem(-1, key[1], key[2], value[0], value[1],
                        value.length == 2 ? "NONE" : value[2], value.length == 4);
                int days = daysLeft(item.date, item.repeatType);
                // With all false, an event is kept only if it is not notified and 0 to 7 days
                // away.
                if (all || (!item.notified && days >= 0 && days <= 7)) list.add(item);
            } catch (Exception e) {
                // A row whose key or value has too few fields, or whose date will not parse, is
                // skipped; the loop goes on.
                e.printStackTrace();
            }
        }
        cursor.close();
        db.close();
        // toCalendar carries no hour, so events are ordered by day. Collections.sort is stable, so
        // same-day events keep the cursor's order.
        Collections.sort(list, new Comparator<EventItem>() {
            @Override
            public int compare(EventItem a, EventItem b) {
                return a.toCalendar().compareTo(b.toCalendar());
            }
        });
        return list;
    }
}
