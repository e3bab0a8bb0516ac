/*
 * Turns press-and-hold into repeated clicks. The listener fires once on touch down, again after
 * interval ms, and then every repeatDelay ms until the finger lifts, the gesture is cancelled or
 * the view is disabled. For example, with interval 400 and repeatDelay 100, clicks come at 0, 400,
 * 500 and 600 ms. repeatRunnable and touchedView carry the state between onTouch and the Handler.
 */
package app.core;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

public class RepeatingTouchListener implements View.OnTouchListener {
    public final View.OnClickListener clickListener;
    public final int repeatDelay;

    public Handler handler = new Handler();
    public View touchedView;

    public int interval;

    public Runnable repeatRunnable = new Runnable() {
        @Override
        public void run() {
            if (touchedView.isEnabled()) {
                // The next repeat is queued before the click runs, so the click's own running time
                // does not push later repeats back.
                handler.postDelayed(this, repeatDelay);
                clickListener.onClick(touchedView);
            } else {
                // the view got disabled, stop repeating
                handler.removeCallbacks(repeatRunnable);
                touchedView.setPressed(false);
                touchedView = null;
            }
        }
    };

    public RepeatingTouchListener(int interval, int repeatDelay, View.OnClickListener clickListener) {
        // Zero is allowed and makes a repeat fire on the Handler's next turn.
        if (interval < 0 || repeatDelay < 0) throw new IllegalArgumentException("negative interval");

        this.interval = interval;
        this.repeatDelay = repeatDelay;
        this.clickListener = clickListener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A repeat still pending from an earlier press is dropped before a new one is
                // queued, so only one chain runs at a time.
                handler.removeCallbacks(repeatRunnable);
                handler.postDelayed(repeatRunnable, interval);
                touchedView = view;
                touchedView.setPressed(true);
                clickListener.onClick(view);
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(repeatRunnable);
                if (touchedView != null) {
                    touchedView.setPressed(false);
                }
                touchedView = null;
                return true;
        }

        // Moves and other actions return false and leave any queued repeat in place, so moving the
        // finger does not stop repeating.
        return false;
    }
}
