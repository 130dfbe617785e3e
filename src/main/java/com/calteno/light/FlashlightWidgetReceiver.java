/*
 * Toggles the torch from a home-screen widget broadcast. Each receipt flips a flag, updates the
 * widget button image and drives a TorchControl built by MainActivity.createFlashControl. It also
 * shows a notification on turn-on and cancels it on turn-off. The flag and control are static, so
 * they outlive the receiver instance that handled the previous broadcast. A forceClose extra can
 * only turn the torch off, and it reports through the result extras whether the torch was on.
 */
package com.calteno.light;

import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.a.a.ab;
import android.widget.RemoteViews;

public class FlashlightWidgetReceiver extends BroadcastReceiver {
	
	private static boolean isLightOn = false;
	
	private static TorchControl flashControl;
	
	public static String LIGHT_ON_ACTION = "com.jaldano.torch.light.widget.lighton";
	
	/**
	 * Same id for notify and cancel, so turn-off removes the notification posted at turn-on.
	 */
	int notificationId = 1;
	
	private void cancelNotification(Context context, Intent intent) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		notificationManager.cancel(notificationId);
	}
    
    public void showNotification(Context context, Intent intent){
    	// notification shown while the torch is on
		ab.d builder = new ab.d(
				context).a(R.drawable.onbutton48).a("MyTorch Flashlight").b("...")
				.b(1)
		.c("MyTorch Flashlight");		
		
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// Below Honeycomb no notification is posted.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			mNotificationManager.notify(notificationId, builder.a());
		}
    }

	@Override
	public void onReceive(Context context, Intent intent) {
		
		try {

			String pkgName = context.getPackageName();
			MainActivity.log("context.getPackageName():"+pkgName);
			
			Bundle in = intent.getExtras();
			boolean forceClose = in.getBoolean("forceClose", false);
			
			MainActivity.log("forceClose:"+forceClose);
			MainActivity.log("isLightOn:"+isLightOn);

			if (forceClose) {
				// When the torch is on, the flag goes back to the sender of an ordered broadcast
				// and the torch is then turned off; when it is off, the call ends with nothing
				// changed.
				Bundle bundle = getResultExtras(true);
				
				if (isLightOn){
					bundle.putBoolean(LIGHT_ON_ACTION, true);
					setResultExtras(bundle);
				}
				
				if (!isLightOn){
					MainActivity.log("forceClose!isLightOn:");
					return;
				}
			}
			
			RemoteViews remoteViews = new RemoteViews(
					pkgName,
					R.layout.widget_mytorch);
			
			// The icon is chosen from the state before the toggle below; a failed turn-on puts the
			// off icon back.
			if (isLightOn)
				remoteViews.setImageViewResource(R.id.widgetImageButton,
					R.drawable.offbutton2);
			else 
				remoteViews.setImageViewResource(R.id.widgetImageButton, 
						R.drawable.onbutton2);
				
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			ComponentName watchWidget = new ComponentName(context,
					MyTorchWidgetProvider.class);

			appWidgetManager.updateAppWidget(watchWidget, remoteViews);
			
			// Turn-off order: light off, flag cleared, notification cancelled, then the control
			// released and dropped so the next turn-on builds a fresh one.
			if (isLightOn){
				if (flashControl != null){
					flashControl.turnOff(context);
					isLightOn = false;
					
					cancelNotification(context, intent);
					
					flashControl.release(true);
					flashControl = null;
				}								
			} else {
				if (flashControl == null) {
					// A new control gets onResume before turnOn.
					flashControl = MainActivity.createFlashControl(context);
					flashControl.onResume(context);
				}
				
				flashControl.turnOn(context);
				// The flag follows the torch's reported state, not the request, so a failed
				// turn-on leaves it false.
				isLightOn = flashControl.isTorchOn();
				if (isLightOn) {
					// No notification when the device reports no flash.
					if (flashControl.hasFlash())
						showNotification(context, intent);					
				} else {
					remoteViews.setImageViewResource(R.id.widgetImageButton, R.drawable.offbutton2);
					appWidgetManager.updateAppWidget(watchWidget, remoteViews);
				}
			}				
			
		} catch (Exception  e) {
			// Failures are only logged; the broadcast carries no error back.
			MainActivity.logError(e, "on widget receiver");
		}
		
	}

}
