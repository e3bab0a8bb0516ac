/*
 * Computes the Qibla bearing for the stored latitude and longitude with the adhan Qibla class. It
 * shows the bearing, the city and the coordinates in one TextView built in code.
 */
package com.alrorex.qibla;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.batoulapps.adhan.Coordinates;
import com.batoulapps.adhan.Qibla;

import java.util.Locale;

import app.core.AppSettings;

/**
 * The Qibla direction for the stored place, in degrees clockwise from true north.
 */
public class QiblaActivity extends Activity {
    public TextView qiblaText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppSettings settings = AppSettings.instance;
        double direction = new Qibla(new Coordinates(settings.latitude, settings.longitude)).direction;
        // A null or empty city adds nothing. Otherwise the city is followed by a space before the
        // coordinates.
        String city = settings.city == null || settings.city.isEmpty() ? "" : settings.city + " ";
        qiblaText = new TextView(this);
        qiblaText.setTextSize(20);
        qiblaText.setPadding(24, 24, 24, 24);
        // Locale.US keeps a decimal point on any device. Example: 35.6892, 51.389 shows as
        // "(35.6892, 51.3890)".
        qiblaText.setText(String.format(Locale.US, "Qibla: %.1f\u00b0 from north\n%s(%.4f, %.4f)",
                direction, city, settings.latitude, settings.longitude));
        setContentView(qiblaText);
    }
}
