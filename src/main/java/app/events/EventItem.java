/*
 * A mutable record of one event. Its date string is the yyyy-MM-dd text that toCalendar parses.
 * Callers that only need day counts build one with dayKey 0 and empty fields.
 */
package app.events;

import java.util.Calendar;

/**
 * One event as stored under "EVENT|<date>|<title>". dayKey is the grid position of its day.
 */
public class EventItem {
    public int dayKey;
    public String date, title, repeatType, description, source;
    public boolean notified;

    public EventItem(int dayKey, String date, String title, String repeatType, String description, String source, boolean notified) {
        this.dayKey = dayKey;
        this.date = date;
        this.title = title;
        this.repeatType = repeatType;
        this.description = description;
        this.source = source;
        this.notified = notified;
    }

    // The event's day at 00:00 local time, from the yyyy-MM-dd date.
    public Calendar toCalendar() {
        // Example: "2024-03-07" gives year 2024, month index 2 and day 7. clear() zeroes the time
        // fields, and a day past the month's end rolls over leniently.
        String[] d = date.split("-");
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(Integer.parseInt(d[0]), Integer.parseInt(d[1]) - 1, Integer.parseInt(d[2]));
        return c;
    }
}
