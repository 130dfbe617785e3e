// Stand-in for the remote-config library's info: the settings in force.
package com.google.firebase.a;

public class Info {
    private final f settings;

    Info(f settings) {
        this.settings = settings;
    }

    /** The settings in force. */
    public f a() {
        return settings;
    }
}
