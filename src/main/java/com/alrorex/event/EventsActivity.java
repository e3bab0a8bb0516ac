/*
 * Builds a ListView in code, binds an EventsAdapter to the events list and fills it with
 * refreshEvents. CalendarUtils.instance.context must already be set, because getUpcomingEvents
 * opens the database with it.
 */
package com.alrorex.event;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.alrorex.iraniancalendar.R;

import java.util.ArrayList;

import app.events.CalendarUtils;
import app.events.EventItem;
import app.events.EventsAdapter;

/**
 * Lists every stored event with its days left; EventsAdapter edits and deletes them.
 */
public class EventsActivity extends Activity {
    public ArrayList<EventItem> events = new ArrayList<>();
    public EventsAdapter adapter;
    public ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = new ListView(this);
        setContentView(listView);
        adapter = new EventsAdapter(this, getLayoutInflater(), R.layout.row_events, events);
        listView.setAdapter(adapter);
        refreshEvents();
    }

    // EventsAdapter holds this list object, so it is refilled in place.
    public void refreshEvents() {
        events.clear();
        // true asks for every stored event, including notified and passed ones, sorted by date.
        events.addAll(CalendarUtils.instance.getUpcomingEvents(true));
        adapter.notifyDataSetChanged();
    }
}
