// Stand-in for the remote-config library: there is no server, so a fetch finishes with no remote
// values, activation keeps the values, and every key is answered from the defaults it was given.
package com.google.firebase.a;

import com.google.android.gms.b.Task;

import java.util.HashMap;
import java.util.Map;

public class a_2 {
    private static a_2 instance;

    private final Map<String, Object> defaults = new HashMap<>();
    private f settings = new f.a_2().a();

    /** The shared instance. */
    public static synchronized a_2 a() {
        if (instance == null)
            instance = new a_2();
        return instance;
    }

    /** Sets the settings. */
    public void a(f settings) {
        this.settings = settings;
    }

    /** Sets the default values. */
    public void a(Map<String, Object> values) {
        defaults.putAll(values);
    }

    /** Info on the settings in force. */
    public Info c() {
        return new Info(settings);
    }

    /** Fetches values that are older than the given seconds. */
    public Task<Void> a(long cacheExpirationSeconds) {
        return new Task<>(null);
    }

    /** Activates the fetched values; there are none. */
    public boolean b() {
        return false;
    }

    /** The value of a key as a long. */
    public long a(String key) {
        Object value = defaults.get(key);
        if (value instanceof Number)
            return ((Number) value).longValue();
        return value == null ? 0 : Long.parseLong(value.toString());
    }

    /** The value of a key as a boolean. */
    public boolean b(String key) {
        Object value = defaults.get(key);
        return value != null && Boolean.parseBoolean(value.toString());
    }
}
