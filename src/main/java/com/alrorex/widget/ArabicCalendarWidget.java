/*
 * Widget provider. onUpdate and the custom "update_calendar_widget" broadcast both redraw every
 * placed widget from views. onEnabled and onDisabled store APP_WIDGET so the sender of that
 * broadcast knows whether any widget exists. views converts today's Gregorian date with
 * CalendarModel.toSolar and formats both dates.
 */
package com.alrorex.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.alrorex.iraniancalendar.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import app.calendar.CalendarModel;
import app.core.AppSettings;

/**
 * Home-screen widget with today's Solar Hijri and Gregorian dates.
 */
public class ArabicCalendarWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] ids) {
        // Every widget id gets the same RemoteViews, because the content depends only on today's
        // date.
        manager.updateAppWidget(ids, views(context));
    }

    // CalendarWidgetUpdater sends "update_calendar_widget" only while APP_WIDGET is ENABLED.
    @Override
    public void onEnabled(Context context) {
        AppSettings.instance.saveSetting(context, 0, "APP_WIDGET", "ENABLED");
    }

    @Override
    public void onDisabled(Context context) {
        AppSettings.instance.saveSetting(context, 0, "APP_WIDGET", "DISABLED");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super handles the standard widget broadcasts and sends them on to onUpdate, onEnabled
        // and onDisabled.
        super.onReceive(context, intent);
        if ("update_calendar_widget".equals(intent.getAction())) {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            // The ids of all placed widgets are looked up here, because the custom broadcast
            // carries none.
            onUpdate(context, manager, manager.getAppWidgetIds(new ComponentName(context, ArabicCalendarWidget.class)));
        }
    }

    public static RemoteViews views(Context context) {
        Calendar today = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so 1 is added before converting.
        int[] solar = CalendarModel.toSolar(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1,
                today.get(Calendar.DAY_OF_MONTH));
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_calendar);
        views.setTextViewText(R.id.widgetSolarDate,
                solar[2] + " " + CalendarModel.SOLAR_MONTH_NAMES[solar[1] - 1] + " " + solar[0]);
        views.setTextViewText(R.id.widgetGregorianDate,
                new SimpleDateFormat("d MMMM yyyy", Locale.US).format(today.getTime()));
        return views;
    }
}
