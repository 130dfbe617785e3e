// Stand-in for the ad library's listener of an ad's events.
package com.google.android.gms.ads;

public abstract class a_2 {

    /** Called when the ad was closed. */
    public void c() {
    }
}
