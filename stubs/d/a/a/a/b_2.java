package d.a.a.a;

import android.content.Context;

// SKELETON: to be filled in.
public class b_2 {
    public interface PurchasesListener {}
    public interface SetupListener {}

    public b_2(String key, boolean enablePending, Context context, PurchasesListener listener) {}

    public void c(SetupListener listener) {}
}
