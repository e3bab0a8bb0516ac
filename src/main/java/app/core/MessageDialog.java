/*
 * Builds an AlertDialog that renders the given html as its message; the single OK button has no
 * listener and only closes the dialog.
 */
package app.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Html;

/**
 * Shows a title and an html text with one OK button.
 */
public class MessageDialog extends AlertDialog {

    public MessageDialog(Activity activity, String title, String html) {
        super(activity);
        setTitle(title);
        setMessage(Html.fromHtml(html));
        setButton(BUTTON_POSITIVE, "OK", (DialogInterface.OnClickListener) null);
    }
}
