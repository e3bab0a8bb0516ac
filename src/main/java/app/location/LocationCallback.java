/*
 * When onSetupFinished hands over the client, this starts a purchase of the fixed item AD_FREE_SKU
 * at once, with no other call needed.
 */
package app.location;

import d.a.a.a.b_2;

/**
 * The billing client's setup listener: once connected, asks for the ad-free item.
 */
public class LocationCallback implements b_2.SetupListener {
    public static final String AD_FREE_SKU = "adfree";
    public final LocationHelper helper;

    public LocationCallback(LocationHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onSetupFinished(b_2 client) {
        client.purchase(AD_FREE_SKU);
    }
}
