// Stand-in for the task library's task: a task that has already finished with its result.
package com.google.android.gms.b;

import android.app.Activity;

public class Task<T> {
    private final T result;

    public Task(T result) {
        this.result = result;
    }

    /** Calls the success listener with the result on the activity's UI thread. */
    public Task<T> a(Activity activity, final a_2<T> listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.a(result);
            }
        });
        return this;
    }
}
