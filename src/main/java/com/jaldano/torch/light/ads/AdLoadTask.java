/*
 * Loads ads from a timer and holds a second, optional ad object. When the Timer fires run(), the
 * work is posted to the activity's UI thread, and a fresh request from buildRequest() goes to
 * adView, or to altAd when useInterstitial is set. prepareInterstitial() creates the g instance,
 * registers a listener and loads it once. showInterstitial() creates that instance lazily, then
 * calls b() only when a() returns true.
 */
package com.jaldano.torch.light.ads;

import android.app.Activity;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.c_2;
import com.google.android.gms.ads.g;
import com.google.android.gms.ads.h;

import java.util.TimerTask;

public class AdLoadTask extends TimerTask {
    final String tag = "Ads";
    Activity activity;
    AdView adView;
    boolean useInterstitial;
    h altAd;
    private g interstitialAd;

    public AdLoadTask(AdView ad, Activity a) {
        adView = ad;
        activity = a;
        useInterstitial = false;
    }

    private void loadInterstitial() {
        // A new request is built on every load, so repeated loads never share one request object.
        c_2 adRequest = buildRequest();
        interstitialAd.a(adRequest);
    }

    // request registered for the test devices below
    private c_2 buildRequest() {
        return new c_2.a_2()
                .b("B3EEABB8EE11C2BE770B684D95219ECB")
                .b("1444BD5A60E52FB9F25B4AAE7D54E444")
                .b("5B10CA944F96739A7896EE9995598063")
                .b("A7A0ADA00AA7EDDDD3CC669C60C1593D")
                .b("CFFA18B5250CCCB3D96184E45E2C3A9C")
                .b("C7EB04578A6A59C0560923E5BC6D0AB1")
                .b("DD5B0A8F4B970771CB7F9857C6F198AE")
                .b("5271AD9DF09B094AC7164802A8486A3A")
                .b("1D50C13CD94E3962F047FB3EB8408721")
                .b("8C0E1906BAABD5826482D629CCDB26A9")
                .b("14FFDD86747CBD9B7CD2A18D11985072")
                .a();
    }

    public void prepareInterstitial() {
        interstitialAd = new g(activity);
        interstitialAd.a("ca-app-pub-0000000000000000/0000000000");
        // The listener's c() callback calls loadInterstitial(), so each such callback issues
        // another request, with no cap on repeats.
        interstitialAd.a(new com.google.android.gms.ads.a_2() {
            @Override
            public void c() {
                loadInterstitial();
            }
        });
        loadInterstitial();
    }

    public boolean showInterstitial() {
        // On the first call this creates the instance and starts its load; later calls reuse the
        // same instance.
        if (interstitialAd == null) {
            prepareInterstitial();
        }
        boolean shown = false;
        if (interstitialAd.a()) {
            interstitialAd.b();
            shown = true;
        }
        return shown;
    }

    @Override
    public void run() {
        // run() executes on the Timer's background thread, so the request is posted to the UI
        // thread, where Android requires view work to happen.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                c_2 request = buildRequest();
                if (useInterstitial) {
                    altAd.a(request);
                } else {
                    adView.a(request);
                }
            }
        });
    }
}
