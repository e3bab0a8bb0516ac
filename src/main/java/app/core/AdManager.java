/*
 * Fills adViewContainer with a simple banner while ads are enabled and empties it otherwise,
 * binding the container from the activity when it is not yet bound. Each showAd call clears the
 * container first, so repeated calls never stack banners. Clicks routed through handleAdClick are
 * counted before they are passed on to the listener.
 */
package app.core;

import android.app.Activity;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrorex.iraniancalendar.CalendarActivity;
import com.alrorex.iraniancalendar.R;

/**
 * The app's own stand-in for the ad service, which is not rebuilt: while ads are on it shows a
 * plain placeholder banner in adViewContainer, and it counts the button clicks it hands on.
 */
public class AdManager {
    public static AdManager instance = new AdManager();
    public boolean adLoaded, adClosed, adFailed, adRequested, adVisible, adPaused;
    public int counter, slot, baseSlot;
    public LinearLayout adContainer;
    public FrameLayout adFrame;

    // Start-up asks for the first banner.
    public void load(CalendarActivity activity) {
        adRequested = true;
        loadAd(activity);
    }

    // Binds the container; onBackPressed drops it, so each resume binds it again.
    public void loadAd(CalendarActivity activity) {
        // The container is looked up again on each call, so the field always points at the
        // activity's current view with that id.
        adContainer = activity.findViewById(R.id.adViewContainer);
        adLoaded = true;
    }

    public void showAd(CalendarActivity activity, boolean enabled) {
        if (adContainer == null) loadAd(activity);
        adContainer.removeAllViews();
        adFrame = null;
        adVisible = enabled;
        if (!enabled) return;
        TextView banner = new TextView(activity);
        banner.setText("Ad");
        banner.setGravity(Gravity.CENTER);
        banner.setTextColor(0xFFFFFFFF);
        banner.setBackgroundColor(0xFF6A1B9A);
        banner.setPadding(0, 16, 0, 16);
        adFrame = new FrameLayout(activity);
        adFrame.addView(banner);
        adContainer.addView(adFrame);
    }

    // A click while ads are on is counted, then handled as usual.
    public void handleAdClick(Activity activity, CommandListener listener, int id) {
        counter++;
        // The id becomes a decimal string, the same form a view click sends to CommandListener.
        listener.onResult("" + id);
    }
}
