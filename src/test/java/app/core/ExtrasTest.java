/*
 * Drives CalendarActivity under Robolectric: its buttons, the purchase flow, the athan sound, the
 * service and alarm that schedule it, and the home-screen widget. reset replaces the AppSettings,
 * AdManager and AlarmSoundManager singletons and clears b_2.paid, so state from one test or launch
 * cannot carry into the next. launch, click and text all run the main looper after each action,
 * because the activity posts work to it and started intents appear only afterwards. The service
 * tests build MyCalendarService from the intents the shadows recorded.
 */
package app.core;

import static org.junit.Assert.*;
import static java.util.Calendar.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.alrorex.iraniancalendar.CalendarActivity;
import com.alrorex.iraniancalendar.R;
import com.alrorex.personalbudget.PersonalBudgetActivity;
import com.alrorex.quran.MediaActivity;
import com.alrorex.widget.ArabicCalendarWidget;
import com.alrorex.widget.MyCalendarService;

import java.text.SimpleDateFormat;
import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import app.athan.AlarmSoundManager;
import app.calendar.CalendarModel;
import app.calendar.NameOfAllahDialog;
import d.a.a.a.b_2;

@RunWith(RobolectricTestRunner.class)
public class ExtrasTest {
    Intent start = new Intent(RuntimeEnvironment.getApplication(), CalendarActivity.class);

    @Before
    public void reset() {
        AppSettings.instance = new AppSettings();
        AdManager.instance = new AdManager();
        AlarmSoundManager.instance = new AlarmSoundManager();
        b_2.paid = false;
        // Each media source is given a MediaInfo of 1000 ms duration and no preparation delay, so
        // the shadow player can prepare and play whatever source the activity gives it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    CalendarActivity launch(Intent intent) {
        CalendarActivity a = Robolectric.buildActivity(CalendarActivity.class, intent).setup().get();
        idle();
        return a;
    }

