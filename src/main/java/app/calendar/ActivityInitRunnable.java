/*
 * Runs the calendar screen's startup work in order: it attaches the shared alarm sound manager to
 * this activity's views and launch intent, asks the widget to refresh, and then, only when online,
 * checks for an app update, requests fresh calendar data, loads ads and sets up location. Each
 * stage has its own try block, so an exception in one is printed and the later stages still run.
 * The store URL is picked before the version check is posted, and the update checker itself is
 * passed to postRequest.
 */
package app.calendar;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import com.alrorex.iraniancalendar.CalendarActivity;
import com.alrorex.iraniancalendar.R;

import app.athan.AlarmSoundManager;
import app.athan.StopAthanClickListener;
import app.core.AdManager;
import app.core.AppSettings;
import app.core.UpdateChecker;
import app.location.LocationHelper;
import app.widget.CalendarWidgetUpdater;

public class ActivityInitRunnable implements Runnable {
    public final CalendarActivity activity;

    public ActivityInitRunnable(CalendarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            AlarmSoundManager alarmSoundManager = AlarmSoundManager.instance;
            // The manager gets the activity, its container and its stop button before handleIntent
            // runs, so the launch intent is handled against this screen's views; the container
            // starts hidden.
            alarmSoundManager.activity = activity;
            alarmSoundManager.notificationContainer = activity.findViewById(R.id.athanNotificationContainer);
            alarmSoundManager.notificationContainer.setVisibility(View.INVISIBLE);
            alarmSoundManager.stopButton = activity.findViewById(R.id.stopButton);
            alarmSoundManager.stopButton.setOnClickListener(new StopAthanClickListener(alarmSoundManager));
            alarmSoundManager.handleIntent(activity.getIntent());
            CalendarWidgetUpdater.instance.sendCalendarWidgetUpdate(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Everything below is skipped when offline, and this runnable does not retry it later.
        if (AppSettings.instance.isOnline(activity)) {
            //update app if available
            UpdateChecker updateChecker = UpdateChecker.instance;
            if (updateChecker.enabled) {
                updateChecker.context = activity;
                if (AppSettings.instance.isOnline(updateChecker.context)) {
                    // The store scheme URL ends with the activity's own package name; the web URL
                    // in the catch uses the same name.
                    String finalUrl = "market://details?id=" + activity.getPackageName();
                    try {
                        // With no app for the store's scheme, the web page is kept instead.
                        if (new Intent(Intent.ACTION_VIEW, Uri.parse(finalUrl)).resolveActivity(activity.getPackageManager()) == null)
                            throw new ActivityNotFoundException();
                        updateChecker.marketUrl = finalUrl;
                    } catch (ActivityNotFoundException anfe) {
                        updateChecker.marketUrl = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
                    }
                    if (updateChecker.marketUrl != null) {
                        try {
                            // Any exception while posting the version check is dropped without
                            // being printed.
                            AppSettings.instance.postRequest("AppUpdater", new String[]{"action"}, new String[]{"versioncheck"}, updateChecker);
                        } catch (Exception e) {
                        }
                    }
                }
            }

            // prefetch online data
            try {
                // A missing stored time is sent as an empty string in the request below.
                String updatedTime = AppSettings.instance.getSetting(activity, "UPDATED_CALENDAR_TIME");
                // A calendarFor that is null or empty falls back to defaultCalendar for this
                // activity.
                String calFor = (AppSettings.instance.calendarFor != null && !AppSettings.instance.calendarFor.isEmpty()) ? AppSettings.instance.calendarFor : AppSettings.instance.defaultCalendar(activity);
                AppSettings.instance.postRequest(activity.logTag + "/onCreate()", new String[]{"action", "updated_time", "calendarfor"}, new String[]{"updated_calendar2", (updatedTime == null ? "" : updatedTime), calFor}, activity);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                AdManager.instance.load(activity);
                activity.hideAdsIfPurchased();
                // reminderScheduler is only assigned on this online path, and RefreshClickListener
                // reads it.
                activity.reminderScheduler = new LocationHelper(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // location: show the disclosure first when no location permission is granted
            try {
                // The check applies only from API 23 (M). The disclosure shows
                // only when neither coarse nor fine location is granted; otherwise location data
                // refreshes right away.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity.getApplicationContext()
                        .checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && activity.getApplicationContext().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    // When no location permission is granted, the disclosure dialog is shown here
                    // and requestLocation is not called.
                    AppSettings.instance.showAlertDialog(activity, "Disclosure",
                            "<b>Iranian Calendar App</b> collects location data to evaluate the precise prayer times according to your current location, even when the app is closed or not in use.<br/><br/>However, your location data is never used for tracking you.",
                            "Return", activity);
                } else {
                    activity.requestLocation();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
