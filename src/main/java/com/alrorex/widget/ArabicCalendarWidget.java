package com.alrorex.widget;

import android.appwidget.AppWidgetProvider;

// SKELETON: to be filled in.
public class ArabicCalendarWidget extends AppWidgetProvider {
}
