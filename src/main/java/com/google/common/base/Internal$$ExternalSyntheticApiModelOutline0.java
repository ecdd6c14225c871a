/*
 * Static one-line helpers for Android framework calls: building a job content trigger, building
 * touch-delegate info from a map, and setting an editor's MIME types; the two no-argument methods
 * do nothing.
 */
package com.google.common.base;

import android.app.job.JobInfo;
import android.net.Uri;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.EditorInfo;

import java.util.Map;

public final /* synthetic */ class Internal$$ExternalSyntheticApiModelOutline0 {
    /**
     * Passes flags straight through, unchecked.
     */
    public static /* synthetic */ JobInfo.TriggerContentUri m(Uri uri, int flags) {
        return new JobInfo.TriggerContentUri(uri, flags);
    }

    public static /* synthetic */ AccessibilityNodeInfo.TouchDelegateInfo m(Map map) {
        return new AccessibilityNodeInfo.TouchDelegateInfo(map);
    }

    public static /* synthetic */ void m() {
    }

    public static /* synthetic */ void m(EditorInfo editorInfo, String[] contentMimeTypes) {
        // Assigns the array reference itself, so later edits to the caller's array show through
        // editorInfo.
        editorInfo.contentMimeTypes = contentMimeTypes;
    }

    public static /* synthetic */ void m$1() {
    }
}
