package com.alrorex.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.Calendar;
import java.util.Date;

import app.athan.AlarmSoundManager;
import app.core.AppSettings;
import app.widget.CalendarWidgetUpdater;

/**
 * Keeps the widget current and sets the alarm that calls the athan at the next prayer time.
 */
public class MyCalendarService extends Service {
    // Indexes into AppSettings.prayerDates of the five prayers that have an athan: fajr, dhuhr,
    // asr, maghrib, isha.
    public static final int[] ATHAN_TIMES = { 0, 2, 3, 5, 6 };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        CalendarWidgetUpdater.instance.sendCalendarWidgetUpdate(this);
        Date next = nextAthan();
        if (next != null) {
            Intent athan = new Intent(getPackageName() + ".CalendarActivity");
            athan.putExtra(AlarmSoundManager.EXTRA_ATHAN, true);
            PendingIntent operation = PendingIntent.getBroadcast(this, 0, athan, PendingIntent.FLAG_UPDATE_CURRENT);
            ((AlarmManager) getSystemService(ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, next.getTime(), operation);
        }
        return START_STICKY;
    }

    // The first athan time after now among today's and tomorrow's, on the place's clock.
    public Date nextAthan() {
        Date now = new Date();
        Calendar day = Calendar.getInstance(AppSettings.instance.placeTimeZone());
        for (int d = 0; d < 2; d++) {
            Date[] times = AppSettings.instance.prayerDates(day.get(Calendar.YEAR),
                    day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
            for (int i : ATHAN_TIMES) {
                if (times[i].after(now)) return times[i];
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
