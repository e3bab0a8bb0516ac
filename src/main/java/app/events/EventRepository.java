/*
 * A shared list of EventItems that CalendarActivity refills and EventActionDialog appends to. Day
 * cells use hasEvents, and dialog titles use formatDate.
 */
package app.events;

import java.util.ArrayList;

/**
 * The events of the month on screen, rebuilt by CalendarActivity.renderMonth.
 */
public class EventRepository {
    public static EventRepository instance = new EventRepository();
    public ArrayList<EventItem> events = new ArrayList<>();

    public void addEvent(int dayKey, String date, String title, String repeatType, String description, String source, boolean notified) {
        events.add(new EventItem(dayKey, date, title, repeatType, description, source, notified));
    }

    /**
     * This is a linear scan over every loaded event and returns on the first dayKey match.
     */
    public boolean hasEvents(int dayKey) {
        for (EventItem item : events) {
            if (item.dayKey == dayKey) return true;
        }
        return false;
    }

    // "2024-03-07" gives "March 7, 2024".
    public String formatDate(String date) {
        String[] d = date.split("-");
        // parseInt drops a leading zero from the day ("07" becomes 7). The year is kept as
        // written.
        return CalendarUtils.instance.monthNames[Integer.parseInt(d[1]) - 1] + " " + Integer.parseInt(d[2]) + ", " + d[0];
    }
}
