/*
 * Stand-in for the phone's calendar provider (CalendarContract), which Robolectric doesn't have;
 * tests register it under CalendarContract.AUTHORITY. It keeps the events inserted through it,
 * and an Instances query (instances/when/{begin}/{end}) answers, with the projection asked for,
 * the events that start in that range. Tests only; not part of the app.
 */
package com.calrero.epractice.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Instances;

import java.util.ArrayList;
import java.util.List;

public final class CalendarProvider extends ContentProvider {
    private final List<ContentValues> instances = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues instance = new ContentValues(values);
        instance.put(Instances.EVENT_ID, instances.size() + 1);
        instance.put(Instances.BEGIN, values.getAsLong(Events.DTSTART));
        instance.put(Instances.END, values.getAsLong(Events.DTEND));
        instances.add(instance);
        return ContentUris.withAppendedId(Events.CONTENT_URI, instances.size());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        long begin = Long.parseLong(uri.getPathSegments().get(2));
        long end = Long.parseLong(uri.getPathSegments().get(3));
        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues instance : instances) {
            long start = instance.getAsLong(Instances.BEGIN);
            if (start >= begin && start < end) {
                MatrixCursor.RowBuilder row = cursor.newRow();
                for (String column : projection) {
                    row.add(instance.get(column));
                }
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }
}
