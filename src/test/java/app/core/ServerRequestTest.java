/*
 * Tests AppSettings.postRequest against StandInServer, and UpdateChecker's version check. setUp
 * gives AppSettings an appContext and starts the server before each test. postRequest answers
 * through a ResultCallback run on the main looper, so the test has to let that looper run before
 * results appear.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ServerRequestTest {

    @Before
    public void setUp() throws Exception {
        AppSettings.instance = new AppSettings();
        AppSettings.instance.appContext = RuntimeEnvironment.getApplication();
        StandInServer.start();
    }

    // success 1 hands the info on (here the day list CalendarActivity.onResult reads); success 0
    // hands null.
    @Test
    public void postRequestGivesInfoOrNull() throws Exception {
        final List<String> results = new ArrayList<>();
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onResult(int code, String result) {
                // Code and payload are recorded as one "code:result" string. substring(2) later
                // strips the leading "1:".
                results.add(code + ":" + result);
            }
        };
        AppSettings.instance.postRequest("t", new String[] { "action", "updated_time", "calendarfor" },
                new String[] { "updated_calendar2", "", "Iran" }, callback);
        AppSettings.instance.postRequest("t", new String[] { "action" }, new String[] { "nothing" }, callback);
        // The test polls up to 50 times, sleeping 100 ms and then running the looper, about five
        // seconds in all, and stops once both answers have arrived.
        for (int i = 0; i < 50 && results.size() < 2; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, results.size());
        JSONObject info = new JSONObject(results.get(0).substring(2));
        // calendardays is keyed by this year's March 21 date string. Its value is a JSON array
        // held as a string, and its first entry must begin with "Nowruz;;".
        String nowruz = new JSONArray(info.getJSONObject("calendardays").getString(java.time.Year.now() + "-03-21")).getString(0);
        assertTrue(nowruz.startsWith("Nowruz;;"));
        assertEquals("Iran", info.getJSONObject("updatedCalendar").getString("calendar_for"));
        // The second request still reports code 1, but with null as its result.
        assertEquals("1:null", results.get(1));
    }

    @Test
    public void updateOfferedOnlyForNewerVersion() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UpdateChecker checker = new UpdateChecker();
        checker.context = activity;
        checker.marketUrl = "market://details?id=com.alrorex.iraniancalendar";
        AppSettings.instance.versionCode = 33;
        // With versionCode 33, offered versions 32 and 33 raise no dialog; only the higher 34
        // does.
        checker.onResult(1, "32");
        checker.onResult(1, "33");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        checker.onResult(1, "34");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The positive button starts an ACTION_VIEW intent on marketUrl.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(checker.marketUrl, intent.getDataString());
    }
}
