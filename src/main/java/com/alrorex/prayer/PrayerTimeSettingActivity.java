/*
 * Loads the current AppSettings into a spinner, a radio group and a checkbox. On save, it writes
 * them back into the shared AppSettings object, stores the whole prayer setup as one
 * comma-separated "prayer_time_settings" value and finishes. Spinner positions line up with
 * PrayerConstants.METHOD_NAMES, so calcMethod is a plain index.
 */
package com.alrorex.prayer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.alrorex.iraniancalendar.R;

import app.core.AppSettings;
import app.prayer.PrayerConstants;

/**
 * The prayer time setup: method, Asr school and the fasting bar. Saving marks the setup as done
 * (calcEnabled 1); the calendar re-reads AppSettings in onResume.
 */
public class PrayerTimeSettingActivity extends Activity {
    public Spinner methodSpinner;
    public RadioGroup asrGroup;
    public CheckBox fastingBarCheck;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prayer_settings);
        final AppSettings settings = AppSettings.instance;

        methodSpinner = findViewById(R.id.spinnerMethod);
        methodSpinner.setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, PrayerConstants.METHOD_NAMES));
        // calcMethod doubles as the spinner position, so it must stay within METHOD_NAMES' ten
        // entries.
        methodSpinner.setSelection(settings.calcMethod);
        asrGroup = findViewById(R.id.groupAsr);
        // Only HANAFI checks the Hanafi button; any other stored value shows Shafii.
        asrGroup.check(settings.asrMethod == PrayerConstants.HANAFI ? R.id.radioHanafi : R.id.radioShafii);
        fastingBarCheck = findViewById(R.id.checkFastingBar);
        // The flag is inverted: ramadanMode 0 means the fasting bar is shown, and 1 means it is
        // hidden.
        fastingBarCheck.setChecked(settings.ramadanMode == 0);

        findViewById(R.id.btnSavePrayerSettings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settings.calcMethod = methodSpinner.getSelectedItemPosition();
                settings.asrMethod = asrGroup.getCheckedRadioButtonId() == R.id.radioHanafi
                        ? PrayerConstants.HANAFI : 0;
                settings.ramadanMode = fastingBarCheck.isChecked() ? 0 : 1;
                // The fields change in memory first. The shared object already holds them before
                // the string is saved below.
                settings.calcEnabled = 1;
                // Without a known place the city is empty rather than null, so the info line can
                // show the chosen method and the stored line does not read back "null"; the
                // country is the one the app uses.
                if (settings.city == null) settings.city = "";
                settings.country = settings.detectCountry(PrayerTimeSettingActivity.this);
                // Same field order as CalendarActivity.updateLocation writes.
                settings.saveSetting(PrayerTimeSettingActivity.this, 0, "prayer_time_settings",
                        settings.timeZoneOffset + "," + settings.calcMethod + "," + settings.country + ","
                        + settings.city + "," + settings.latitude + "," + settings.longitude + ","
                        + settings.asrMethod + ",-1," + settings.calcEnabled + "," + settings.ramadanMode);
                // Finishing returns to the calendar, whose onResume reads the new values.
                finish();
            }
        });
    }
}
