package app.events;

import java.util.Calendar;

// SKELETON: to be filled in.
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

    public Calendar toCalendar() { return Calendar.getInstance(); }
}
