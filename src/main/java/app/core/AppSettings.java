/*
 * Keeps one shared set of app state, loaded from the key_value_pairs table by loadSettings and
 * written back through saveSetting. prayerDates turns the stored place, method and Asr choice into
 * eight Date values for a day. CalendarModel formats these times, and getPrayerInfo finds which of
 * today's times has passed last. The other methods wrap platform services: network state, sharing,
 * the store page and full-screen mode.
 */
package app.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;

import com.batoulapps.adhan.CalculationMethod;
import com.batoulapps.adhan.CalculationParameters;
import com.batoulapps.adhan.Coordinates;
import com.batoulapps.adhan.PrayerTimes;
import com.batoulapps.adhan.data.DateComponents;

import java.time.Clock;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import app.data.EventDatabase;
import app.prayer.PrayerConstants;
import app.prayer.PrayerTimeInfo;

/**
 * The app's shared state: stored settings, the place and method of the prayer times, the purchase
 * state, and the helpers that the screens share.
 */
public class AppSettings {
    public static AppSettings instance = new AppSettings();

    public Context appContext;

    // -- Ads and purchase --
    public boolean adsEnabled = true;
    // 7 means the ad-free item is bought.
    public int purchaseState = 0;
    public boolean immersive = false;
    public int requestCode = 1;

    // -- Prayer times; before any location is known the place is Tehran --
    public int timeZoneOffset = 12600000;
    public int calcMethod = 0;
    public String country;
    public String city;
    public double latitude = 35.6892;
    public double longitude = 51.3890;
    public int asrMethod = 0;
    public int calcEnabled = 0;
    public int ramadanMode = 0;
    // The clock getPrayerInfo reads, so a test can fix "now".
    public Clock clock = Clock.systemUTC();

    // -- Device and app --
    public int screenHeight;
    public String deviceId;
    public String packageName;
    public int versionCode = 33;
    public String calendarFor;

    // -- Storage --

    public String getSetting(Context context, String key) {
        String value = null;
        EventDatabase db = new EventDatabase(context);
        // Each call opens and closes its own EventDatabase; a missing key gives null.
        Cursor cursor = db.query("SELECT value FROM key_value_pairs WHERE keyname = ?", key);
        if (cursor.moveToFirst()) value = cursor.getString(0);
        cursor.close();
        db.close();
        return value;
    }

    // Mode 0 stores the value under the key, mode 1 deletes the key.
    public void saveSetting(Context context, int mode, String key, String value) {
        EventDatabase db = new EventDatabase(context);
        SQLiteDatabase sqlDb = db.getWritableDatabase();
        String sql = mode == 1 ? "DELETE FROM key_value_pairs WHERE keyname = ?"
                : "INSERT OR REPLACE INTO key_value_pairs (keyname, value) VALUES (?, ?)";
        // Any mode other than 1 stores the value.
        Object[] args = mode == 1 ? new Object[] { key } : new Object[] { key, value };
        try {
            sqlDb.execSQL(sql, args);
        } catch (Exception e) {
            // After handleError the same statement runs once more; a second failure goes to the
            // caller.
            db.handleError(sqlDb, e);
            sqlDb.execSQL(sql, args);
        }
        db.close();
    }

    // Reads "prayer_time_settings" in the order CalendarActivity.updateLocation writes it, and the
    // purchase state.
    public void loadSettings(Context context) {
        // The application context outlives the activity that passes the context in.
        appContext = context.getApplicationContext();
        String line = getSetting(context, "prayer_time_settings");
        if (line != null) {
            // The -1 limit keeps trailing empty fields, so the indexes stay fixed when the last
            // values are empty. Field 7 is not read, and a short or non-numeric line throws.
            String[] f = line.split(",", -1);
            timeZoneOffset = Integer.parseInt(f[0]);
            calcMethod = Integer.parseInt(f[1]);
            country = f[2];
            city = f[3];
            latitude = Double.parseDouble(f[4]);
            longitude = Double.parseDouble(f[5]);
            asrMethod = Integer.parseInt(f[6]);
            calcEnabled = Integer.parseInt(f[8]);
            ramadanMode = Integer.parseInt(f[9]);
        }
        String purchase = getSetting(context, "purchase_state");
        if (purchase != null) purchaseState = Integer.parseInt(purchase);
    }

    // -- Prayer times --

