package com.alrorex.quran;

import android.app.Activity;

// SKELETON: to be filled in.
public class MediaActivity extends Activity {
}
