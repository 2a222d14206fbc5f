// Stand-in for play-services-tasks (com.google.android.gms.tasks, not served here).
package com.google.android.gms.tasks;

public final class Tasks {
    private Tasks() {
    }

    /** A task that has already completed successfully. */
    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<>(true);
    }
}
