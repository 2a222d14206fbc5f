// Stand-in for play-services-tasks (com.google.android.gms.tasks, not served here).
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
