package app.calendar;

import android.view.View;

import com.alrorex.iraniancalendar.CalendarActivity;

public class ShowDialogLongClickListener implements View.OnLongClickListener {
    public final CalendarActivity activity;

    public ShowDialogLongClickListener(CalendarActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View p1) {
        new MessageDialog(activity, activity, activity.isArabic).show();
		// Returning false leaves the long press unconsumed after the message dialog opens.
		return false;
    }
}
