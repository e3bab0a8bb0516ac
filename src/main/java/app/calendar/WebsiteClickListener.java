/*
 * Opens the publisher's website in a viewer app when the device is online, and otherwise shows a
 * short toast asking to connect.
 */
package app.calendar;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.alrorex.iraniancalendar.CalendarActivity;

import app.core.AppSettings;

public class WebsiteClickListener implements View.OnClickListener {
    public final CalendarActivity activity;

    public WebsiteClickListener(CalendarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if(AppSettings.instance.isOnline(activity)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.publisher.example"));
            activity.startActivity(intent);
        }
        else {
            // An offline tap only shows the toast; nothing is queued for later.
            Toast.makeText(activity, "Connect to internet first", Toast.LENGTH_SHORT).show();
        }
    }
}
