/*
 * Draws and drives the home screen widget. Each render reads token presence, status and last fetch
 * time from the secure store, picks the status and empty-list text, links the list to the row
 * service through a per-widget data URI, and attaches tap actions to the header, refresh button,
 * settings button and rows. The refresh button sends a broadcast back to this provider, which
 * marks the status as refreshing, redraws every widget at once and asks the work scheduler for an
 * immediate fetch. Periodic work is scheduled on enable and on update. When the last widget goes,
 * that work is cancelled and stored credentials and case data are cleared, while deleting a single
 * widget removes only its own settings.
 */
package com.calrero.epractice.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.calrero.epractice.R;
import com.google.androidbrowserhelper.trusted.LauncherActivity;

import java.text.DateFormat;
import java.util.Date;

public final class CaseCalendarWidgetProvider extends AppWidgetProvider {
    /**
     * A custom action, sent by the refresh button's pending intent and checked in onReceive.
     */
    private static final String ACTION_REFRESH = "com.calrero.epractice.widget.REFRESH";

    @Override
    public void onEnabled(Context context) {
        WidgetWorkScheduler.schedulePeriodic(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] appWidgetIds) {
        // Periodic work is requested again on every update, not only on first enable.
        WidgetWorkScheduler.schedulePeriodic(context);
        for (int appWidgetId : appWidgetIds) {
            render(context, manager, appWidgetId);
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(
            Context context,
            AppWidgetManager manager,
            int appWidgetId,
            Bundle newOptions
    ) {
        // A size or option change rebuilds the whole widget view.
        render(context, manager, appWidgetId);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        SecureWidgetStore store = new SecureWidgetStore(context);
        for (int appWidgetId : appWidgetIds) {
            store.removeWidget(appWidgetId);
        }
    }

    @Override
    public void onDisabled(Context context) {
        // Runs when the last widget instance of this provider is removed.
        WidgetWorkScheduler.cancelPeriodic(context);
        new SecureWidgetStore(context).clearCredentialAndCaseData();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass must run first so standard widget broadcasts still reach onUpdate,
        // onDeleted and the other callbacks, and any other action stops at the check below.
        super.onReceive(context, intent);
        if (!ACTION_REFRESH.equals(intent.getAction())) {
            return;
        }
        SecureWidgetStore store = new SecureWidgetStore(context);
        if (store.hasToken()) {
            // Without a token the status is left unchanged, so a disconnected widget keeps its
            // disconnected text.
            store.setStatus("refreshing");
        }
        // Redraws before the fetch so the updating text appears at once.
        renderAll(context);
        WidgetWorkScheduler.refreshNow(context);
    }

    static void renderAll(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        ComponentName provider = new ComponentName(context, CaseCalendarWidgetProvider.class);
        int[] ids = manager.getAppWidgetIds(provider);
        for (int appWidgetId : ids) {
            render(context, manager, appWidgetId);
        }
        if (ids.length > 0) {
            // Makes each list's factory run onDataSetChanged and reload its items.
            manager.notifyAppWidgetViewDataChanged(ids, R.id.widget_list);
        }
    }

    private static void render(Context context, AppWidgetManager manager, int appWidgetId) {
        SecureWidgetStore store = new SecureWidgetStore(context);
        boolean connected = store.hasToken();
        String status = store.getStatus();
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.case_calendar_widget);

        Intent serviceIntent = new Intent(context, CaseCalendarRemoteViewsService.class);
        serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // A distinct data URI per widget keeps the adapter intents unequal, because intent
        // equality ignores extras, and without it the widgets could share one factory.
        serviceIntent.setData(Uri.parse("epractice://case-calendar/widget/" + appWidgetId));
        views.setRemoteAdapter(R.id.widget_list, serviceIntent);
        views.setEmptyView(R.id.widget_list, R.id.widget_empty);

        String emptyText = context.getString(R.string.widget_empty);
        String statusText;
        if (!connected) {
            // While disconnected, the same message fills both the status line and the empty list,
            // and a "revoked" status asks the user to reconnect.
            statusText = "revoked".equals(status)
                    ? context.getString(R.string.widget_reconnect)
                    : context.getString(R.string.widget_disconnected);
            emptyText = statusText;
        } else if ("refreshing".equals(status)) {
            statusText = context.getString(R.string.widget_updating);
        } else if ("offline".equals(status)) {
            statusText = context.getString(R.string.widget_offline);
            emptyText = context.getString(R.string.widget_offline_empty);
        } else if (store.getFetchedAt() > 0L) {
            // Short time in the device locale, for example "2:15 PM" in US English.
            String time = DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(store.getFetchedAt()));
            statusText = context.getString(R.string.widget_current) + " · " + time;
        } else {
            statusText = context.getString(R.string.widget_updating);
        }
        views.setTextViewText(R.id.widget_status, statusText);
        views.setTextViewText(R.id.widget_empty, emptyText);

        views.setOnClickPendingIntent(R.id.widget_header, openCalendarIntent(context, appWidgetId));
        views.setOnClickPendingIntent(R.id.widget_refresh, refreshIntent(context, appWidgetId));
        views.setOnClickPendingIntent(R.id.widget_settings, settingsIntent(context, appWidgetId));
        // Row taps merge this template with each row's empty fill-in intent, while the header uses
        // the immutable intent above.
        views.setPendingIntentTemplate(R.id.widget_list, openCalendarTemplate(context, appWidgetId));
        manager.updateAppWidget(appWidgetId, views);
    }

    private static PendingIntent refreshIntent(Context context, int appWidgetId) {
        Intent intent = new Intent(context, CaseCalendarWidgetProvider.class);
        intent.setAction(ACTION_REFRESH);
        intent.putExtra("widget_id", appWidgetId);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        // Each action adds its own offset of 10,000, 20,000, 30,000 or 40,000 to the widget id, so
        // each widget and action gets its own pending intent instead of FLAG_UPDATE_CURRENT
        // overwriting another's extras.
        return PendingIntent.getBroadcast(context, appWidgetId + 10_000, intent, flags);
    }

    private static PendingIntent settingsIntent(Context context, int appWidgetId) {
        Intent intent = new Intent(context, WidgetConfigureActivity.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // The data URI keeps each widget's settings intent distinct for the same reason as the
        // adapter intent.
        intent.setData(Uri.parse("epractice://case-calendar/settings/" + appWidgetId));
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        return PendingIntent.getActivity(context, appWidgetId + 20_000, intent, flags);
    }

    private static PendingIntent openCalendarIntent(Context context, int appWidgetId) {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        return PendingIntent.getActivity(
                context,
                appWidgetId + 30_000,
                calendarIntent(context),
                flags
        );
    }

    private static PendingIntent openCalendarTemplate(Context context, int appWidgetId) {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // The list template must stay mutable so row fill-in intents can be merged;
        // Android 12 and later require that to be stated explicitly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags |= PendingIntent.FLAG_MUTABLE;
        }
        return PendingIntent.getActivity(
                context,
                appWidgetId + 40_000,
                calendarIntent(context),
                flags
        );
    }

    private static Intent calendarIntent(Context context) {
        // Explicit class and package keep the link inside this app.
        Intent intent = new Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://cases.example/case-manager?androidApp=1&view=calendar")
        );
        intent.setClass(context, LauncherActivity.class);
        intent.setPackage(context.getPackageName());
        return intent;
    }
}
