// Stand-in for the ad library's interstitial: no network; it counts as loaded once a load was
// asked, and showing it puts up a short "Ad" toast and reports it closed at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.Toast;

public class g {
    private final Context context;
    private String unitId;
    private a_2 listener;
    private boolean loaded;

    public g(Context context) {
        this.context = context;
    }

    /** Sets the ad unit id. */
    public void a(String unitId) {
        this.unitId = unitId;
    }

    /** Sets the listener. */
    public void a(a_2 listener) {
        this.listener = listener;
    }

    /** Loads an interstitial for the request. */
    public void a(c_2 request) {
        loaded = true;
    }

    /** Whether an interstitial is loaded. */
    public boolean a() {
        return loaded;
    }

    /** Shows the loaded interstitial. */
    public void b() {
        if (!loaded)
            return;
        loaded = false;
        Toast.makeText(context, "Ad", Toast.LENGTH_SHORT).show();
        if (listener != null)
            listener.c();
    }
}
