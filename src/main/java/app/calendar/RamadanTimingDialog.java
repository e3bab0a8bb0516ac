package app.calendar;

import android.app.Dialog;

import com.alrorex.iraniancalendar.CalendarActivity;

// SKELETON: to be filled in.
public class RamadanTimingDialog extends Dialog {
    public RamadanTimingDialog(CalendarActivity activity) {
        super(activity);
    }
}
