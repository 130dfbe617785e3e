// Stand-in for the crash-reporting library: nothing is sent; once started, it writes every
// uncaught exception to the log before passing it on to the handler that was there before.
package a.a.a.a;

import android.content.Context;
import android.util.Log;

public class c {

    /** Starts crash reporting with the given kits; a second start changes nothing. */
    public static synchronized void a(Context context, com.a.a.a_2... kits) {
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        if (!(previous instanceof Reporter))
            Thread.setDefaultUncaughtExceptionHandler(new Reporter(previous));
    }

    static class Reporter implements Thread.UncaughtExceptionHandler {
        private final Thread.UncaughtExceptionHandler previous;

        Reporter(Thread.UncaughtExceptionHandler previous) {
            this.previous = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable error) {
            Log.e("CrashReport", "Uncaught exception in " + thread.getName(), error);
            if (previous != null)
                previous.uncaughtException(thread, error);
        }
    }
}
