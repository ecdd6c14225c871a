/*
 * Runs the set-up screen for one widget. It reads the widget id from the intent and shows that
 * widget's stored options. On connect it either saves at once, when a token exists and no code was
 * typed, or pairs on a background thread and saves on the main thread once the server accepts.
 * Saving writes this widget's two options, redraws every widget, asks for an immediate refresh and
 * returns RESULT_OK with the id; any other exit keeps the RESULT_CANCELED set first. Ticking the
 * calendar box asks for READ_CALENDAR, and a refusal unticks it again.
 */
package com.calrero.epractice.widget;

import android.Manifest;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.calrero.epractice.R;
import com.google.androidbrowserhelper.trusted.LauncherActivity;

import java.io.IOException;

/** Pairs the app with the case server and sets one widget's two options. */
public final class WidgetConfigureActivity extends Activity {
    private static final int CALENDAR_REQUEST = 1;

    private int appWidgetId;
    private SecureWidgetStore store;
    private EditText pairingCode;
    private CheckBox includeCalendar;
    private CheckBox showDetails;
    private TextView status;
    private Button connect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cancelled is the default result, so leaving by back or by an early finish reports
        // failure and the host does not keep the widget.
        setResult(RESULT_CANCELED);
        int invalid = AppWidgetManager.INVALID_APPWIDGET_ID;
        appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, invalid);
        // Without a widget id there is nothing to configure.
        if (appWidgetId == invalid) {
            finish();
            return;
        }
        setContentView(R.layout.widget_configure);
        store = new SecureWidgetStore(this);
        pairingCode = findViewById(R.id.widget_pairing_code);
        includeCalendar = findViewById(R.id.widget_include_calendar);
        showDetails = findViewById(R.id.widget_show_details);
        status = findViewById(R.id.widget_config_status);
        connect = findViewById(R.id.widget_connect_button);

        includeCalendar.setChecked(store.includeCalendar(appWidgetId));
        showDetails.setChecked(store.showDetails(appWidgetId));
        // An existing token turns the button into a plain save.
        connect.setText(store.hasToken() ? R.string.widget_save : R.string.widget_connect);
        includeCalendar.setOnCheckedChangeListener((box, checked) -> {
            // Only ticking asks, and only while READ_CALENDAR is missing; the box stays ticked
            // until the answer arrives.
            if (checked && checkSelfPermission(Manifest.permission.READ_CALENDAR)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[] {Manifest.permission.READ_CALENDAR}, CALENDAR_REQUEST);
            }
        });
        findViewById(R.id.widget_open_epractice).setOnClickListener(
                view -> startActivity(new Intent(this, LauncherActivity.class)));
        connect.setOnClickListener(view -> connect());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        // An empty results array, as when the request is interrupted, counts as a refusal.
        if (requestCode == CALENDAR_REQUEST
                && (results.length == 0 || results[0] != PackageManager.PERMISSION_GRANTED)) {
            includeCalendar.setChecked(false);
            status.setText(R.string.widget_calendar_permission_denied);
        }
    }

    private void connect() {
        String code = pairingCode.getText().toString().trim();
        if (code.isEmpty()) {
            // With a saved token, a blank code keeps the current pairing and just saves the
            // options.
            if (store.hasToken()) {
                saveAndFinish();
            } else {
                status.setText(R.string.widget_invalid_code);
            }
            return;
        }
        status.setText(R.string.widget_connecting);
        // The button stays disabled until the pairing thread reports back, so a second request
        // cannot start meanwhile.
        connect.setEnabled(false);
        new Thread(() -> {
            int failure;
            try {
                // Zero marks success, because no string resource has id 0.
                failure = WidgetRepository.pair(this, code) ? 0 : R.string.widget_invalid_code;
            } catch (IOException e) {
                failure = R.string.widget_network_error;
            }
            int message = failure;
            runOnUiThread(() -> {
                if (message == 0) {
                    saveAndFinish();
                    return;
                }
                status.setText(message);
                connect.setEnabled(true);
            });
        }).start();
    }

    private void saveAndFinish() {
        // Options are written before renderAll so that the redraw already uses them.
        store.saveOptions(appWidgetId, includeCalendar.isChecked(), showDetails.isChecked());
        CaseCalendarWidgetProvider.renderAll(this);
        WidgetWorkScheduler.refreshNow(this);
        setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId));
        finish();
    }
}
