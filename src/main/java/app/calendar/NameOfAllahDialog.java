/*
 * Shows the names from the names_of_allah string array in a plain ListView, one row per entry, as
 * the whole content of the dialog.
 */
package app.calendar;

import android.app.Dialog;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alrorex.iraniancalendar.CalendarActivity;
import com.alrorex.iraniancalendar.R;

/**
 * The 99 names of Allah in a list.
 */
public class NameOfAllahDialog extends Dialog {
    public final ListView list;

    public NameOfAllahDialog(CalendarActivity activity) {
        super(activity);
        setTitle("99 Names of Allah");
        list = new ListView(activity);
        // simple_list_item_1 shows each string in a single-line row.
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
                activity.getResources().getStringArray(R.array.names_of_allah)));
        setContentView(list);
    }
}
