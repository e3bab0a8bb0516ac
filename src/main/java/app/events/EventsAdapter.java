/*
 * Binds the events list to rows showing title, formatted date and a colored day count, with edit
 * and delete buttons per row. Edit opens EventActionDialog, and delete opens a ChoiceDialog whose
 * tag is the row index; both report back to this adapter through onResult. A confirmed delete
 * clears the stored setting for that event and removes it from the list. An update asks
 * EventsActivity to refresh before the list is redrawn.
 */
package app.events;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrorex.event.EventsActivity;
import com.alrorex.iraniancalendar.R;

import java.util.ArrayList;

import app.core.AppSettings;
import app.core.ChoiceDialog;
import app.core.CommandListener;

public class EventsAdapter extends ArrayAdapter<EventItem> implements CommandListener {
    public ArrayList<EventItem> events;
    public EventsActivity activity;
    public LayoutInflater inflater;
    public EventViewHolder holder;

    public EventsAdapter(EventsActivity activity, LayoutInflater inflater, int txtViewResourceId, ArrayList<EventItem> page) {
        super(activity, txtViewResourceId, page);
        this.inflater = inflater;
        this.activity = activity;
        // The same list the ArrayAdapter was built with, so removing from it here changes what the
        // adapter shows.
        this.events = page;
    }

    @Override
    public void onResult(Object msg) {
        if (msg != null) {
            try {
                String ret = (String) msg;
                // the delete confirmation answers with the chosen button followed by the row index
                if (ret.startsWith("Yes")) {
                    // The reply joins the button text and the tag, so "Yes4" yields substring(3) =
                    // "4", the row to delete.
                    int index = Integer.parseInt(ret.substring(3));
                    String eventKey = "EVENT|" + events.get(index).date + "|" + events.get(index).title;
                    // Writing an empty value under the same "EVENT|date|title" key that
                    // EventReceiver writes to clears the stored entry for this event.
                    AppSettings.instance.saveSetting(this.activity, 1, eventKey, "");

                    events.remove(index);
                    notifyDataSetInvalidated();
                } else if (ret.startsWith("UpdateEvent")) {
                    // The activity rebuilds its events, and the list view is then redrawn.
                    activity.refreshEvents();
                    notifyDataSetInvalidated();
                } else {
                    // Any other answer, such as "No", leaves the list untouched.
                    return;
                }

                notifyDataSetInvalidated();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


    public class EventViewHolder {
        public TextView title;
        public TextView date;
        public TextView daysLeft;
        public ImageView editButton;
        public ImageView deleteButton;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_events, null);

            holder = new EventViewHolder();
            holder.title = convertView.findViewById(R.id.c0);
            holder.date = convertView.findViewById(R.id.c1);
            holder.daysLeft = convertView.findViewById(R.id.c2);
            holder.editButton = convertView.findViewById(R.id.c3);
            holder.deleteButton = convertView.findViewById(R.id.c4);

            convertView.setTag(holder);
        } else {
            holder = (EventViewHolder) convertView.getTag();
        }

        // the button ids carry the row position; delete ids are offset to keep them apart from edit ids
        holder.editButton.setId(position);
        // For position 4 the delete id is 3423427, and its click handler subtracts the same offset
        // to get back 4.
        holder.deleteButton.setId(3423423 + position);

        if (events != null && events.size() > 0) {
            if (events.get(position) != null) {
                holder.title.setText(events.get(position).title);

                try {
                    String[] dateStr = events.get(position).date.split("-");
                    int month = Integer.parseInt(dateStr[1]);
                    // A date such as year-5-day shows as monthNames[4], the day and the year; a
                    // date without three dash parts or with a non-numeric month throws, is caught,
                    // and leaves the previous text.
                    holder.date.setText(CalendarUtils.instance.monthNames[month - 1] + " " + dateStr[2] + ", " + dateStr[0]);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                int days = CalendarUtils.instance.daysLeft(events.get(position).date, events.get(position).repeatType);
                // The normal color is reset on every bind, because a reused row may still carry
                // the red from a past event.
                holder.daysLeft.setTextColor(parent.getResources().getColor(R.color.text_events));

                holder.daysLeft.setText(days + " days");

                // Negative counts, meaning the date has passed, are drawn in red.
                if (days < 0)
                    holder.daysLeft.setTextColor(parent.getResources().getColor(R.color.text_events_red));


                holder.editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            int index = v.getId();

                            // The row is found through the view id at click time, so it uses
                            // whatever event holds that index then.
                            new EventActionDialog(activity, events.get(index), EventsAdapter.this).show();
                        } catch (Exception ex) {
                        }
                    }
                });

                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            int index = v.getId() - 3423423;
                            EventItem item = events.get(index);

                            String[] dateStr = item.date.split("-");
                            int month = Integer.parseInt(dateStr[1]);

                            String dateTitle = CalendarUtils.instance.monthNames[month - 1] + " " + dateStr[2] + ", " + dateStr[0];

                            // The last argument is the tag that comes back after the chosen
                            // button, and the message uses HTML line breaks before the title and
                            // date.
                            new ChoiceDialog(activity, "Delete Event", EventsAdapter.this, new String[]{"No", "Yes"}, "Do you really want to delete the event?<br><br>" + item.title + " on " + dateTitle, "" + index).show();
                        } catch (Exception ex) {
                        }
                    }
                });
            }
        }

        return convertView;
    }
}
