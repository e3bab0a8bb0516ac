/*
 * Shows "Quran" as both the window title and the only content, in a TextView built in code.
 */
package com.alrorex.quran;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The Quran button's screen, which shows its title.
 */
public class MediaActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Quran");
        TextView title = new TextView(this);
        title.setText("Quran");
        setContentView(title);
    }
}
