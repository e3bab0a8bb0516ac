/*
 * Runs on every start. When started with the athan extra, it first sends an ordered broadcast to a
 * listening calendar and checks afterwards whether a new player appeared. It then refreshes the
 * widget and sets one alarm that starts this service again at the next athan time from nextAthan.
 * Each athan therefore schedules the one after it.
 */
package com.alrorex.widget;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.util.Calendar;
import java.util.Date;

import com.alrorex.iraniancalendar.CalendarActivity;

import app.athan.AlarmSoundManager;
import app.core.AppSettings;
import app.widget.CalendarWidgetUpdater;

/**
 * Keeps the widget current and sets the alarm that calls the athan at the next prayer time. The
 * alarm starts this service again with the athan extra, which plays the athan and sets the next one.
 */
public class MyCalendarService extends Service {
    // Indexes into AppSettings.prayerDates of the five prayers that have an athan: fajr, dhuhr,
    // asr, maghrib, isha.
    public static final int[] ATHAN_TIMES = { 0, 2, 3, 5, 6 };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // intent is null when the system restarts the sticky service, so a plain restart only
        // refreshes and reschedules.
        if (intent != null && intent.hasExtra(AlarmSoundManager.EXTRA_ATHAN)) {
            // A resumed calendar plays it from the broadcast, which makes a new player; when none
            // did, the calendar starts with the athan extra and plays it from its launch intent.
            final MediaPlayer before = AlarmSoundManager.instance.mediaPlayer;
            Intent broadcast = new Intent(getPackageName() + ".CalendarActivity");
            broadcast.putExtra(AlarmSoundManager.EXTRA_ATHAN, true);
            // The result receiver runs after every other receiver of the ordered broadcast, so the
            // player check below sees what they did.
            sendOrderedBroadcast(broadcast, null, new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent received) {
                    // A different player object means a receiver already started the athan, so no
                    // activity is launched.
                    if (AlarmSoundManager.instance.mediaPlayer != before) return;
                    Intent calendar = new Intent(MyCalendarService.this, CalendarActivity.class);
                    calendar.putExtra(AlarmSoundManager.EXTRA_ATHAN, true);
                    // NEW_TASK is needed to start an activity from a Service context.
                    calendar.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(calendar);
                }
            }, null, Activity.RESULT_OK, null, null);
        }
        CalendarWidgetUpdater.instance.sendCalendarWidgetUpdate(this);
        Date next = nextAthan();
        if (next != null) {
            Intent athan = new Intent(this, MyCalendarService.class);
            athan.putExtra(AlarmSoundManager.EXTRA_ATHAN, true);
            // Request code 0 and FLAG_UPDATE_CURRENT keep one athan alarm, so each start replaces
            // the one before.
            PendingIntent operation = PendingIntent.getService(this, 0, athan, PendingIntent.FLAG_UPDATE_CURRENT);
            ((AlarmManager) getSystemService(ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, next.getTime(), operation);
        }
        // START_STICKY asks the system to restart the service with a null intent if it is killed.
        return START_STICKY;
    }

    // The first athan time after now among today's and tomorrow's, on the place's clock.
    public Date nextAthan() {
        Date now = new Date(AppSettings.instance.clock.millis());
        // The day is taken on the place's time zone, so "today" and "tomorrow" match the prayer
        // dates there.
        Calendar day = Calendar.getInstance(AppSettings.instance.placeTimeZone());
        day.setTime(now);
        for (int d = 0; d < 2; d++) {
            Date[] times = AppSettings.instance.prayerDates(day.get(Calendar.YEAR),
                    day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
            for (int i : ATHAN_TIMES) {
                // Example: at 21:00, after today's isha, no time is later, so the loop reaches
                // tomorrow's fajr.
                if (times[i].after(now)) return times[i];
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        // null, and so no alarm, when neither day has a later athan time.
        return null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
