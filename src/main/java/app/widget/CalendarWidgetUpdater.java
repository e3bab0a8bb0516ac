/*
 * Triggers a refresh of the calendar widget by sending it a broadcast, but only when a stored
 * setting marks the widget as enabled.
 */
package app.widget;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.alrorex.widget.ArabicCalendarWidget;

import app.core.AppSettings;

public class CalendarWidgetUpdater {

    public static CalendarWidgetUpdater instance = new CalendarWidgetUpdater();
    public Intent widgetIntent;
    public PendingIntent updatePendingIntent;

    // Asks the calendar widget to refresh itself, but only while it is enabled
    public void sendCalendarWidgetUpdate(Context context) {
        try {
            String widgetStatus = AppSettings.instance.getSetting(context, "APP_WIDGET");
            // A null value, or any value other than exactly "ENABLED", sends nothing.
            if (widgetStatus != null && widgetStatus.equals("ENABLED")) {
                widgetIntent = new Intent(context, ArabicCalendarWidget.class);
                widgetIntent.setAction("update_calendar_widget");
                // FLAG_CANCEL_CURRENT cancels any matching earlier PendingIntent with this request
                // code, so the freshly built intent is the one sent.
                updatePendingIntent = PendingIntent.getBroadcast(context, AppSettings.instance.requestCode, widgetIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                updatePendingIntent.send();
            }

        } catch (Exception ex) {
            // Any failure, including one from send(), is only logged here.
            ex.printStackTrace();
        }
    }

}
