/*
 * Runs a home screen widget that switches the torch through SmartService and keeps the widget icon
 * and a notification in step. onUpdate wires each widget button to a turnon broadcast. onReceive
 * handles turnon by starting the service with TORCH_ON true, switching to the on icon with a
 * turnoff action, and posting the notification. It handles turnoff by stopping the service,
 * restoring the off icon with a turnon action, and cancelling the notification, so each click
 * flips the action the button sends next. stopTorchFromWidget does the turnoff steps for other
 * callers and returns stopService's result.
 */
package com.calteno.light;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.a.a.ab;
import android.widget.RemoteViews;

import com.jaldano.torch.light.widget.SmartService;

public class MyTorchWidgetProvider extends AppWidgetProvider {

    private static void updateWidget(Context context, int imageId, String pendingIntentString) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName componentName = new ComponentName(context, MyTorchWidgetProvider.class);
        int[] widgetIds = appWidgetManager.getAppWidgetIds(componentName);
        // With no placed widgets, nothing is updated.
        if (widgetIds != null && widgetIds.length > 0) {
            RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.widget_mytorch);
            view.setImageViewResource(R.id.widgetImageButton, imageId);
            Intent pendingIntent = new Intent(context, MyTorchWidgetProvider.class);
            pendingIntent.setAction(pendingIntentString);
            // Uses request code 0 with FLAG_UPDATE_CURRENT. The on and off states use different
            // actions, so each state has its own PendingIntent.
            view.setOnClickPendingIntent(R.id.widgetImageButton,
                    PendingIntent.getBroadcast(context, 0, pendingIntent, PendingIntent.FLAG_UPDATE_CURRENT));
            appWidgetManager.updateAppWidget(widgetIds, view);
        }
    }

    public static boolean stopTorchFromWidget(Context context) {
        Intent turnoff = new Intent(context, SmartService.class);
        turnoff.putExtra("TORCH_ON", false);
        boolean res = context.stopService(turnoff);
        updateWidget(context, R.drawable.offbutton2, "com.jaldano.torch.light.widget.turnon");
        cancelNotification(context);
        return res;
    }

    private static void showNotification(Context context) {
        ab.d builder =
                new ab.d(context);

        // Picks R.mipmap.ic_launcher below Lollipop and R.drawable.notif_icon from Lollipop on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            builder.a(R.mipmap.ic_launcher);
        else
            builder.a(R.drawable.notif_icon);

        RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.torch_notif_layout);

        // Tapping the notification body opens MainActivity, and the closeOnFlash view sends the
        // turnoff broadcast handled in onReceive.
        Intent resultIntent = new Intent(context, MainActivity.class);
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        context,
                        0,
                        resultIntent,
                        0);

        builder.a(view)
                .a(resultPendingIntent)
                .a(true);

        Intent turnoff = new Intent(context, MyTorchWidgetProvider.class);
        turnoff.setAction("com.jaldano.torch.light.widget.turnoff");
        PendingIntent pendingIntentTurnoff = PendingIntent.getBroadcast(context, 0, turnoff, 0);
        view.setOnClickPendingIntent(R.id.closeOnFlash, pendingIntentTurnoff);
        // Gets an instance of the NotificationManager service
        NotificationManager mNotifyMgr =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Builds the notification and issues it.
        mNotifyMgr.notify(1, builder.a());
    }

    private static void cancelNotification(Context context) {
        NotificationManager mNotifyMgr =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 1 matches the id passed to notify in showNotification.
        mNotifyMgr.cancel(1);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.jaldano.torch.light.widget.turnon")) {
            Intent smartService = new Intent(context, SmartService.class);
            smartService.putExtra("TORCH_ON", true);
            context.startService(smartService);
            updateWidget(context, R.drawable.onbutton2, "com.jaldano.torch.light.widget.turnoff");
            showNotification(context);
        } else if (intent.getAction().equals("com.jaldano.torch.light.widget.turnoff")) {
            Intent turnoff = new Intent(context, SmartService.class);
            turnoff.putExtra("TORCH_ON", false);
            context.stopService(turnoff);
            updateWidget(context, R.drawable.offbutton2, "com.jaldano.torch.light.widget.turnon");
            cancelNotification(context);
        } else {
            // Other actions go to AppWidgetProvider, which dispatches the standard widget
            // broadcasts such as onUpdate.
            super.onReceive(context, intent);
        }

    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int i = 0; i < appWidgetIds.length; i++) {
            RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.widget_mytorch);
            Intent smartServiceOn = new Intent(context, MyTorchWidgetProvider.class);
            smartServiceOn.setAction("com.jaldano.torch.light.widget.turnon");
            // Extras do not make PendingIntents distinct. With request code 0 and the same action,
            // all widgets share one PendingIntent, whose extra holds the last id written.
            smartServiceOn.putExtra("appWidgetId", appWidgetIds[i]);
            PendingIntent pendingIntentOn = PendingIntent.getBroadcast(
                    context, 0, smartServiceOn, PendingIntent.FLAG_UPDATE_CURRENT);
            view.setOnClickPendingIntent(R.id.widgetImageButton, pendingIntentOn);
            appWidgetManager.updateAppWidget(appWidgetIds[i], view);
        }
    }


}
