/*
 * Switches the flash LED of the first camera that reports a flash unit through the CameraManager
 * torch API, without opening the camera. The constructor looks up the camera id once; setTorch
 * repeats that lookup if it has not completed, then sets torch mode, records the requested state
 * and notifies the listener. toggle, turnOn and turnOff all route through setTorch, and the
 * lifecycle and release methods do nothing.
 */
package com.calteno.light;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.M)
public class Camera2Torch2 implements TorchControl {

    private TorchListener listener;

    Context context;
    String cameraId;
    /**
     * Holds the last requested state, set even when no flash exists, so isTorchOn and toggle
     * follow requests rather than the hardware.
     */
    boolean torchOn;
    boolean hasFlash;
    boolean initialized;

    private void setTorch(boolean enabled, Context context){

        try {

            if(context == null)
            {
                System.out.println("parent is null");
                return ;
            }

            // The lookup runs here when the constructor got a null context, because that early
            // return skips setting initialized.
            if (!initialized)
                initCamera(context);

            CameraManager camManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            if (hasFlash)
                camManager.setTorchMode(cameraId, enabled);
            // The listener is told about the change even when hasFlash is false and no torch call
            // was made.
            torchOn = enabled;
            if (listener!=null)
                listener.onTorchChanged(enabled);

        } catch(Exception e){
            MainActivity.logException(e);
        }
    }

    private void initCamera(Context context) {

        try {

            if(context == null)
            {
                System.out.println("parent is null");
                return ;
            }

            CameraManager camManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            String[] cameraIds = camManager.getCameraIdList();

            // Picks the first camera that has a flash unit
            for (int i = 0; i < cameraIds.length; i++) {
                CameraCharacteristics characteristics = camManager.getCameraCharacteristics(cameraIds[i]);
                hasFlash = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                if (hasFlash) {
                    cameraId = cameraIds[i];
                    break;
                }
            }

        }  catch (Exception e){
            MainActivity.logException(e);
        }

        // Reached after the loop or after a caught exception, so a failed lookup is not retried;
        // with no flash camera found, hasFlash ends false and cameraId stays null.
        initialized = true;
    }

    public Camera2Torch2(Context context){
        this.context = context;
        initCamera(context);
    }

    @Override
    public void toggle(Activity activity) {
        // Decides from the recorded state, not from the device.
        if (isTorchOn())
            setTorch(false, activity);
        else
            turnOn(activity);
    }

    @Override
    public void turnOn(Context context) {
        setTorch(true, context);
    }

    public void setListener(TorchListener listener) {
        this.listener = listener;
    }

    @Override
    public void release(boolean releaseCamera) {

    }

    @Override
    public void turnOff(Context context) {
        setTorch(false, context);
    }

    @Override
    public boolean hasFlash() {
        return hasFlash;
    }

    @Override
    public void onResume(Context context) {

    }

    @Override
    public boolean isTorchOn() {
        return torchOn;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {

    }
}
