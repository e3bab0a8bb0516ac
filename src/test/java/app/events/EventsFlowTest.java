/*
 * Drives adding, listing, editing and deleting events through CalendarActivity's day cells,
 * DayEventsDialog, EventActionDialog and EventsActivity, using the real current date. launch
 * replaces the singletons, starts the activity and finds the cell whose cellDateKeys entry is
 * today's key. enter fills and saves the latest EventActionDialog, then runs the looper so the
 * save's effects show. Events are read back through the stored EVENT|date|title settings.
 */
package app.events;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alrorex.event.EventsActivity;
import com.alrorex.iraniancalendar.CalendarActivity;
import com.alrorex.iraniancalendar.R;

import java.util.Calendar;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.calendar.CalendarModel;
import app.core.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class EventsFlowTest {
    CalendarActivity a;
    /**
     * %tF formats as yyyy-MM-dd, the date form used in cellDateKeys and event keys.
     */
    String today = String.format(Locale.US, "%tF", Calendar.getInstance());
    int cell;

    @Before
    public void launch() {
        AppSettings.instance = new AppSettings();
        CalendarModel.instance = new CalendarModel();
        CalendarUtils.instance = new CalendarUtils();
        EventRepository.instance = new EventRepository();
        a = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        while (!today.equals(a.cellDateKeys[cell])) cell++;
    }

    void save(String key, String value) { AppSettings.instance.saveSetting(a, 0, key, value); }
    String get(String key) { return AppSettings.instance.getSetting(a, key); }

    void enter(String title, String description) {
        EventActionDialog d = (EventActionDialog) ShadowDialog.getLatestDialog();
        d.title.setText(title);
        d.description.setText(description);
        d.findViewById(R.id.btnSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void longPressAddsAnEventThatItsAlarmReminds() {
        a.dayCellLayouts[cell].performLongClick();
        // A title of only a space is refused and the dialog stays open.
        enter(" ", "");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        enter("Party", "");
        // The stored value is repeat type, empty description and source.
        assertEquals("Once||USER", get("EVENT|" + today + "|Party"));
        assertTrue(EventRepository.instance.hasEvents(cell));
        // Today's cell with an event uses this background resource.
        assertEquals(R.drawable.rounded_rectangle_current_and_important_date_bg,
                shadowOf(a.dayCellLayouts[cell].getBackground()).getCreatedFromResId());

        ShadowAlarmManager alarms = shadowOf(a.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The reminder alarm triggers at today().getTimeInMillis().
        assertEquals(CalendarUtils.instance.today().getTimeInMillis(), alarm.getTriggerAtMs());
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        Notification n = shadowOf(a.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Party is on today", n.extras.getString(Notification.EXTRA_TEXT));
        // Telling the event appends TRUE as its fourth field.
        assertEquals("Once||USER|TRUE", get("EVENT|" + today + "|Party"));
    }

    @Test
    public void tappingTheDayListsItsEvents() {
        // A dialog built directly for today's cell opens the new-event dialog, titled with
        // formatDate of today.
        new DayEventsDialog(a, cell, a).findViewById(R.id.bt1).performClick();
        assertEquals("New event on " + EventRepository.instance.formatDate(today),
                shadowOf(ShadowDialog.getLatestDialog()).getTitle());
        // These are stored after launch, so onResult("UpdateEvent") reloads them. The two-field
        // value gets source NONE and the four-field one is already notified.
        save("EVENT|" + today + "|Two", "Yearly|talk");
        save("EVENT|" + today + "|Four", "Once|tea|USER|TRUE");
        a.onResult("UpdateEvent");
        for (EventItem e : EventRepository.instance.events) {
            assertEquals(e.title.equals("Two") ? "NONE" : "USER", e.source);
            assertEquals(e.title.equals("Four"), e.notified);
        }
        a.dayCellLayouts[cell].performClick();
        DayEventsDialog day = (DayEventsDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, day.events.size());
        day.findViewById(R.id.bt1).performClick();
        enter("Lunch", "soup");
        // Saving from the day dialog adds the new event to its list.
        assertEquals(3, day.events.size());
        // A row's arrow edits that event.
        String old = day.events.get(0).title;
        View row = day.adapter.getView(0, null, day.listView);
        row.performClick();
        assertEquals(old, ((EventActionDialog) ShadowDialog.getLatestDialog()).title.getText().toString());
        enter("Dinner", "");
        // Renaming removes the old key, and the renamed event takes the first row.
        assertNull(get("EVENT|" + today + "|" + old));
        assertEquals("Dinner", day.events.get(0).title);
        // Without a description it is read-only, also in the reused row view.
        day.adapter.getView(0, row, day.listView).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void eventsScreenListsEditsAndDeletes() {
        save("EVENT|2020-01-05|Old", "Once||USER");
        a.findViewById(R.id.btnEvents).performClick();
        // EventsActivity is built from the intent btnEvents started.
        EventsActivity ev = Robolectric.buildActivity(EventsActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        EventsAdapter.EventViewHolder row = (EventsAdapter.EventViewHolder) ev.adapter.getView(0, null, ev.listView).getTag();
        // The text is daysFromToday's value plus " days"; this past date shows it in red.
        assertEquals(CalendarUtils.instance.daysFromToday("2020-01-05") + " days", row.daysLeft.getText().toString());
        assertEquals(a.getColor(R.color.text_events_red), row.daysLeft.getCurrentTextColor());

        row.editButton.performClick();
        enter("Older", "");
        assertNull(get("EVENT|2020-01-05|Old"));
        assertEquals("Older", ev.events.get(0).title);

        row = (EventsAdapter.EventViewHolder) ev.adapter.getView(0, null, ev.listView).getTag();
        row.deleteButton.performClick();
        // Delete asks first; the positive button removes the stored key and the list entry.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(get("EVENT|2020-01-05|Older"));
        assertEquals(0, ev.events.size());
    }
}
