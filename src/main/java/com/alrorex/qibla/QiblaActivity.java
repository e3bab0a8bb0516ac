package com.alrorex.qibla;

import android.app.Activity;

// SKELETON: to be filled in.
public class QiblaActivity extends Activity {
}
