// Stand-in for the ad library's alternative ad: no network; it only keeps the last request.
package com.google.android.gms.ads;

public class h {
    c_2 request;

    /** Loads an ad for the request. */
    public void a(c_2 request) {
        this.request = request;
    }
}
