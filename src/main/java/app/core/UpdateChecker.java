/*
 * Compares the version code returned by a request with AppSettings.versionCode and, when the
 * returned one is larger, shows a "Later"/"Yes" ChoiceDialog whose answer comes back through
 * onResult(Object). The shared instance keeps the Activity and marketUrl, and both must be set
 * before a result arrives.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Gets the newest version code from the server and, when it is newer than this app's, offers to
 * open the store page at marketUrl.
 */
public class UpdateChecker implements ResultCallback, CommandListener {
    public static UpdateChecker instance = new UpdateChecker();
    public boolean enabled = true;
    // The activity, set by ActivityInitRunnable; the dialog needs it.
    public Context context;
    public String marketUrl;

    @Override
    public void onResult(int code, String result) {
        // A failed request gives null, and parseInt throws; PostRequestTask swallows it.
        if (Integer.parseInt(result) > AppSettings.instance.versionCode) {
            // context is cast to Activity, so it must hold an Activity here; any other Context
            // throws ClassCastException.
            new ChoiceDialog((Activity) context, "Update", this, new String[] { "Later", "Yes" },
                    "A newer version of the app is available. Update now?", "").show();
        }
    }

    @Override
    public void onResult(Object msg) {
        // Only the second button, "Yes", opens the store page; "Later" or any other message does
        // nothing.
        if ("Yes".equals(msg)) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl)));
        }
    }
}