    /**
     * The eight times of a day (month 1..12) at the stored place: fajr, sunrise, dhuhr, asr,
     * sunset, maghrib, isha and the middle of the night.
     */
    public Date[] prayerDates(int year, int month, int day) {
        Coordinates place = new Coordinates(latitude, longitude);
        DateComponents date = new DateComponents(year, month, day);
        // calcMethod indexes CalculationMethod in its declared order; any asrMethod other than
        // HANAFI gives the Shafi madhab.
        CalculationParameters params = CalculationMethod.values()[calcMethod].getParameters();
        params.madhab = asrMethod == PrayerConstants.HANAFI
                ? com.batoulapps.adhan.Madhab.HANAFI : com.batoulapps.adhan.Madhab.SHAFI;
        PrayerTimes times = new PrayerTimes(place, date, params);
        // GregorianCalendar is lenient, so day + 1 past the month's end rolls over: 2024-12-31
        // gives 2025-01-01.
        Calendar next = new java.util.GregorianCalendar(year, month - 1, day + 1);
        // Both this and times are built before the method's adjustments are cleared below, so only
        // the sunset time is computed without them.
        Date nextFajr = new PrayerTimes(place, new DateComponents(next.get(Calendar.YEAR),
                next.get(Calendar.MONTH) + 1, next.get(Calendar.DAY_OF_MONTH)), params).fajr;
        // Sunset is the maghrib time without the method's minutes added to it.
        params.methodAdjustments = new com.batoulapps.adhan.PrayerAdjustments();
        Date sunset = new PrayerTimes(place, date, params).maghrib;
        Date[] dates = { times.fajr, times.sunrise, times.dhuhr, times.asr, sunset,
                times.maghrib, times.isha, nextFajr };
        // adhan leaves the clock's milliseconds in its whole minutes: drop them, so a time
        // begins at its minute.
        for (Date d : dates) d.setTime(d.getTime() / 60000 * 60000);
        // The middle of the night, halfway from maghrib to the next fajr, to the nearest minute
        // (half a minute rounds up), from the whole minutes, so the clock's milliseconds can't
        // tip it.
        long maghrib = times.maghrib.getTime();
        // The loop above already cut maghrib and nextFajr to whole minutes, since dates holds the
        // same objects. For example, maghrib at 18:10 and next fajr at 04:31 are 621 minutes
        // apart. Half of that is 310.5 minutes, and adding half a minute gives 311, so the middle
        // of the night is 23:21. The result replaces nextFajr at index 7.
        dates[7] = new Date((maghrib + (nextFajr.getTime() - maghrib) / 2 + 30000) / 60000 * 60000);
        return dates;
    }

    // The place's own clock, from timeZoneOffset.
    public TimeZone placeTimeZone() {
        // The two-argument SimpleTimeZone has no daylight-saving rules, so the offset is the same
        // all year.
        return new SimpleTimeZone(timeZoneOffset, "place");
    }

    public PrayerTimeInfo getPrayerInfo(Context context, String tag) {
        Date now = new Date(clock.millis());
        // The date is taken in the place's zone, so near midnight it can differ from the device's
        // date.
        Calendar today = Calendar.getInstance(placeTimeZone());
        today.setTime(now);
        Date[] times = prayerDates(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1,
                today.get(Calendar.DAY_OF_MONTH));
        int index = -1;
        for (int i = 0; i < times.length; i++) {
            // The index ends at the last time that is not after now, relying on the times rising
            // through the day. It is -1 before fajr, 2 between dhuhr and asr, and 7 after the
            // middle of the night.
            if (!now.before(times[i])) index = i;
        }
        return new PrayerTimeInfo(index);
    }

    // -- Location --

    // Sets timeZoneOffset from a time zone id that ends in the city's name, and says whether one
    // was found.
    public boolean applyLocation(Context context, String country, String city) {
        // Spaces become underscores to match zone ids: "New York" gives "/new_york", which matches
        // "America/New_York".
        String suffix = "/" + city.replace(' ', '_');
        for (String id : TimeZone.getAvailableIDs()) {
            // The first matching id in getAvailableIDs order wins. An empty city never matches,
            // and the offset stays as it was when nothing matches.
            if (!city.isEmpty() && id.toLowerCase(Locale.US).endsWith(suffix.toLowerCase(Locale.US))) {
                // Only the raw offset is kept, without daylight saving.
                timeZoneOffset = TimeZone.getTimeZone(id).getRawOffset();
                return true;
            }
        }
        return false;
    }

    // The stored country, else the device's.
    public String detectCountry(Context context) {
        if (country != null && !country.isEmpty()) return country;
        // The country name of the device's locale, written in English.
        return Locale.getDefault().getDisplayCountry(Locale.ENGLISH);
    }

    public void showAlertDialog(Activity activity, String title, String html, String buttonLabel,
            CommandListener listener) {
        // One button and an empty tag, so the listener receives the button label itself.
        new ChoiceDialog(activity, title, listener, new String[] { buttonLabel }, html, "").show();
    }

    // -- Server --

    public void postRequest(String tag, String[] keys, String[] values, ResultCallback callback) {
        new PostRequestTask(this, keys, values, tag, callback).execute();
    }

    public boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives null, which counts as offline.
        return info != null && info.isConnected();
    }

    // The national days are asked for by the country's name.
    public String defaultCalendar(Context context) {
        return detectCountry(context);
    }

    // -- Screen helpers --

    // Sends the text to Facebook's app when asked and installed, else through the chooser.
    public void share(Activity activity, boolean facebook, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        try {
            if (facebook) {
                // getPackageInfo throws when the package is not installed, which skips to the
                // chooser below.
                activity.getPackageManager().getPackageInfo("com.facebook.katana", 0);
                intent.setPackage("com.facebook.katana");
                activity.startActivity(intent);
                return;
            }
        } catch (PackageManager.NameNotFoundException ignored) {}
        activity.startActivity(Intent.createChooser(intent, "Share via"));
    }

    public void openStorePage(Activity activity, String packageName, String suffix) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName + suffix)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName + suffix)));
        }
    }

    public void applyFullScreen(Activity activity) {
        // The layout flags let the content lay out as if the bars were hidden. IMMERSIVE_STICKY
        // brings the bars back only briefly after a swipe from the edge.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
