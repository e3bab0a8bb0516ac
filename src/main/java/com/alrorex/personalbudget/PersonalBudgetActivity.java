package com.alrorex.personalbudget;

import android.app.Activity;

// SKELETON: to be filled in.
public class PersonalBudgetActivity extends Activity {
}
