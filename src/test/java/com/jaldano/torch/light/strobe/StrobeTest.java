/*
 * One Robolectric test sets the on and off seek bars of StrobeActivity23, checks the times they
 * give, and then samples FlashCamera.lit() every 5 ms for two seconds. Each time the state flips,
 * the time and the new state are recorded. The test asserts that lit and dark gaps match the on
 * and off times, and that pausing and stopping the screen leaves the torch dark.
 */
package com.jaldano.torch.light.strobe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calteno.light.FlashCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StrobeTest {

    @Test
    public void seekBarsSetTimesAndTorchBlinksOnThem() throws Exception {
        FlashCamera.add();
        ActivityController<StrobeActivity23> controller =
                Robolectric.buildActivity(StrobeActivity23.class).setup();
        StrobeActivity23 activity = controller.get();
        activity.onTimeSeekBar.setProgress(10);
        activity.offTimeSeekBar.setProgress(20);
        // Progress 10 gives 50 + 10 * 2500 / 100 = 300 ms on, and progress 20 gives 50 + 500 = 550
        // ms off.
        assertEquals(50 + 10 * 2500 / 100, activity.onTime);
        assertEquals(50 + 20 * 2500 / 100, activity.offTime);

        // after the 200 ms start: lit for onTime (300 ms), then dark for offTime (550 ms)
        long start = System.currentTimeMillis();
        List<Long> changes = new ArrayList<>();
        List<Boolean> states = new ArrayList<>();
        // The starting state is taken first, so only real flips are recorded.
        boolean lit = FlashCamera.lit();
        while (System.currentTimeMillis() - start < 2000) {
            if (FlashCamera.lit() != lit) {
                lit = !lit;
                changes.add(System.currentTimeMillis() - start);
                states.add(lit);
            }
            Thread.sleep(5);
        }
        assertTrue(changes.toString(), changes.size() >= 4);
        // The state entered at change i picks the expected gap: 300 ms after turning lit, 550 ms
        // after turning dark, each within 100 ms.
        for (int i = 0; i + 1 < changes.size(); i++)
            assertEquals(changes.toString(), states.get(i) ? 300 : 550,
                    changes.get(i + 1) - changes.get(i), 100);

        controller.pause().stop();
        // A second's wait lets the blinking end after stop before the torch is checked.
        Thread.sleep(1000);
        assertFalse(FlashCamera.lit());
    }
}
