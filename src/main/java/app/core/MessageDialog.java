package app.core;

import android.app.Activity;
import android.app.Dialog;

// SKELETON: to be filled in.
public class MessageDialog extends Dialog {
    public MessageDialog(Activity activity, String title, String html) {
        super(activity);
    }
}
