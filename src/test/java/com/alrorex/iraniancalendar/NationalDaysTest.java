/*
 * Checks how CalendarActivity fetches, stores and shows national days. Each test resets the shared
 * AppSettings and UpdateChecker singletons and starts the local HTTP server, then launches the
 * activity and waits for its start-up posts. Stored days are read back under keys of the form
 * CE:country:date, and the last update time under UPDATED_CALENDAR_TIME. One test follows a full
 * round trip and a relaunch, one cuts the network, and one feeds onResult broken or partial
 * replies directly.
 */
package com.alrorex.iraniancalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.core.AppSettings;
import app.core.UpdateChecker;
import app.events.DayEventsDialog;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NationalDaysTest {
    /**
     * The server sends each day for this year and the next, so the key is built from the current
     * year to match what gets stored.
     */
    static final String YEAR = "" + java.time.Year.now();
    static final String CHRISTMAS = "CE:United States:" + YEAR + "-12-25";
    Application app;

    @Before
    public void setUp() throws Exception {
        AppSettings.instance = new AppSettings();
        UpdateChecker.instance = new UpdateChecker();
        app = RuntimeEnvironment.getApplication();
        // start returns at once when a server is already running, so calling it before every test
        // opens no second one.
        StandInServer.start();
    }

    // Launches as Android does and gives the start-up posts time for their round trip.
    CalendarActivity launch() throws Exception {
        CalendarActivity activity = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        // Thirty rounds of idling the main looper and sleeping 100 ms give about three seconds for
        // the replies to arrive and for their posted results to run.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        return activity;
    }

    String setting(String key) {
        return AppSettings.instance.getSetting(app, key);
    }

    @Test
    public void nationalDaysComeFromTheServerOnce() throws Exception {
        // The saved prayer settings name United States, which the test later expects as
        // calendar_for, the country whose days are asked for.
        AppSettings.instance.saveSetting(app, 0, "prayer_time_settings",
                "12600000,0,United States,Tehran,35.6892,51.389,0,-1,1,0");
        CalendarActivity activity = launch();
        assertEquals("[\"Christmas Day;;A federal holiday\"]", setting(CHRISTMAS));
        assertEquals("2026-12-01T00:00:00", setting("UPDATED_CALENDAR_TIME"));
        assertEquals("United States", setting("calendar_for"));
        // One of the next months holds one of the stand-in's days.
        for (int i = 0; i < 12 && activity.nationalEventsJson.isEmpty(); i++) {
            // Passes the right arrow's id as a string, stepping on one month at a time, for at
            // most twelve tries, until nationalEventsJson has entries.
            activity.onResult("" + R.id.rightArrow);
        }
        assertFalse(activity.nationalEventsJson.isEmpty());
        // Tapping that day lists its national days; a row opens the day's text.
        String cell = activity.nationalEventsJson.keySet().iterator().next();
        activity.dayCellLayouts[Integer.parseInt(cell)].performClick();
        DayEventsDialog dialog = (DayEventsDialog) ShadowDialog.getLatestDialog();
        assertEquals("NATIONAL", dialog.events.get(0).source);
        dialog.adapter.getView(0, null, dialog.listView).performClick();
        AlertDialog text = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog shows the HTML as plain text, so tags are stripped from getEventsHtml and the
        // message is trimmed before the two are compared.
        assertEquals(activity.getEventsHtml(cell).replaceAll("<[^>]+>", ""), shadowOf(text).getMessage().toString().trim());

        // The second start sends the stored time; the server has nothing newer, so the deleted
        // day stays away.
        AppSettings.instance.saveSetting(app, 1, CHRISTMAS, null);
        launch();
        assertNull(setting(CHRISTMAS));
        assertEquals("2026-12-01T00:00:00", setting("UPDATED_CALENDAR_TIME"));
    }

    @Test
    public void offlineSkipsThePostsAndTheWebsite() throws Exception {
        // A null active network makes the app see itself as offline, so no start-up post is sent.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        CalendarActivity activity = launch();
        assertNull(setting("UPDATED_CALENDAR_TIME"));
        activity.findViewById(R.id.iconMuthoSoft).performClick();
        assertEquals("Connect to internet first", ShadowToast.getTextOfLatestToast());
        // No activity was started, so the tap on the website icon ended at the toast.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void onResultSurvivesBadJsonAndMissingKeys() throws Exception {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        CalendarActivity activity = launch();
        // Set directly because the network is off and no reply has filled them; onResult stores
        // days only for a country and, as the end of this test shows, only while calcEnabled is 1.
        AppSettings.instance.country = "United States";
        AppSettings.instance.calcEnabled = 1;
        // Neither a body that is not JSON nor an empty object may throw or store an update time.
        activity.onResult(1, "not json");
        activity.onResult(1, "{}");
        assertNull(setting("UPDATED_CALENDAR_TIME"));

        // Days without updatedTime are stored; updatedTime without updatedCalendar still stores
        // the time.
        activity.onResult(1, "{\"calendardays\":{\"" + YEAR + "-12-25\":\"[\\\"Christmas Day;;\\\"]\"}}");
        assertEquals("[\"Christmas Day;;\"]", setting(CHRISTMAS));
        activity.onResult(1, "{\"updatedTime\":\"T1\"}");
        assertEquals("T1", setting("UPDATED_CALENDAR_TIME"));

        // Without the prayer setup (calcEnabled 0) days are not stored.
        AppSettings.instance.calcEnabled = 0;
        activity.onResult(1, "{\"calendardays\":{\"" + YEAR + "-12-24\":\"[\\\"Eve;;\\\"]\"}}");
        assertNull(setting("CE:United States:" + YEAR + "-12-24"));
    }
}
