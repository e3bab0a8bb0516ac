/*
 * Shows a six-row, 42-cell month grid in one of two calendar modes, which the title toggles
 * through `isArabic`. It colours each day by today, selected and event state, and under the grid
 * shows the chosen day's prayer times and a fasting-progress bar. `onCreate` posts setup to the
 * main looper, where `initViews` binds every view into flat arrays and `renderMonth` then fills
 * them from `CalendarModel.instance.buildMonthGrid()`. While rendering it loads each day's stored
 * and national events into `EventRepository.instance` and records the cell-id-to-position links
 * that `selectDay`, `setCellBackground` and the long-press dialog read later. Button clicks, ad
 * callbacks and dialogs all feed commands into `onResult(Object)`; downloaded calendar data
 * arrives through `onResult(int, String)`, and location fixes go through `updateLocation`; every
 * path ends in a fresh `renderMonth`.
 */
package com.alrorex.iraniancalendar;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alrorex.event.EventsActivity;
import com.alrorex.personalbudget.PersonalBudgetActivity;
import com.alrorex.prayer.PrayerTimeSettingActivity;
import com.alrorex.qibla.QiblaActivity;
import com.alrorex.quran.MediaActivity;
import com.alrorex.widget.MyCalendarService;

import app.athan.AlarmSoundManager;
import app.calendar.ActivityInitRunnable;
import app.calendar.CalendarModel;
import app.calendar.CloseClickListener;
import app.calendar.HideViewClickListener;
import app.calendar.NameOfAllahDialog;
import app.calendar.PrayerSettingsClickListener;
import app.calendar.RamadanTimingDialog;
import app.calendar.RateAppClickListener;
import app.calendar.RefreshClickListener;
import app.calendar.ReviewClickListener;
import app.calendar.ShowDialogLongClickListener;
import app.calendar.WebsiteClickListener;
import app.core.AdManager;
import app.core.AppSettings;
import app.core.CommandListener;
import app.core.HelpDialog;
import app.core.ResultCallback;
import app.core.TouchListener;
import app.data.EventDatabase;
import app.events.CalendarUtils;
import app.events.DayEventsDialog;
import app.events.EventActionDialog;
import app.events.EventItem;
import app.events.EventRepository;
import app.location.LocationHelper;
import app.prayer.PrayerConstants;
import app.prayer.PrayerTimeInfo;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Main calendar activity: renders the calendar grid, handles navigation,
 * events, national holidays, prayer-time display, and ad integration.
 */
public class CalendarActivity extends Activity implements CommandListener, ResultCallback {

    // -- Constants --
    public static final int MODE_STORE = 0;
    /**
     * Passed to `AppSettings.getPrayerInfo` when `updateRamadanTimes` works out which prayer time
     * is currently active.
     */
    public String logTag = "@CalendarActivity";

    // -- UI color resources --
    public int calendarDateColor;
    /**
     * These colours stay 0 until the runnable posted in `onCreate` reads them from resources, and
     * that happens before its first `renderMonth`. Each render first paints every cell in
     * `calendarDateColor`, then recolours today's cell with `currentDateColor` and days of a
     * neighbouring month with `otherMonthDateColor`.
     */
    public int currentDateColor;
    public int otherMonthDateColor;

    /**
     * Picks which of the two calendars the grid shows. It changes how `renderMonth` builds date
     * keys and labels, and which of the model's "today" fields `updateRamadanTimes` uses. It is
     * stored as setting "is_arabic" with value "1" or "0", and it defaults to true when that
     * setting is missing or unreadable.
     */
    public boolean isArabic;

    // -- Views (populated in initViews) --
    public TextView monthTitleFirst;
    /**
     * Both month titles are filled on every render: the first from `CalendarModel.monthTitle` in
     * upper case, the second from `rangeTitle`.
     */
    public TextView monthTitleSecond;
    /**
     * Copied in order into `weekdayHeaders` 0 to 6 by `initViews`; nothing else reads these names.
     */
    public String[] weekDayNames = { "SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT" };
    /**
     * Only slots 0 to 6 are bound and used; slot 7 stays null.
     */
    public TextView[] weekdayHeaders = new TextView[8];
    /**
     * Two text views per grid cell: slot `cell*2` holds the top label and `cell*2+1` the bottom
     * label. For example, row 2, column 3 is cell 17, so its texts are in slots 34 and 35.
     */
    public TextView[] dayCellTexts = new TextView[42 * 2];
    /**
     * Uses the same 0 to 7 order as `prayerTimeMainViews`, running from fajr to midnight.
     * `updateRamadanTimes` writes times only into the main views; these views only have their
     * colour changed.
     */
    public TextView[] prayerTimeSecondaryViews = new TextView[8];
    /**
     * Filled from `CalendarModel.dayCells` for the selected cell. Index 0 (fajr) and index 4
     * (sunset) are the two ends of the fasting bar.
     */
    public TextView[] prayerTimeMainViews = new TextView[8];
    /**
     * Indexed by grid position `row*7+col`, from 0 to 41. `renderMonth` reassigns each layout's
     * view id, giving a day of the shown month its 1-based cell id and any other cell -1.
     */
    public LinearLayout[] dayCellLayouts = new LinearLayout[42];
    /**
     * Hidden (INVISIBLE) once the "prayer_time_settings" setting exists, both at startup and on
     * every refreshing resume.
     */
    public RelativeLayout settingsInfoLayout;

    // -- State --
    public int firstDayIndex = -1;
    /**
     * Holds the 1-based cell id of the highlighted day, or -1 for none. Together with
     * `firstDayIndex`, the grid position of day 1, which the first in-month cell sets during each
     * render, it gives the position `firstDayIndex + id - 1`. For example, if day 1 sits at
     * position 3, cell id 10 is position 12.
     */
    public int selectedCellId = -1;
    /**
     * Set from the clicked layout's view id. `selectDay` acts only when it is above 0, so clicks
     * on days of a neighbouring month, whose id is -1, change nothing.
     */
    public int clickedCellId = -1;
    /**
     * Set before opening the prayer-settings or events screens and in `onBackPressed`. The next
     * `onResume` then re-reads settings and the mode preference and redraws the grid.
     */
    public boolean needsRefresh = true;
    /**
     * Keyed by grid position as a decimal string (for example "17"), not by date. The value is the
     * JSON array string stored under "CE:<country>:<dateKey>". It is cleared and rebuilt on each
     * render.
     */
    public HashMap<String, String> nationalEventsJson = new HashMap<>();
    /**
     * Maps a day's 1-based cell id (its view id) back to its grid position. The long-press handler
     * needs it to find the date key for the event dialog.
     */
    public HashMap<Integer, Integer> cellIdToPosition = new HashMap<>();
    /**
     * For each day of the shown month this holds either its cell id as text or part of its date;
     * other cells hold null after each render.
     */
    public String[] cellLabels = new String[42];
    /**
     * Holds the zero-padded "yyyy-MM-dd" key of each in-month cell, and "" for cells of a
     * neighbouring month. The long-press dialog reads it through `cellIdToPosition`.
     */
    public String[] cellDateKeys = new String[42];

    /**
     * A new helper is created on every `onResume`, replacing the previous one.
     */
    public LocationHelper reminderScheduler;
    // The one listener of requestLocation's updates; a new request and onDestroy remove it.
    public LocationListener locationListener;

