package com.calrero.epractice.widget;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

/** The widget's refresh jobs on Android's JobScheduler, run by WidgetRefreshJobService. */
final class WidgetWorkScheduler {
    static final int PERIODIC_JOB_ID = 1;
    static final int REFRESH_JOB_ID = 2;

    private WidgetWorkScheduler() {}

    /** An hourly refresh that needs a network, left as it is when already pending. */
    static void schedulePeriodic(Context context) {
        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        if (scheduler.getPendingJob(PERIODIC_JOB_ID) == null) {
            scheduler.schedule(job(context, PERIODIC_JOB_ID).setPeriodic(60 * 60 * 1000L)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).build());
        }
    }

    static void cancelPeriodic(Context context) {
        context.getSystemService(JobScheduler.class).cancel(PERIODIC_JOB_ID);
    }

    /** A one-off refresh at once with no network condition, so that no network ends offline. */
    static void refreshNow(Context context) {
        context.getSystemService(JobScheduler.class).schedule(
                job(context, REFRESH_JOB_ID).setOverrideDeadline(0).build());
    }

    private static JobInfo.Builder job(Context context, int id) {
        return new JobInfo.Builder(id, new ComponentName(context, WidgetRefreshJobService.class));
    }
}
