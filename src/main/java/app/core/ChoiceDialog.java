/*
 * Builds a modal AlertDialog whose buttons each report their label with the tag appended, so one
 * listener can tell several dialogs apart. setCancelable(false) leaves the buttons as the only way
 * to close it.
 */
package app.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Html;

/**
 * Asks a question with up to three buttons and answers the listener with the chosen button's text
 * followed by the tag, for example "Yes4".
 */
public class ChoiceDialog extends AlertDialog {

    public ChoiceDialog(Activity activity, String title, final CommandListener listener, String[] buttons,
            String html, final String tag) {
        super(activity);
        setTitle(title);
        setMessage(Html.fromHtml(html));
        setCancelable(false);
        for (int i = 0; i < buttons.length; i++) {
            final String answer = buttons[i] + tag;
            // The last button is the positive one, the first of several the negative one.
            int slot = i == buttons.length - 1 ? BUTTON_POSITIVE : i == 0 ? BUTTON_NEGATIVE : BUTTON_NEUTRAL;
            setButton(slot, buttons[i], new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // A null listener lets the buttons just close the dialog.
                    if (listener != null) listener.onResult(answer);
                }
            });
        }
    }
}
