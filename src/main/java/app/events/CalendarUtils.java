package app.events;

import android.content.Context;

import java.util.ArrayList;

// SKELETON: to be filled in.
public class CalendarUtils {
    public static CalendarUtils instance = new CalendarUtils();
    public Context context;
    public String[] monthNames = { "January", "February", "March", "April", "May", "June", "July",
            "August", "September", "October", "November", "December" };

    public int daysLeft(String date, String repeatType) { return 0; }
    public int daysFromToday(String date) { return 0; }
    public ArrayList<EventItem> getUpcomingEvents(boolean all) { return new ArrayList<>(); }
}
