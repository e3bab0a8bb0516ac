/*
 * Builds the year-jump dialog. The text field starts at the shown year of the chosen calendar, and
 * the minus and plus buttons step the number in place. OK checks the number before handing the
 * trimmed text on as {"JumpYear", year}. Cancel closes the dialog without calling the listener.
 */
package app.calendar;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alrorex.iraniancalendar.CalendarActivity;
import com.alrorex.iraniancalendar.R;

import app.core.CommandListener;
import app.core.RepeatingTouchListener;

/**
 * The year jump that the title's long press opens: the shown year of the current calendar, with
 * "-" and "+" that repeat while held. OK sends {"JumpYear", year} to the listener.
 */
public class MessageDialog extends Dialog {
    public final EditText yearText;

    public MessageDialog(final CalendarActivity activity, final CommandListener listener, boolean isArabic) {
        super(activity);
        setTitle("Go to year");
        setContentView(R.layout.dialog_jump_year);
        yearText = findViewById(R.id.yearText);
        // isArabic picks solarYear over year, so the field matches the calendar on screen.
        yearText.setText("" + (isArabic ? CalendarModel.instance.solarYear : CalendarModel.instance.year));

        View.OnClickListener step = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    int year = Integer.parseInt(yearText.getText().toString().trim());
                    // Only the plus button's id adds one; any other view using this listener
                    // subtracts one. Text that is not a number stays as typed.
                    yearText.setText("" + (year + (v.getId() == R.id.yearPlus ? 1 : -1)));
                } catch (NumberFormatException ignored) {}
            }
        };
        findViewById(R.id.yearMinus).setOnTouchListener(new RepeatingTouchListener(400, 100, step));
        findViewById(R.id.yearPlus).setOnTouchListener(new RepeatingTouchListener(400, 100, step));

        findViewById(R.id.yearOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String year = yearText.getText().toString().trim();
                try {
                    // The parse only checks the text. The listener receives the trimmed text, not
                    // the number, so it must parse it again, and a signed entry such as "-5"
                    // passes.
                    Integer.parseInt(year);
                } catch (NumberFormatException e) {
                    Toast.makeText(activity, "Please enter a year", Toast.LENGTH_SHORT).show();
                    return;
                }
                dismiss();
                listener.onResult(new String[] { "JumpYear", year });
            }
        });
        findViewById(R.id.yearCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
