/*
 * Builds a named list of timed color steps from strings and appends one LightStep per entry, in
 * array order.
 */
package com.jaldano.torch.light.policelight;

import android.graphics.Color;

import java.io.Serializable;
import java.util.ArrayList;

public class LightSequence implements Serializable {
    String name;
    ArrayList<LightStep> steps;

    public LightSequence(String n, String[] colorTimes) {
        name = n;
        steps = new ArrayList<LightStep>();
        parseSteps(colorTimes);
    }

    // each entry has the form "<color>-<duration in ms>"
    private void parseSteps(String[] colorTimes) {
        for (int i = 0; i < colorTimes.length; i++) {
            // Only the first two parts are used; for example, "red-300" gives
            // Color.parseColor("red") for 300 ms. A missing part, a bad number or an unknown color
            // throws.
            String[] parts = colorTimes[i].split("-");
            long dur = Long.parseLong(parts[1]);
            addStep(Color.parseColor(parts[0]), dur);
        }
    }

    public ArrayList<LightStep> getSteps() {
        return steps;
    }

    public void addStep(int color, long durMs) {
        LightStep step = new LightStep(color, durMs);
        steps.add(step);
    }
}
