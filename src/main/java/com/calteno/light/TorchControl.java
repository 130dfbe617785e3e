/*
 * Common torch operations, lifecycle hooks and state queries shared by the camera torch
 * implementations and the Morse sender.
 */
package com.calteno.light;

import android.app.Activity;
import android.content.Context;

public interface TorchControl {
    void toggle(Activity activity);
    void turnOn(Context context);
    void release(boolean releaseCamera);
    void turnOff(Context context);
    boolean hasFlash();
    void onResume(Context context);
    boolean isTorchOn();
    void onPause();
    void onDestroy();
}
