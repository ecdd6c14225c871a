/*
 * Runs WidgetRepository.refresh and then redraws every widget on a new thread, and reports
 * completion to JobScheduler when both are done.
 */
package com.calrero.epractice.widget;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;

/** Runs a scheduled refresh off the main thread, then re-renders every widget. */
public final class WidgetRefreshJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        Context context = getApplicationContext();
        new Thread(() -> {
            WidgetRepository.refresh(context);
            CaseCalendarWidgetProvider.renderAll(context);
            jobFinished(params, false);
        }).start();
        // True tells JobScheduler the job keeps running until jobFinished is called.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return true;
    }
}
