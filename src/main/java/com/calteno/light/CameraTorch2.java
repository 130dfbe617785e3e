/*
 * Drives the flash through the older Camera API, where the torch is a flash-mode parameter on an
 * opened camera tied to an optional preview surface. onResume opens the default camera, attaches
 * the surface holder and starts the preview; turnOn and turnOff then rewrite the flash-mode
 * parameter and keep torchOn and the listener in step. hasFlash probes the parameters once and
 * caches the answer, opening the camera itself if needed. onDestroy switches the torch off and
 * releases the camera.
 */
package com.calteno.light;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import java.util.List;

public class CameraTorch2 implements SurfaceHolder.Callback, TorchControl{

    private SurfaceHolder holder;
    private Camera camera;
    /**
     * Set by turnOn when the parameters list no flash modes; it is reset on every turnOn call.
     */
    private boolean flashModesMissing = false;
    private TorchListener listener;
    private boolean torchOn;

    /**
     * checked and flashAvailable cache the result of the first hasFlash call.
     */
    boolean checked;
    boolean flashAvailable;
    private boolean previewing;
    private SurfaceView surfaceView;

    public CameraTorch2(SurfaceView preview) {
        surfaceView = preview;
        checked = false;
        flashAvailable = false;
    }

    private void openCamera() {
        try {
            // Camera.open with no argument opens the first back-facing camera and gives null on a
            // device without one, so callers test camera for null afterwards.
            camera = Camera.open();
            if (surfaceView != null) {
                holder = surfaceView.getHolder();
                holder.addCallback(this);
                // The preview is bound to the surface only when one was given; without it the
                // camera is still opened but has no display.
                camera.setPreviewDisplay(holder);
            }
        } catch (Exception ex) {
            MainActivity.log("Camera.open() failed: " + ex.getMessage());
        }
    }

    private boolean checkFlashSupport() {
        boolean hasFlash = false;

        try {
            if (camera == null){
                openCamera();
                if (camera == null)
                    return hasFlash;
            }

            Camera.Parameters p = camera.getParameters();
            // A null current flash mode counts as no flash; otherwise a list holding only the off
            // mode counts as none, so for example a list of off and on means a flash exists.
            if (p.getFlashMode() == null){
                hasFlash = false;
            } else {
                List<String> supportedFlashModes = p.getSupportedFlashModes();
                if (supportedFlashModes == null) {
                    hasFlash = false;
                } else if (supportedFlashModes.isEmpty()){
                    hasFlash = false;
                }
                else  if (supportedFlashModes.size() == 1 && supportedFlashModes.get(0).equals(p.FLASH_MODE_OFF)){
                    hasFlash = false;
                }
                else{
                    hasFlash = true;
                }
            }
        } catch(Exception e)
        {
            MainActivity.logError(e, "flashlight checkForFlash");
            hasFlash = false;
        }

        return hasFlash;
    }

    public void startPreview(){
        try {
            if (!previewing && camera!=null) {
                camera.startPreview();
                previewing = true;
            }
        } catch (Exception e) {
            MainActivity.logError(e, "startreview");
        }
    }

    @Override
    public void toggle(Activity activity) {
        if (torchOn){
            turnOff(activity);
        } else {
            // Turning on goes through startTorch, which passes the activity's base context for the
            // toasts.
            startTorch(activity);
        }
    }

    @Override
    public void turnOn(Context context) {
        try {
            if (camera==null) {
                if (context != null)
                    Toast.makeText(context, "Camera not found", Toast.LENGTH_LONG).show();
                // Without an opened camera nothing changes; the toast is only shown when a context
                // is available.
                return;
            }

            Camera.Parameters p = camera.getParameters();

            if (p == null) {
                Log.i("MYTORCHTAG", "parameters == null");
                return;
            }

            final List<String> flashModes = p.getSupportedFlashModes();
            flashModesMissing = false;
            if (flashModes == null) {
                Log.i("MYTORCHTAG", "flashModes == null");
                flashModesMissing = true;
                return;
            }

            // When torch mode is already set, the parameters are left alone and only torchOn and
            // the listener are updated below.
            if (!Camera.Parameters.FLASH_MODE_TORCH.equals(p.getFlashMode())) {
                if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                    p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    camera.setParameters(p);
                    // Starts the preview directly, without updating the previewing flag used by
                    // startPreview and stopPreview.
                    camera.startPreview();
                } else if (flashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
                    // Turn on the flash!
                    p.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                    // The plain on mode is used when torch is not listed among the supported
                    // modes.
                    camera.setParameters(p);
                    camera.startPreview();
                } else {
                    if (context != null)
                        Toast.makeText(context, "Flash mode (torch) not supported", Toast.LENGTH_LONG).show();
                    Log.e("MYTORCHTAG", "FLASH_MODE_TORCH not supported");
                    return;
                }
            }
            if (listener!=null)
                listener.onTorchChanged(true);
            torchOn = true;
        } catch (Exception e) {
            MainActivity.logError(e, "flashlight turnLightOn");
        }
    }

    @Override
    public void release(boolean releaseCamera) {
        // Stops the preview before releasing; the field is cleared only when releaseCamera is
        // true, so with false it still refers to the released camera.
        if (camera != null) {
            stopPreview();
            camera.release();
            if (releaseCamera)
                camera = null;
        }
    }

    public void startTorch(Activity activity){
        turnOn(activity==null?null: activity.getBaseContext());
    }

    @Override
    public void turnOff(Context context) {

        // Does nothing unless the torch is recorded as on and a camera is held.
        if (!torchOn || camera==null)
            return;

        Camera.Parameters p = camera.getParameters();
        if (p == null) {
            return;
        }

        List<String> flashModes = p.getSupportedFlashModes();
        String flashMode = p.getFlashMode();
        if (flashModes == null) {
            return;
        }

        // If the off mode is not supported, the mode is left as is but torchOn is still cleared
        // and the listener told.
        if (!Camera.Parameters.FLASH_MODE_OFF.equals(flashMode)) {
            if (flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(p);
            } else{
                Log.e("MYTORCHTAG", "FLASH_MODE_OFF not supported");
            }
        }
        if (listener!=null)
            listener.onTorchChanged(false);
        torchOn = false;
    }

    @Override
    public boolean hasFlash() {
        if (checked)
            return flashAvailable;
        // The first call probes and caches; the recursive call then returns the cached value
        // because checked is now true.
        flashAvailable = checkFlashSupport();
        checked = true;
        return hasFlash();
    }

    public void stopPreview(){
        try{
            if (previewing && camera!=null) {
                camera.stopPreview();
                previewing = false;
            }
        } catch (Exception e) {
            MainActivity.logError(e, "stopPreview");
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the holder reference is dropped; the camera and preview are left untouched.
        this.holder = null;
    }

    @Override
    public void onResume(Context context) {
        openCamera();
        startPreview();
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
        turnOff(null);
        // Passes false, so the camera field is kept after release.
        release(false);
    }

    /**
     * Each autofocus result starts another autofocus pass with this same callback, so once
     * started, focusing repeats; errors are ignored.
     */
    private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback()
    {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            try {
                CameraTorch2.this.camera.autoFocus(autoFocusCallback);
            } catch (Exception ignored) {

            }
        }
    };
}
