/*
 * Robolectric tests for the home-screen widget, the SmartService it starts, its notification and
 * the flashlight widget receiver. The flow is: place the widget, click it, and check that a
 * turn-on broadcast goes out and a start of SmartService is recorded. The test then runs that
 * service itself with the recorded intent. After that it checks the torch, the widget image,
 * notification 1, and which action the widget or notification button now sends. A camera with a
 * flash is registered before each test.
 */
package com.calteno.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jaldano.torch.light.widget.SmartService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    Application app;
    AppWidgetManager widgets;
    NotificationManager notifications;
    /**
     * A widget id chosen for the test and bound to the provider in placeWidget.
     */
    int widgetId = 7;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        FlashCamera.add();
        widgets = AppWidgetManager.getInstance(app);
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }


    void placeWidget() {
        ComponentName provider = new ComponentName(app, MyTorchWidgetProvider.class);
        shadowOf(widgets).bindAppWidgetId(widgetId, provider);
        // The package is set so that the update broadcast reaches this app's provider, which then
        // draws the widget.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setPackage(app.getPackageName())
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {widgetId}));
        FlashCamera.idle();
    }

    View widgetButton() {
        // The view Robolectric inflated for the widget id, from which the button is found.
        return shadowOf(widgets).getViewFor(widgetId).findViewById(R.id.widgetImageButton);
    }


    int widgetImage() {
        return shadowOf(((ImageView) widgetButton()).getDrawable()).getCreatedFromResId();
    }

    /** Clicks the view and returns the action of the broadcast that the click sent. */
    String click(View view) {
        // Broadcasts are counted before and after the click. Exactly one new broadcast must
        // appear, and its action is returned.
        int sent = shadowOf(app).getBroadcastIntents().size();
        view.performClick();
        FlashCamera.idle();
        assertEquals(sent + 1, shadowOf(app).getBroadcastIntents().size());
        return shadowOf(app).getBroadcastIntents().get(sent).getAction();
    }

    /** Places the widget and presses it, then runs SmartService as Android would. */
    ServiceController<SmartService> turnOnFromWidget() {
        placeWidget();
        assertEquals(TURN_ON, click(widgetButton()));
        Intent started = shadowOf(app).peekNextStartedService();
        assertEquals(SmartService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records service starts, so the service is built from the recorded
        // intent and started with flags 0 and start id 1.
        return Robolectric.buildService(SmartService.class, started).create().startCommand(0, 1);
    }

    /**
     * Expects a stop request for the service, then destroys it by hand, as the system would.
     * Afterwards the torch is dark, the off image is back, notification 1 is gone, and the widget
     * is armed with turn-on again.
     */
    void assertTurnedOff(ServiceController<SmartService> service) throws Exception {
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(SmartService.class.getName(), stopped.getComponent().getClassName());
        service.destroy();
        assertFalse(FlashCamera.lit());
        assertEquals(R.drawable.offbutton2, widgetImage());
        assertNull(shadowOf(notifications).getNotification(1));
        assertEquals(TURN_ON, click(widgetButton()));
    }

    static final String TURN_ON = "com.jaldano.torch.light.widget.turnon";
    static final String TURN_OFF = "com.jaldano.torch.light.widget.turnoff";

    @Test
    public void placingWidgetBindsTurnOn() {
        placeWidget();
        assertEquals(R.drawable.offbutton2, widgetImage());
        assertEquals(TURN_ON, click(widgetButton()));
    }

    @Test
    public void turnOnLightsTorchAndShowsNotification() throws Exception {
        turnOnFromWidget();
        assertTrue(FlashCamera.lit());
        assertEquals(R.drawable.onbutton2, widgetImage());
        Notification shown = shadowOf(notifications).getNotification(1);
        assertNotNull(shown);
        // While lit, both the widget and the notification's close button send turn-off.
        assertEquals(TURN_OFF, click(widgetButton()));
        // The notification's RemoteViews are applied to get real views that can be clicked.
        View content = shown.contentView.apply(app, new FrameLayout(app));
        assertEquals(TURN_OFF, click(content.findViewById(R.id.closeOnFlash)));
    }

    @Test
    public void turnOffFromWidgetOrNotification() throws Exception {
        ServiceController<SmartService> service = turnOnFromWidget();
        click(widgetButton());
        assertTurnedOff(service);

        // The second round turns off from the notification instead of the widget.
        service = turnOnFromWidget();
        View content = shadowOf(notifications).getNotification(1).contentView
                .apply(app, new FrameLayout(app));
        click(content.findViewById(R.id.closeOnFlash));
        assertTurnedOff(service);
    }

    @Test
    public void openingAppTakesLightOverFromWidget() throws Exception {
        ServiceController<SmartService> service = turnOnFromWidget();
        // Launching the main activity should stop the widget's service and turn the torch off.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTurnedOff(service);
        // The torch is expected to be lit again only after this 1.5 s of real time and an idle.
        Thread.sleep(1500);
        FlashCamera.idle();
        assertTrue(FlashCamera.lit());
    }

    // Robolectric's AppWidgetManager leaves out updateAppWidget(ComponentName, RemoteViews), which
    // the receiver sets the widget image with, so the image is not read back here.
    @Test
    public void broadcastTogglesTorchAndForceCloseOnlyTurnsOff() throws Exception {
        // Without forceClose, each broadcast toggles the torch and shows or removes notification
        // 1.
        Intent toggle = new Intent(FlashlightWidgetReceiver.LIGHT_ON_ACTION).putExtra("forceClose", false);
        app.sendBroadcast(toggle);
        FlashCamera.idle();
        assertTrue(FlashCamera.lit());
        assertNotNull(shadowOf(notifications).getNotification(1));

        app.sendBroadcast(toggle);
        FlashCamera.idle();
        assertFalse(FlashCamera.lit());
        assertNull(shadowOf(notifications).getNotification(1));

        Intent forceClose = new Intent(FlashlightWidgetReceiver.LIGHT_ON_ACTION).putExtra("forceClose", true);
        // With forceClose the torch only goes off. The result reports whether it was on: false
        // here, true after the toggle below.
        assertFalse(forceCloseReportsLightOn(forceClose));
        assertFalse(FlashCamera.lit());

        app.sendBroadcast(toggle);
        FlashCamera.idle();
        assertTrue(forceCloseReportsLightOn(forceClose));
        assertFalse(FlashCamera.lit());
        assertNull(shadowOf(notifications).getNotification(1));
    }

    boolean forceCloseReportsLightOn(Intent forceClose) {
        final Bundle[] result = new Bundle[1];
        // An ordered broadcast with a final receiver, so that the extras left by the widget
        // receiver can be read once it has run.
        app.sendOrderedBroadcast(forceClose, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Passing true creates an empty bundle if none was set, so the read below falls
                // back to false.
                result[0] = getResultExtras(true);
            }
        }, null, 0, null, null);
        FlashCamera.idle();
        return result[0].getBoolean(FlashlightWidgetReceiver.LIGHT_ON_ACTION, false);
    }
}