    static void idle() {
        // Runs every task queued on the main looper, including those the actions above posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent click(CalendarActivity a, int id) {
        a.findViewById(id).performClick();
        idle();
        // getNextStartedActivity removes and returns the oldest recorded intent, so each click
        // reads the intent it caused, or null.
        return shadowOf(a).getNextStartedActivity();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void everyButtonWorksWithAdsOn() {
        CalendarActivity a = launch(start);
        ViewGroup ad = (ViewGroup) ((ViewGroup) a.findViewById(R.id.adViewContainer)).getChildAt(0);
        assertEquals("Ad", ((TextView) ad.getChildAt(0)).getText());
        // The decor view carries the immersive sticky flag once launched.
        assertTrue((a.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);

        assertEquals(PersonalBudgetActivity.class.getName(), click(a, R.id.btnBudget).getComponent().getClassName());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(MediaActivity.class.getName(), click(a, R.id.btnQuran).getComponent().getClassName());
        click(a, R.id.btnAllah);
        assertEquals(99, ((NameOfAllahDialog) ShadowDialog.getLatestDialog()).list.getAdapter().getCount());
        click(a, R.id.btnHelp);
        assertTrue(ShadowDialog.getLatestDialog() instanceof HelpDialog);

        // Facebook's button goes to its app only when it is installed.
        assertEquals(Intent.ACTION_CHOOSER, click(a, R.id.btnShare).getAction());
        assertEquals(Intent.ACTION_CHOOSER, click(a, R.id.btnFacebook).getAction());
        PackageInfo fb = new PackageInfo();
        fb.packageName = "com.facebook.katana";
        shadowOf(a.getPackageManager()).installPackage(fb);
        // Once that package is installed, the button's intent is aimed at it rather than a
        // chooser.
        assertEquals("com.facebook.katana", click(a, R.id.btnFacebook).getPackage());

        String store = "market://details?id=com.alrorex.iraniancalendar&reviewId=0";
        assertEquals(store, click(a, R.id.iconReview).getDataString());
        assertEquals(store, click(a, R.id.btnRating).getDataString());
        // AdManager.counter ends at 7 after the nine clicks above.
        assertEquals(7, AdManager.instance.counter);
    }

    @Test
    public void purchaseStaysUnpaidUnlessTheStandInIsPaid() {
        CalendarActivity a = launch(start);
        click(a, R.id.btnAdfree);
        // With b_2.paid false the click leaves purchaseState at 0, the button visible and the ad
        // still in its container.
        assertEquals(0, AppSettings.instance.purchaseState);
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnAdfree).getVisibility());
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.adViewContainer)).getChildCount());

        b_2.paid = true;
        click(a, R.id.btnAdfree);
        assertEquals(7, AppSettings.instance.purchaseState);
        for (int i = 0; i < 2; i++) {
            assertEquals(View.GONE, a.findViewById(R.id.btnAdfree).getVisibility());
            assertEquals(View.GONE, a.findViewById(R.id.adViewContainer).getVisibility());
            // A restart restores it from the stored setting alone.
            reset();
            a = launch(start);
        }
    }

    @Test
    public void athanIntentPlaysAndStopStops() {
        // The boolean extra "athan" makes the launch show the notification area and start
        // playback.
        CalendarActivity a = launch(new Intent(start).putExtra("athan", true));
        AlarmSoundManager m = AlarmSoundManager.instance;
        View area = a.findViewById(R.id.athanNotificationContainer);
        assertEquals(View.VISIBLE, area.getVisibility());
        var player = m.mediaPlayer;
        assertTrue(player.isPlaying());
        a.findViewById(R.id.stopButton).performClick();
        // Stop takes the player to the END state and hides the area.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertNotEquals(View.VISIBLE, area.getVisibility());

        // The alarm's broadcast plays it only with the extra.
        String action = a.getPackageName() + ".CalendarActivity";
        a.sendBroadcast(new Intent(action));
        idle();
        // A broadcast without the extra leaves mediaPlayer null.
        assertNull(m.mediaPlayer);
        a.sendBroadcast(new Intent(action).putExtra("athan", true));
        idle();
        assertEquals(View.VISIBLE, area.getVisibility());
        player = m.mediaPlayer;
        assertTrue(player.isPlaying());
        // Back stops the sound the same way the stop button does.
        a.onBackPressed();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void backStartsServiceOnceWhichSetsTheAthanAlarm() {
        var calendar = Robolectric.buildActivity(CalendarActivity.class, start).setup();
        CalendarActivity a = calendar.get();
        idle();
        // The widget flag is stored as ENABLED before back is pressed.
        AppSettings.instance.saveSetting(a, 0, "APP_WIDGET", "ENABLED");
        a.onBackPressed();
        var app = shadowOf(a.getApplication());
        Intent started = app.getNextStartedService();
        assertEquals(MyCalendarService.class.getName(), started.getComponent().getClassName());
        // A second poll returns null, so exactly one service start followed.
        assertNull(app.getNextStartedService());

        Robolectric.buildService(MyCalendarService.class, started).create().startCommand(0, 1);
        assertTrue(app.getBroadcastIntents().stream().anyMatch(i -> "update_calendar_widget".equals(i.getAction())));
        var alarm = shadowOf(a.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        // The scheduled alarm's PendingIntent carries the athan extra.
        assertTrue(shadowOf(alarm.operation).getSavedIntent().hasExtra("athan"));
        // The next of today's and tomorrow's fajr, dhuhr, asr, maghrib and isha.
        long now = System.currentTimeMillis(), next = Long.MAX_VALUE;
        Calendar day = Calendar.getInstance(AppSettings.instance.placeTimeZone());
        for (int d = 0; d < 2; d++, day.add(DAY_OF_MONTH, 1)) {
            var t = AppSettings.instance.prayerDates(day.get(YEAR), day.get(MONTH) + 1, day.get(DAY_OF_MONTH));
            // Of the eight times, indices 0, 2, 3, 5 and 6 are the ones compared; 1, 4 and 7 are
            // skipped.
            for (int i : new int[] { 0, 2, 3, 5, 6 }) {
                if (t[i].getTime() > now) next = Math.min(next, t[i].getTime());
            }
        }
        // The times carry the milliseconds of the moment they are computed at.
        assertEquals(next / 1000, alarm.getTriggerAtMs() / 1000);

        // At that time, with the calendar closed, the alarm's service call starts it with the athan.
        calendar.pause().stop().destroy();
        // The fixed clock makes the service see the trigger moment as now.
        AppSettings.instance.clock = Clock.fixed(Instant.ofEpochMilli(alarm.getTriggerAtMs()), ZoneOffset.UTC);
        shadowOf(a.getSystemService(AlarmManager.class)).fireAlarm(alarm);
        // fireAlarm only records the service start, so the test builds the service from that
        // recorded intent, with start id 2.
        Robolectric.buildService(MyCalendarService.class, app.getNextStartedService()).create().startCommand(0, 2);
        idle();
        Intent athan = app.getNextStartedActivity();
        assertEquals(CalendarActivity.class.getName(), athan.getComponent().getClassName());
        assertTrue(launch(athan).findViewById(R.id.athanNotificationContainer).isShown());
        assertTrue(AlarmSoundManager.instance.mediaPlayer.isPlaying());
        // After firing, a later alarm has been scheduled.
        assertTrue(shadowOf(a.getSystemService(AlarmManager.class)).getNextScheduledAlarm().getTriggerAtMs() > alarm.getTriggerAtMs());
    }

    @Test
    public void widgetShowsTodayOnceEnabled() {
        var c = RuntimeEnvironment.getApplication();
        var manager = AppWidgetManager.getInstance(c);
        var shadow = shadowOf(manager);
        // Placing the first widget enables it.
        int id = shadow.createWidget(ArabicCalendarWidget.class, R.layout.widget_calendar);
        assertEquals("ENABLED", AppSettings.instance.getSetting(c, "APP_WIDGET"));
        // Blanked, so that only the update sent by the calendar's start-up shows the dates.
        shadow.setAlwaysRecreateViewsDuringUpdate(true);
        // With recreation on, the shadow rebuilds the view from each update, so this blank layout
        // clears the dates. Only a later update can fill them.
        manager.updateAppWidget(id, new RemoteViews(c.getPackageName(), R.layout.widget_calendar));
        assertEquals("", text(shadow.getViewFor(id), R.id.widgetSolarDate));
        CalendarActivity a = launch(start);
        Calendar today = Calendar.getInstance();
        // toSolar takes a 1-based month, hence MONTH + 1. It returns year, month and day.
        int[] s = CalendarModel.toSolar(today.get(YEAR), today.get(MONTH) + 1, today.get(DAY_OF_MONTH));
        View view = shadow.getViewFor(id);
        // The solar text is day, month name and year. The month is 1-based, so the name index is
        // s[1] - 1.
        assertEquals(s[2] + " " + CalendarModel.SOLAR_MONTH_NAMES[s[1] - 1] + " " + s[0], text(view, R.id.widgetSolarDate));
        assertEquals(new SimpleDateFormat("d MMMM yyyy", Locale.US).format(today.getTime()), text(view, R.id.widgetGregorianDate));
        ((ArabicCalendarWidget) shadow.getAppWidgetProviderFor(id)).onDisabled(a);
        assertEquals("DISABLED", AppSettings.instance.getSetting(a, "APP_WIDGET"));
    }
}
