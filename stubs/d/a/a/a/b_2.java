/*
 * Finishes setup at once and reports each purchase as bought only while the static paid flag is
 * true.
 */
package d.a.a.a;

import android.content.Context;

/**
 * Stand-in for the obfuscated Play billing client, which is not rebuilt: it connects at once and
 * answers every ask for an item as not bought. Only a test sets paid.
 */
public class b_2 {
    public interface PurchasesListener {
        void onPurchase(String sku, boolean bought);
    }

    public interface SetupListener {
        void onSetupFinished(b_2 client);
    }

    // Set by tests only: the items asked for count as bought.
    public static boolean paid = false;

    public final PurchasesListener listener;

    public b_2(String key, boolean enablePending, Context context, PurchasesListener listener) {
        this.listener = listener;
    }

    // Connects and tells the setup listener.
    public void c(SetupListener setup) {
        setup.onSetupFinished(this);
    }

    // Asks to buy the item; the purchases listener hears whether it is bought.
    public void purchase(String sku) {
        listener.onPurchase(sku, paid);
    }
}
