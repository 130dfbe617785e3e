/*
 * Robolectric tests for the options screen and the screen torch. The options screen is built with
 * a hasFlash extra. One test checks that each option button starts its own screen. Another checks
 * that without a flash the LED-only modes show a dialog and the LED button falls back to the
 * screen torch. The rest check that a pressed button is padded and that the screen torch runs at
 * full brightness, stays on, and closes from either button.
 */
package com.calteno.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.jaldano.torch.light.policelight.PoliceLightActivity;
import com.jaldano.torch.light.strobe.StrobeActivity23;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OptionsAndScreenTest {

    static MoreOptionsActivity options(boolean hasFlash) {
        Intent intent = new Intent().putExtra("hasFlash", hasFlash);
        // hasFlash is passed as an extra, the way MainActivity opens this screen.
        return Robolectric.buildActivity(MoreOptionsActivity.class, intent).setup().get();
    }

    /** Clicks the button and returns the screen it opened, or null. */
    static String opened(Activity activity, int button) {
        activity.findViewById(button).performClick();
        // getNextStartedActivity consumes the start, so each call reports only the start made by
        // this click.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void optionButtonsOpenTheirScreens() {
        MoreOptionsActivity activity = options(true);
        // One activity serves all six clicks, because each started intent is consumed as it is
        // checked.
        assertEquals(MorseActivity.class.getName(), opened(activity, R.id.optionsMorseBtn));
        assertEquals(StrobeActivity23.class.getName(), opened(activity, R.id.optionsStrobeLightbtn));
        assertEquals(MainActivity.class.getName(), opened(activity, R.id.optionsLEDBtn));
        assertEquals(ScreenTorchActivity.class.getName(), opened(activity, R.id.optionsScreenBtn));
        assertEquals(ColorLightActivity.class.getName(), opened(activity, R.id.optionsColorScreenBtn));
        assertEquals(PoliceLightActivity.class.getName(), opened(activity, R.id.optionsPoliceBtn));
    }

    @Test
    public void withoutFlashMorseAndStrobeShowNoLedAndLedOpensScreenTorch() {
        MoreOptionsActivity activity = options(false);
        for (int button : new int[] {R.id.optionsMorseBtn, R.id.optionsStrobeLightbtn}) {
            // The dialog record is reset so that the latest dialog comes from this click and not
            // the previous one.
            ShadowDialog.reset();
            assertNull(opened(activity, button));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            assertEquals("No LED Flashlight Found", shadowOf(dialog).getMessage().toString());
        }
        // Without a flash the LED button opens the screen torch instead of MainActivity.
        assertEquals(ScreenTorchActivity.class.getName(), opened(activity, R.id.optionsLEDBtn));
    }

    @Test
    public void pressedOptionButtonGetsPadding() {
        View button = options(true).findViewById(R.id.optionsPoliceBtn);
        // 5 dp in pixels at the test display's density; for example, a density of 2.0 gives 10 px.
        int px = Math.round(5 * button.getResources().getDisplayMetrics().density);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // While pressed, the button gets top and left padding only, and releasing it clears the
        // padding.
        assertEquals(px, button.getPaddingTop());
        assertEquals(px, button.getPaddingLeft());
        assertEquals(0, button.getPaddingBottom());
        button.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(0, button.getPaddingTop());
    }

    @Test
    public void screenTorchIsFullBrightAndEitherButtonCloses() {
        for (int button : new int[] {R.id.screen_off_btn, R.id.screen_off_btn_full}) {
            // A fresh activity is built for each button, because the click finishes it.
            ScreenTorchActivity activity =
                    Robolectric.buildActivity(ScreenTorchActivity.class).setup().get();
            WindowManager.LayoutParams window = activity.getWindow().getAttributes();
            // The brightness must be exactly 1, so the delta is 0.
            assertEquals(1f, window.screenBrightness, 0f);
            assertTrue((window.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
            activity.findViewById(button).performClick();
            assertTrue(activity.isFinishing());
        }
    }
}
