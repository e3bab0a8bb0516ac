/*
 * Shows "Personal Budget" as both the window title and the only content, in a TextView built in
 * code.
 */
package com.alrorex.personalbudget;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The Budget button's screen, which shows its title.
 */
public class PersonalBudgetActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Personal Budget");
        TextView title = new TextView(this);
        title.setText("Personal Budget");
        setContentView(title);
    }
}
