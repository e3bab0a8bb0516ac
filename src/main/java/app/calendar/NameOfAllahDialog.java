package app.calendar;

import android.app.Dialog;

import com.alrorex.iraniancalendar.CalendarActivity;

// SKELETON: to be filled in.
public class NameOfAllahDialog extends Dialog {
    public NameOfAllahDialog(CalendarActivity activity) {
        super(activity);
    }
}
