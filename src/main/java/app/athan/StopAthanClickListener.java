package app.athan;

import android.view.View;

// SKELETON: to be filled in.
public class StopAthanClickListener implements View.OnClickListener {
    public final AlarmSoundManager manager;

    public StopAthanClickListener(AlarmSoundManager manager) {
        this.manager = manager;
    }

    @Override
    public void onClick(View v) {}
}
