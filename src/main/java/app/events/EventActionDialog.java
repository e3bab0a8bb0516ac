/*
 * Dialog for adding or editing one event. The constructor fills the title, description and repeat
 * spinner from item and wires Cancel and Save. save checks the title and rewrites the
 * "EVENT|<date>|<title>" setting. A new item is added to EventRepository. save then sets an alarm
 * and tells the listener. The item object passed in is changed in place, so the caller's copy
 * shows the saved values.
 */
package app.events;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.alrorex.iraniancalendar.R;

import java.util.Arrays;

import app.core.AppSettings;
import app.core.CommandListener;

/**
 * Adds an event (the item's title is empty) or edits one, stores it, tells the listener "AddEvent"
 * or "UpdateEvent" and sets the alarm that fires EventReceiver on the event's day.
 */
public class EventActionDialog extends Dialog {
    public String[] repeatTypes = { "Once", "Monthly", "Yearly" };
    public Activity activity;
    public EventItem item;
    public CommandListener listener;
    public EditText title, description;
    public Spinner repeat;

    public EventActionDialog(Activity activity, EventItem item, CommandListener listener) {
        super(activity, R.style.w90);
        this.activity = activity;
        this.item = item;
        this.listener = listener;

        setContentView(R.layout.dialog_event_action);
        // A new event has an empty title, which is also how save tells an add from an edit.
        setTitle((item.title.isEmpty() ? "New event on " : "Edit event on ") + EventRepository.instance.formatDate(item.date));

        title = findViewById(R.id.eventTitle);
        description = findViewById(R.id.eventDescription);
        repeat = findViewById(R.id.eventRepeat);
        repeat.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, repeatTypes));

        title.setText(item.title);
        description.setText(item.description);
        // An unknown type (a new event has "") shows the first one.
        repeat.setSelection(Math.max(0, Arrays.asList(repeatTypes).indexOf(item.repeatType)));

        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    public void save() {
        // A title that is only spaces is rejected, the same as an empty one.
        String name = title.getText().toString().trim();
        if (name.isEmpty()) {
            Toast.makeText(activity, "Please enter a title", Toast.LENGTH_SHORT).show();
            return;
        }
        // This is decided from the title held before this edit, because item.title is overwritten
        // just below.
        boolean edit = !item.title.isEmpty();
        // The title is part of the key, so an edit removes the old key first.
        if (edit) AppSettings.instance.saveSetting(activity, 1, "EVENT|" + item.date + "|" + item.title, "");

        item.title = name;
        item.description = description.getText().toString();
        item.repeatType = (String) repeat.getSelectedItem();
        // split drops trailing empty fields, so an empty source would lose the third field.
        if (item.source.isEmpty()) item.source = "USER";
        // A changed event is reminded of again.
        item.notified = false;
        String key = "EVENT|" + item.date + "|" + item.title;
        // Three fields are written. getUpcomingEvents sets notified only when there are four, so
        // the saved event reads back as not yet notified.
        AppSettings.instance.saveSetting(activity, 0, key, item.repeatType + "|" + item.description + "|" + item.source);
        // The open day dialog lists the repository's events; an edited item is already there.
        if (!edit) EventRepository.instance.events.add(item);

        // One request code per event, so that a later event does not replace this alarm.
        Intent intent = new Intent(activity, EventReceiver.class);
        // FLAG_UPDATE_CURRENT reuses the PendingIntent for a key that already has one, so saving
        // the same event again replaces its alarm.
        PendingIntent pending = PendingIntent.getBroadcast(activity, key.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        ((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, item.toCalendar().getTimeInMillis(), pending);

        dismiss();
        // The listener is told after the dialog is dismissed. An edit reports "UpdateEvent" even
        // when only the description changed.
        listener.onResult(edit ? "UpdateEvent" : "AddEvent");
    }
}
