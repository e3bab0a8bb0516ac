package app.location;

import com.alrorex.iraniancalendar.CalendarActivity;

import d.a.a.a.b_2;

// SKELETON: to be filled in.
public class LocationHelper implements b_2.PurchasesListener {
    public CalendarActivity context;
    public b_2 provider;

    public LocationHelper(CalendarActivity context) {
        this.context = context;
    }
}
