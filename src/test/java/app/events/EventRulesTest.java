/*
 * Checks CalendarUtils.daysLeft for each repeat type, and EventReceiver's notifications. An event
 * is a setting keyed EVENT|date|title with the value repeat|description|source. A fourth field,
 * TRUE, marks it as told. setUp replaces CalendarUtils.instance with one whose today() returns a
 * copy of the now field, so a test can move today by reassigning now.
 */
package app.events;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class EventRulesTest {
    Calendar now = new GregorianCalendar(2024, Calendar.MARCH, 31);
    Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppSettings.instance = new AppSettings();
        // A fixed today keeps the day counts independent of the test's date.
        CalendarUtils.instance = new CalendarUtils() {
            @Override
            public Calendar today() { return (Calendar) now.clone(); }
        };
        CalendarUtils.instance.context = context;
    }

    void save(String key, String value) { AppSettings.instance.saveSetting(context, 0, key, value); }
    String get(String key) { return AppSettings.instance.getSetting(context, key); }

    @Test
    public void daysLeftFollowsTheRepeatType() {
        CalendarUtils u = CalendarUtils.instance;
        assertEquals(0, u.daysLeft("2024-03-31", "Once"));
        // A past Once date gives a negative count, here three days back.
        assertEquals(-3, u.daysLeft("2024-03-28", "Once"));
        assertEquals(2, u.daysLeft("2024-04-02", "Yearly"));
        // Monthly counts to the next same day of the month; day 31 matches the fixed today, so the
        // count is 0.
        assertEquals(0, u.daysLeft("2023-01-31", "Monthly"));
        // Day 30 has already passed this month, so the next one is 30 days ahead.
        assertEquals(30, u.daysLeft("2024-03-30", "Monthly"));
        // Feb 29 falls on Feb 28 in a common year.
        assertEquals(334, u.daysLeft("2020-02-29", "Yearly"));
        now = new GregorianCalendar(2024, Calendar.APRIL, 30);
        // In a 30-day month a Monthly day 31 matches the last day, so the count is 0.
        assertEquals(0, u.daysLeft("2024-01-31", "Monthly"));
    }

    @Test
    public void receiverTellsEachEventTimeOnce() {
        save("EVENT|2024-04-08|Far", "Once||USER");
        save("EVENT|2024-03-30|Past", "Once||USER");
        String[] dates = { "2024-03-31", "2024-04-01", "2024-04-02", "2024-04-05" };
        String[] says = { " is on today", " is on tomorrow", " is on the day after tomorrow", " is 5 days later" };
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        // Two value fields give source NONE; a marked event (four fields) is not told again.
        for (int i = 0; i < 4; i++) {
            String key = "EVENT|" + dates[i] + "|E" + i;
            save(key, i == 0 ? "Once|x" : "Once||USER");
            // Each run tells one unmarked event that is due. Over the four rounds, events 0, 1, 2
            // and 5 days ahead each get their own wording.
            new EventReceiver().onReceive(context, new Intent());
            Notification n = shadowOf(nm).getAllNotifications().get(0);
            assertEquals("E" + i + says[i], n.extras.getString(Notification.EXTRA_TEXT));
            assertEquals(i == 0 ? "Once|x|NONE|TRUE" : "Once||USER|TRUE", get(key));
        }
        // Two events of one day share one notification; the other waits for the next alarm.
        save("EVENT|2024-04-03|A", "Once||USER");
        save("EVENT|2024-04-03|B", "Monthly|b|USER");
        new EventReceiver().onReceive(context, new Intent());
        // Exactly one of the two same-day events is marked after one run; the != compares the two
        // booleans.
        assertTrue(get("EVENT|2024-04-03|A").endsWith("TRUE") != get("EVENT|2024-04-03|B").endsWith("TRUE"));
        // An event 8 days ahead and one a day past stay unmarked, outside the told range.
        assertEquals("Once||USER", get("EVENT|2024-04-08|Far"));
        assertEquals("Once||USER", get("EVENT|2024-03-30|Past"));
    }
}
