/*
 * Hides the activity's settings info layout on click; INVISIBLE keeps its space in the layout, and
 * the clicked view itself is ignored.
 */
package app.calendar;

import android.view.View;

import com.alrorex.iraniancalendar.CalendarActivity;

public class HideViewClickListener implements View.OnClickListener {
    public final CalendarActivity activity;

    public HideViewClickListener(CalendarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.settingsInfoLayout.setVisibility(View.INVISIBLE);
    }
}
