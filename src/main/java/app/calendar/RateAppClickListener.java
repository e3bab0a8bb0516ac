/*
 * Opens the store page for this app's own package through AppSettings.openStorePage, passing the
 * extra text &reviewId=0.
 */
package app.calendar;

import android.view.View;

import com.alrorex.iraniancalendar.CalendarActivity;

import app.core.AppSettings;

public class RateAppClickListener implements View.OnClickListener {
    public final CalendarActivity activity;

    public RateAppClickListener(CalendarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AppSettings.instance.openStorePage(activity, activity.getPackageName(), "&reviewId=0");
    }
}
