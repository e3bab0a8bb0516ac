/*
 * Reacts to a purchase result. A bought item sets purchaseState in memory and saves it, and then
 * asks the CalendarActivity to hide its ads.
 */
package app.location;

import com.alrorex.iraniancalendar.CalendarActivity;

import app.core.AppSettings;
import d.a.a.a.b_2;

/**
 * The billing client's purchases listener: a bought ad-free item turns the ads off for good.
 */
public class LocationHelper implements b_2.PurchasesListener {
    public CalendarActivity context;
    public b_2 provider;

    public LocationHelper(CalendarActivity context) {
        this.context = context;
    }

    @Override
    public void onPurchase(String sku, boolean bought) {
        // Not bought: nothing changes.
        if (!bought) return;
        // It is set in memory and saved before hideAdsIfPurchased runs, so the activity sees the
        // new state.
        AppSettings.instance.purchaseState = 7;
        // Stored so that AppSettings.loadSettings restores it on the next start.
        AppSettings.instance.saveSetting(context, 0, "purchase_state", "7");
        context.hideAdsIfPurchased();
    }
}
