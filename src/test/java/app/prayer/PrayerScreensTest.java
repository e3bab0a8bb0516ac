package app.prayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alrorex.iraniancalendar.CalendarActivity;
import com.alrorex.iraniancalendar.R;
import com.alrorex.prayer.PrayerTimeSettingActivity;
import com.alrorex.qibla.QiblaActivity;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import app.core.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class PrayerScreensTest {
    ActivityController<CalendarActivity> calendar;
    CalendarActivity activity;

    @Before
    public void launch() {
        AppSettings.instance = new AppSettings();
        calendar = Robolectric.buildActivity(CalendarActivity.class).setup();
        activity = calendar.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // The screen the calendar starts on a click of the view.
    <T extends android.app.Activity> T open(int id, Class<T> type) {
        activity.findViewById(id).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    // Robolectric's own Geocoder shadow is set per instance, and updateLocation makes its own.
    @Implements(Geocoder.class)
    public static class NewYorkGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            Address address = new Address(Locale.US);
            address.setCountryName("United States");
            address.setLocality("New York");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = NewYorkGeocoder.class)
    public void disclosureAndGrantBringThePlace() {
        Context app = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled("gps", true);
        Location loc = new Location("gps");
        loc.setLatitude(40.7128);
        loc.setLongitude(-74.006);
        shadowOf(lm).setLastKnownLocation("gps", loc);

        AlertDialog disclosure = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Return", disclosure.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        disclosure.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String[] perms = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(perms);
        activity.onRequestPermissionsResult(1, perms, new int[] { 0, 0 });

        assertEquals("-18000000,0,United States,New York,40.7128,-74.006,0,-1,0,0",
                AppSettings.instance.getSetting(activity, "prayer_time_settings"));
        assertEquals("Complete setup for precise prayer time, New York", text(R.id.methodLocationInfo));
    }

    @Test
    public void setupScreenSavesAndTheCalendarShowsIt() {
        PrayerTimeSettingActivity setup = open(R.id.btnPrayerTimeSettings, PrayerTimeSettingActivity.class);
        assertTrue(setup.fastingBarCheck.isChecked());
        setup.methodSpinner.setSelection(2);
        setup.asrGroup.check(R.id.radioHanafi);
        setup.fastingBarCheck.setChecked(false);
        setup.findViewById(R.id.btnSavePrayerSettings).performClick();
        assertTrue(setup.isFinishing());
        assertEquals("12600000,2,United States,,35.6892,51.389,1,-1,1,1",
                AppSettings.instance.getSetting(activity, "prayer_time_settings"));

        calendar.pause().resume();
        assertEquals("Karachi & Hanafi", text(R.id.methodLocationInfo));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.settingsInformation).getVisibility());
    }

    @Test
    public void qiblaScreenShowsTheDirection() {
        QiblaActivity qibla = open(R.id.btnQibla, QiblaActivity.class);
        assertTrue(qibla.qiblaText.getText().toString().startsWith("Qibla: 218.4\u00b0 from north"));
    }
}
