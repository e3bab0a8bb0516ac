/*
 * Robolectric tests of CalendarActivity's grid: month arrows and swipes, day selection, switching
 * calendars from the title, the year dialog on a long press, and the event dialog on a
 * long-pressed day. Each test starts from fresh static AppSettings and CalendarModel instances,
 * launches the activity, and drives clicks or raw touch events while idling the main looper.
 */
package app.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alrorex.iraniancalendar.CalendarActivity;
import com.alrorex.iraniancalendar.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.core.AppSettings;
import app.events.EventActionDialog;

@RunWith(RobolectricTestRunner.class)
public class CalendarGridTest {
    CalendarModel m;

    @Before
    public void setUp() {
        // The static instances are replaced, so state set by one test does not leak into the next.
        AppSettings.instance = new AppSettings();
        // Clicks go straight to onResult, whatever the ad manager does with them.
        AppSettings.instance.adsEnabled = false;
        m = CalendarModel.instance = new CalendarModel();
    }

    CalendarActivity launch() {
        CalendarActivity a = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        // Idling runs the tasks the activity posted while starting, before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    // The shown solar month as one number, also across a year's end.
    int shown() {
        // solarMonth is zero-based. Example: 1402, 11 gives 16835, and the next month, 1403, 0,
        // gives 16836.
        return m.solarYear * 12 + m.solarMonth;
    }

    void touch(View v, int action, float x) {
        // y is -10, above the view's top edge. Both times are 0, so the events carry no elapsed
        // time of their own.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, -10, 0));
    }

    // A finger held past the long-press time, then lifted.
    void hold(View v) {
        touch(v, MotionEvent.ACTION_DOWN, 1);
        // The one-second idle runs the pending long-press callback before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(v, MotionEvent.ACTION_UP, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    int background(CalendarActivity a, int day) {
        // Day n of the shown month sits n-1 cells after firstDayIndex.
        return shadowOf(a.dayCellLayouts[a.firstDayIndex + day - 1].getBackground()).getCreatedFromResId();
    }

    @Test
    public void arrowsAndSwipeMoveAMonth() {
        CalendarActivity a = launch();
        int start = shown();
        a.findViewById(R.id.rightArrow).performClick();
        assertEquals(start + 1, shown());
        a.findViewById(R.id.leftArrow).performClick();
        a.findViewById(R.id.leftArrow).performClick();
        assertEquals(start - 1, shown());
        // Outside every child, so the touches reach the listener on R.id.main.
        View main = a.findViewById(R.id.main);
        touch(main, MotionEvent.ACTION_DOWN, -300);
        // A finger moved 250 pixels rightwards goes back one month, from start-1 to start-2.
        touch(main, MotionEvent.ACTION_UP, -50);
        assertEquals(start - 2, shown());
        touch(main, MotionEvent.ACTION_DOWN, -50);
        // The opposite move goes forward again to start-1.
        touch(main, MotionEvent.ACTION_UP, -300);
        assertEquals(start - 1, shown());
    }

    @Test
    public void tappingADaySelectsIt() {
        CalendarActivity a = launch();
        // Picking a day other than initialDay keeps today's highlight from being the background
        // checked.
        int day = m.initialDay == 1 ? 2 : 1;
        a.dayCellLayouts[a.firstDayIndex + day - 1].performClick();
        assertEquals(day, a.selectedCellId);
        assertEquals(R.drawable.rounded_rectangle_selected_date_bg, background(a, day));
    }

    @Test
    public void titleSwitchesCalendarKeepsDayAndIsRemembered() {
        CalendarActivity a = launch();
        assertTrue(a.isArabic);
        // Two months on, so today's highlight does not take the selection.
        a.findViewById(R.id.rightArrow).performClick();
        a.findViewById(R.id.rightArrow).performClick();
        a.dayCellLayouts[a.firstDayIndex + 4].performClick();
        // Day 5 is the fifth cell, firstDayIndex+4. toGregorian takes a 1-based month and returns
        // a 1-based month in g[1].
        int[] g = CalendarModel.toGregorian(m.solarYear, m.solarMonth + 1, 5);
        a.findViewById(R.id.calendar_title).performClick();
        assertFalse(a.isArabic);
        assertEquals(g[2], a.selectedCellId);
        assertEquals(g[1] - 1, m.month);
        assertEquals(R.drawable.rounded_rectangle_selected_date_bg, background(a, g[2]));
        // A second launch reads the saved choice, so the Gregorian mode has been remembered.
        assertFalse(launch().isArabic);
        assertFalse(m.solarMode);
    }

    @Test
    public void longPressOpensYearDialog() {
        CalendarActivity a = launch();
        hold(a.findViewById(R.id.calendar_title));
        assertTrue(a.isArabic);
        MessageDialog d = (MessageDialog) ShadowDialog.getLatestDialog();
        assertEquals("" + m.solarYear, d.yearText.getText().toString());
        // A non-numeric year leaves the dialog open and shows a toast.
        d.yearText.setText("abc");
        d.findViewById(R.id.yearOk).performClick();
        assertTrue(d.isShowing());
        assertNotNull(ShadowToast.getTextOfLatestToast());
        d.yearText.setText("1410");
        // A DOWN and UP on yearPlus raises the typed 1410 to 1411.
        touch(d.findViewById(R.id.yearPlus), MotionEvent.ACTION_DOWN, 1);
        touch(d.findViewById(R.id.yearPlus), MotionEvent.ACTION_UP, 1);
        d.findViewById(R.id.yearOk).performClick();
        assertFalse(d.isShowing());
        assertEquals(1411, m.solarYear);
        assertTrue(((TextView) a.findViewById(R.id.monthTitle1)).getText().toString().endsWith(" 1411"));
    }

    @Test
    public void lastDayLongPressOpensItsDate() {
        CalendarActivity a = launch();
        // The loop runs the check twice, once per calendar mode, with a title click between passes
        // to switch mode.
        for (int k = 0; k < 2; k++, a.findViewById(R.id.calendar_title).performClick()) {
            int last = 41;
            while (a.dayCellLayouts[last].getId() < 0) last--;
            hold(a.dayCellLayouts[last]);
            EventActionDialog d = (EventActionDialog) ShadowDialog.getLatestDialog();
            // The long-pressed cell opens an event dialog for that cell's stored date key.
            assertEquals(a.cellDateKeys[last], d.item.date);
            d.dismiss();
        }
    }
}
