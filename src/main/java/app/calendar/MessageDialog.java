package app.calendar;

import android.app.Dialog;

import com.alrorex.iraniancalendar.CalendarActivity;

import app.core.CommandListener;

// SKELETON: to be filled in.
public class MessageDialog extends Dialog {
    public MessageDialog(CalendarActivity activity, CommandListener listener, boolean isArabic) {
        super(activity);
    }
}
