/*
 * Static helpers that each build one java.nio.file or java.time value from a single argument, so
 * callers obtain it in one call.
 */
package com.google.common.math;

import java.io.IOException;
import java.nio.file.DirectoryIteratorException;
import java.nio.file.FileSystemException;
import java.time.Duration;

public final /* synthetic */ class Stats$$ExternalSyntheticApiModelOutline0 {
    public static /* synthetic */ DirectoryIteratorException m(IOException e) {
        return new DirectoryIteratorException(e);
    }

    public static /* synthetic */ FileSystemException m(String file) {
        return new FileSystemException(file);
    }

    public static /* synthetic */ Duration m(long millis) {
        // Converts a millisecond count, e.g. 1500 yields a Duration of 1.5 seconds.
        return Duration.ofMillis(millis);
    }
}
