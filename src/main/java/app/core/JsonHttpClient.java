package app.core;

import android.content.Context;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

// SKELETON: to be filled in.
public class JsonHttpClient {
    public static JsonHttpClient instance = new JsonHttpClient();

    public JSONObject post(Context context, String method, List<NameValuePair> parameters) throws Exception {
        throw new Exception("not yet");
    }
}
