package com.alrorex.event;

import android.app.Activity;

// SKELETON: to be filled in.
public class EventsActivity extends Activity {
    public void refreshEvents() {}
}
