/*
 * Handles an alarm broadcast by keeping the device awake, asking CalendarUtils for upcoming events
 * and posting a notification for each new event time. For each event notified, it also saves a
 * setting whose key is built from the event's date and title. showNotification creates the "Event"
 * channel on Android O and later, then posts with a fixed id that opens CalendarActivity.
 */
package app.events;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.legacy.content.WakefulBroadcastReceiver;

import com.alrorex.iraniancalendar.CalendarActivity;
import com.alrorex.iraniancalendar.R;

import java.util.ArrayList;
import java.util.Calendar;

import app.core.AppSettings;

public class EventReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String message = "";

        PowerManager powerMgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on while the events are
        // processed.
        PowerManager.WakeLock wakeLock = powerMgr.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "Muslim:Event");
        wakeLock.acquire();

        try {
            // The alarm may fire while no screen of the app has set the context.
            CalendarUtils.instance.context = context.getApplicationContext();
            ArrayList<EventItem> events = CalendarUtils.instance.getUpcomingEvents(false);

            if (events.size() > 0) {
                long eventTime = 0;
                // eventTime holds the time of the last event notified, so an event is skipped only
                // when it shares a time with the one just before it in the list.
                for (EventItem item : events) {
                    Calendar c = item.toCalendar();

                    // only one notification per event time
                    if (eventTime != c.getTimeInMillis()) {
                        int days = CalendarUtils.instance.daysLeft(item.date, item.repeatType);

                        if (days == 0) {
                            message = item.title + " is on today";
                        } else {
                            // A negative count is shown as its absolute value, so -3 reads "3 days
                            // later".
                            if (days < 0)
                                days = -days;

                            if (days == 1)
                                message = item.title + " is on tomorrow";
                            else if (days == 2)
                                message = item.title + " is on the day after tomorrow";
                            else
                                message = item.title + " is " + days + " days later";
                        }

                        showNotification(context, "Event", message);
                        String eventKey = "EVENT|" + item.date + "|" + item.title;
                        // The stored value records repeatType, description and source, followed by
                        // "TRUE".
                        AppSettings.instance.saveSetting(context, 0, eventKey, item.repeatType + "|" + item.description + "|" + item.source + "|TRUE");

                        eventTime = c.getTimeInMillis();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        wakeLock.release();

    }

    public void showNotification(Context context, String title, String message) {
        Intent intent = new Intent(context, CalendarActivity.class);
        // The activity opens in a new task that replaces any existing one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

        // Channels exist only from Android O; creating one with an existing id again leaves it in
        // place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = title;
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel("Event", name, importance);
            channel.setDescription(message);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }

        NotificationCompat.Builder nb = new NotificationCompat.Builder(context, "Event")
                .setSmallIcon(R.drawable.ic_events)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true);

        NotificationManagerCompat nm = NotificationManagerCompat.from(context);
        // The notification id is always 1, so a later notification replaces the one shown before.
        nm.notify(1, nb.build());
    }
}
