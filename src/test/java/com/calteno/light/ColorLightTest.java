/*
 * Robolectric tests for the colour-screen activity, which fills one view with a colour chosen from
 * a gallery and lets the user set the brightness. A gesture helper sends timed touch events to the
 * colour view. The tests check three things: a tap on the gallery or a sideways swipe sets the
 * colour, an up or down swipe changes the window brightness, and the controls hide after two
 * seconds and come back on a tap. Every test starts from a freshly built activity.
 */
package com.calteno.light;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ColorLightTest {
    ColorLightActivity activity;
    View screen;
    Gallery gallery;
    /**
     * Event time in ms, shared by all synthetic events, so each event is later than the one before
     * it.
     */
    long time;

    @Before
    public void open() {
        activity = Robolectric.buildActivity(ColorLightActivity.class).setup().get();
        screen = activity.findViewById(R.id.imageView1);
        gallery = activity.findViewById(R.id.gallery1);
    }

    int screenColor() {
        return ((ColorDrawable) screen.getBackground()).getColor();
    }

    int palette(int index) {
        // The gallery repeats the palette, so positions wrap modulo 39. For example, position 44
        // maps to colour 44 % 39 = 5.
        return activity.getResources().getColor(ColorLightActivity.screenColors[index % 39]);
    }

    float windowBrightness() {
        return activity.getWindow().getAttributes().screenBrightness;
    }

    void touch(int action, float x, float y) {
        // Each event is 20 ms after the previous one. A down, move and up sequence therefore spans
        // 40 ms.
        time += 20;
        screen.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, y, 0));
    }

    /**
     * Pressing at (150, 200) and releasing at the offset point gives the activity a single
     * fling-like gesture.
     */
    void swipe(float dx, float dy) {
        touch(MotionEvent.ACTION_DOWN, 150, 200);
        touch(MotionEvent.ACTION_MOVE, 150 + dx, 200 + dy);
        touch(MotionEvent.ACTION_UP, 150 + dx, 200 + dy);
    }

    void tap() {
        touch(MotionEvent.ACTION_DOWN, 150, 200);
        touch(MotionEvent.ACTION_UP, 150, 200);
    }

    @Test
    public void galleryHoldsAllColoursAndTapOrSideSwipeChangesColour() {
        // The gallery holds three copies of the 39-colour palette.
        assertEquals(39 * 3, gallery.getAdapter().getCount());
        gallery.performItemClick(null, 44, 44);
        assertEquals(palette(44), screenColor());

        int selected = gallery.getSelectedItemPosition();
        // A swipe to the right should select the next colour and a swipe to the left the previous
        // one, measured from whatever the gallery has selected at that moment.
        swipe(100, 0);
        assertEquals(palette(selected + 1), screenColor());
        selected = gallery.getSelectedItemPosition();
        swipe(-100, 0);
        assertEquals(palette(selected - 1), screenColor());
    }

    @Test
    public void verticalSwipesChangeBrightnessAndBars() {
        assertEquals(0.80f, windowBrightness(), 0.001f);
        // A 40 px downward swipe lowers the brightness by 0.05, from 0.80 to 0.75. The upward
        // swipes below raise it 0.05 each, to 0.85.
        swipe(0, 40);
        assertEquals(0.75f, windowBrightness(), 0.001f);
        View bottom = activity.findViewById(R.id.brightbottom);
        // The bottom bar's layout weight is expected to be 0.25 once the brightness is 0.75.
        assertEquals(0.25f, ((LinearLayout.LayoutParams) bottom.getLayoutParams()).weight, 0.001f);
        swipe(0, -40);
        swipe(0, -40);
        assertEquals(0.85f, windowBrightness(), 0.001f);
    }

    @Test
    public void controlsHideAfterTwoSecondsAndTapTogglesThem() {
        // A swipe makes the controls visible, and that starts the hide timer.
        swipe(0, 40);
        assertEquals(View.VISIBLE, gallery.getVisibility());
        // Advancing the main looper's clock by 2000 ms runs the delayed hide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(View.GONE, gallery.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.brightview).getVisibility());

        tap();
        assertEquals(View.VISIBLE, gallery.getVisibility());
        tap();
        assertEquals(View.GONE, gallery.getVisibility());
    }
}
