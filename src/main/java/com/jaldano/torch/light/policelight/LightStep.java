/*
 * An immutable pair of a color int and the number of milliseconds it stays on screen.
 */
package com.jaldano.torch.light.policelight;

public class LightStep {
    private int color;
    private long durationMs;

    public LightStep(int c, long durMs) {
        color = c;
        durationMs = durMs;
    }

    public long getDuration() {
        return durationMs;
    }

    public int getColor() {
        return color;
    }
}
