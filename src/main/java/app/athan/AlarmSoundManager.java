package app.athan;

import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alrorex.iraniancalendar.CalendarActivity;

// SKELETON: to be filled in.
public class AlarmSoundManager {
    public static AlarmSoundManager instance = new AlarmSoundManager();
    public CalendarActivity activity;
    public LinearLayout notificationContainer;
    public ImageView stopButton;
    public MediaPlayer mediaPlayer;

    public void handleIntent(Intent intent) {}
}
