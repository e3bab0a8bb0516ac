package app.core;

import android.content.Context;

// SKELETON: to be filled in.
public class UpdateChecker implements ResultCallback {
    public static UpdateChecker instance = new UpdateChecker();
    public boolean enabled = true;
    public Context context;
    public String marketUrl;

    @Override
    public void onResult(int code, String result) {}
}
