/*
 * Sends a URL-encoded form to the server address in the server_url resource and parses the whole
 * reply as one JSON object. It blocks until the answer is read, so callers must run it off
 * Android's main thread.
 */
package app.core;

import android.content.Context;

import com.alrorex.iraniancalendar.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Sends form fields to the app's server, whose address is the server_url string resource, and
 * returns the JSON object it answers.
 */
public class JsonHttpClient {
    public static JsonHttpClient instance = new JsonHttpClient();

    public JSONObject post(Context context, String method, List<NameValuePair> parameters) throws Exception {
        StringBuilder body = new StringBuilder();
        for (NameValuePair p : parameters) {
            if (body.length() > 0) body.append('&');
            // Names and values are encoded as UTF-8 with spaces as +. For example, name "a b" and
            // value "x&y" give a+b=x%26y.
            body.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(p.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(context.getString(R.string.server_url)).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // For an error status, getInputStream throws, so the caller gets an IOException
            // instead of a reply.
            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder answer = new StringBuilder();
            // Lines are joined without newlines, which JSON does not need between tokens.
            for (String line = in.readLine(); line != null; line = in.readLine()) answer.append(line);
            in.close();
            return new JSONObject(answer.toString());
        } finally {
            // The connection is released whether the reply parses or not.
            connection.disconnect();
        }
    }
}
