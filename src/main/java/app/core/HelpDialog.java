package app.core;

import android.app.Dialog;

import com.alrorex.iraniancalendar.CalendarActivity;

// SKELETON: to be filled in.
public class HelpDialog extends Dialog {
    public HelpDialog(CalendarActivity activity) {
        super(activity);
    }
}
