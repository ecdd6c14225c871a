/*
 * Keeps all of the widget's state in one private SharedPreferences file: an app-wide bearer token,
 * a status string, a JSON array of cached case dates with their fetch time, and two flags per
 * widget whose keys end in the widget id. Every write uses apply(), so later reads in the process
 * see it at once while the disk write happens in the background. A missing key reads as an empty
 * string, zero, false or an empty list, so a fresh install has no token and no dates.
 */
package com.calrero.epractice.widget;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/** The widget's private storage: one credential and case-date cache for the app, two options per widget. */
final class SecureWidgetStore {
    private final SharedPreferences prefs;

    SecureWidgetStore(Context context) {
        prefs = context.getSharedPreferences("case_calendar_widget", Context.MODE_PRIVATE);
    }

    boolean hasToken() {
        // A token saved as an empty string counts the same as no token.
        return !getToken().isEmpty();
    }

    String getToken() {
        return prefs.getString("token", "");
    }

    void setToken(String token) {
        prefs.edit().putString("token", token).apply();
    }

    String getStatus() {
        return prefs.getString("status", "");
    }

    void setStatus(String status) {
        prefs.edit().putString("status", status).apply();
    }

    long getFetchedAt() {
        return prefs.getLong("fetched_at", 0L);
    }

    /** The cached case dates; an unreadable cache reads as empty. */
    List<CalendarItem> getItems() {
        List<CalendarItem> items = new ArrayList<>();
        try {
            // A missing key parses as "[]", which gives an empty list rather than an error.
            JSONArray cached = new JSONArray(prefs.getString("items", "[]"));
            for (int i = 0; i < cached.length(); i++) {
                items.add(CalendarItem.fromCache(cached.getJSONObject(i)));
            }
        } catch (JSONException e) {
            // Items parsed before the failing entry are dropped too, so a damaged cache never
            // yields a partial list.
            items.clear();
        }
        return items;
    }

    void saveItems(List<CalendarItem> items, long fetchedAt) throws JSONException {
        JSONArray cached = new JSONArray();
        for (CalendarItem item : items) {
            cached.put(item.toJson());
        }
        // The items and their fetch time go into one edit, so they are replaced together.
        prefs.edit().putString("items", cached.toString()).putLong("fetched_at", fetchedAt).apply();
    }

    boolean showDetails(int appWidgetId) {
        // Widget 5's flag is stored under show_details_5, and an unset flag reads false.
        return prefs.getBoolean("show_details_" + appWidgetId, false);
    }

    boolean includeCalendar(int appWidgetId) {
        return prefs.getBoolean("include_calendar_" + appWidgetId, false);
    }

    void saveOptions(int appWidgetId, boolean includeCalendar, boolean showDetails) {
        prefs.edit().putBoolean("include_calendar_" + appWidgetId, includeCalendar)
                .putBoolean("show_details_" + appWidgetId, showDetails).apply();
    }

    /**
     * Only this widget's two flags are removed; the token and cached dates stay for any other
     * widgets.
     */
    void removeWidget(int appWidgetId) {
        prefs.edit().remove("include_calendar_" + appWidgetId).remove("show_details_" + appWidgetId).apply();
    }

    void clearCredentialAndCaseData() {
        prefs.edit().remove("token").remove("items").remove("fetched_at").remove("status").apply();
    }
}
