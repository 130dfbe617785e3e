/*
 * Robolectric tests for the main flashlight screen, each started through the app's launcher
 * intent. They cover these behaviours: the torch is lit on launch and switched by the power
 * button, and a screen torch opens when there is no flash. The battery level is shown in colour
 * bands. The other screens open from buttons. The light state survives pausing and recreation. The
 * interstitial is counted per open and per off click, and the tests also check the ad banner, the
 * remote config defaults, crash and analytics setup, and logging. Most tests call FlashCamera.add
 * first, and the main looper is idled after input so that posted work runs before the assertions.
 */
package com.calteno.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldano.torch.light.config.RemoteConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;


@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    Context app = RuntimeEnvironment.getApplication();

    /**
     * Checks that the manifest's launcher entry is MainActivity. Then it builds the activity with
     * that intent and drives it to the resumed state.
     */
    ActivityController<MainActivity> launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup();
    }

    /**
     * A down then up touch, followed by an idle so that work posted in response finishes before
     * the caller asserts.
     */
    static void press(View button) {
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
        FlashCamera.idle();
    }

    static String nextStarted(Activity activity) {
        // Each call consumes the next recorded start, so successive calls see successive starts.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    boolean keepsScreenOn(Activity activity) {
        return (activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    /**
     * Reads the drawable resource id the power button's image was created from.
     */
    int buttonImage(Activity activity) {
        return shadowOf(((ImageView) activity.findViewById(R.id.powerButton)).getDrawable())
                .getCreatedFromResId();
    }

    @Test
    public void launcherActivityLightsTorch() throws Exception {
        FlashCamera.add();
        launch();
        assertTrue(FlashCamera.lit());
    }

    @Test
    public void powerButtonTogglesTorch() throws Exception {
        FlashCamera.add();
        MainActivity activity = launch().get();
        View power = activity.findViewById(R.id.powerButton);

        // The launch already lit the torch, so the first press turns it off, shows the off image
        // and clears the keep-screen-on flag.
        press(power);
        assertFalse(FlashCamera.lit());
        assertEquals(R.drawable.new_button, buttonImage(activity));
        assertFalse(keepsScreenOn(activity));

        press(power);
        assertTrue(FlashCamera.lit());
        assertEquals(R.drawable.new_button_on, buttonImage(activity));
        assertTrue(keepsScreenOn(activity));
    }

    @Test
    public void withoutFlashStartingLightOpensScreenTorch() {
        // No FlashCamera.add here, so no flash exists and the activity hands off to the screen
        // torch.
        MainActivity activity = launch().get();
        assertEquals(ScreenTorchActivity.class.getName(), nextStarted(activity));
    }

    @Test
    public void batteryBroadcastShowsLevelColourAndPercent() {
        FlashCamera.add();
        MainActivity activity = launch().get();
        TextView text = activity.findViewById(R.id.batteryLevel);
        // Pairs of level and expected visible view, chosen at the band edges: 51 is green, 50 and
        // 15 are yellow, and 14 is red.
        int[][] cases = {{51, R.id.batteryViewg}, {50, R.id.batteryViewy}, {15, R.id.batteryViewy},
                {14, R.id.batteryViewr}};
        for (int[] c : cases) {
            // Each broadcast is checked on its own: exactly one colour view is visible, and the
            // text is the level with a percent sign.
            app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", c[0]));
            FlashCamera.idle();
            for (int id : new int[] {R.id.batteryViewg, R.id.batteryViewy, R.id.batteryViewr})
                assertEquals("level " + c[0], id == c[1] ? View.VISIBLE : View.GONE,
                        activity.findViewById(id).getVisibility());
            assertEquals(c[0] + "%", text.getText().toString());
        }
        assertTrue(shadowOf(text.getTypeface()).getFontDescription().getFamilyName()
                .endsWith("fonts/alarmclock2.ttf"));
    }

    @Test
    public void buttonsOpenInfoOptionsAndScreenTorch() throws Exception {
        FlashCamera.add();
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();

        activity.findViewById(R.id.moreOptions).performClick();
        Intent options = shadowOf(activity).getNextStartedActivity();
        assertEquals(MoreOptionsActivity.class.getName(), options.getComponent().getClassName());
        assertTrue(options.getBooleanExtra("hasFlash", false));
        // Opening the options turns the torch off. Coming back through restart and resume relights
        // it.
        assertFalse(FlashCamera.lit());
        controller.pause().stop().restart().resume();
        assertTrue(FlashCamera.lit());

        activity.findViewById(R.id.infoButton).performClick();
        assertEquals(InfoActivity.class.getName(), nextStarted(activity));

        activity.findViewById(R.id.screenButton).performClick();
        assertEquals(ScreenTorchActivity.class.getName(), nextStarted(activity));
        assertFalse(FlashCamera.lit());
    }

    @Test
    public void lightKeptAcrossPauseResumeAndRecreate() throws Exception {
        FlashCamera.add();
        ActivityController<MainActivity> controller = launch();

        controller.pause();
        // The torch is switched off behind the activity's back while it is paused. On resume it
        // should be relit.
        FlashCamera.manager().setTorchMode("0", false);
        controller.resume();
        assertTrue(FlashCamera.lit());

        controller.recreate();
        assertTrue(FlashCamera.lit());

        // After the user turns the light off, neither resume nor recreate may light it again.
        press(controller.get().findViewById(R.id.powerButton));
        controller.pause().resume();
        assertFalse(FlashCamera.lit());
        controller.recreate();
        assertFalse(FlashCamera.lit());
    }

    @Test
    public void interstitialShownOnOffClickOfQualifyingOpens() throws Exception {
        FlashCamera.add();
        // defaults: shown from open 3, every 2nd open, after 1 off-click
        boolean[] qualifies = {false, false, true, false, true};
        for (int open = 1; open <= qualifies.length; open++) {
            MainActivity activity = launch().get();
            // The open count is kept in shared preferences, so it grows with each launch within
            // this test.
            assertEquals(open, MainActivity.getPrefs(app).getInt(MainActivity.KEY_OPEN_COUNT, 0));
            int toasts = ShadowToast.shownToastCount();
            press(activity.findViewById(R.id.powerButton));
            // A new toast is the sign that the interstitial was shown for this open.
            assertEquals("open " + open, qualifies[open - 1], ShadowToast.shownToastCount() > toasts);
            int offClicks = ReflectionHelpers.getField(activity, "offClickCount");
            // Each launch is a new activity starting from zero off clicks. Showing the ad leaves
            // the count at 0; otherwise the single press leaves it at 1.
            assertEquals(qualifies[open - 1] ? 0 : 1, offClicks);
        }
    }

    @Test
    public void bannerRequestedByAdTask() {
        FlashCamera.add();
        MainActivity activity = launch().get();
        TextView banner = activity.findViewById(R.id.adView);
        // The banner stays empty until adTask runs and its posted work is idled.
        assertEquals("", banner.getText().toString());
        activity.adTask.run();
        FlashCamera.idle();
        assertEquals("Ad", banner.getText().toString());
    }

    @Test
    public void remoteConfigReadsDefaults() {
        FlashCamera.add();
        RemoteConfigManager config = new RemoteConfigManager(launch().get());
        assertTrue(config.showMainAd);
        // These defaults are the values the interstitial test depends on.
        assertEquals(3, config.openLimit);
        assertEquals(2, config.openLimitFreq);
        assertEquals(1, config.clickLimit);
    }

    @Test
    public void crashReportingAndAnalyticsStartedInOnCreate() throws Exception {
        // Clearing the handler first means the handler found afterwards must have been installed
        // during launch.
        Thread.setDefaultUncaughtExceptionHandler(null);
        FlashCamera.add();
        MainActivity activity = launch().get();
        assertEquals("a.a.a.a.c$Reporter",
                Thread.getDefaultUncaughtExceptionHandler().getClass().getName());
        assertNotNull(ReflectionHelpers.getField(activity, "analytics"));
    }

    @Test
    public void logsReachAndroidLog() {
        FlashCamera.add();
        launch();
        MainActivity.logError(new IllegalStateException("boom"), "on test");
        boolean opened = false, error = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MYTORCHTAG")) {
            // The launch in this test is the first open, so the count message reads 1. logError is
            // expected to log "context: message" together with the throwable.
            opened |= item.msg.equals("opencount:1");
            error |= item.msg.equals("on test: boom") && item.throwable != null;
        }
        assertTrue(opened && error);
    }
}
