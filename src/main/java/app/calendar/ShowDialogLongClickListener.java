package app.calendar;

import android.view.View;

import com.alrorex.iraniancalendar.CalendarActivity;

public class ShowDialogLongClickListener implements View.OnLongClickListener {
    public final CalendarActivity activity;

    public ShowDialogLongClickListener(CalendarActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        new MessageDialog(activity, activity, activity.isArabic).show();
		// Consumes the long press, so the title's click does not switch the calendar on release.
		return true;
    }
}
