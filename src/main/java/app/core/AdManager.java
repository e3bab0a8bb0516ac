package app.core;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.alrorex.iraniancalendar.CalendarActivity;

// SKELETON: to be filled in.
public class AdManager {
    public static AdManager instance = new AdManager();
    public boolean adLoaded, adClosed, adFailed, adRequested, adVisible, adPaused;
    public int counter, slot, baseSlot;
    public LinearLayout adContainer;
    public FrameLayout adFrame;

    public void load(CalendarActivity activity) {}
    public void loadAd(CalendarActivity activity) {}
    public void showAd(CalendarActivity activity, boolean enabled) {}
    public void handleAdClick(Activity activity, CommandListener listener, int id) {
        listener.onResult("" + id);
    }
}
