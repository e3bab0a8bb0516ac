/*
 * Shows a non-cancelable dialog listing the events stored for one calendar cell, identified by
 * dayKey, with a header giving the date and how far it is from today. The constructor builds the
 * UI once, and loadEvents refills the shared events list that DayEventsAdapter renders. Editor
 * dialogs opened from the list or the add button report back through onResult, which reloads the
 * list and marks the dialog as updated. On return, that flag decides whether the caller's listener
 * hears "UpdateEvent".
 */
package app.events;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alrorex.iraniancalendar.CalendarActivity;
import com.alrorex.iraniancalendar.R;

import java.util.ArrayList;

import app.core.CommandListener;
import app.core.MessageDialog;

public class DayEventsDialog extends Dialog implements CommandListener {
    public String tag = "@AddEventDialog";
    public CalendarActivity activity;
    /**
     * Shared with the adapter as its backing list, so loadEvents must clear and refill this same
     * instance rather than replace it.
     */
    public ArrayList<EventItem> events = new ArrayList<>();

    public int dayKey;

    public DayEventsAdapter adapter;
    public ListView listView;

    public CommandListener listener;

    /**
     * Set once any add or update comes back through onResult, and checked only when the dialog is
     * closed with the return button.
     */
    public boolean updated = false;

    public DayEventsDialog(CalendarActivity activity, int dayKey, CommandListener listener) {
        super(activity, R.style.w90);
        this.activity = activity;
        this.listener = listener;
        this.dayKey = dayKey;

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_show_date_events);

        // With both outside touches and back ignored, the return button is the only path that
        // dismisses and notifies the listener.
        setCanceledOnTouchOutside(false);
        setCancelable(false);


        // Must run before the header is filled, because the header reads the first loaded event's
        // date.
        loadEvents();

        // With no events the header views keep their layout text.
        if(events.size() > 0) {
            String date = events.get(0).date;
            ((TextView) this.findViewById(R.id.eventDate)).setText("Events on " + EventRepository.instance.formatDate(date));

            // The sign picks the wording: for example -3 gives "Events were 3 days ago", 5 gives
            // "5 days are remaining for the events", and 0 gives the today message.
            int daysLeft = CalendarUtils.instance.daysFromToday(date);
            if(daysLeft == 0) {
                ((TextView) this.findViewById(R.id.labelEventDateInfo)).setText("Events are on today");
            } else {
                StringBuilder b = new StringBuilder();
                if(daysLeft < 0) {
                    b.append("Events were ");
                    b.append(-daysLeft);
                    b.append(" days ago");
                } else {
                    b.append(daysLeft);
                    b.append(" days are remaining for the events");

                }

                ((TextView) this.findViewById(R.id.labelEventDateInfo)).setText(b.toString());
            }
        }



        adapter = new DayEventsAdapter((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE), R.layout.row_date_events, events);
        listView = findViewById(R.id.listEvents);
        listView.setAdapter(adapter);


        // Waits a second so the list has laid out its rows, then scrolls toward the last entry.
        listView.postDelayed(new Runnable() {
            public void run() {
                listView.smoothScrollToPosition(listView.getCount() + 1);
            }
        }, 1000);

        findViewById(R.id.btnReturn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DayEventsDialog.this.dismiss();
                // The listener hears only "UpdateEvent", and only when something changed, so a
                // plain close costs the caller no refresh.
                if(listener != null) {
                    if(updated)
                        listener.onResult("UpdateEvent");
                }
            }
        });

        findViewById(R.id.bt1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new event is prefilled with this day's key and the date of its cell.
                new EventActionDialog(DayEventsDialog.this.activity, new EventItem(dayKey, activity.cellDateKeys[dayKey], "", "", "", "", false), DayEventsDialog.this).show();
            }
        });


    }

    /**
     * Keeps only repository items whose dayKey matches this dialog and whose title is not empty,
     * in repository order.
     */
    public final void loadEvents() {
        events.clear();
        for(EventItem item : EventRepository.instance.events) {
            if(dayKey == item.dayKey) {
                if(!item.title.isEmpty())
                    events.add(item);
            }
        }
    }

    @Override
    public void onResult(Object msg) {
        if(msg != null) {
            try {
                String ret = (String) msg;
                // Prefix matching lets replies carry extra text after the command word.
                if(ret.startsWith("AddEvent") || ret.startsWith("UpdateEvent")) {
                    // Refilling the shared list in place is what makes the adapter notifications
                    // below show the new rows.
                    loadEvents();
                    adapter.notifyDataSetChanged();
                    adapter.notifyDataSetInvalidated();

                    updated = true;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Row rendering reads the dialog's events field directly instead of the list passed to the
     * ArrayAdapter, which works because both are the same object.
     */
    public class DayEventsAdapter extends ArrayAdapter<EventItem> {
        public LayoutInflater inflater;
        /**
         * Holds the holder of the row rendered last; each getView call overwrites it.
         */
        public DayEventViewHolder holder;

        public DayEventsAdapter(LayoutInflater inflater, int txtViewResourceId, ArrayList<EventItem> page) {
            super(DayEventsDialog.this.activity, txtViewResourceId, page);
            this.inflater = inflater;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.row_date_events, null);

                holder = new DayEventViewHolder();
                holder.rowContainer = convertView.findViewById(R.id.rowContainer);
                holder.title = convertView.findViewById(R.id.c0);
                holder.arrow = convertView.findViewById(R.id.rightArrow);

                convertView.setTag(holder);
            } else {
                holder = (DayEventViewHolder) convertView.getTag();
            }

            // the row id carries the position for the click listeners
            holder.rowContainer.setId(position);

            if (events != null && events.size() > 0) {
                if (events.get(position) != null) {
                    holder.title.setText(events.get(position).title);

                    // A row missing either repeatType or description hides its arrow and cannot be
                    // edited. Only such rows whose source is "NATIONAL" get a click that shows the
                    // day's event text.
                    if (events.get(position).repeatType.isEmpty() || events.get(position).description.isEmpty()) {
                        holder.arrow.setVisibility(View.INVISIBLE);

                        if (events.get(position).source.equals("NATIONAL")) {
                            holder.rowContainer.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        // The position comes back from the row id set above, so
                                        // the listener reads whichever event sits at that index
                                        // when clicked.
                                        String txt = activity.getEventsHtml("" + events.get(v.getId()).dayKey);

                                        if (!txt.isEmpty()) {
                                            // The date is split on dashes: the second part indexes
                                            // monthNames from one, so 5 selects monthNames[4], and
                                            // the third part is appended as the day.
                                            String[] str = events.get(v.getId()).date.split("-");

                                            String date = CalendarUtils.instance.monthNames[Integer.parseInt(str[1]) - 1] + " " + str[2];

                                            new MessageDialog(activity, "On " + date, txt).show();
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            // A reused row drops the editor listener it may carry.
                            holder.rowContainer.setOnClickListener(null);
                        }
                    } else {
                        holder.arrow.setVisibility(View.VISIBLE);

                        // Rows with both repeatType and description open the editor on that event,
                        // with this dialog receiving the result.
                        holder.rowContainer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    new EventActionDialog(DayEventsDialog.this.activity, events.get(v.getId()), DayEventsDialog.this).show();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                    }
                }
            }

            return convertView;
        }

        public class DayEventViewHolder {
            public TextView title;
            public LinearLayout rowContainer;
            public LinearLayout arrow;
        }
    }
}
