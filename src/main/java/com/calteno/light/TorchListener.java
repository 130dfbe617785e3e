/*
 * Callback told each time a torch implementation records a new on or off state.
 */
package com.calteno.light;

public interface TorchListener {
    void onTorchChanged(boolean turnedOn);
}
