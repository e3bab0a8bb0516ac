/*
 * Checks how CalendarActivity shows prayer times: the main row for today and for a tapped day, the
 * location disclosure and permission flow, the setup screen, the fasting bar, the Ramadan dialog
 * and the qibla figure. launch keeps the ActivityController, so tests can pause, resume or destroy
 * the activity. Expected values come from AppSettings.prayerDates for day d of the model's initial
 * month, formatted the way the screen formats them. They are then compared with the activity's
 * text views and layout weights.
 */
package app.prayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.location.*;
import android.os.Looper;
import android.widget.*;

import com.alrorex.iraniancalendar.*;
import com.alrorex.prayer.*;
import com.alrorex.qibla.*;

import java.text.SimpleDateFormat;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import app.calendar.*;
import app.core.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class PrayerScreensTest {
    ActivityController<CalendarActivity> calendar;
    CalendarActivity a;
    CalendarModel m;

    @Before
    public void launch() {
        AppSettings.instance = new AppSettings();
        calendar = Robolectric.buildActivity(CalendarActivity.class).setup();
        a = calendar.get();
        shadowOf(Looper.getMainLooper()).idle();
        m = CalendarModel.instance;
    }

    // Day d of today's month.
    Date[] dates(int d) {
        // initialMonth is 0-based, hence + 1. toGregorian returns year, month and day.
        int[] g = CalendarModel.toGregorian(m.initialYear, m.initialMonth + 1, d);
        return AppSettings.instance.prayerDates(g[0], g[1], g[2]);
    }

    String times(int d) {
        SimpleDateFormat f = new SimpleDateFormat("hh:mm a", Locale.US);
        f.setTimeZone(AppSettings.instance.placeTimeZone());
        String t = "";
        for (Date date : dates(d)) t += f.format(date) + ",";
        return t;
    }

    String shown() {
        String t = "";
        for (TextView v : a.prayerTimeMainViews) t += v.getText() + ",";
        return t;
    }

    String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    <T extends Activity> T open(int id, Class<T> type) {
        a.findViewById(id).performClick();
        return Robolectric.buildActivity(type, shadowOf(a).getNextStartedActivity()).setup().get();
    }

    @Test
    public void timesShowForTodayAndFollowATappedDay() {
        assertEquals(times(m.initialDay), shown());
        // The other day is 1 or 2, whichever is not today.
        int other = m.initialDay == 1 ? 2 : 1;
        // firstDayIndex is the cell of day 1, so day n sits at firstDayIndex + n - 1.
        a.dayCellLayouts[a.firstDayIndex + other - 1].performClick();
        assertEquals(times(other), shown());
    }

    // updateLocation makes its own Geocoder.
    @Implements(Geocoder.class)
    public static class NewYorkGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            Address place = new Address(Locale.US);
            place.setCountryName("United States");
            place.setLocality("New York");
            return Collections.singletonList(place);
        }
    }

    @Test
    @Config(shadows = NewYorkGeocoder.class)
    public void disclosureAndGrantBringThePlace() {
        Location loc = new Location("gps");
        loc.setLatitude(40.7128);
        loc.setLongitude(-74.006);
        ShadowLocationManager lm = shadowOf((LocationManager) a.getSystemService("location"));
        lm.setProviderEnabled("gps", true);
        // GPS is enabled with a last known location, so the activity can read these coordinates.
        lm.setLastKnownLocation("gps", loc);

        // The launch leaves a disclosure dialog showing, and its positive button requests the
        // permissions.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String[] perms = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        shadowOf(a.getApplication()).grantPermissions(perms);
        a.onRequestPermissionsResult(1, perms, new int[] { 0, 0 });
        // The result arrives twice, yet only one location listener is registered.
        a.onRequestPermissionsResult(1, perms, new int[] { 0, 0 });
        assertEquals(1, lm.getLocationUpdateListeners().size());

        // The stored line begins with an offset of -18000000 ms, five hours, then the geocoded
        // place and the coordinates.
        assertEquals("-18000000,0,United States,New York,40.7128,-74.006,0,-1,0,0",
                AppSettings.instance.getSetting(a, "prayer_time_settings"));
        assertEquals("Complete setup for precise prayer time, New York", text(R.id.methodLocationInfo));
        assertEquals(times(m.initialDay), shown());
        calendar.pause().stop().destroy();
        // Destroying the activity removes its location listener.
        assertEquals(0, lm.getLocationUpdateListeners().size());
    }

    @Test
    public void setupScreenSavesAndTheCalendarShowsIt() {
        PrayerTimeSettingActivity setup = open(R.id.btnPrayerTimeSettings2, PrayerTimeSettingActivity.class);
        setup.methodSpinner.setSelection(2);
        setup.asrGroup.check(R.id.radioHanafi);
        setup.fastingBarCheck.setChecked(false);
        setup.findViewById(R.id.btnSavePrayerSettings).performClick();
        // The second field holds spinner position 2 and the seventh holds the Hanafi choice as 1.
        // 12600000 ms is 3.5 hours.
        assertEquals("12600000,2,United States,,35.6892,51.389,1,-1,1,1",
                AppSettings.instance.getSetting(a, "prayer_time_settings"));

        // Pausing and resuming makes the calendar show the saved method and times.
        calendar.pause().resume();
        assertEquals("Karachi & Hanafi", text(R.id.methodLocationInfo));
        assertEquals(times(m.initialDay), shown());
        // With the fasting bar off, its container is hidden.
        assertFalse(a.findViewById(R.id.ramadanDurationContainer).isShown());
    }

    // Today's month shown as a past, this and a future month, "today" the 15th.
    @Test
    public void fastingBarFollowsTheDay() {
        int y = m.initialYear, mo = m.initialMonth;
        m.initialDay = 15;
        // Each case is year, month, day and whether the fast counts as passed. A past year, or day
        // 10 before today's 15, passes; day 20 or the next month does not.
        int[][] cases = { { y - 1, mo, 10, 1 }, { y, mo, 10, 1 }, { y, mo, 20, 0 }, { y, mo + 1, 20, 0 } };
        for (int[] c : cases) {
            Date[] t = dates(c[2]);
            // min is the span from time 0 to time 4 in minutes. p, the passed part, is either all
            // of it or none.
            long min = (t[4].getTime() - t[0].getTime()) / 60000, p = min * c[3];
            // For example, 845 minutes format as "14h 05m".
            String dur = String.format(Locale.US, "%02dh %02dm", min / 60, min % 60), no = "00h 00m";
            m.solarYear = c[0];
            m.solarMonth = c[1];
            a.updateRamadanTimes(c[2]);
            // The expected string joins the three texts and then the two weights, p and min - p.
            assertEquals("Today's Fasting: " + dur + "Passed " + (p > 0 ? dur : no) + "Remain "
                    + (p > 0 ? no : dur) + p + (min - p), text(R.id.textRamadanDuration)
                    + text(R.id.textPassedTime) + text(R.id.textRemainTime)
                    + weight(R.id.ramadanTimePassed) + weight(R.id.ramadanTimeRemains));
        }
        // The Gregorian calendar compares its shown month: one before today's fills the bar.
        a.isArabic = false;
        m.todayDay = 15;
        m.todayMonth = m.month + 1;
        // Day 20 of a month before today's leaves the remaining weight at 0.
        a.updateRamadanTimes(20);
        assertEquals(0, weight(R.id.ramadanTimeRemains));
    }

    long weight(int id) {
        // The float weight is cast to long to match the expected whole-minute values.
        return (long) ((LinearLayout.LayoutParams) a.findViewById(id).getLayoutParams()).weight;
    }

    @Test
    public void ramadanDialogAndQiblaShowTheirFigures() {
        a.findViewById(R.id.btnPrayerTime).performClick();
        RamadanTimingDialog dialog = (RamadanTimingDialog) ShadowDialog.getLatestDialog();
        assertEquals(m.monthTitle, shadowOf(dialog).getTitle());
        String[] t = times(3).split(",");
        // Row 2 is day 3, showing its time 0 as Fajr and time 4 as Sunset.
        assertEquals("3    Fajr " + t[0] + "    Sunset " + t[4], dialog.listView.getAdapter().getItem(2));
        String qibla = open(R.id.btnQibla, QiblaActivity.class).qiblaText.getText().toString();
        // Only the start of the qibla text is checked.
        assertTrue(qibla.startsWith("Qibla: 218.4\u00b0 from north"));
    }
}
