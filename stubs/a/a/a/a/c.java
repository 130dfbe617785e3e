// Stand-in for the crash-reporting library: nothing is sent; started once, it writes every
// uncaught exception to the log before passing it on to the handler that was there before.
package a.a.a.a;

import android.content.Context;
import android.util.Log;

public class c {
    private static boolean started;

    /** Starts crash reporting with the given kits. */
    public static synchronized void a(Context context, com.a.a.a_2... kits) {
        if (started)
            return;
        started = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable error) {
                Log.e("CrashReport", "Uncaught exception in " + thread.getName(), error);
                if (previous != null)
                    previous.uncaughtException(thread, error);
            }
        });
    }
}
