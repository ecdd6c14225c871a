package com.calrero.epractice.widget;

import android.Manifest;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract.Instances;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The case server's calls, and the list the widget shows. */
final class WidgetRepository {
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private WidgetRepository() {}

    /**
     * True when the server accepted the code and its token is saved, false when it refused it.
     * An unreachable server, or any other answer, is an IOException.
     */
    static boolean pair(Context context, String code) throws IOException {
        HttpURLConnection connection = open("/case-manager/api/widget/pair");
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(("{\"code\":" + JSONObject.quote(code) + "}").getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            if (status == 400 || status == 404) {
                return false;
            }
            new SecureWidgetStore(context).setToken(new JSONObject(read(connection)).getString("token"));
            return true;
        } catch (JSONException e) {
            throw new IOException(e);
        } finally {
            connection.disconnect();
        }
    }

    /** Fetches and caches the case dates with the saved credential; the outcome is the status. */
    static void refresh(Context context) {
        SecureWidgetStore store = new SecureWidgetStore(context);
        if (!store.hasToken()) {
            return;
        }
        HttpURLConnection connection = null;
        try {
            connection = open("/case-manager/api/widget/calendar");
            connection.setRequestProperty("Authorization", "Bearer " + store.getToken());
            int status = connection.getResponseCode();
            if (status == 401 || status == 403) {
                store.clearCredentialAndCaseData();
                store.setStatus("revoked");
                return;
            }
            JSONArray raw = new JSONObject(read(connection)).getJSONArray("items");
            List<CalendarItem> items = new ArrayList<>();
            for (int i = 0; i < raw.length(); i++) {
                items.add(CalendarItem.fromServer(raw.getJSONObject(i)));
            }
            store.saveItems(items, System.currentTimeMillis());
            store.setStatus("current");
        } catch (IOException | JSONException e) {
            store.setStatus("offline");
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * The cached case dates, and the phone's calendar for 30 days from the start of today where
     * the widget includes it and READ_CALENDAR is granted: one item per de-duplication key, a case
     * date winning over its calendar copy, sorted.
     */
    static List<CalendarItem> loadVisibleItems(Context context, int appWidgetId) {
        SecureWidgetStore store = new SecureWidgetStore(context);
        List<CalendarItem> found = store.getItems();
        if (store.includeCalendar(appWidgetId) && context.checkSelfPermission(
                Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
            long begin = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
            Uri.Builder uri = Instances.CONTENT_URI.buildUpon();
            ContentUris.appendId(uri, begin);
            ContentUris.appendId(uri, begin + 30 * DAY);
            String[] projection = {Instances.EVENT_ID, Instances.TITLE, Instances.BEGIN, Instances.ALL_DAY,
                    Instances.EVENT_LOCATION};
            try (Cursor cursor = context.getContentResolver().query(uri.build(), projection, null, null, null)) {
                while (cursor != null && cursor.moveToNext()) {
                    long begins = cursor.getLong(2);
                    found.add(new CalendarItem("calendar:" + cursor.getLong(0) + ":" + begins, "calendar",
                            cursor.getString(1), "", "", "", "", "", "", cursor.getString(4), begins,
                            cursor.getInt(3) == 1));
                }
            }
        }
        Map<String, CalendarItem> unique = new LinkedHashMap<>();
        for (CalendarItem item : found) {
            unique.putIfAbsent(item.deDuplicateKey(), item);
        }
        List<CalendarItem> items = new ArrayList<>(unique.values());
        Collections.sort(items);
        return items;
    }

    private static HttpURLConnection open(String path) throws IOException {
        // The server's origin is a setting, read at each call.
        String origin = System.getProperty("epractice.server", "https://cases.example");
        return (HttpURLConnection) new URL(origin + path).openConnection();
    }

    /** The body of a 200 answer; any other status is an IOException. */
    private static String read(HttpURLConnection connection) throws IOException {
        if (connection.getResponseCode() != 200) {
            throw new IOException("HTTP " + connection.getResponseCode());
        }
        try (Scanner body = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return body.hasNext() ? body.next() : "";
        }
    }
}
