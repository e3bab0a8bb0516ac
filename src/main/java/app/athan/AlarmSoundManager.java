/*
 * Starts the athan sound and shows its notification bar when an incoming intent carries the athan
 * extra. The shared instance keeps the player, so StopAthanClickListener can stop and release it
 * later. The activity and notificationContainer fields must be set before handleIntent runs.
 */
package app.athan;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alrorex.iraniancalendar.CalendarActivity;
import com.alrorex.iraniancalendar.R;

/**
 * Plays the athan when an intent asks for it: the launch intent or the "<package>.CalendarActivity"
 * broadcast that MyCalendarService's alarm sends.
 */
public class AlarmSoundManager {
    // The extra that marks an intent as an athan call.
    public static final String EXTRA_ATHAN = "athan";
    public static AlarmSoundManager instance = new AlarmSoundManager();
    public CalendarActivity activity;
    public LinearLayout notificationContainer;
    public ImageView stopButton;
    public MediaPlayer mediaPlayer;

    public void handleIntent(Intent intent) {
        // Intents without the extra leave the bar hidden and play nothing.
        if (intent == null || !intent.hasExtra(EXTRA_ATHAN)) return;
        notificationContainer.setVisibility(View.VISIBLE);
        mediaPlayer = MediaPlayer.create(activity, R.raw.athan);
        mediaPlayer.start();
    }
}
