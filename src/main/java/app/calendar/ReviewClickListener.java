/*
 * Does the same as the rate button: opens this app's store page through AppSettings with
 * &reviewId=0.
 */
package app.calendar;

import android.view.View;

import com.alrorex.iraniancalendar.CalendarActivity;

import app.core.AppSettings;

public class ReviewClickListener implements View.OnClickListener {
    public final CalendarActivity activity;

    public ReviewClickListener(CalendarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AppSettings.instance.openStorePage(activity, activity.getPackageName(), "&reviewId=0");
    }
}
