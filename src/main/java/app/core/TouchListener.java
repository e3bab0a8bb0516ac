/*
 * Follows each touch from its down to its up and, when the move was a swipe, sends the arrow id
 * that CalendarActivity.onResult already handles.
 */
package app.core;

import android.view.MotionEvent;
import android.view.View;

import com.alrorex.iraniancalendar.CalendarActivity;
import com.alrorex.iraniancalendar.R;

/**
 * Turns a horizontal swipe into the previous month (finger moving right) or the next month
 * (finger moving left), through the same commands as the arrows.
 */
public class TouchListener implements View.OnTouchListener {
    public final CalendarActivity activity;
    public float downX, downY;

    public TouchListener(CalendarActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            // Taking the down makes the moves and the up arrive here.
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float dx = event.getX() - downX;
            // A swipe must move over 100 pixels and more sideways than up or down. For example, dx
            // = 150 with dy = 40 counts, but dx = 150 with dy = 200 does not.
            if (Math.abs(dx) > 100 && Math.abs(dx) > Math.abs(event.getY() - downY)) {
                activity.onResult("" + (dx > 0 ? R.id.leftArrow : R.id.rightArrow));
            }
        }
        // Returning true for moves and ups as well keeps the view's own click handling from
        // running.
        return true;
    }
}
