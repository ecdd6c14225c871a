/*
 * Builds a widget list from two cached case dates and three phone calendar events. It then reads
 * the rows the RemoteViewsFactory renders, first with details hidden, then with details shown,
 * then with calendar access withdrawn.
 */
package com.calrero.epractice.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService.RemoteViewsFactory;
import android.widget.TextView;

import com.calrero.epractice.R;
import com.calrero.epractice.stubs.CalendarProvider;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 4: the widget's list of case dates, joined with the phone's calendar. */
@RunWith(RobolectricTestRunner.class)
public class CaseCalendarListTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void addEvent(String title, long start) {
        ContentValues event = new ContentValues();
        event.put(Events.TITLE, title);
        event.put(Events.DTSTART, start);
        event.put(Events.ALL_DAY, 0);
        event.put(Events.EVENT_LOCATION, "Osu");
        app.getContentResolver().insert(Events.CONTENT_URI, event);
    }

    /** A row's title and detail as the host shows them; a hidden detail reads as "-". */
    private String row(RemoteViewsFactory factory, int position) {
        // apply inflates the RemoteViews into a real view so that its TextViews can be read.
        View row = factory.getViewAt(position).apply(app, new FrameLayout(app));
        TextView detail = row.findViewById(R.id.widget_row_detail);
        return ((TextView) row.findViewById(R.id.widget_row_title)).getText() + " / "
                + (detail.getVisibility() == View.VISIBLE ? detail.getText() : "-");
    }

    @Test
    public void listJoinsCaseDatesAndPhoneCalendar() throws Exception {
        long tomorrow = System.currentTimeMillis() + 86_400_000L;
        SecureWidgetStore store = new SecureWidgetStore(app);
        store.saveItems(List.of(
                new CalendarItem("c2", "", "Asante v Boateng", "", "", "", "", "", "", "", tomorrow + 1, false),
                new CalendarItem("c1", "", "Mensah v Owusu", "HC 12/2030", "", "", "Mention",
                        "High Court", "Court 2", "", tomorrow, false)), 1L);
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        // This event has the same start as c1 and carries its case number in another case; the
        // test expects it to be dropped in favour of the case date, which comes first in the list
        // that putIfAbsent de-duplicates.
        addEvent("hc 12/2030", tomorrow);
        addEvent("Dentist", tomorrow + 2);
        // Forty days after tomorrow is past the 30-day window that loadVisibleItems queries from
        // the start of today, so this event never shows.
        addEvent("Holiday", tomorrow + 40 * 86_400_000L);
        // Calendar events are read only with this permission and with the widget's
        // include_calendar flag, which is set next for widget 5.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR);
        store.saveOptions(5, true, false);

        RemoteViewsFactory factory = Robolectric.setupService(CaseCalendarRemoteViewsService.class)
                .onGetViewFactory(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 5));
        factory.onCreate();
        // The three rows are c1, c2 and Dentist, in start order one millisecond apart; the
        // duplicate and the distant event are gone.
        assertEquals(3, factory.getCount());
        // With details off, rows show only generic labels, not the case or event title.
        assertEquals("ePractice case date / ePractice", row(factory, 0));
        assertEquals("Calendar event / Android Calendar", row(factory, 2));

        store.saveOptions(5, true, true);
        factory.onDataSetChanged();
        assertEquals("Mensah v Owusu · HC 12/2030 / Mention · High Court · Court 2", row(factory, 0));
        // c2 has no details, so its detail view is hidden.
        assertEquals("Asante v Boateng / -", row(factory, 1));
        assertEquals("Dentist / Osu", row(factory, 2));

        shadowOf(app).denyPermissions(Manifest.permission.READ_CALENDAR);
        factory.onDataSetChanged();
        // Withdrawing the permission leaves only the two case dates after the next reload.
        assertEquals(2, factory.getCount());
    }
}
