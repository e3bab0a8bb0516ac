package app.core;

import static org.junit.Assert.*;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.time.Clock;
import java.time.ZoneOffset;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsPrayerTest {
    AppSettings s;

    @Before
    public void reset() {
        s = AppSettings.instance = new AppSettings();
    }

    String times(int y, int m, int d) {
        SimpleDateFormat f = new SimpleDateFormat("hh:mm a", Locale.US);
        f.setTimeZone(s.placeTimeZone());
        String t = "";
        for (Date date : s.prayerDates(y, m, d)) t += f.format(date) + ",";
        return t;
    }

    int indexAt(Date now) {
        s.clock = Clock.fixed(now.toInstant(), ZoneOffset.UTC);
        return s.getPrayerInfo(null, "").index;
    }

    @Test
    public void eightTimesInOrderAndTheAsrSchool() {
        // Tehran (the default place), Muslim World League, Shafii.
        assertEquals("03:04 AM,04:50 AM,12:03 PM,03:51 PM,07:15 PM,07:15 PM,08:54 PM,11:09 PM,",
                times(2024, 6, 1));
        // Hanafi moves Asr alone, later.
        s.asrMethod = app.prayer.PrayerConstants.HANAFI;
        assertEquals("03:04 AM,04:50 AM,12:03 PM,05:05 PM,07:15 PM,07:15 PM,08:54 PM,11:09 PM,",
                times(2024, 6, 1));
        // Dubai adds 3 minutes to maghrib: sunset stays the sun's.
        s.asrMethod = 0;
        s.calcMethod = 4;
        assertTrue(times(2024, 6, 1).contains("07:15 PM,07:18 PM"));
    }

    @Test
    public void prayerInfoAtItsBoundaries() {
        // Tehran is 3:30 ahead of UTC: fajr at 03:04 is still May 31 in UTC.
        Date[] june = s.prayerDates(2024, 6, 1);
        assertEquals(-1, indexAt(new Date(june[0].getTime() - 1)));
        assertEquals(0, indexAt(june[0]));
        assertEquals(2, indexAt(june[2]));
        assertEquals(6, indexAt(june[6]));
        Date[] winter = s.prayerDates(2024, 12, 21);
        assertEquals(6, indexAt(new Date(winter[7].getTime() - 1)));
        assertEquals(7, indexAt(winter[7]));
    }

    @Test
    public void applyLocationFindsTheCitysTimeZone() {
        Context c = RuntimeEnvironment.getApplication();
        assertTrue(s.applyLocation(c, "United States", "New York"));
        assertEquals(-5 * 3600000, s.timeZoneOffset);
        assertTrue(s.applyLocation(c, "Iran", "tehran"));
        assertEquals(12600000, s.timeZoneOffset);
        assertFalse(s.applyLocation(c, "Nowhere", "Atlantis"));
        assertFalse(s.applyLocation(c, "Iran", ""));
        assertEquals(12600000, s.timeZoneOffset);
    }

    @Test
    public void loadSettingsReadsTheStoredLine() {
        Context c = RuntimeEnvironment.getApplication();
        assertEquals(Locale.getDefault().getDisplayCountry(Locale.ENGLISH), s.detectCountry(c));
        s.saveSetting(c, 0, "prayer_time_settings", "19800000,2,India,Delhi,28.61,77.2,1,-1,1,1");
        s.loadSettings(c);
        assertEquals("19800000 2 India Delhi 28.61 77.2 1 1 1", s.timeZoneOffset + " " + s.calcMethod
                + " " + s.country + " " + s.city + " " + s.latitude + " " + s.longitude + " "
                + s.asrMethod + " " + s.calcEnabled + " " + s.ramadanMode);
        assertEquals("India", s.detectCountry(c));
    }
}
