package com.alrorex.prayer;

import android.app.Activity;

// SKELETON: to be filled in.
public class PrayerTimeSettingActivity extends Activity {
}
