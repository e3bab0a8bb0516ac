/*
 * Opens the prayer time settings screen on click and marks the calendar activity as needing a
 * refresh.
 */
package app.calendar;

import android.content.Intent;
import android.view.View;

import com.alrorex.iraniancalendar.CalendarActivity;
import com.alrorex.prayer.PrayerTimeSettingActivity;

public class PrayerSettingsClickListener implements View.OnClickListener {
    public final CalendarActivity activity;

    public PrayerSettingsClickListener(CalendarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The flag is raised before the settings screen starts, marking the calendar's shown data
        // as stale.
        activity.needsRefresh = true;
        Intent intent = new Intent(activity.getApplicationContext(), PrayerTimeSettingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
