package app.events;

import android.app.Activity;
import android.app.Dialog;

import app.core.CommandListener;

// SKELETON: to be filled in.
public class EventActionDialog extends Dialog {
    public EventActionDialog(Activity activity, EventItem item, CommandListener listener) {
        super(activity);
    }
}
