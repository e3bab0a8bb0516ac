/*
 * Sends one POST in the background, pairing keys and values by index, and hands the response's
 * info text to the callback when done. doInBackground returns info only when the JSON success
 * field equals 1; any other value, a missing field or any exception yields null.
 */
package app.core;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class PostRequestTask extends AsyncTask
{
    public final AppSettings appHelper;
    public final String[] keys;
    public final String[] values;
    public final String action;
    public final ResultCallback callback;

    public PostRequestTask(AppSettings appHelper, String[] keys, String[] values, String action, ResultCallback callback) {
        this.appHelper = appHelper;
        this.keys = keys;
        this.values = values;
        this.action = action;
        this.callback = callback;
    }

    @Override
    public Object doInBackground(Object[] params) {
        try {
            List<NameValuePair> parameters = new ArrayList<>();
            // values must be at least as long as keys; a shorter array throws, which is caught and
            // yields null.
            for(int i=0;i<keys.length;i++) {
                parameters.add(new BasicNameValuePair(keys[i], values[i]));
            }
            JSONObject json = JsonHttpClient.instance.post(appHelper.appContext, "POST", parameters);
            int success = json.getInt("success");
            if(success == 1)
            {
                return json.getString("info");
            }
        }
        catch(Exception ex)
        {
        }
        return null;
    }

    @Override
    public void onPostExecute(Object info) {
        String result = (String)info;
        if(callback != null) {
            try {
                // The code passed is always 1, even when result is null, so callers must test
                // result, not code; exceptions from the callback are dropped.
                callback.onResult(1, result);
            } catch (Exception ex) {
            }
        }
    }
}
