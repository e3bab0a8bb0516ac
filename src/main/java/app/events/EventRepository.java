package app.events;

import java.util.ArrayList;

// SKELETON: to be filled in.
public class EventRepository {
    public static EventRepository instance = new EventRepository();
    public ArrayList<EventItem> events = new ArrayList<>();

    public void addEvent(int dayKey, String date, String title, String repeatType, String description, String source, boolean notified) {}
    public boolean hasEvents(int dayKey) { return false; }
    public String formatDate(String date) { return date; }
}
