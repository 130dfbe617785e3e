/*
 * Runs the torch from a started service: the first start lights it, and destroying the service
 * switches it off and releases it.
 */
package com.jaldano.torch.light.widget;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.calteno.light.MainActivity;
import com.calteno.light.TorchControl;

public class SmartService extends Service {

    TorchControl torchController;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only the first start builds and lights the controller; later starts leave the torch as
        // it is.
        if (torchController == null) {
            torchController = MainActivity.createFlashControl(this);
            torchController.onResume(this);
            torchController.turnOn(this);
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        if (torchController != null) {
            torchController.turnOff(this);
            torchController.release(true);
            // Clearing the field lets a later start build a fresh controller.
            torchController = null;
        }
    }
}
