/*
 * Drives the flash through the older android.hardware.Camera API by setting the flash mode in
 * Camera.Parameters on an opened camera with a running preview. openCamera opens the default
 * camera and binds a SurfaceTexture as the preview target, and onResume opens the camera and
 * starts the preview. turnOn and turnOff switch between torch (or on) and off modes and notify the
 * listener, and release stops the preview and frees the camera. The torchOn and previewing fields
 * let these methods skip repeated work, and hasFlash caches checkFlashSupport, which may open the
 * camera itself.
 */
package com.calteno.light;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import java.util.List;

public class CameraTorch implements TorchControl {

    SurfaceTexture previewTexture;
    private Camera camera;
    private TorchListener listener;
    private boolean torchOn;
    private boolean previewing;

    /**
     * Each finished focus pass calls autoFocus again with this same callback, so once started,
     * focusing repeats until autoFocus throws, which is ignored.
     */
    private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean b, Camera camera) {

            try {
                CameraTorch.this.camera.autoFocus(autoFocusCallback);
            } catch (Exception ex) {
            }
        }
    };

    /**
     * Opens the camera if needed. Flash counts as supported only when a current flash mode exists
     * and the supported list holds something besides off alone: [off] gives false, while [off,
     * torch] gives true.
     */
    private boolean checkFlashSupport() {
        boolean res = false;

        try {
            if (camera == null) {
                openCamera();
                if (camera == null) {
                    return false;
                }
            }

            final Camera.Parameters pars = camera.getParameters();
            String fm = pars.getFlashMode();
            if (fm == null) {
                res = false;
            } else {
                List<String> flashModes = pars.getSupportedFlashModes();

                if (flashModes == null) {
                    res = false;
                } else if (flashModes.isEmpty()) {
                    res = false;
                } else if (flashModes.size() == 1 && flashModes.get(0).equals(Camera.Parameters.FLASH_MODE_OFF)) {
                    res = false;
                } else {
                    res = true;
                }
            }
        } catch (Exception e) {

            MainActivity.logError(e, "flashlight turnLightOn");
            res = false;
        }

        return res;
    }

    /**
     * Does nothing while a camera is held, so calls from onResume and checkFlashSupport reuse it.
     * A failed open is logged and leaves camera null.
     */
    public void openCamera() {
        if (camera == null) {
            try {
                camera = Camera.open();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

                    if (previewTexture == null) {
                        // Created once and kept across reopens, since release(true) nulls camera
                        // but not the texture.
                        previewTexture = new SurfaceTexture(0);
                    }
                    camera.setPreviewTexture(previewTexture);
                }
            } catch (final Exception e) {
                Log.i("MYTORCHTAG", "Camera.open() failed: " + e.getMessage());
            }
        }
    }

    @Override
    public void toggle(Activity activity) {
        // Reads the field directly. startTorch converts the Activity to its base Context, which is
        // null when the activity is null.
        if (torchOn) {
            turnOff(activity);
        } else {
            this.startTorch(activity);
        }
    }

    @Override
    public void turnOn(Context context) {
        try {
            // turnOn never opens the camera itself; onResume or hasFlash must already have done
            // so.
            if (camera == null) {
                if (context != null) {
                    Toast.makeText(context, "Camera not found", Toast.LENGTH_LONG).show();
                }
                return;
            }

            // torchOn is set as soon as a camera exists, before the supported flash modes are
            // examined, and cleared again when neither torch nor on mode is supported.
            this.torchOn = true;
            final Camera.Parameters pars = camera.getParameters();
            if (pars == null) {
                Log.i("MYTORCHTAG", "parameters == null");
            } else {
                final List<String> flashModes = pars.getSupportedFlashModes();
                if (flashModes == null) {
                    Log.i("MYTORCHTAG", "flashModes == null");
                } else {
                    // If torch mode is already set, nothing is changed, but the listener is still
                    // told the light is on.
                    if (!Camera.Parameters.FLASH_MODE_TORCH.equals(pars.getFlashMode())) // if flash mode is not already set to FLASH_MODE_TORCH
                    {
                        if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                            pars.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                            camera.setParameters(pars);
                            camera.startPreview();
                        } else if (flashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
                            pars.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                            camera.startPreview();
                            camera.setParameters(pars);
                        } else {
                            if (context != null) {
                                Toast.makeText(context, "Flash mode (torch) not supported", Toast.LENGTH_LONG).show();
                            }
                            Log.e("MYTORCHTAG", "FLASH_MODE_TORCH not supported");
                            // Clears the early flag so that toggle calls turnOn again next time.
                            this.torchOn = false;
                            return;
                        }
                    }

                    if (listener != null)
                        listener.onTorchChanged(true);
                }
            }
        } catch (final Exception e) {

            MainActivity.logError(e, "flashlight turnLightOn");

        }
    }

    @Override
    public void release(boolean releaseObject) {
        // With releaseObject false, the field still points at the released Camera, and openCamera
        // skips opening while it is non-null.
        try {
            if (camera!=null) {
                this.stopPreview();
                camera.release();
                if (releaseObject)
                    camera = null;
            }
        } catch (Exception ex){
            MainActivity.logException(ex);
        }
    }

    public void startTorch(Activity activity){
        Context context = null;
        if (activity != null)
            context = activity.getBaseContext();
        turnOn(context);
    }

    @Override
    public void turnOff(Context context) {

        try {
            // The flag is cleared before the camera checks, so the state reads off even when the
            // camera or its parameters are missing.
            if (!this.torchOn) {
                return;
            }
            this.torchOn = false;
            if (camera == null) {
                return;
            }

            final Camera.Parameters pars = camera.getParameters();
            if (pars == null) {
                return;
            }

            final List<String> flashModes = pars.getSupportedFlashModes();
            final String flashMode = pars.getFlashMode();

            if (flashModes == null) {
                return;
            }

            // Parameters are written only when the mode is not already off and off is supported.
            // The listener is told off in both cases, unless the list of modes was null.
            if (!Camera.Parameters.FLASH_MODE_OFF.equals(flashMode)) {
                if (flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {

                    pars.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(pars);
                } else {
                    Log.e("MYTORCHTAG", "FLASH_MODE_OFF not supported");
                }
            }
            if (listener != null)
                listener.onTorchChanged(false);

        } catch (final Exception e) {
            MainActivity.logException(e);
        }
    }

    @Override
    public boolean hasFlash() {
        // The check runs once. After it, the recursive call returns the cached result through this
        // branch.
        if (checked)
            return this.flashAvailable;

        flashAvailable = this.checkFlashSupport();
        checked = true;
        return this.hasFlash();
    }

    boolean checked = false;
    boolean flashAvailable = false;

    public void startPreview() {

        try {

            // previewing stops startPreview from being repeated on the same camera, and
            // stopPreview clears it.
            if (!previewing && camera != null) {
                camera.startPreview();
                previewing = true;
            }

        } catch (Exception ex) {
            MainActivity.logError(ex, "startreview");
        }
    }

    @Override
    public void onResume(Context context) {
        this.openCamera();
        this.startPreview();
    }


    public void stopPreview() {
        try {

            if (previewing && camera != null) {
                camera.stopPreview();
                previewing = false;
            }

        } catch (Exception ex) {
            MainActivity.logError(ex, "stopPreview");
        }
    }

    @Override
    public boolean isTorchOn() {
        return this.torchOn;
    }

    @Override
    public void onPause() {
        // Passing true nulls camera, so the next onResume opens a fresh Camera.
        this.release(true);
    }

    @Override
    public void onDestroy() {
        // turnOff runs while the camera is still usable. A null context is fine here because
        // turnOff never reads it.
        this.turnOff(null);
        this.release(false);
    }
}
