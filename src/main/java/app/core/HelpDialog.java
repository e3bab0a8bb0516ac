/*
 * Shows the fixed help text in a padded, scrollable TextView that fills the dialog.
 */
package app.core;

import android.app.Dialog;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alrorex.iraniancalendar.CalendarActivity;

/**
 * How the calendar screen is used.
 */
public class HelpDialog extends Dialog {
    /**
     * Each newline starts a new line in the TextView, and the blank line separates the gestures
     * from the list of commands.
     */
    public static final String TEXT = "Tap the month title to switch between the Solar Hijri and"
            + " Gregorian calendars; long-press it to jump to a year.\n"
            + "Tap a day to select it and see its events; long-press a day to add an event.\n"
            + "Prev and Next, or a swipe left or right, change the month.\n\n"
            + "Settings: prayer time method and place\n"
            + "Events: all your events\n"
            + "Ramadan: the Ramadan timetable\n"
            + "Qibla: the direction of the Qibla\n"
            + "Names: the 99 names of Allah\n"
            + "Quran: listen to the Quran\n"
            + "Budget: your personal budget\n"
            + "Help: this page\n"
            + "Share, Facebook: tell your friends about the app\n"
            + "Review, Rate: the app's store page\n"
            + "Website: our website\n"
            + "Exit: close the app\n"
            + "Ad-free: buy the app without ads";

    public HelpDialog(CalendarActivity activity) {
        super(activity);
        setTitle("Help");
        TextView text = new TextView(activity);
        text.setText(TEXT);
        // setPadding takes pixels, so the margin looks smaller on denser screens.
        text.setPadding(24, 16, 24, 16);
        // The ScrollView lets the text scroll when it is taller than the dialog.
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(text);
        setContentView(scroll);
    }
}
