/*
 * Checks AppSettings' prayer-time arithmetic: the eight times prayerDates gives for a day,
 * getPrayerInfo's current index against a fixed clock, applyLocation, and loadSettings parsing the
 * stored settings line. Each test gets a new AppSettings, so the asr school, method and location
 * changed by one test start from the defaults in the next.
 */
package app.core;

import static org.junit.Assert.*;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.time.*;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsPrayerTest {
    AppSettings s;
    Context c = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        s = AppSettings.instance = new AppSettings();
    }

    String june1() {
        SimpleDateFormat f = new SimpleDateFormat("hh:mm a", Locale.US);
        f.setTimeZone(s.placeTimeZone());
        String t = "";
        // The eight Dates are formatted in the place's time zone and joined with trailing commas.
        // The checks then compare exact strings in order.
        for (Date date : s.prayerDates(2024, 6, 1)) t += f.format(date) + ",";
        return t;
    }

    int indexAt(Date now) {
        // The fixed clock makes getPrayerInfo treat this instant as now.
        s.clock = Clock.fixed(now.toInstant(), ZoneOffset.UTC);
        return s.getPrayerInfo(c, "").index;
    }

    @Test
    public void eightTimesInOrderAndTheAsrSchool() {
        // Tehran (default), Muslim World League, Shafii.
        String shafii = "03:04 AM,04:50 AM,12:03 PM,03:51 PM,07:15 PM,07:15 PM,08:54 PM,11:09 PM,";
        assertEquals(shafii, june1());
        s.asrMethod = app.prayer.PrayerConstants.HANAFI;
        // Only the asr time moves with the Hanafi school; the rest of the string is unchanged.
        assertEquals(shafii.replace("03:51", "05:05"), june1());
        s.calcMethod = 4; // Dubai: maghrib 3 minutes after sunset
        assertTrue(june1().contains("07:15 PM,07:18 PM"));
    }

    @Test
    public void prayerInfoAtItsBoundaries() {
        // Fajr at 03:04 in Tehran is still May 31 in UTC.
        Date[] june = s.prayerDates(2024, 6, 1), winter = s.prayerDates(2024, 12, 21);
        // One millisecond before the first time gives -1 and the first time itself gives 0. The
        // same holds at the last time, 6 then 7, so the index changes exactly at each time.
        assertEquals(-1, indexAt(new Date(june[0].getTime() - 1)));
        assertEquals(0, indexAt(june[0]));
        assertEquals(6, indexAt(new Date(winter[7].getTime() - 1)));
        assertEquals(7, indexAt(winter[7]));
    }

    @Test
    public void applyLocationFindsTheCitysTimeZone() {
        assertTrue(s.applyLocation(c, "United States", "New York"));
        assertFalse(s.applyLocation(c, "Nowhere", "Atlantis"));
        // The failed lookup leaves the offset from the earlier success: -5 * 3600000 ms, five
        // hours behind UTC.
        assertEquals(-5 * 3600000, s.timeZoneOffset);
    }

    @Test
    public void loadSettingsReadsTheStoredLine() {
        // The line has ten comma-separated fields. The assertion reads nine of them; the -1 in the
        // eighth place is not among them. 19800000 ms is 5.5 hours.
        s.saveSetting(c, 0, "prayer_time_settings", "19800000,2,India,Delhi,28.61,77.2,1,-1,1,1");
        s.loadSettings(c);
        assertEquals("19800000 2 India Delhi 28.61 77.2 1 1 1", s.timeZoneOffset + " " + s.calcMethod
                + " " + s.country + " " + s.city + " " + s.latitude + " " + s.longitude + " "
                + s.asrMethod + " " + s.calcEnabled + " " + s.ramadanMode);
    }
}
