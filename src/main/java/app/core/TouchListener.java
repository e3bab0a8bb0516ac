package app.core;

import android.view.MotionEvent;
import android.view.View;

import com.alrorex.iraniancalendar.CalendarActivity;

// SKELETON: to be filled in.
public class TouchListener implements View.OnTouchListener {
    public final CalendarActivity activity;

    public TouchListener(CalendarActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
