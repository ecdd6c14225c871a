/*
 * Drives one widget, created in setUp, against a local CaseServer whose origin goes into the
 * epractice.server property that WidgetRepository reads on each call. The tests read the widget's
 * rendered status and empty-list text, run the refresh job service by hand and wait on its thread.
 * They also drive WidgetConfigureActivity through its pairing button, idling the main looper so
 * that results posted with runOnUiThread are delivered. Each test gets a fresh server, which
 * tearDown closes.
 */
package com.calrero.epractice.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.calrero.epractice.R;
import com.calrero.epractice.stubs.CaseServer;
import com.google.androidbrowserhelper.trusted.LauncherActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Jobs 1, 2, 3, 5, 6 and 7: the widget's state, set-up, refresh, links and removal. */
@RunWith(RobolectricTestRunner.class)
public class CaseCalendarWidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(app);
    private final JobScheduler jobs = app.getSystemService(JobScheduler.class);
    private final SecureWidgetStore store = new SecureWidgetStore(app);
    private final CaseCalendarWidgetProvider provider = new CaseCalendarWidgetProvider();
    private CaseServer server;
    private int id;
    private WidgetConfigureActivity configure;

    @Before
    public void setUp() throws Exception {
        server = new CaseServer(0);
        // The property is set before any request, so pairing and refresh reach the test server.
        System.setProperty("epractice.server", server.origin());
        id = shadowOf(manager).createWidgets(CaseCalendarWidgetProvider.class, R.layout.case_calendar_widget, 1)[0];
    }

    @After
    public void tearDown() {
        server.close();
    }

    private String shown(int viewId) {
        return ((TextView) shadowOf(manager).getViewFor(id).findViewById(viewId)).getText().toString();
    }

    private void assertShows(int status, int empty) {
        // An options-changed callback with null options makes the provider redraw this widget
        // before its texts are read.
        provider.onAppWidgetOptionsChanged(app, manager, id, null);
        assertEquals(app.getString(status), shown(R.id.widget_status));
        assertEquals(app.getString(empty), shown(R.id.widget_empty));
    }

    /** Runs the scheduled job as Android would, and waits for it to finish. */
    private void runRefreshJob() throws InterruptedException {
        WidgetRefreshJobService service = Robolectric.setupService(WidgetRefreshJobService.class);
        // onStartJob must return true because the work goes on in its own thread; the null params
        // are passed straight to jobFinished.
        assertTrue(service.onStartJob(null));
        // Polls for up to 500 × 10 ms, about five seconds; a timeout is not a failure in itself,
        // and the later assertions catch it.
        for (int i = 0; i < 500 && !shadowOf(service).getIsJobFinished(); i++) {
            Thread.sleep(10);
        }
    }

    /** Starts LauncherActivity in a new task, as Android does; finding no browser, it views the URL. */
    private String urlOpenedBy(Intent intent) {
        LauncherActivity launcher = Robolectric.buildActivity(
                LauncherActivity.class, intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).setup().get();
        Intent view = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        return view.getDataString();
    }

    @Test
    public void statusLineFollowsConnectionState() {
        // A periodic job is already pending right after the widget was created, before any test
        // step schedules one.
        assertTrue(jobs.getPendingJob(WidgetWorkScheduler.PERIODIC_JOB_ID).isPeriodic());
        // With no token, the status and the empty-list text both show the disconnected message.
        assertShows(R.string.widget_disconnected, R.string.widget_disconnected);
        store.setStatus("revoked");
        assertShows(R.string.widget_reconnect, R.string.widget_reconnect);
        store.setToken("token");
        store.setStatus("offline");
        // With a token but an offline status, the empty list gets its own offline text.
        assertShows(R.string.widget_offline, R.string.widget_offline_empty);
    }

    @Test
    public void refreshFetchesUntilRevokedOrOffline() throws Exception {
        server.addCaseDate("{\"caseId\":\"c1\",\"title\":\"Mensah v Owusu\",\"nextDate\":\"2030-03-04\"}");
        // Pairing saves the issued token, so the refresh below can fetch with it.
        assertTrue(WidgetRepository.pair(app, server.issueCode()));
        shadowOf(manager).getViewFor(id).findViewById(R.id.widget_refresh).performClick();
        // Robolectric routes no explicit broadcast to a manifest receiver: hand it over as Android would.
        provider.onReceive(app, shadowOf(app).getBroadcastIntents().get(0));
        assertEquals(app.getString(R.string.widget_updating), shown(R.id.widget_status));
        // The tap schedules the one-off refresh job, not the hourly one.
        assertFalse(jobs.getPendingJob(WidgetWorkScheduler.REFRESH_JOB_ID).isPeriodic());
        runRefreshJob();
        // After a successful fetch, the status starts with the current label, followed by a middle
        // dot and more text.
        assertTrue(shown(R.id.widget_status).startsWith(app.getString(R.string.widget_current) + " · "));
        assertEquals("Mensah v Owusu", store.getItems().get(0).title);

        server.revoke(store.getToken());
        // The revoked token gets a 401 or 403, which clears the token, cache and fetch time and
        // sets the status to revoked.
        runRefreshJob();
        assertShows(R.string.widget_reconnect, R.string.widget_reconnect);
        assertTrue(store.getItems().isEmpty());

        assertTrue(WidgetRepository.pair(app, server.issueCode()));
        runRefreshJob();
        server.close();
        // With the server closed, the request fails, the status becomes offline, and the one item
        // fetched after re-pairing stays cached.
        runRefreshJob();
        assertShows(R.string.widget_offline, R.string.widget_offline_empty);
        assertEquals(1, store.getItems().size());
    }

    @Test
    public void headerAndLauncherOpenTheWebApp() {
        shadowOf(manager).getViewFor(id).findViewById(R.id.widget_header).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), started.getComponent().getClassName());
        // The expected address keeps the cases.example origin even though setUp points
        // epractice.server at the test server.
        assertEquals("https://cases.example/case-manager?androidApp=1&view=calendar", urlOpenedBy(started));
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        assertEquals(app.getString(R.string.launch_url), urlOpenedBy(main));
    }

    @Test
    public void removingWidgetsDropsTheirData() throws Exception {
        store.saveOptions(id, true, true);
        store.setToken("token");
        store.saveItems(List.of(new CalendarItem("c1", "", "", "", "", "", "", "", "", "", 1L, false)), 1L);
        provider.onDeleted(app, new int[] {id});
        // Deleting a widget clears its two flags but keeps the shared token.
        assertFalse(store.includeCalendar(id) || store.showDetails(id) || !store.hasToken());
        provider.onDisabled(app);
        assertNull(jobs.getPendingJob(WidgetWorkScheduler.PERIODIC_JOB_ID));
        // Disabling, after the last widget is gone, cancels the hourly job and clears the token,
        // fetch time and cache.
        assertFalse(store.hasToken() || store.getFetchedAt() > 0L || !store.getItems().isEmpty());
    }

    private void openConfigure() {
        // The widget id extra is required; without it the activity finishes at once.
        configure = Robolectric.buildActivity(WidgetConfigureActivity.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
    }

    private String status() {
        return ((TextView) configure.findViewById(R.id.widget_config_status)).getText().toString();
    }

    /** Types a code, taps the button and waits until pairing has answered. */
    private String connectWith(String code) throws InterruptedException {
        ((TextView) configure.findViewById(R.id.widget_pairing_code)).setText(code);
        configure.findViewById(R.id.widget_connect_button).performClick();
        // Waits while the button is disabled, that is, while pairing runs, and idles the main
        // looper so that runOnUiThread work is delivered; a blank code never disables the button,
        // so the loop ends at once.
        for (int i = 0; i < 500 && !configure.findViewById(R.id.widget_connect_button).isEnabled()
                && !configure.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return status();
    }

    @Test
    public void failedPairingSavesNothing() throws Exception {
        openConfigure();
        // A blank code with no saved token is rejected without contacting the server.
        assertEquals(app.getString(R.string.widget_invalid_code), connectWith(""));
        // The server refuses this code, so pair returns false.
        assertEquals(app.getString(R.string.widget_invalid_code), connectWith("000000x"));
        server.close();
        // A closed server makes pair throw IOException, which shows as a network error.
        assertEquals(app.getString(R.string.widget_network_error), connectWith(server.issueCode()));
        // Neither failure saves a token or closes the screen.
        assertFalse(store.hasToken() || configure.isFinishing());
    }

    @Test
    public void issuedCodeConnectsAndSavesOptions() throws Exception {
        openConfigure();
        configure.findViewById(R.id.widget_open_epractice).performClick();
        assertEquals(LauncherActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        ((CheckBox) configure.findViewById(R.id.widget_show_details)).setChecked(true);
        // Only details was ticked, so include calendar keeps its stored default of false.
        connectWith(server.issueCode());
        // Success returns RESULT_OK carrying the same widget id.
        assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());
        assertEquals(id, shadowOf(configure).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertTrue(configure.isFinishing() && store.hasToken() && store.showDetails(id) && !store.includeCalendar(id));
    }

    @Test
    public void refusedCalendarPermissionUnticksTheBox() {
        openConfigure();
        CheckBox includeCalendar = configure.findViewById(R.id.widget_include_calendar);
        // Ticking the box triggers the permission request, since READ_CALENDAR is not granted
        // here.
        includeCalendar.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(configure).getLastRequestedPermission();
        // -1 is PackageManager.PERMISSION_DENIED, so the activity unticks the box and reports the
        // refusal.
        configure.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {-1});
        assertFalse(includeCalendar.isChecked());
        assertEquals(app.getString(R.string.widget_calendar_permission_denied), status());
    }
}
