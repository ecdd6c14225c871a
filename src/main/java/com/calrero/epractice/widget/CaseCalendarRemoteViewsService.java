/*
 * Supplies the rows of one widget's list. The platform asks this service for a factory per widget
 * id, and the factory reloads that widget's detail setting and visible items from storage when it
 * is created and whenever the list's data is marked changed. Each row shows the item's date label,
 * title and detail from the item's display helpers and hides the detail line when it is empty.
 * Each row also carries an empty fill-in intent, so a tap uses the list's click template.
 */
package com.calrero.epractice.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.calrero.epractice.R;

import java.util.ArrayList;
import java.util.List;

public final class CaseCalendarRemoteViewsService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // The widget id comes from the adapter intent built when the widget is rendered, and a
        // missing extra gives INVALID_APPWIDGET_ID.
        int appWidgetId = intent.getIntExtra(
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID
        );
        return new Factory(getApplicationContext(), appWidgetId);
    }

    private static final class Factory implements RemoteViewsFactory {
        private final Context context;
        private final int appWidgetId;
        /**
         * Replaced as a whole on each reload, and empty until onCreate runs.
         */
        private List<CalendarItem> items = new ArrayList<>();
        private boolean showDetails;

        Factory(Context context, int appWidgetId) {
            this.context = context;
            this.appWidgetId = appWidgetId;
        }

        @Override
        public void onCreate() {
            reload();
        }

        @Override
        public void onDataSetChanged() {
            reload();
        }

        @Override
        public void onDestroy() {
            items.clear();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public RemoteViews getViewAt(int position) {
            // Returns no view for positions outside the current list.
            if (position < 0 || position >= items.size()) {
                return null;
            }
            CalendarItem item = items.get(position);
            RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.case_calendar_widget_row);
            row.setTextViewText(R.id.widget_row_date, item.dateLabel());
            row.setTextViewText(R.id.widget_row_title, item.visibleTitle(showDetails));
            String detail = item.visibleDetail(showDetails);
            row.setTextViewText(R.id.widget_row_detail, detail);
            row.setViewVisibility(R.id.widget_row_detail, detail.isEmpty() ? View.GONE : View.VISIBLE);
            // The empty fill-in adds nothing, so every row opens the target of the list's pending
            // intent template.
            row.setOnClickFillInIntent(R.id.widget_row, new Intent());
            return row;
        }

        @Override
        public RemoteViews getLoadingView() {
            // Returning null lets the platform show its default loading view.
            return null;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public long getItemId(int position) {
            // Ids come from the item's id string, so a row keeps its id across reloads, and
            // out-of-range positions fall back to the position itself.
            return position >= 0 && position < items.size() ? items.get(position).id.hashCode() : position;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        /**
         * Loads the detail toggle and the item list for this widget id together, so rows are built
         * from one consistent snapshot.
         */
        private void reload() {
            SecureWidgetStore store = new SecureWidgetStore(context);
            showDetails = store.showDetails(appWidgetId);
            items = WidgetRepository.loadVisibleItems(context, appWidgetId);
        }
    }
}
