/*
 * Refreshes location on click: it builds a new location provider for the activity's LocationHelper
 * and starts it with a LocationCallback. The work is posted to a Handler, so the click returns
 * before it runs, and every failure is printed and swallowed.
 */
package app.calendar;

import android.os.Handler;
import android.view.View;

import com.alrorex.iraniancalendar.CalendarActivity;

import app.core.AppSettings;
import app.location.LocationCallback;
import app.location.LocationHelper;
import d.a.a.a.b_2;

public class RefreshClickListener implements View.OnClickListener {
    public final CalendarActivity activity;

    public RefreshClickListener(CalendarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View p1) {
        try {
            // Skipped while purchaseState is 7. The posted runnable checks again, since the state may
            // change before it runs.
            if (AppSettings.instance.purchaseState != 7) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        LocationHelper helper = activity.reminderScheduler;
                        // When reminderScheduler is still null this throws NullPointerException,
                        // which the outer catch prints, so the refresh does nothing.
                        helper.getClass();
                        try {
                            if (AppSettings.instance.purchaseState != 7) {
                                try {
                                    CalendarActivity context = helper.context;
                                    // The provider needs the helper's context; a null one ends
                                    // this attempt with a printed exception.
                                    if (context == null)
                                        throw new IllegalArgumentException("Please provide a valid Context.");
                                    b_2 provider = new b_2(null, true, context, helper);
                                    // The new provider replaces any earlier one on the helper
                                    // before c is called with the callback.
                                    helper.provider = provider;
                                    provider.c(new LocationCallback(helper));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
