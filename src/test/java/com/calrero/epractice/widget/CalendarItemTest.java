/*
 * Checks CalendarItem with fixed inputs: which server keys and date and time forms fromServer
 * reads, that a cached item survives toJson and fromCache unchanged, and how items sort. The last
 * test calls the imported outline helpers.
 */
package com.calrero.epractice.widget;

import static org.junit.Assert.*;

import android.app.job.JobInfo;
import android.net.Uri;
import android.view.inputmethod.EditorInfo;

import com.google.common.base.Internal$$ExternalSyntheticApiModelOutline0;
import com.google.common.math.Stats$$ExternalSyntheticApiModelOutline0;

import java.nio.file.FileSystemException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the cache and the rows rest on, and the API outline helpers. */
@RunWith(RobolectricTestRunner.class)
public class CalendarItemTest {
    private static long startOf(String json) throws Exception {
        return CalendarItem.fromServer(new JSONObject(json)).startsAt;
    }

    private static long at(String dateTime) throws Exception {
        // Parses in the default time zone, so every expected instant below is local time.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(dateTime).getTime();
    }

    private static CalendarItem item(String id, String title, long startsAt) {
        // Builds an item with only its id, title and start set, for the ordering test.
        return new CalendarItem(id, "", title, "", "", "", "", "", "", "", startsAt, false);
    }

    @Test
    public void serverKeysAndDateForms() throws Exception {
        CalendarItem item = CalendarItem.fromServer(new JSONObject("{\"caseId\":null,\"id\":42,\"title\":\" \","
                + "\"caseTitle\":\"Mensah v Owusu\",\"nextDate\":\"2030-03-04\",\"date\":\"2031-01-01\",\"nextTime\":\"9.30\"}"));
        // The test expects a null caseId to fall back to id, a blank title to fall back to
        // caseTitle, and a timed date not to be all-day.
        assertEquals("42 Mensah v Owusu false", item.id + " " + item.title + " " + item.allDay);
        // nextDate wins over date, and the dotted time 9.30 reads as 09:30.
        assertEquals(at("2030-03-04 09:30"), item.startsAt);
        assertEquals(at("2030-03-04 14:15"), startOf("{\"date\":\"2030-03-04\",\"time\":\"2:15 PM\"}"));
        // Only the date part of an ISO timestamp is kept, so the item starts at local midnight on
        // that day.
        assertEquals(at("2030-03-04 00:00"), startOf("{\"hearingDate\":\"2030-03-04T10:00:00Z\"}"));
        CalendarItem unreadable = CalendarItem.fromServer(new JSONObject("{\"date\":\"04/03/2030\",\"time\":\"25:99\"}"));
        // A date in a form that is not read leaves startsAt at 0, and dateLabel falls back to the
        // raw date and time joined by a middle dot.
        assertEquals("0 04/03/2030 · 25:99", unreadable.startsAt + " " + unreadable.dateLabel());
    }

    @Test
    public void cacheRoundTripAndOrder() throws Exception {
        CalendarItem event = new CalendarItem("e", "calendar", "Dentist", "HC 1", "2030-03-04", "9:30",
                "Check", "Court", "Venue", "Osu", 1234L, true);
        // Comparing the JSON strings checks every cached field, including the all-day flag.
        assertEquals(event.toJson().toString(), CalendarItem.fromCache(event.toJson()).toJson().toString());

        List<CalendarItem> items = new ArrayList<>(List.of(
                item("d", "Zed", 10L), item("c", "alpha", 10L), item("b", "Alpha", 10L), item("a", "", 0L)));
        // The expected order puts the earliest start first, so a (at 0) leads. Among the three at
        // 10, titles compare without regard to case, since a case-sensitive order would put Zed
        // before alpha, and the Alpha/alpha tie must still come out b before c.
        Collections.sort(items);
        String order = "";
        for (CalendarItem sorted : items) {
            order += sorted.id;
        }
        assertEquals("abcd", order);
    }

    /** Job 8: the API outline helpers do what their comments state. */
    @Test
    public void outlinesKeepTheirStatedBehaviour() {
        FileSystemException failure = Stats$$ExternalSyntheticApiModelOutline0.m("cases.json");
        assertEquals("cases.json", failure.getFile());
        assertNull(failure.getOtherFile());
        assertNull(failure.getReason());
        assertEquals(-250L, Stats$$ExternalSyntheticApiModelOutline0.m(-250L).toMillis());

        EditorInfo editorInfo = new EditorInfo();
        String[] types = {"image/png"};
        Internal$$ExternalSyntheticApiModelOutline0.m(editorInfo, types);
        assertSame(types, editorInfo.contentMimeTypes);

        JobInfo.TriggerContentUri trigger = Internal$$ExternalSyntheticApiModelOutline0.m(Uri.EMPTY, 7);
        assertEquals(7, trigger.getFlags());
    }
}
