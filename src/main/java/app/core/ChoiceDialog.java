package app.core;

import android.app.Activity;
import android.app.Dialog;

// SKELETON: to be filled in.
public class ChoiceDialog extends Dialog {
    public ChoiceDialog(Activity activity, String title, CommandListener listener, String[] buttons, String html, String tag) {
        super(activity);
    }
}
