/*
 * Robolectric tests for the Morse screen, which flashes typed text on the torch and can repeat or
 * cancel the sending. The watch helper polls on real wall-clock time every 5 ms. On each pass it
 * idles the main looper and records when the torch changes state and which "Sending" texts appear.
 * It stops when the button reads "Send" again. Timings are compared with a tolerance of 250 ms
 * against a 500 ms unit.
 */
package com.calteno.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MorseTest {
    MorseActivity activity;
    Button send;
    TextView sending;
    /** Times in ms, from the send click, at which the torch changed; even entries light it. */
    List<Long> changes = new ArrayList<>();
    /**
     * Distinct sending texts in the order they first appeared.
     */
    Set<String> shown = new LinkedHashSet<>();

    @Before
    public void open() {
        // The flash must exist before the activity is built, so that it finds a torch.
        FlashCamera.add();
        activity = Robolectric.buildActivity(MorseActivity.class).setup().get();
        send = activity.findViewById(R.id.morseSendButton);
        sending = activity.findViewById(R.id.morseSendingText);
    }

    void type(String text) {
        ((TextView) activity.findViewById(R.id.morseText)).setText(text);
    }

    /** Watches the torch and the sending text until the send ends or the time is up. */
    void watch(long start, long millis) throws InterruptedException {
        boolean lit = false;
        // Sending runs on real time, so the loop measures elapsed wall-clock milliseconds from the
        // given start.
        while (System.currentTimeMillis() - start < millis) {
            // Idling runs the posted Morse steps that are now due, before the torch is read.
            FlashCamera.idle();
            if (FlashCamera.lit() != lit) {
                lit = !lit;
                changes.add(System.currentTimeMillis() - start);
            }
            if (sending.getVisibility() == View.VISIBLE)
                shown.add(sending.getText().toString());
            if (send.getText().toString().equals("Send"))
                return;
            Thread.sleep(5);
        }
    }

    static void assertNear(long expected, long actual) {
        assertTrue("expected about " + expected + " ms, was " + actual, Math.abs(expected - actual) < 250);
    }

    @Test
    public void textIsFlashedAsDotsAndDashes() throws Exception {
        // Mixed case input: the sending text is expected to show each letter upper-cased.
        type("Et");
        long start = System.currentTimeMillis();
        send.performClick();
        assertEquals("Cancel", send.getText().toString());
        watch(start, 9000);
        // e: dot, 1 unit lit; then 1 unit dark and a 2-unit gap; t: dash, 3 units lit
        assertEquals(4, changes.size());
        // With a 500 ms unit: the first light comes about 1000 ms after the click, the dot lasts
        // 500 ms, the dark spell before the dash lasts 1500 ms, and the dash lasts 1500 ms.
        assertNear(1000, changes.get(0));
        assertNear(500, changes.get(1) - changes.get(0));
        assertNear(1500, changes.get(2) - changes.get(1));
        assertNear(1500, changes.get(3) - changes.get(2));
        assertTrue(shown.contains("Sending(E)...") && shown.contains("Sending(T)..."));
        assertEquals("Send", send.getText().toString());
        // When sending ends, the button reads Send again and the touch button is visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.morseScreenTouchBtn).getVisibility());
    }

    @Test
    public void cancelEndsSendAndRepeatRepeats() throws Exception {
        ((CheckBox) activity.findViewById(R.id.morseRepeatCB)).setChecked(true);
        type("e");
        long start = System.currentTimeMillis();
        send.performClick();
        // The 5200 ms budget allows the first dot, at about 1000 to 1500 ms, and the start of the
        // repeat dot 3500 ms later, about 7 units.
        watch(start, 5200);
        // a second dot follows after the 4-unit word gap
        assertEquals(3, changes.size());
        assertNear(3500, changes.get(2) - changes.get(1));
        // The button reads Cancel while sending, so a second click stops it. The watch then waits
        // for Send, and the torch must be left dark.
        send.performClick();
        watch(start, 8000);
        assertEquals("Send", send.getText().toString());
        assertFalse(FlashCamera.lit());
    }

    @Test
    public void touchButtonLightsTorchWhileHeld() {
        View touch = activity.findViewById(R.id.morseScreenTouchBtn);
        // The torch follows the touch: lit on down, dark on up.
        touch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(FlashCamera.lit());
        touch.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
        assertFalse(FlashCamera.lit());
    }
}