    // -- Click handler for navigation buttons --
    public final View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With ads on, the view id goes to `AdManager` together with this activity as both
            // context and listener. Otherwise the id is turned into a decimal string and passed
            // straight to `onResult`, whose third block parses it back into a resource id.
            if (AppSettings.instance.adsEnabled) {
                AdManager.instance.handleAdClick(CalendarActivity.this, CalendarActivity.this, v.getId());
            } else {
                onResult("" + v.getId());
            }
        }
    };

    // -- Initialization --

    public static void initViews(CalendarActivity self) {
        // Static, but it works only on the given activity's fields. It must run after
        // `setContentView` and before the first `renderMonth`, because rendering dereferences
        // every array it fills. A screen height of -1 marks "unknown" and skips the size tuning
        // below.
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            self.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            AppSettings.instance.screenHeight = metrics.heightPixels;
        } catch (Exception ignored) {
            AppSettings.instance.screenHeight = -1;
        }

        self.monthTitleFirst = self.findViewById(R.id.monthTitle1);
        self.monthTitleSecond = self.findViewById(R.id.monthTitle2);

        // Weekday header views
        self.weekdayHeaders[0] = self.findViewById(R.id.day0);
        // Header slots 0 to 6 follow the layout ids day0 to day6, and the loop below labels them
        // from `weekDayNames` in the same order.
        self.weekdayHeaders[1] = self.findViewById(R.id.day1);
        self.weekdayHeaders[2] = self.findViewById(R.id.day2);
        self.weekdayHeaders[3] = self.findViewById(R.id.day3);
        self.weekdayHeaders[4] = self.findViewById(R.id.day4);
        self.weekdayHeaders[5] = self.findViewById(R.id.day5);
        self.weekdayHeaders[6] = self.findViewById(R.id.day6);

        for (int i = 0; i < 7; i++) {
            self.weekdayHeaders[i].setText(self.weekDayNames[i]);
        }

        // Each call binds the seven cells of one row. Row r fills grid positions r*7 to r*7+6, so
        // the six rows cover all 42 positions that `renderMonth` loops over.
        self.bindWeekRow(self.findViewById(R.id.row0), 0);
        self.bindWeekRow(self.findViewById(R.id.row1), 1);
        self.bindWeekRow(self.findViewById(R.id.row2), 2);
        self.bindWeekRow(self.findViewById(R.id.row3), 3);
        self.bindWeekRow(self.findViewById(R.id.row4), 4);
        self.bindWeekRow(self.findViewById(R.id.row5), 5);

        // The index order here, with 0 fajr, 4 sunset and 7 midnight, is the order
        // `updateRamadanTimes` relies on when it reads `dayCells` entries and highlights the
        // fasting bounds.
        self.prayerTimeMainViews[0] = self.findViewById(R.id.fajr);
        self.prayerTimeMainViews[1] = self.findViewById(R.id.sunrize);
        self.prayerTimeMainViews[2] = self.findViewById(R.id.dhuhr);
        self.prayerTimeMainViews[3] = self.findViewById(R.id.asr);
        self.prayerTimeMainViews[4] = self.findViewById(R.id.sunset);
        self.prayerTimeMainViews[5] = self.findViewById(R.id.magrib);
        self.prayerTimeMainViews[6] = self.findViewById(R.id.isha);
        self.prayerTimeMainViews[7] = self.findViewById(R.id.midnight);

        self.prayerTimeSecondaryViews[0] = self.findViewById(R.id.fajr0);
        self.prayerTimeSecondaryViews[1] = self.findViewById(R.id.sunrize0);
        self.prayerTimeSecondaryViews[2] = self.findViewById(R.id.dhuhr0);
        self.prayerTimeSecondaryViews[3] = self.findViewById(R.id.asr0);
        self.prayerTimeSecondaryViews[4] = self.findViewById(R.id.sunset0);
        self.prayerTimeSecondaryViews[5] = self.findViewById(R.id.magrib0);
        self.prayerTimeSecondaryViews[6] = self.findViewById(R.id.isha0);
        self.prayerTimeSecondaryViews[7] = self.findViewById(R.id.midnight0);

        // Responsive sizing based on screen height
        if (AppSettings.instance.screenHeight != -1) {
            // The title height and every text size are tuned only for screens under 801 px tall;
            // taller screens leave `titleHeight` at -1 and keep the layout's own sizes.
            LinearLayout titleLayout = self.findViewById(R.id.calendar_title);
            ViewGroup.LayoutParams lp = titleLayout.getLayoutParams();
            float density = self.getResources().getDisplayMetrics().density;

            int titleHeight = -1;
            int titleFontSize = 0;
            int subTitleFontSize = 0;
            int weekdayFontSize = 0;
            int prayerFontSize = 0;
            int cellTopFontSize = 0;
            int cellBottomFontSize = 0;

            // Below 601 px the numbers are used as they are: 28 px of title height and text sizes
            // of 8 to 14. `TextView.setTextSize(float)` reads these as sp.
            if (AppSettings.instance.screenHeight < 601) {
                titleHeight = 28;
                titleFontSize = 14;
                subTitleFontSize = 9;
                cellBottomFontSize = 8;
                cellTopFontSize = 9;
                weekdayFontSize = 9;
                prayerFontSize = 11;
            } else if (AppSettings.instance.screenHeight < 801) {
                // From 601 to 800 px each value is multiplied by the display density. At density
                // 2.0 the title becomes 76 px tall, and `setTextSize(20)` is called for the main
                // title, which is again read as sp.
                titleHeight = (int) (38 * density);
                titleFontSize = (int) (10 * density);
                subTitleFontSize = (int) (8 * density);
                cellBottomFontSize = (int) (6 * density);
                cellTopFontSize = (int) (7 * density);
                weekdayFontSize = (int) (7 * density);
                prayerFontSize = (int) (7 * density);
            }

            // The layout params object is changed in place, and `requestLayout` makes the new
            // height take effect.
            if (titleHeight != -1) {
                lp.height = titleHeight;
                titleLayout.requestLayout();

                self.monthTitleFirst.setTextSize(titleFontSize);
                self.monthTitleSecond.setTextSize(subTitleFontSize);

                for (int i = 0; i < 7; i++) {
                    self.weekdayHeaders[i].setTextSize(weekdayFontSize);
                }
                for (int i = 0; i < 8; i++) {
                    self.prayerTimeMainViews[i].setTextSize(prayerFontSize);
                    self.prayerTimeSecondaryViews[i].setTextSize(prayerFontSize);
                }
                // Uses the same slot formula as `bindDayCell`. For example, row 1, column 2 sets
                // slot 18 to the top size and slot 19 to the bottom size.
                for (int row = 0; row < 6; row++) {
                    for (int col = 0; col < 7; col++) {
                        self.dayCellTexts[row * 7 * 2 + col * 2].setTextSize(cellTopFontSize);
                        self.dayCellTexts[row * 7 * 2 + col * 2 + 1].setTextSize(cellBottomFontSize);
                    }
                }
            }
        }

        // Wire up all button click listeners
        self.findViewById(R.id.btnPrayerTimeSettings2).setOnClickListener(new PrayerSettingsClickListener(self));
        // Only the buttons given `buttonClickListener` go through the ad check and `onResult`. The
        // rest have their own listener classes, which receive this activity. The title has both a
        // long-click handler and a plain click that toggles the calendar mode.
        self.findViewById(R.id.btnCloseSettingsDirection).setOnClickListener(new HideViewClickListener(self));
        self.findViewById(R.id.calendar_title).setOnLongClickListener(new ShowDialogLongClickListener(self));
        self.findViewById(R.id.btnAdfree).setOnClickListener(new RefreshClickListener(self));
        self.findViewById(R.id.leftArrow).setOnClickListener(self.buttonClickListener);
        self.findViewById(R.id.rightArrow).setOnClickListener(self.buttonClickListener);
        self.findViewById(R.id.calendar_title).setOnClickListener(self.buttonClickListener);
        self.findViewById(R.id.btnPrayerTimeSettings).setOnClickListener(self.buttonClickListener);
        self.findViewById(R.id.btnBudget).setOnClickListener(self.buttonClickListener);
        self.findViewById(R.id.btnEvents).setOnClickListener(self.buttonClickListener);
        self.findViewById(R.id.btnAllah).setOnClickListener(self.buttonClickListener);
        self.findViewById(R.id.btnQuran).setOnClickListener(self.buttonClickListener);
        self.findViewById(R.id.btnShare).setOnClickListener(self.buttonClickListener);
        self.findViewById(R.id.btnFacebook).setOnClickListener(self.buttonClickListener);
        self.findViewById(R.id.btnPrayerTime).setOnClickListener(self.buttonClickListener);
        self.findViewById(R.id.btnHelp).setOnClickListener(self.buttonClickListener);
        self.findViewById(R.id.btnQibla).setOnClickListener(self.buttonClickListener);
        self.findViewById(R.id.iconReview).setOnClickListener(new RateAppClickListener(self));
        self.findViewById(R.id.btnRating).setOnClickListener(new ReviewClickListener(self));
        self.findViewById(R.id.iconMuthoSoft).setOnClickListener(new WebsiteClickListener(self));
        self.findViewById(R.id.btnExit).setOnClickListener(new CloseClickListener(self));
    }

    // -- Command handling --

    @Override
    public void onResult(Object arg) {
        // Handle year-jump commands: {"JumpYear", year}
        try {
            // The argument is tried three ways in turn, and a failed cast or parse in one block is
            // swallowed so the next block gets a chance. A `String[]` starting with "JumpYear"
            // changes the year. A String starting with "AddEvent", "UpdateEvent" or "Return" runs
            // one of those actions. Anything whose text parses as an int is treated as a view id.
            // For example, "2131230800" fails the array cast, matches no prefix, and is then
            // dispatched by the switch.
            String[] parts = (String[]) arg;
            if (parts[0].equals("JumpYear")) {
                int year = Integer.parseInt(parts[1]);
                // `solarMode` decides which year field receives the jump. The month table is
                // reloaded for that year in the same mode in both branches.
                if (CalendarModel.instance.solarMode) {
                    CalendarModel.instance.solarYear = year;
                    CalendarModel.instance.monthData = CalendarModel.instance.monthTable
                            .getMonths(year, CalendarModel.instance.solarMode);
                } else {
                    CalendarModel.instance.year = year;
                    CalendarModel.instance.monthData = CalendarModel.instance.monthTable
                            .getMonths(year, CalendarModel.instance.solarMode);
                }
                renderMonth(CalendarModel.instance.buildMonthGrid());
                return;
            }
        } catch (Exception ignored) {}

        // Handle event-modified commands
        try {
            // An array argument fails this cast and ends up here in the catch. Its `toString()`
            // then also fails to parse in the third block, so a non-"JumpYear" array has no
            // effect.
            String cmd = (String) arg;
            if (cmd.startsWith("AddEvent") || cmd.startsWith("UpdateEvent")) {
                renderMonth(CalendarModel.instance.buildMonthGrid());
                return;
            }
            // This branch does not return. After the permission request the third block runs,
            // `parseInt` fails on the text, and the exception is ignored.
            if (cmd.startsWith("Return")) {
                String[] permissions = new String[] {
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
                };
                // Request code 1 is the one `onRequestPermissionsResult` answers by calling
                // `requestLocation`.
                requestPermissions(permissions, 1);
            }
        } catch (Exception ignored) {}

        // Handle navigation/action commands by resource ID
        try {
            Intent intent;
            // `arg.toString()` also accepts an Integer argument. The literal case below leads to
            // `selectDay`, which acts on whatever `clickedCellId` the last day click left.
            int resourceId = Integer.parseInt(arg.toString());
            switch (resourceId) {
                case R.id.leftArrow:
                    renderMonth(CalendarModel.instance.previousMonth());
                    return;

                case R.id.rightArrow:
                    renderMonth(CalendarModel.instance.nextMonth());
                    return;

                case 20151121:
                    selectDay();
                    return;

                case R.id.calendar_title:
                    // Flipping the mode asks `CalendarModel` to turn the selected cell id into the
                    // matching id in the other calendar, so the same day stays selected. The new
                    // mode is saved, and `onResume` later compares it with this field.
                    isArabic = !isArabic;
                    selectedCellId = CalendarModel.instance.selectDay(isArabic, selectedCellId);
                    AppSettings.instance.saveSetting(this, MODE_STORE, "is_arabic", isArabic ? "1" : "0");
                    renderMonth(CalendarModel.instance.buildMonthGrid());
                    return;

                case R.id.btnAllah:
                    new NameOfAllahDialog(this).show();
                    return;

                case R.id.btnHelp:
                    new HelpDialog(this).show();
                    return;

                case R.id.btnPrayerTime:
                    new RamadanTimingDialog(this).show();
                    return;

                case R.id.btnPrayerTimeSettings:
                    // Marks the grid as stale so that coming back from the settings screen
                    // re-reads the settings and redraws the grid in `onResume`.
                    needsRefresh = true;
                    intent = new Intent(getApplicationContext(), PrayerTimeSettingActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    return;

                case R.id.btnEvents:
                    needsRefresh = true;
                    intent = new Intent(getApplicationContext(), EventsActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    return;

                case R.id.btnShare:
                    AppSettings.instance.share(this, false,
                            getResources().getString(R.string.app_name)
                            + " is an exciting and useful app. I would like to share it with you.");
                    return;

                case R.id.btnBudget:
                    intent = new Intent(getApplicationContext(), PersonalBudgetActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    return;

                case R.id.btnFacebook:
                    AppSettings.instance.share(this, true,
                            getString(R.string.app_name)
                            + " is an exciting and useful app. I would like to share it with you.");
                    return;

                case R.id.btnQuran:
                    // The media screen opens only while external storage reports MEDIA_MOUNTED; in
                    // any other state a long toast is shown instead.
                    String state = Environment.getExternalStorageState();
                    if (Environment.MEDIA_MOUNTED.equals(state)) {
                        intent = new Intent(getApplicationContext(), MediaActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else {
                        Toast.makeText(this, "External memory card is not ready", Toast.LENGTH_LONG).show();
                    }
                    return;

                case R.id.btnQibla:
                    intent = new Intent(getApplicationContext(), QiblaActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    return;

                // -1 is the value of `View.NO_ID`; receiving it closes the activity.
                case -1:
                    finish();
                    return;
            }
        } catch (Exception ignored) {}
    }

    // -- Data loading --

    @Override
    public void onResult(int resultCode, String json) {
        // Only result code 1 with a non-empty body is processed. Everything after this is parsed
        // as one JSON object, and an error at the top level is only printed.
        if (resultCode != 1 || json.isEmpty()) return;
        try {
            JSONObject obj = new JSONObject(json);
            boolean calendarUpdated = false;

            // Process calendar day events from bulk update
            if (AppSettings.instance.calcEnabled != 0 && !obj.isNull("calendardays")) {
                // Before the new day list is stored, every row whose key starts with
                // "CE:<country>:" is deleted. Dates missing from the new payload therefore do not
                // keep old holiday data. The pattern is built from the current country, so other
                // countries' rows stay.
                try {
                    EventDatabase db = new EventDatabase(this);
                    String deleteSql = "DELETE FROM key_value_pairs WHERE keyname LIKE ?";
                    Object[] deleteArgs = { "CE:" + AppSettings.instance.country + ":%" };
                    SQLiteDatabase sqlDb = db.getWritableDatabase();
                    try {
                        sqlDb.execSQL(deleteSql, deleteArgs);
                    } catch (Exception e) {
                        // If the delete fails, the database helper handles the error and the
                        // delete runs once more. A second failure skips `db.close()` and lands in
                        // the outer catch, but the storing step below still runs.
                        db.handleError(sqlDb, e);
                        sqlDb.execSQL(deleteSql, deleteArgs);
                    }
                    db.close();
                } catch (Exception ignored) {}

                try {
                    // If "calendardays" is not a JSON object, `getJSONObject` throws and this
                    // block leaves `calendarUpdated` false.
                    obj.getString("calendardays"); // validate
                    JSONObject calendarDays = obj.getJSONObject("calendardays");
                    Iterator<String> keys = calendarDays.keys();
                    while (keys.hasNext()) {
                        String date = keys.next();
                        String value = calendarDays.getString(date);
                        // Each date is saved under "CE:<country>:<date>", the same key
                        // `renderMonth` later reads with `getSetting`. The date text must
                        // therefore match the zero-padded keys that `renderMonth` builds.
                        AppSettings.instance.saveSetting(this, MODE_STORE,
                                "CE:" + AppSettings.instance.country + ":" + date, value);
                    }
                    calendarUpdated = true;
                } catch (Exception e) {
                    // This only covers the day list; the "updatedTime" block below can still set
                    // the flag to true.
                    calendarUpdated = false;
                }
            }

            // Process calendar metadata updates
            if (!obj.isNull("updatedTime")) {
                // The update time is saved first. If "updatedCalendar" is then missing or not an
                // object, the time stays saved, no keys are copied and the flag is left unchanged.
                // Each entry is otherwise stored under its own key exactly as received.
                try {
                    String updatedTime = obj.getString("updatedTime");
                    AppSettings.instance.saveSetting(this, MODE_STORE, "UPDATED_CALENDAR_TIME", updatedTime);
                    JSONObject updatedCalendar = obj.getJSONObject("updatedCalendar");
                    Iterator<String> keys = updatedCalendar.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        String value = updatedCalendar.getString(key);
                        AppSettings.instance.saveSetting(this, MODE_STORE, key, value);
                    }
                    calendarUpdated = true;
                } catch (Exception ignored) {}
            }

            // The model is rebuilt and the month redrawn only when one of the two blocks stored
            // new data.
            if (calendarUpdated) {
                CalendarModel.instance.initialize(this, isArabic);
                renderMonth(CalendarModel.instance.buildMonthGrid());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // -- Ad integration --

    public void hideAdsIfPurchased() {
        try {
            LinearLayout adfreeBtn = (LinearLayout) findViewById(R.id.btnAdfree);
            // A `purchaseState` of 7 turns ads off for the session and hides both the ad-free
            // button and the ad container. Any other value leaves both views and the flag as they
            // are.
            if (AppSettings.instance.purchaseState == 7) {
                AppSettings.instance.adsEnabled = false;
                adfreeBtn.setVisibility(View.GONE);
                findViewById(R.id.adViewContainer).setVisibility(View.GONE);
            }

            // Defer ad loading to next run loop tick
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    // The ad load is posted even when ads were just switched off above; what
                    // `loadAd` does in that case is decided inside `AdManager`.
                    AdManager.instance.loadAd(CalendarActivity.this);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // -- Event loading --

    public final void loadEventsForDate(int cellPosition, String dateKey) {
        // Appends to the shared event list without clearing it. `renderMonth` clears the list once
        // before its loop and calls this once per in-month cell, so the list ends up holding every
        // event of the shown month, each tagged with its grid position.
        EventRepository repo = EventRepository.instance;
        int cursorCount = 0;
        EventDatabase dbHelper = null;
        Cursor cursor = null;
        try {
            dbHelper = new EventDatabase(CalendarUtils.instance.context);
            // Matches keys of the form "EVENT|<dateKey>|…" in the key-value table. Column 0 is the
            // key and column 1 the value.
            String sql = "SELECT * FROM key_value_pairs WHERE keyname LIKE 'EVENT|" + dateKey + "|%'";
            cursor = dbHelper.query(sql);
            cursorCount = cursor.getCount();
            if (cursorCount > 0) {
                while (cursor.moveToNext()) {
                    try {
                        // The key splits into "EVENT", the date and one more field. The value
                        // splits on '|': two parts give a "NONE" type and false, three parts use
                        // the third as the type, and four parts set the flag to true while the
                        // fourth part is ignored. A value with only one part throws on
                        // `valueParts[1]`; only that row is skipped.
                        String[] keyParts = cursor.getString(0).split("\\|");
                        String[] valueParts = cursor.getString(1).split("\\|");

                        if (valueParts.length == 2) {
                            repo.events.add(new EventItem(cellPosition, keyParts[1], keyParts[2],
                                    valueParts[0], valueParts[1], "NONE", false));
                        } else {
                            repo.events.add(new EventItem(cellPosition, keyParts[1], keyParts[2],
                                    valueParts[0], valueParts[1], valueParts[2],
                                    valueParts.length == 4));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Cursor and helper are closed in `finally`, so they are released even when the query
            // itself throws.
            if (cursor != null) cursor.close();
            if (dbHelper != null) dbHelper.close();
        }

        // Load national holidays from JSON cache
        try {
            // `renderMonth` fills this cell's entry just before calling here. Each array element
            // becomes a "NATIONAL" event with every ";;" removed, so "Title;;Detail" is stored as
            // "TitleDetail". A malformed array stops adding at the failing element.
            if (nationalEventsJson.containsKey("" + cellPosition)) {
                String jsonStr = nationalEventsJson.get("" + cellPosition);
                JSONArray holidays = new JSONArray(jsonStr);
                for (int i = 0; i < holidays.length(); i++) {
                    EventRepository.instance.addEvent(cellPosition, dateKey,
                            holidays.getString(i).replace(";;", ""), "", "", "NATIONAL", false);
                }
            }
        } catch (Exception ignored) {}
    }

    // -- Location handling --

    public final void updateLocation(Location loc) {
        // Only `IOException` from the geocoder is caught. If the lookup fails that way, the
        // settings save, `updateLocationInfo`, the model refresh and the redraw are all skipped;
        // the coordinates, though, are already stored.
        try {
            Geocoder geo = new Geocoder(this, Locale.getDefault());
            AppSettings.instance.latitude = loc.getLatitude();
            AppSettings.instance.longitude = loc.getLongitude();

            // Reverse geocoding asks for at most one address. An empty list skips the place-name
            // and settings update but still refreshes and redraws below.
            List<Address> addresses = geo.getFromLocation(
                    AppSettings.instance.latitude,
                    AppSettings.instance.longitude,
                    1);

            if (addresses.size() > 0) {
                Address addr = addresses.get(0);
                String countryName = addr.getCountryName();
                String cityName = addr.getSubLocality();

                // City names are tried in order: sub-locality, locality, sub-admin area, admin
                // area, then the empty string. This keeps `cityName` non-null for the comparisons
                // below.
                if (cityName == null) {
                    cityName = addr.getLocality();
                    if (cityName == null) cityName = addr.getSubAdminArea();
                    if (cityName == null) cityName = addr.getAdminArea();
                    if (cityName == null) cityName = "";
                }

                // Short-circuit order matters. `applyLocation` is called only when a country is
                // known and either the country or the city differs, ignoring case, from the stored
                // one. Only when it returns false does the time zone fall back to the device's raw
                // offset, which `getRawOffset` gives without daylight saving.
                if (countryName != null
                        && (!countryName.equalsIgnoreCase(AppSettings.instance.country)
                                || !cityName.equalsIgnoreCase(AppSettings.instance.city))
                        && !AppSettings.instance.applyLocation(this, countryName, cityName)) {
                    TimeZone tz = Calendar.getInstance().getTimeZone();
                    AppSettings.instance.timeZoneOffset = tz.getRawOffset();
                }

                // An empty city leaves the stored city unchanged, and a null country leaves the
                // stored country unchanged.
                if (countryName != null) AppSettings.instance.country = countryName;
                if (cityName.length() > 0) AppSettings.instance.city = cityName;

                // Ten comma-separated fields are saved, in this order: offset, calculation method,
                // country, city, latitude, longitude, asr method, -1, `calcEnabled`,
                // `ramadanMode`. For example: "12600000,7,X,Y,35.7,51.4,0,-1,1,0".
                AppSettings.instance.saveSetting(this, MODE_STORE, "prayer_time_settings",
                        AppSettings.instance.timeZoneOffset + ","
                        + AppSettings.instance.calcMethod + ","
                        + AppSettings.instance.country + ","
                        + AppSettings.instance.city + ","
                        + AppSettings.instance.latitude + ","
                        + AppSettings.instance.longitude + ","
                        + AppSettings.instance.asrMethod
                        + ",-1,"
                        + AppSettings.instance.calcEnabled + ","
                        + AppSettings.instance.ramadanMode);
            }

            // Redraws even when no address came back, so the grid always reflects the new
            // coordinates.
            updateLocationInfo();
            CalendarModel.instance.refresh();
            renderMonth(CalendarModel.instance.buildMonthGrid());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // -- UI rendering --

    @SuppressLint("DefaultLocale")
    public final void renderMonth(String[][] grid) {
        // Reset so that the first in-month cell of this render sets it again; positions of
        // selected days are computed from it throughout the loop.
        firstDayIndex = -1;

        monthTitleFirst.setText(CalendarModel.instance.monthTitle.toUpperCase());
        monthTitleSecond.setText(CalendarModel.instance.rangeTitle);

        // Events and id mappings from the previous month are dropped here, because
        // `loadEventsForDate` only appends and `cellIdToPosition` only adds.
        EventRepository.instance.events.clear();
        cellIdToPosition.clear();

        // The model's month is 0-based. For example, year 2024 with month 0 gives "2024-01", the
        // prefix of each date key in the non-Arabic branch.
        int monthNum = CalendarModel.instance.month + 1;
        String currentMonthYear = CalendarModel.instance.year + "-"
                + (monthNum < 10 ? "0" + monthNum : monthNum);
        nationalEventsJson.clear();
        int cellId = 0;

        // `grid[i][0]` holds the top label and `grid[i][1]` a dash-separated date. Every cell
        // first gets the default colours and background, so no highlight from the previous month
        // remains.
        for (int i = 0; i < 42; i++) {
            cellLabels[i] = null;
            dayCellTexts[i * 2].setTextColor(calendarDateColor);
            dayCellTexts[i * 2 + 1].setTextColor(calendarDateColor);
            dayCellLayouts[i].setBackgroundResource(R.drawable.bg_date_cell);

            if (grid[i][0] != null) {
                // Day from previous/next month (extra days marked with "-")
                if (grid[i][0].length() > 2) {
                    // Any top label longer than two characters marks a day of a neighbouring
                    // month. Only the text after its last '-' is shown, so a label ending in "-30"
                    // shows "30".
                    dayCellTexts[i * 2].setTextColor(otherMonthDateColor);
                    dayCellTexts[i * 2 + 1].setTextColor(otherMonthDateColor);
                    dayCellTexts[i * 2].setText(grid[i][0].substring(grid[i][0].lastIndexOf("-") + 1));
                    // View id -1 makes a click on this cell leave `clickedCellId` at -1, which
                    // `selectDay` ignores. A long press finds no entry in `cellIdToPosition` and
                    // fails inside its own try.
                    dayCellLayouts[i].setId(-1);
                    cellDateKeys[i] = "";
                } else {
                    // Main month day
                    if (firstDayIndex < 0) firstDayIndex = i;

                    // The date key stays "" if parsing below fails. The national-events lookup and
                    // `loadEventsForDate` then run with that empty key.
                    String dateKey = "";
                    StringBuilder ymdBuilder;
                    try {
                        // In this mode the key is rebuilt from `grid[i][1]` with month and day
                        // zero-padded, so "1445-9-3" becomes "1445-09-03". The other mode joins
                        // the model's year and month prefix with the padded day number, so day 7
                        // gives "2024-01-07".
                        if (isArabic) {
                            String[] ymd = grid[i][1].split("-");
                            int month = Integer.parseInt(ymd[1]);
                            int day = Integer.parseInt(ymd[2]);

                            if (month < 10) {
                                ymdBuilder = new StringBuilder();
                                ymdBuilder.append(ymd[0]).append("-0").append(month);
                            } else {
                                ymdBuilder = new StringBuilder();
                                ymdBuilder.append(ymd[0]).append("-").append(month);
                            }

                            ymdBuilder.append("-");
                            if (day < 10) {
                                ymdBuilder.append("0");
                            }
                            ymdBuilder.append(day);
                            dateKey = ymdBuilder.toString();
                        } else {
                            int day = Integer.parseInt(grid[i][0]);
                            ymdBuilder = day < 10
                                    ? new StringBuilder().append(currentMonthYear).append("-0")
                                    : new StringBuilder().append(currentMonthYear).append("-");
                            dateKey = ymdBuilder.append(day).toString();
                        }

                        // The date key is stored per grid position, which lets the long-press
                        // handler find it from a cell id through `cellIdToPosition`.
                        cellDateKeys[i] = dateKey;

                        // Load national holidays for this date
                        String json = AppSettings.instance.getSetting(this,
                                "CE:" + AppSettings.instance.country + ":" + dateKey);
                        // A missing setting leaves this cell without a map entry, and both the 0x1
                        // background flag and the national events of `loadEventsForDate` key off
                        // that entry.
                        if (json != null) {
                            nationalEventsJson.put("" + i, json);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Cell ids count the in-month days from 1, so a day's id equals its number in
                    // the grid's top label order. With `firstDayIndex` 3, day 1 is at position 3
                    // and day 15 at position 17.
                    cellId++;
                    dayCellLayouts[i].setId(cellId);
                    // `isToday` is given the day number parsed from the top label. When it
                    // matches, today becomes the selection and the prayer panel switches to it.
                    boolean isToday = CalendarModel.instance.isToday(Integer.parseInt(grid[i][0]));

                    // Highlight current date
                    if (isToday) {
                        selectedCellId = cellId;
                        dayCellTexts[i * 2].setTextColor(currentDateColor);
                        dayCellTexts[i * 2 + 1].setTextColor(currentDateColor);
                        dayCellLayouts[i].setBackgroundResource(R.drawable.rounded_rectangle_current_date_bg);
                        updateRamadanTimes(selectedCellId);
                    }

                    dayCellTexts[i * 2].setText(grid[i][0]);

                    // Restore selected-day highlight
                    if (selectedCellId != -1 && !CalendarModel.instance.isToday(selectedCellId)) {
                        // The selected day's position is computed from `firstDayIndex`, not from
                        // `i`. Because this runs on each loop pass, the highlight can land on a
                        // cell that a later pass repaints.
                        dayCellLayouts[firstDayIndex + selectedCellId - 1].setBackgroundResource(
                                R.drawable.rounded_rectangle_selected_date_bg);
                        updateRamadanTimes(selectedCellId);
                    }

                    // Click: select day / show events
                    dayCellLayouts[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The view id read here is the 1-based cell id assigned in this
                            // render, so a click always refers to the current month's numbering.
                            clickedCellId = v.getId();
                            selectDay();
                        }
                    });

                    // Long-click: show event actions
                    dayCellLayouts[i].setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            try {
                                clickedCellId = v.getId();
                                // Maps the cell id back to its grid position. That position is the
                                // `EventItem` index, and its stored date key tells the dialog
                                // which day it acts on.
                                int index = cellIdToPosition.get(clickedCellId);
                                new EventActionDialog(CalendarActivity.this,
                                        new EventItem(index, cellDateKeys[index], "", "", "", "", false),
                                        CalendarActivity.this).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Consumes the long press, so the day's click does not run when the
                            // finger lifts.
                            return true;
                        }
                    });

                    // Assign logical cell id
                    dayCellLayouts[i].setId(cellId);
                    // The same today check runs again after the id is reassigned. Today and an
                    // older selection are handled as exclusive cases in this second pass.
                    isToday = CalendarModel.instance.isToday(Integer.parseInt(grid[i][0]));

                    // Highlight current date (again, for the logical cell id)
                    if (isToday) {
                        selectedCellId = cellId;
                        dayCellTexts[i * 2].setTextColor(currentDateColor);
                        dayCellTexts[i * 2 + 1].setTextColor(currentDateColor);
                        dayCellLayouts[i].setBackgroundResource(R.drawable.rounded_rectangle_current_date_bg);
                        updateRamadanTimes(selectedCellId);
                    }
                    // Restore selected-day highlight (again)
                    else if (selectedCellId != -1 && !CalendarModel.instance.isToday(selectedCellId)) {
                        dayCellLayouts[firstDayIndex + selectedCellId - 1].setBackgroundResource(
                                R.drawable.rounded_rectangle_selected_date_bg);
                        updateRamadanTimes(selectedCellId);
                    }

                    // Set cell label
                    if (isArabic) {
                        // In this mode the label is the cell id as text, for example "12".
                        // Otherwise it is `grid[i][1]` after its first '-', so "2024-01-07" gives
                        // "01-07".
                        cellLabels[i] = "" + cellId;
                    } else {
                        cellLabels[i] = grid[i][1]
                                .substring(grid[i][1].indexOf("-") + 1);
                    }

                    // Load stored events for this day
                    loadEventsForDate(i, dateKey);

                    // Events are loaded before the mapping and the background are set, so
                    // `setCellBackground` can see both this day's stored events and its national
                    // entry. It is called with `isSelected` false, which replaces any highlight
                    // painted earlier in this pass.
                    cellIdToPosition.put(cellId, i);

                    // Apply background for current date and/or events
                    setCellBackground(i, isToday, false);
                }

                // Every non-null cell, in or out of the month, shows the part of `grid[i][1]`
                // after its last '-' as its bottom label; for "1445-09-03" that is "03".
                dayCellTexts[i * 2 + 1].setText(grid[i][1].substring(grid[i][1].lastIndexOf("-") + 1));
            }
        }
    }

    public final void updateLocationInfo() {
        // With no city known the info line is left as it is. An empty country also leaves it
        // unchanged.
        if (AppSettings.instance.city == null) return;

        String country = AppSettings.instance.country;
        if (country != null && !country.isEmpty()) {
            try {
                String method;
                if (AppSettings.instance.calcEnabled > 0) {
                    // The method and asr names are shown only once `calcEnabled` is positive;
                    // otherwise a setup prompt is shown. An out-of-range method index throws, and
                    // the catch below keeps the old text.
                    String methodName = PrayerConstants.METHOD_NAMES[AppSettings.instance.calcMethod];
                    String asrName = AppSettings.instance.asrMethod == PrayerConstants.HANAFI
                            ? "Hanafi" : "Shafii";
                    method = methodName + " & " + asrName;
                } else {
                    method = "Complete setup for precise prayer time";
                }

                TextView infoView = findViewById(R.id.methodLocationInfo);
                // The city is appended only when it is longer than three characters, so a
                // three-letter name is left out and a four-letter one is shown.
                String suffix = AppSettings.instance.city.length() > 3
                        ? ", " + AppSettings.instance.city : "";
                infoView.setText(method + suffix);
            } catch (Exception ignored) {}
        }
    }

    // -- Ramadan / prayer-time display --

    @SuppressLint("DefaultLocale")
    public final void updateRamadanTimes(int cellId) {
        // `cellId` is 1-based and `dayCells` 0-based, hence the `- 1`. An out-of-range id throws
        // and the whole update is skipped by the outer catch, so the previous times stay on
        // screen.
        try {
            Object[] dayTimes = CalendarModel.instance.dayCells[cellId - 1];
            // Colours are reset for as many entries as the day provides, at most eight views. Each
            // time is written in upper case, which lets the parsing below strip " AM" and " PM"
            // reliably.
            int textColor = getResources().getColor(R.color.text_prayer_times);

            // Reset all prayer time labels
            for (int i = 0; i < dayTimes.length; i++) {
                prayerTimeMainViews[i].setTextColor(textColor);
                prayerTimeSecondaryViews[i].setTextColor(textColor);
                prayerTimeMainViews[i].setText(dayTimes[i].toString().toUpperCase());
            }

            // A non-zero `ramadanMode` hides the fasting panel; only 0 shows it and highlights
            // fajr and sunset.
            if (AppSettings.instance.ramadanMode != 0) {
                findViewById(R.id.ramadanDurationContainer).setVisibility(View.GONE);
            } else {
                // Highlight Fajr (index 0) and sunset (index 4) for Ramadan
                int highlightColor = getResources().getColor(R.color.foreground_highlight_5prayertimes);
                prayerTimeSecondaryViews[0].setTextColor(highlightColor);
                prayerTimeSecondaryViews[4].setTextColor(highlightColor);
                prayerTimeMainViews[0].setTextColor(highlightColor);
                prayerTimeMainViews[4].setTextColor(highlightColor);

                try {
                    findViewById(R.id.ramadanDurationContainer).setVisibility(View.VISIBLE);

                    // Compute fasting duration from Fajr to sunset
                    String fajrStr = dayTimes[0].toString().toUpperCase().replace(" AM", "");
                    // Fajr has " AM" removed and sunset " PM", so "4:35 AM" is read as 4:35 and
                    // "7:10 PM" as 7:10. The 12 hours for PM are added below.
                    String sunsetStr = dayTimes[4].toString().toUpperCase().replace(" PM", "");
                    String[] fajrParts = fajrStr.split(":");
                    String[] sunsetParts = sunsetStr.split(":");

                    // Both bounds are put on one minute scale that also counts days, so they can
                    // be compared with `currentTime`. For cell 5, fajr 4:35 gives 5*1440+275=7475,
                    // and sunset 7:10 PM gives 5*1440+720+430=8350, a duration of 875 minutes,
                    // shown as "14h 35m".
                    int daysBefore = cellId * 24 * 60;
                    int startTime = Integer.parseInt(fajrParts[0]) * 60 + daysBefore
                            + Integer.parseInt(fajrParts[1]);
                    daysBefore += 12 * 60;
                    int endTime = Integer.parseInt(sunsetParts[0]) * 60 + daysBefore
                            + Integer.parseInt(sunsetParts[1]);

                    int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                    int currentMinute = Calendar.getInstance().get(Calendar.MINUTE);
                    // The current time uses the same day-based scale, taking today's day from
                    // `initialDay` or `todayDay` depending on the mode. At 10:00 on day 5 this is
                    // 600+7200=7800.
                    int currentTime = currentHour * 60
                            + (isArabic
                                    ? CalendarModel.instance.initialDay
                                    : CalendarModel.instance.todayDay) * 24 * 60
                            + currentMinute;

                    // Total duration
                    int durationMinutes = endTime - startTime;
                    // Hours and minutes are split by integer division and zero-padded to two
                    // digits, so 875 minutes becomes "14h 35m".
                    int durHours = durationMinutes / 60;
                    int durMins = durationMinutes - durHours * 60;
                    String durationStr = new StringBuilder()
                            .append(durHours < 10 ? "0" + durHours : durHours)
                            .append("h ")
                            .append(durMins < 10 ? "0" + durMins : durMins)
                            .append("m")
                            .toString();
                    ((TextView) findViewById(R.id.textRamadanDuration)).setText("Today's Fasting: " + durationStr);

                    // Passed time
                    int passedTime = currentTime - startTime;
                    // Continuing the example, 7800-7475=325 minutes have passed ("05h 25m") and
                    // 550 remain ("09h 10m"). A later day such as cell 6 gives a negative value
                    // and shows nothing passed, while an earlier day shows the whole duration
                    // passed.
                    int passedWeight;
                    if (passedTime <= 0) {
                        passedTime = 0;
                        ((TextView) findViewById(R.id.textPassedTime)).setText("Passed 00h 00m");
                        ((TextView) findViewById(R.id.textRemainTime)).setText("Remain " + durationStr);
                        passedWeight = 0;
                    } else if (passedTime >= durationMinutes) {
                        ((TextView) findViewById(R.id.textPassedTime)).setText("Passed " + durationStr);
                        ((TextView) findViewById(R.id.textRemainTime)).setText("Remain 00h 00m");
                        // Clamping keeps the bar weights from going outside 0 to `durationMinutes`
                        // when the selected day is already over.
                        passedTime = durationMinutes;
                        passedWeight = durationMinutes;
                    } else {
                        int passedH = passedTime / 60;
                        int passedM = passedTime - passedH * 60;
                        String passedStr = new StringBuilder()
                                .append(passedH < 10 ? "0" + passedH : passedH)
                                .append("h ")
                                .append(passedM < 10 ? "0" + passedM : passedM)
                                .append("m")
                                .toString();
                        ((TextView) findViewById(R.id.textPassedTime)).setText("Passed " + passedStr);

                        // Remaining time
                        int remain = durationMinutes - passedTime;
                        int remainH = remain / 60;
                        int remainM = remain - remainH * 60;
                        String remainStr = new StringBuilder()
                                .append(remainH < 10 ? "0" + remainH : remainH)
                                .append("h ")
                                .append(remainM < 10 ? "0" + remainM : remainM)
                                .append("m")
                                .toString();
                        ((TextView) findViewById(R.id.textRemainTime)).setText("Remain " + remainStr);
                        passedWeight = passedTime;
                    }

                    // Compare today's date with the shown month for the bar weights
                    if (isArabic) {
                        // The day-based result holds only when the shown month is today's month.
                        // An earlier year or month fills the bar completely, and a later one
                        // empties it, whatever the day.
                        if (CalendarModel.instance.initialYear > CalendarModel.instance.solarYear) {
                            passedWeight = durationMinutes;
                        } else if (CalendarModel.instance.initialYear < CalendarModel.instance.solarYear) {
                            passedWeight = 0;
                        } else if (CalendarModel.instance.initialMonth > CalendarModel.instance.solarMonth) {
                            passedWeight = durationMinutes;
                        } else if (CalendarModel.instance.initialMonth < CalendarModel.instance.solarMonth) {
                            passedWeight = 0;
                        }
                    } else {
                        if (CalendarModel.instance.todayYear > CalendarModel.instance.year) {
                            passedWeight = durationMinutes;
                        } else if (CalendarModel.instance.todayYear < CalendarModel.instance.year) {
                            passedWeight = 0;
                        } else if (CalendarModel.instance.todayMonth > CalendarModel.instance.month) {
                            passedWeight = durationMinutes;
                        } else if (CalendarModel.instance.todayMonth < CalendarModel.instance.month) {
                            passedWeight = 0;
                        }
                    }

                    // Apply layout weights for passed/remaining bars
                    LinearLayout passedBar = findViewById(R.id.ramadanTimePassed);
                    LinearLayout remainBar = findViewById(R.id.ramadanTimeRemains);
                    LinearLayout.LayoutParams passedLP = (LinearLayout.LayoutParams) passedBar.getLayoutParams();
                    LinearLayout.LayoutParams remainLP = (LinearLayout.LayoutParams) remainBar.getLayoutParams();
                    // The two weights always add up to `durationMinutes`, so the bars split the
                    // row in proportion. In the example that is 325 to 550.
                    passedLP.weight = passedWeight;
                    passedBar.setLayoutParams(passedLP);
                    remainLP.weight = durationMinutes - passedWeight;
                    remainBar.setLayoutParams(remainLP);
                } catch (Exception e) {
                    // Any parse or layout failure, such as a time without ':', hides the panel
                    // instead of leaving stale values.
                    e.printStackTrace();
                    findViewById(R.id.ramadanDurationContainer).setVisibility(View.GONE);
                }
            }

            // Highlight the currently active prayer time if today is selected
            if (CalendarModel.instance.isToday(cellId)) {
                // Only when the shown cell is today is the current prayer looked up. Its index
                // uses the same 0 to 7 order as the views, and -1 means no prayer is highlighted.
                PrayerTimeInfo ptInfo = AppSettings.instance.getPrayerInfo(this, logTag);
                if (ptInfo.index > -1) {
                    int selectedColor = getResources().getColor(R.color.text_prayer_times_selected);
                    prayerTimeMainViews[ptInfo.index].setTextColor(selectedColor);
                    prayerTimeSecondaryViews[ptInfo.index].setTextColor(selectedColor);
                }
            }
        } catch (Exception ignored) {}
    }

    // -- Cell background logic --

    /**
     * Sets the background resource of a calendar cell based on bitwise state flags:
     *   0x1    - has national events
     *   0x10   - has events in the repository
     *   0x100  - is today
     *   0x1000 - is selected
     */
    public final void setCellBackground(int cellIndex, boolean isCurrent, boolean isSelected) {
        // The flags are matched below as decimals: 1 is national, 16 stored events, 256 today and
        // 4096 selected. For example, today with stored events gives 16|256=272, which selects the
        // current-and-important drawable. All 16 combinations have a case.
        int flags = 0;
        try {
            // National status comes from `nationalEventsJson` keyed by the grid position, so this
            // cell's entry must already have been filled by `renderMonth`.
            flags |= (nationalEventsJson.containsKey("" + cellIndex) ? 1 : 0);
        } catch (Exception ignored) {}
        try {
            // `hasEvents` is asked by grid position, the same index `loadEventsForDate` gives each
            // `EventItem`.
            flags |= (EventRepository.instance.hasEvents(cellIndex) ? 1 : 0) << 4;
        } catch (Exception ignored) {}
        flags |= !isCurrent ? 0 : 0x100;
        flags |= !isSelected ? 0 : 0x1000;

        switch (flags) {
            case 0:          dayCellLayouts[cellIndex].setBackgroundResource(R.drawable.bg_date_cell); break;
            case 1:          dayCellLayouts[cellIndex].setBackgroundResource(R.drawable.rounded_rectangle_national_date_bg); break;
            case 16:         dayCellLayouts[cellIndex].setBackgroundResource(R.drawable.rounded_rectangle_important_date_bg); break;
            case 17:         dayCellLayouts[cellIndex].setBackgroundResource(R.drawable.rounded_rectangle_national_date_bg); break;
            case 256:        dayCellLayouts[cellIndex].setBackgroundResource(R.drawable.rounded_rectangle_current_date_bg); break;
            case 257:        dayCellLayouts[cellIndex].setBackgroundResource(R.drawable.rounded_rectangle_current_and_important_date_bg); break;
            case 272:        dayCellLayouts[cellIndex].setBackgroundResource(R.drawable.rounded_rectangle_current_and_important_date_bg); break;
            case 273:        dayCellLayouts[cellIndex].setBackgroundResource(R.drawable.rounded_rectangle_current_and_important_date_bg); break;
            case 4096:       dayCellLayouts[cellIndex].setBackgroundResource(R.drawable.rounded_rectangle_selected_date_bg); break;
            case 4097:       dayCellLayouts[cellIndex].setBackgroundResource(R.drawable.rounded_rectangle_selected_and_important_national_date_bg); break;
            case 4112:       dayCellLayouts[cellIndex].setBackgroundResource(R.drawable.rounded_rectangle_selected_and_important_national_date_bg); break;
            case 4113:       dayCellLayouts[cellIndex].setBackgroundResource(R.drawable.rounded_rectangle_selected_and_important_national_date_bg); break;
            case 4352:       dayCellLayouts[cellIndex].setBackgroundResource(R.drawable.rounded_rectangle_selected_current_date_bg); break;
            case 4353:       dayCellLayouts[cellIndex].setBackgroundResource(R.drawable.rounded_rectangle_selected_current_and_important_date_bg); break;
            case 4368:       dayCellLayouts[cellIndex].setBackgroundResource(R.drawable.rounded_rectangle_selected_current_and_important_date_bg); break;
            case 4369:       dayCellLayouts[cellIndex].setBackgroundResource(R.drawable.rounded_rectangle_selected_current_and_important_date_bg); break;
        }
    }

    // -- Interaction handlers --

    /**
     * Called when a day cell is clicked.
     * Deselects the previously selected cell and selects the clicked cell.
     * Opens a DayEventsDialog if the clicked date has events.
     */
    public final void selectDay() {
        try {
            // The old selection is repainted first, keeping its today state, and then the clicked
            // cell is painted as selected. With `firstDayIndex` 3, moving from id 10 to id 15
            // resets position 12 and highlights position 17.
            if (clickedCellId > 0) {
                // Set the previous cell back to unselected
                int prevIndex = firstDayIndex + selectedCellId - 1;
                boolean wasCurrent = CalendarModel.instance.isToday(selectedCellId);
                setCellBackground(prevIndex, wasCurrent, false);

                // Set the newly selected cell
                selectedCellId = clickedCellId;
                // The new position uses the same id-to-position formula as `renderMonth`, so it is
                // valid only while `firstDayIndex` belongs to the month on screen.
                int newIndex = firstDayIndex + selectedCellId - 1;
                wasCurrent = CalendarModel.instance.isToday(selectedCellId);
                setCellBackground(newIndex, wasCurrent, true);

                // The prayer panel and fasting bar switch to the clicked day before any dialog
                // opens.
                updateRamadanTimes(clickedCellId);

                // Open events dialog if this day has events
                if (EventRepository.instance.hasEvents(newIndex)) {
                    // The events dialog opens only when the repository holds entries for this
                    // position. A day without events is just highlighted.
                    DayEventsDialog dlg = new DayEventsDialog(this, newIndex, this);
                    dlg.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // -- Lifecycle --

    @Override
    public void onBackPressed() {
        // Reset ad state on back
        AdManager.instance.adLoaded = false;
        // Every ad state flag and the counter are cleared, so the next screen that shows ads
        // starts from a clean `AdManager` state.
        AdManager.instance.adClosed = false;
        AdManager.instance.adFailed = false;
        AdManager.instance.adRequested = false;
        AdManager.instance.adVisible = false;
        AdManager.instance.adPaused = false;
        AdManager.instance.counter = 0;

        // `val` is made non-negative before `% 2`. `Integer.MIN_VALUE` stays negative after
        // negation, but being even it still gives remainder 0, so the slot is always `baseSlot` or
        // `baseSlot + 1`.
        Random rand = new Random();
        int val = rand.nextInt();
        if (val < 0)
            val = -val;
        AdManager.instance.slot = AdManager.instance.baseSlot + val % 2;

        // Ad views are detached from both containers before the references are dropped, so the
        // next activity can attach ads to its own containers.
        if (AdManager.instance.adContainer != null) {
            try {
                AdManager.instance.adContainer.removeAllViews();
            } catch (Exception ignored) {}
        }
        if (AdManager.instance.adFrame != null) {
            AdManager.instance.adFrame.removeAllViews();
        }

        AdManager.instance.adFrame = null;
        AdManager.instance.adContainer = null;
        needsRefresh = true;

        // Stop any playing sound
        AlarmSoundManager soundManager = AlarmSoundManager.instance;
        // A sound that is still playing is stopped and its player released before the activity
        // goes away; an idle player is left as it is.
        try {
            MediaPlayer player = soundManager.mediaPlayer;
            if (player != null && player.isPlaying()) {
                soundManager.mediaPlayer.stop();
                soundManager.mediaPlayer.release();
            }
        } catch (Exception ignored) {}

        // Ensure the calendar service is running
        boolean running = false;
        // Running services are compared by class name. `MyCalendarService` is started only when no
        // match is found, so leaving the calendar never starts a second instance.
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service :
                manager.getRunningServices(Integer.MAX_VALUE)) {
            if (MyCalendarService.class.getName().equals(service.service.getClassName())) {
                running = true;
                break;
            }
        }
        if (!running) {
            startService(new Intent(getApplicationContext(), MyCalendarService.class));
        }

        // The default back handling comes last, after all of the cleanup above has run.
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set here because the posted runnable below looks up views in it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);

        // This check runs before the posted runnable sets `versionCode` to 33, so it sees whatever
        // value `AppSettings` held before this activity was created.
        if (AppSettings.instance.versionCode != 33) {
            Toast.makeText(this, "Version code did not match", Toast.LENGTH_LONG).show();
        }

        // The default used until the posted runnable reads the saved "is_arabic" setting.
        isArabic = true;

        // Perform remaining initialization in the main thread's run loop
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // Colours are read before `renderMonth` below, because every render starts by
                // applying them to all 84 texts.
                calendarDateColor = getResources().getColor(R.color.text_calendar_date);
                currentDateColor = getResources().getColor(R.color.text_current_date);
                otherMonthDateColor = getResources().getColor(R.color.text_other_month_date);

                settingsInfoLayout = findViewById(R.id.settingsInformation);
                try {
                    // Hides the settings hint as soon as any prayer-time settings have been saved.
                    String prayerSettings = AppSettings.instance.getSetting(CalendarActivity.this, "prayer_time_settings");
                    if (prayerSettings != null) {
                        settingsInfoLayout.setVisibility(View.INVISIBLE);
                    }

                    // Saved settings are loaded first; the device id, detected country, version
                    // and package name below then overwrite their fields.
                    AppSettings.instance.loadSettings(CalendarActivity.this);

                    try {
                        AppSettings.instance.deviceId = Settings.Secure.getString(
                                getContentResolver(), Settings.Secure.ANDROID_ID);
                    } catch (Exception ignored) {}

                    try {
                        AppSettings.instance.country = AppSettings.instance.detectCountry(CalendarActivity.this);
                    } catch (Exception ignored) {}

                    try {
                        AppSettings.instance.versionCode = 33;
                    } catch (Exception ignored) {}

                    AppSettings.instance.packageName = getPackageName();

                    try {
                        // A missing or non-numeric setting throws and falls back to true.
                        String arabicPref = AppSettings.instance.getSetting(CalendarActivity.this, "is_arabic");
                        isArabic = Integer.parseInt(arabicPref) == 1;
                    } catch (Exception ignored) {
                        isArabic = true;
                    }

                    try {
                        // `loadEventsForDate` opens its `EventDatabase` with this context, so it
                        // must be set before the first render.
                        CalendarUtils.instance.context = CalendarActivity.this;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The order matters. `initViews` binds the arrays that `renderMonth` writes
                    // to, and the model must be initialized in the current mode before
                    // `buildMonthGrid` is called.
                    initViews(CalendarActivity.this);
                    updateLocationInfo();
                    CalendarModel.instance.initialize(CalendarActivity.this, isArabic);
                    renderMonth(CalendarModel.instance.buildMonthGrid());

                    // Touches on the root view go to `TouchListener`, which receives this
                    // activity.
                    findViewById(R.id.main).setOnTouchListener(new TouchListener(CalendarActivity.this));

                    // Continue initialization on the next loop
                    new Handler().post(new ActivityInitRunnable(CalendarActivity.this));
                } catch (Exception e) {
                    // Any failure during setup is shown as a long toast with the exception message
                    // appended.
                    String errorMsg = e.getMessage();
                    Toast.makeText(CalendarActivity.this,
                            "Something goes wrong !!" + errorMsg, Toast.LENGTH_LONG).show();
                }
            }
        });

        // This is set synchronously, before the posted setup has run. An `onResume` that runs
        // before the setup therefore skips its refresh block, which would otherwise call
        // `renderMonth` on views not yet bound.
        needsRefresh = false;
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Only the first grant result is checked. It corresponds to the coarse-location
                // entry requested in onResult.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Location updates start only after the user grants permission; a refusal
                    // leaves the stored location as it is.
                    requestLocation();
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Full-screen mode is reapplied on every resume, whether or not a refresh is due.
        AppSettings.instance.applyFullScreen(this);

        if (needsRefresh) {
            // Update settings info visibility
            try {
                // The settings screen may have saved prayer settings, so the hint is hidden again
                // here as well.
                String prayerSettings = AppSettings.instance.getSetting(this, "prayer_time_settings");
                if (prayerSettings != null) {
                    settingsInfoLayout.setVisibility(View.INVISIBLE);
                }
            } catch (Exception ignored) {}

            // Re-read the calendar mode preference
            try {
                // If the saved mode differs from the current one, it is flipped the same way a
                // title click does it, converting the selected cell id into the other calendar.
                int arabicPref = Integer.parseInt(
                        AppSettings.instance.getSetting(this, "is_arabic"));
                boolean newArabic = arabicPref == 1;
                if (newArabic != isArabic) {
                    isArabic = !isArabic;
                    selectedCellId = CalendarModel.instance.selectDay(isArabic, selectedCellId);
                }
            } catch (Exception ignored) {}

            try {
                // The info line, the model and the grid are refreshed in this order, so the redraw
                // uses the settings just re-read. Any error leaves the previous grid on screen.
                updateLocationInfo();
                CalendarModel.instance.refresh();
                renderMonth(CalendarModel.instance.buildMonthGrid());
            } catch (Exception ignored) {}

            // Cleared so that resumes without a settings change skip this work.
            needsRefresh = false;
        }

        try {
            // Listens for the action "<package>.CalendarActivity" only between resume and pause;
            // `onPause` unregisters the receiver, and a failed registration is ignored.
            registerReceiver(athanReceiver, new IntentFilter(getPackageName() + ".CalendarActivity"));
        } catch (Exception ignored) {}

        // Checks the purchase state and posts an ad load. The runnable below posts another load
        // followed by a show.
        hideAdsIfPurchased();

        // Load and show ad from next run loop tick
        new Handler().post(new Runnable() {
            // `showAd` is given the current `adsEnabled` value, which `hideAdsIfPurchased` may
            // just have set to false.
            @Override
            public void run() {
                AdManager.instance.loadAd(CalendarActivity.this);
                AdManager.instance.showAd(CalendarActivity.this, AppSettings.instance.adsEnabled);
            }
        });

        // A new `LocationHelper` is created on every resume and bound to this activity.
        reminderScheduler = new LocationHelper(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the finger-up event changes the system UI. The first one applies layout flags and
        // marks immersive mode as on, and every later one calls `applyFullScreen` again.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            View decorView = getWindow().getDecorView();
            if (AppSettings.instance.immersive) {
                AppSettings.instance.applyFullScreen(this);
            } else {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                AppSettings.instance.immersive = true;
            }
        }
        // The event is always passed on to the default handling, so nothing here consumes touches.
        return super.onTouchEvent(event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Regaining focus, for example after a dialog closes, reapplies full-screen mode.
        if (hasFocus) {
            AppSettings.instance.applyFullScreen(this);
        }
    }

    // -- Helpers --

    public final void bindWeekRow(LinearLayout rowLayout, int rowIndex) {
        // Each row holds children with ids c0 to c6. They are looked up inside `rowLayout`, so the
        // same ids can repeat in all six rows without clashing.
        bindDayCell(rowLayout.findViewById(R.id.c0), rowIndex, 0);
        bindDayCell(rowLayout.findViewById(R.id.c1), rowIndex, 1);
        bindDayCell(rowLayout.findViewById(R.id.c2), rowIndex, 2);
        bindDayCell(rowLayout.findViewById(R.id.c3), rowIndex, 3);
        bindDayCell(rowLayout.findViewById(R.id.c4), rowIndex, 4);
        bindDayCell(rowLayout.findViewById(R.id.c5), rowIndex, 5);
        bindDayCell(rowLayout.findViewById(R.id.c6), rowIndex, 6);
    }

    public final void bindDayCell(LinearLayout cellLayout, int row, int col) {
        // Row 5, column 6 maps to grid position 41 and to text slots 82 and 83, the last entries
        // of both arrays.
        dayCellLayouts[row * 7 + col] = cellLayout;
        dayCellTexts[row * 7 * 2 + col * 2] = cellLayout.findViewById(R.id.cell_top);
        dayCellTexts[row * 7 * 2 + col * 2 + 1] = cellLayout.findViewById(R.id.cell_bl);
    }

    public final void requestLocation() {
        // Any exception, including a missing location permission, ends this method silently
        // without listening for updates.
        try {
            LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
            String provider = null;

            // Providers are tried in order: GPS, then network, then passive, and the first enabled
            // one is used. If none is enabled, nothing is requested.
            if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                provider = LocationManager.GPS_PROVIDER;
            }
            if (provider == null && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                provider = LocationManager.NETWORK_PROVIDER;
            }
            if (provider == null && manager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
                provider = LocationManager.PASSIVE_PROVIDER;
            }

            if (provider != null) {
                try {
                    // The cached fix, when there is one, is applied at once, so the grid updates
                    // before the first new fix arrives.
                    Location lastLoc = manager.getLastKnownLocation(provider);
                    if (lastLoc != null) {
                        updateLocation(lastLoc);
                    }
                } catch (Exception ignored) {}

                // The previous listener is removed first, so repeated permission grants leave only
                // one active listener.
                if (locationListener != null) manager.removeUpdates(locationListener);
                // Updates arrive at most once every 3,600,000 ms (one hour) and only after moving
                // at least 1000 metres.
                manager.requestLocationUpdates(provider,
                        3600000L,
                        1000.0F,
                        locationListener = new LocationListener() {
                            @Override
                            public void onLocationChanged(Location location) {
                                if (location != null) {
                                    updateLocation(location);
                                }
                            }

                            @Override public void onProviderDisabled(String provider) {}
                            @Override public void onProviderEnabled(String provider) {}
                            @Override public void onStatusChanged(String provider, int status, Bundle extras) {}
                        });
            }
        } catch (Exception ignored) {}
    }

    public String getEventsHtml(String dateKey) {
        // The map is keyed by grid position strings, so the argument must be such a string, for
        // example "17", not a date; an unknown key returns "".
        String html = "";
        try {
            if (!nationalEventsJson.containsKey(dateKey)) return html;

            JSONArray events = new JSONArray(nationalEventsJson.get(dateKey));
            for (int i = 0; i < events.length(); i++) {
                try {
                    // "Title;;Detail" gives "<h2>Title</h2><h3>Detail</h3>", and a blank detail
                    // gives only the h2. An element without ";;" throws on `parts[1]` after its h2
                    // was added, so only the title is kept.
                    String[] parts = events.getString(i).split(";;");
                    html += "<h2>" + parts[0] + "</h2>";
                    if (parts[1].trim().length() > 0) {
                        html += "<h3>" + parts[1] + "</h3>";
                    }
                } catch (Exception ignored) {}
            }
        } catch (Exception ignored) {}
        return html;
    }

    // -- Configuration / lifecycle cleanup --

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Every configuration change requests portrait orientation again, so the activity stays in
        // portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the location updates started in `requestLocation` once the activity is destroyed.
        if (locationListener != null)
            ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(locationListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Pairs with the registration in `onResume`. Failure, for example when the receiver
            // was never registered, is ignored.
            unregisterReceiver(athanReceiver);
        } catch (Exception ignored) {}
    }

    // -- Broadcast receiver for this activity's package-scoped action --

    public BroadcastReceiver athanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every broadcast received goes unchanged to the shared sound manager, which decides
            // what to do with it.
            AlarmSoundManager.instance.handleIntent(intent);
        }
    };
}
