/*
 * Finishes the calendar activity on click, whichever view the listener is attached to.
 */
package app.calendar;

import android.view.View;

import com.alrorex.iraniancalendar.CalendarActivity;

public class CloseClickListener implements View.OnClickListener {
    public final CalendarActivity activity;

    public CloseClickListener(CalendarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
