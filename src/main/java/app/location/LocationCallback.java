package app.location;

import d.a.a.a.b_2;

// SKELETON: to be filled in.
public class LocationCallback implements b_2.SetupListener {
    public final LocationHelper helper;

    public LocationCallback(LocationHelper helper) {
        this.helper = helper;
    }
}
