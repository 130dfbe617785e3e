/*
 * Exposes four ad settings from the remote config client as public fields. The constructor
 * installs the settings and the defaults map, then copies the values into the fields at once. It
 * then starts an async request whose success callback calls remoteConfig.b() and copies the values
 * again. So the fields hold usable values right after construction and may change afterwards.
 */
package com.jaldano.torch.light.config;

import com.google.firebase.a.f;
import com.calteno.light.MainActivity;

import java.util.HashMap;

public class RemoteConfigManager {
    private static String KEY_SHOW_MAIN_INT_AD = "show_main_int_ad";
    private static String KEY_MAIN_INT_AD_OPEN_LIMIT = "main_int_ad_open_limit";
    private static String KEY_MAIN_INT_AD_OPEN_LIMIT_FREQ = "main_int_ad_open_limit_freq";
    private static String KEY_MAIN_INT_AD_CLICK_LIMIT = "main_int_ad_click_limit";
    public long clickLimit;
    public long openLimit;
    public long openLimitFreq;
    public boolean showMainAd;
    MainActivity activity;
    private com.google.firebase.a.a_2 remoteConfig;

    public RemoteConfigManager(MainActivity a) {
        activity = a;

        remoteConfig = com.google.firebase.a.a_2.a();
        f configSettings = new f.a_2()
                .a(false)
                .a();
        remoteConfig.a(configSettings);
        // The defaults must be in place before readValues(), so keys missing from the remote
        // values read as open limit 3, frequency 2, click limit 1 and showing on.
        remoteConfig.a(defaults());
        readValues();
        fetch();
    }

    private void readValues() {
        clickLimit = remoteConfig.a(KEY_MAIN_INT_AD_CLICK_LIMIT);
        openLimit = remoteConfig.a(KEY_MAIN_INT_AD_OPEN_LIMIT);
        openLimitFreq = remoteConfig.a(KEY_MAIN_INT_AD_OPEN_LIMIT_FREQ);
        showMainAd = remoteConfig.b(KEY_SHOW_MAIN_INT_AD);
        // This clamps the frequency to at least 1; for example, a remote 0 or -5 reads as 1.
        if (openLimitFreq < 1)
            openLimitFreq = 1;
    }

    private HashMap<String, Object> defaults() {
        HashMap<String, Object> result = new HashMap<>();
        result.put(KEY_SHOW_MAIN_INT_AD, true);
        result.put(KEY_MAIN_INT_AD_OPEN_LIMIT, 3);
        result.put(KEY_MAIN_INT_AD_OPEN_LIMIT_FREQ, 2);
        result.put(KEY_MAIN_INT_AD_CLICK_LIMIT, 1);
        return result;
    }

    private void fetch() {
        boolean debug = remoteConfig.c().a().a();
        // no cache in developer mode, otherwise values are cached for two hours
        long interval = debug ? 0 : 7200;
        remoteConfig.a(interval).a(activity, new com.google.android.gms.b.a_2<Void>() {
            @Override
            public void a(Void aVoid) {
                remoteConfig.b();
                readValues();
            }
        });

    }
}
