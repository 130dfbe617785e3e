package com.calteno.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldano.torch.light.config.RemoteConfigManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    Context app;
    CameraManager cameraManager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        cameraManager = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
    }

    void addFlashCamera() {
        CameraCharacteristics chars = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(chars).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(cameraManager).addCamera("0", chars);
    }

    boolean torchLit() throws Exception {
        return shadowOf(cameraManager).getTorchMode("0");
    }

    ActivityController<MainActivity> launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup();
    }

    static void press(View button) {
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    static Class<?> nextStarted(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent() == null ? null
                : classOf(next.getComponent().getClassName());
    }

    static Class<?> classOf(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    boolean keepsScreenOn(Activity activity) {
        return (activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    int buttonImage(Activity activity) {
        return shadowOf(((ImageView) activity.findViewById(R.id.powerButton)).getDrawable())
                .getCreatedFromResId();
    }

    @Test
    public void launcherActivityLightsTorch() throws Exception {
        addFlashCamera();
        launch();
        assertTrue(torchLit());
    }

    @Test
    public void powerButtonTogglesTorch() throws Exception {
        addFlashCamera();
        MainActivity activity = launch().get();
        View power = activity.findViewById(R.id.powerButton);

        press(power);
        assertFalse(torchLit());
        assertEquals(R.drawable.new_button, buttonImage(activity));
        assertFalse(keepsScreenOn(activity));

        press(power);
        assertTrue(torchLit());
        assertEquals(R.drawable.new_button_on, buttonImage(activity));
        assertTrue(keepsScreenOn(activity));
    }

    @Test
    public void withoutFlashStartingLightOpensScreenTorch() {
        MainActivity activity = launch().get();
        assertEquals(ScreenTorchActivity.class, nextStarted(activity));
    }

    @Test
    public void batteryBroadcastShowsLevelColourAndPercent() {
        addFlashCamera();
        MainActivity activity = launch().get();
        TextView text = activity.findViewById(R.id.batteryLevel);
        int[][] cases = {{51, R.id.batteryViewg}, {50, R.id.batteryViewy}, {15, R.id.batteryViewy},
                {14, R.id.batteryViewr}};
        for (int[] c : cases) {
            app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", c[0]));
            shadowOf(Looper.getMainLooper()).idle();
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
        addFlashCamera();
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();

        activity.findViewById(R.id.moreOptions).performClick();
        Intent options = shadowOf(activity).getNextStartedActivity();
        assertEquals(MoreOptionsActivity.class.getName(), options.getComponent().getClassName());
        assertTrue(options.getBooleanExtra("hasFlash", false));
        assertFalse(torchLit());
        controller.pause().stop().restart().resume();
        assertTrue(torchLit());

        activity.findViewById(R.id.infoButton).performClick();
        assertEquals(InfoActivity.class, nextStarted(activity));

        activity.findViewById(R.id.screenButton).performClick();
        assertEquals(ScreenTorchActivity.class, nextStarted(activity));
        assertFalse(torchLit());
    }

    @Test
    public void lightKeptAcrossPauseResumeAndRecreate() throws Exception {
        addFlashCamera();
        ActivityController<MainActivity> controller = launch();

        controller.pause();
        cameraManager.setTorchMode("0", false);
        controller.resume();
        assertTrue(torchLit());

        controller.recreate();
        assertTrue(torchLit());

        press(controller.get().findViewById(R.id.powerButton));
        controller.pause().resume();
        assertFalse(torchLit());
        controller.recreate();
        assertFalse(torchLit());
    }

    @Test
    public void interstitialShownOnOffClickOfQualifyingOpens() throws Exception {
        addFlashCamera();
        // defaults: shown from open 3, every 2nd open, after 1 off-click
        boolean[] qualifies = {false, false, true, false, true};
        for (int open = 1; open <= qualifies.length; open++) {
            MainActivity activity = launch().get();
            assertEquals(open, MainActivity.getPrefs(app).getInt(MainActivity.KEY_OPEN_COUNT, 0));
            int toasts = ShadowToast.shownToastCount();
            press(activity.findViewById(R.id.powerButton));
            assertEquals("open " + open, qualifies[open - 1], ShadowToast.shownToastCount() > toasts);
            assertEquals(qualifies[open - 1] ? 0 : 1, field(activity, "offClickCount"));
        }
    }

    @Test
    public void bannerRequestedByAdTask() {
        addFlashCamera();
        MainActivity activity = launch().get();
        TextView banner = activity.findViewById(R.id.adView);
        assertEquals("", banner.getText().toString());
        activity.adTask.run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Ad", banner.getText().toString());
    }

    @Test
    public void remoteConfigReadsDefaults() {
        addFlashCamera();
        RemoteConfigManager config = new RemoteConfigManager(launch().get());
        assertTrue(config.showMainAd);
        assertEquals(3, config.openLimit);
        assertEquals(2, config.openLimitFreq);
        assertEquals(1, config.clickLimit);
    }

    @Test
    public void crashReportingAndAnalyticsStartedInOnCreate() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler(null);
        addFlashCamera();
        MainActivity activity = launch().get();
        assertEquals("a.a.a.a.c$Reporter",
                Thread.getDefaultUncaughtExceptionHandler().getClass().getName());
        assertNotNull(field(activity, "analytics"));
    }

    @Test
    public void logsReachAndroidLog() {
        addFlashCamera();
        launch();
        MainActivity.logError(new IllegalStateException("boom"), "on test");
        boolean opened = false, error = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MYTORCHTAG")) {
            opened |= item.msg.equals("opencount:1");
            error |= item.msg.equals("on test: boom") && item.throwable != null;
        }
        assertTrue(opened && error);
    }
}
