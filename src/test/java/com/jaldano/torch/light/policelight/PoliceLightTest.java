/*
 * Robolectric tests drive the police light screen through start, stop by tapping the screen, the
 * start button, the back key, spinner choices and teardown, and check that the screen button's
 * background alternates between two colours at a fixed step. watch fills the shared colours and
 * times lists, which assertBlinks reads, so each check must watch first. A second test checks how
 * LightSequence reads "colour-duration" steps.
 */
package com.jaldano.torch.light.policelight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;

import com.calteno.light.FlashCamera;
import com.calteno.light.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PoliceLightTest {
    PoliceLightActivity activity;
    /** Colour changes of the screen seen while watching, with their times in ms. */
    List<Integer> colours = new ArrayList<>();
    List<Long> times = new ArrayList<>();

    /**
     * A background that is not a ColorDrawable counts as 0, so a switch to or from it still shows
     * as a change.
     */
    int screenColour() {
        Object background = activity.screenButton.getBackground();
        return background instanceof ColorDrawable ? ((ColorDrawable) background).getColor() : 0;
    }

    /**
     * Clearing first keeps only the changes seen in this call's window; the starting colour is
     * never recorded, only later changes.
     */
    void watch(long millis) throws InterruptedException {
        colours.clear();
        times.clear();
        long start = System.currentTimeMillis();
        int last = screenColour();
        while (System.currentTimeMillis() - start < millis) {
            FlashCamera.idle();
            if (screenColour() != last) {
                last = screenColour();
                colours.add(last);
                times.add(System.currentTimeMillis() - start);
            }
            Thread.sleep(5);
        }
    }

    /**
     * Watches five steps (1500 ms at a 300 ms step) and needs at least four changes. Every colour
     * must equal the one at i % 2, so the colours alternate, and each gap must lie within 100 ms
     * of the step (200 to 400 ms at 300).
     */
    void assertBlinks(int red, int other, long stepMillis) throws InterruptedException {
        assertEquals(View.VISIBLE, activity.screenButton.getVisibility());
        watch(5 * stepMillis);
        assertTrue(colours.toString(), colours.size() >= 4);
        for (int i = 1; i < colours.size(); i++) {
            assertEquals(colours.toString(), colours.get(i % 2), colours.get(i));
            assertEquals(times.toString(), stepMillis, times.get(i) - times.get(i - 1), 100);
        }
        // The first two changes must hold both colours, in either order.
        assertTrue(colours.subList(0, 2).contains(red) && colours.subList(0, 2).contains(other));
    }

    /**
     * 800 ms is longer than any step used here, so the screen must be hidden by then.
     */
    void assertStopsAndHides() throws InterruptedException {
        watch(800);
        assertEquals(View.INVISIBLE, activity.screenButton.getVisibility());
    }

    void select(int position) {
        // Robolectric's spinner reports a selection made in code twice unless told to act as Android
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        try {
            activity.spinner.setSelection(position);
            FlashCamera.idle();
        } finally {
            // Clearing in finally keeps the property from reaching later tests, even if
            // setSelection throws.
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
    }

    @Test
    public void chosenSequenceBlinksStopsAndStartsAgain() throws Exception {
        ActivityController<PoliceLightActivity> controller =
                Robolectric.buildActivity(PoliceLightActivity.class).setup();
        activity = controller.get();
        // The spinner offers five sequences; the first one shown blinks red and blue every 300 ms.
        assertEquals(5, activity.spinner.getCount());
        FlashCamera.idle();
        assertBlinks(Color.RED, Color.BLUE, 300);

        activity.screenButton.performClick();
        assertStopsAndHides();

        activity.findViewById(R.id.police_startBtn).performClick();
        assertBlinks(Color.RED, Color.BLUE, 300);
        // The back key is consumed and the activity stays open, while the blinking stops.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(activity.isFinishing());
        assertStopsAndHides();

        select(2);
        assertBlinks(Color.RED, Color.BLACK, 200);
        // another sequence chosen while one blinks takes over once the old pass ends
        select(0);
        // Waiting lets the red and black pass finish, so assertBlinks sees only the new sequence.
        watch(500);
        assertBlinks(Color.RED, Color.BLUE, 300);
        activity.stopLight(null);
        assertStopsAndHides();

        // closing the screen ends the blinking
        activity.findViewById(R.id.police_startBtn).performClick();
        watch(100);
        controller.pause().stop().destroy();
        // 1200 ms gives the blinker time to notice the destroyed screen and end.
        Thread.sleep(1200);
        assertFalse(activity.blinker.running);
    }

    @Test
    public void malformedStepFails() {
        // The part after "-" is the step's duration, so "#0000FF-10" gives 10.
        assertEquals(10, new LightSequence("ok", new String[] {"#FF0000-300", "#0000FF-10"})
                .getSteps().get(1).getDuration());
        try {
            // A step without "-" has no duration part, and reading it throws
            // ArrayIndexOutOfBoundsException.
            new LightSequence("bad", new String[] {"#FF0000"});
            fail();
        } catch (ArrayIndexOutOfBoundsException expected) {
        }
    }
}
