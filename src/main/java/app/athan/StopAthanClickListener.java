/*
 * Stops the athan from the bar's stop button, working on the player that AlarmSoundManager stored
 * in its shared fields.
 */
package app.athan;

import android.view.View;

public class StopAthanClickListener implements View.OnClickListener {
    public final AlarmSoundManager manager;

    public StopAthanClickListener(AlarmSoundManager manager) {
        this.manager = manager;
    }

    @Override
    public void onClick(View v) {
        if (manager.mediaPlayer != null) {
            manager.mediaPlayer.stop();
            manager.mediaPlayer.release();
            // Clearing the field makes a second tap skip the player and only hide the bar.
            manager.mediaPlayer = null;
        }
        manager.notificationContainer.setVisibility(View.INVISIBLE);
    }
}
