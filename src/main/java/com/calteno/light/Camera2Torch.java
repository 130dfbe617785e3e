/*
 * Drives the flash through the camera2 API by keeping a preview capture session open and switching
 * FLASH_MODE in its repeating request. openCamera reads the first listed camera's characteristics,
 * picks the smallest SurfaceTexture output size, and creates the preview texture and an opener
 * thread; on SDK levels below M it also asks CameraManager to open the device with stateCallback.
 * onOpened stores the device and calls startPreview, which builds a preview request and session;
 * that session's onConfigured stores it and calls setTorch(true) when turnOnWhenReady is set.
 * setTorch acts only once cameraDevice is set and cameraOpened is true, and closeCamera resets
 * this state.
 */
package com.calteno.light;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.Surface;

import java.util.Arrays;

@SuppressLint("NewApi")
public class Camera2Torch implements TorchControl {

    @Override
    public void onResume(Context context) {
        //do nothing
    }

    @Override
    public boolean isTorchOn() {
        // torchOn follows the last setTorch call that got past setRepeatingRequest, and
        // closeCamera clears it.
        return torchOn;
    }

    Context context;
    /**
     * Boxed so that null means the flash has not been checked yet. hasFlash runs
     * checkFlashAvailable only while it is null, and openCamera overwrites it.
     */
    Boolean flashAvailable;
    boolean torchOn;
    /**
     * openCamera sets this once its open path finishes without an exception, which is before
     * onOpened delivers the device, so setTorch checks both this and cameraDevice.
     */
    boolean cameraOpened;
    private TorchListener listener;
    SurfaceTexture previewTexture;
    /**
     * Read in onConfigured. It is true when the call comes from turnOn through initCamera and
     * false for openCamera(context, false).
     */
    boolean turnOnWhenReady;
    HandlerThread openerThread;


    public Camera2Torch(Context context) {
        this.context = context;
        cameraOpened = false;
        flashAvailable = null;
    }

    private void setTorch(boolean on) {
        try {
            // Both checks are needed because the two values are set at different times:
            // cameraDevice only through onOpened, cameraOpened earlier in openCamera.
            if (cameraDevice != null && cameraOpened) {
                if (on)
                    requestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
                else
                    requestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);

                if (cameraOpened) {
                    // The running repeating request is stopped and replaced by one built from the
                    // updated builder, so the new FLASH_MODE takes effect. If captureSession is
                    // still null here, the exception lands in the catch and torchOn stays
                    // unchanged.
                    captureSession.stopRepeating();

                    HandlerThread htPreview = new HandlerThread("CameraPreview");
                    htPreview.start();
                    Handler backgroundHandlerPreview = new Handler(htPreview.getLooper());

                    captureSession.setRepeatingRequest(requestBuilder.build(), null, backgroundHandlerPreview);
                    // No capture callback is given, so nothing runs on this thread and it can end.
                    htPreview.quitSafely();

                    // This is reached only after setRepeatingRequest returned, so the flag and the
                    // listener follow the request that was accepted.
                    torchOn = on;
                    if (listener != null) {
                        listener.onTorchChanged(on);
                    }
                }
            }
        } catch (Exception ex){
            MainActivity.logError(ex,"turnFlash("+on+"),cameraOpened"+cameraOpened);
        }
    }

    /**
     * Reads FLASH_INFO_AVAILABLE for the first listed camera; a missing value or a failed lookup
     * counts as no flash.
     */
    private void checkFlashAvailable() {
        try {
            String camId;
            CameraManager cam = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);

            // Only index 0 of getCameraIdList is used. An empty list throws, and the catch below
            // records that as no flash.
            camId = cam.getCameraIdList()[0];
            CameraCharacteristics chars = cam.getCameraCharacteristics(camId);

            flashAvailable = chars.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
            if (flashAvailable == null) {
                flashAvailable = false;
            }
        } catch (Exception e) {
            MainActivity.logError(e,"LEDFLash21 checkflash");
            flashAvailable = false;
        }
    }

    /**
     * Also releases the preview texture so the next openCamera creates a new one at previewSize,
     * and ends the opener thread. The torch is dark once the device is closed.
     */
    public void closeCamera(){
        try {
            if (cameraDevice != null) {
                cameraDevice.close();
                cameraDevice = null;
            }
            if (previewTexture != null) {
                previewTexture.release();
                previewTexture = null;
            }
            if (openerThread != null) {
                openerThread.quitSafely();
                openerThread = null;
            }

            cameraOpened =false;
            torchOn = false;
        } catch (Exception ex) {
            MainActivity.logError(ex,"closecamera");
        }
    }

    @Override
    public void toggle(Activity activity){
        if (isTorchOn())
            this.turnOff(activity);
        else
            this.turnOn(activity);
    }

    @Override
    public void turnOn(Context context){
        // With no device yet, initCamera starts the asynchronous open and the torch comes on later
        // in onConfigured. Otherwise the repeating request is switched at once.
        if (cameraDevice ==null)
            initCamera(context);
        else
            setTorch(true);

    }

    public void openCamera(Context context, boolean turnOnWhenReady) {
        this.turnOnWhenReady=turnOnWhenReady;
        // Reset first so that a failure before the lookup leaves false rather than an earlier
        // value.
        flashAvailable=false;
        try {

            CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            String cameraId = manager.getCameraIdList()[0];
            CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
            flashAvailable = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);

            if (flashAvailable==null) {
                flashAvailable=false;
            }

            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            Size[] sizes = map.getOutputSizes(SurfaceTexture.class);

            // the smallest output size is enough for the preview texture
            for (Size s:sizes){
                // Keeps the size with the smallest width*height. For 1920x1080, 640x480 and
                // 320x240 it ends at 320x240 (76800 pixels). previewSize is kept across calls, so
                // a later call replaces it only with a smaller size.
                if (previewSize ==null)
                    previewSize =s;
                else
                if (previewSize.getHeight()*previewSize.getWidth() > s.getHeight()*s.getWidth())
                    previewSize=s;
            }

            // A texture left from an earlier call is reused. closeCamera releases and nulls it, so
            // after a close this creates a fresh one.
            if (previewTexture == null && previewSize != null) {
                previewTexture = new SurfaceTexture(1);
                previewTexture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            }
            HandlerThread handlerThread = new HandlerThread("CameraOpener");
            handlerThread.start();
            // Kept so that closeCamera can quit this thread. stateCallback is delivered on its
            // looper.
            openerThread = handlerThread;
            Handler bgHandler = new Handler(handlerThread.getLooper());

            // On SDK M and above, no open request is made here.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                manager.openCamera(cameraId, stateCallback, bgHandler);
            }
            cameraOpened = true;
        } catch (Exception ex) {
            MainActivity.logError(ex, "Camera Opening");

        }
    }

    public void setListener(TorchListener listener) {
        this.listener = listener;
    }

    @Override
    public void release(boolean releaseObject) {
        this.closeCamera();
    }


    @Override
    public void turnOff(Context context){
        setTorch(false);
    }

    @Override
    public boolean hasFlash() {
        // If openCamera has not run yet, the first call does the lookup, and flashAvailable keeps
        // the result for later calls.
        if (flashAvailable==null)
            checkFlashAvailable();

        return flashAvailable;
    }

    private static final SparseIntArray ORIENTATIONS= new SparseIntArray();

    static {
        ORIENTATIONS.append(Surface.ROTATION_0, 90);
        ORIENTATIONS.append(Surface.ROTATION_90, 0);
        ORIENTATIONS.append(Surface.ROTATION_180, 270);
        ORIENTATIONS.append(Surface.ROTATION_270, 180);
    }


    private CameraCaptureSession captureSession;
    /**
     * Callbacks run on the opener thread's handler given to openCamera. Disconnect and error leave
     * the fields as they are.
     */
    private CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camDevice) {

            try {
                // Stored before startPreview because startPreview returns at once when
                // cameraDevice is null.
                cameraDevice=camDevice;
                startPreview();
            }catch (Exception ex) {
                MainActivity.logError(ex,"onOpened");
            }
        }

        @Override
        public void onDisconnected(CameraDevice camDevice) {

        }

        @Override
        public void onError(CameraDevice camDevice, int error) {

        }
    };
    private Size previewSize;


    private CameraDevice cameraDevice;
    private CaptureRequest.Builder requestBuilder;




    protected void startPreview() {

        if(null == cameraDevice) {
            return;
        }
        if (previewTexture != null) {
            // Runs only when previewTexture exists, which is only when openCamera found a
            // previewSize.
            Surface previewSurface = new Surface(previewTexture);
            try {
                requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            } catch (CameraAccessException e) {
                MainActivity.logError(e, "startPreview 1");
            }
            try {
                // AF is set off and AE on. setTorch later changes FLASH_MODE on this same builder.
                requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
                requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
            }
            catch (Exception ex){
                MainActivity.logError(ex,"startPreview 2");
            }

            // The request must target a surface that is also passed to createCaptureSession below.
            requestBuilder.addTarget(previewSurface);

            try {
                // A null handler delivers the session callbacks on the calling thread's looper,
                // which here is the opener thread that runs onOpened.
                cameraDevice.createCaptureSession(Arrays.asList(previewSurface), new CameraCaptureSession.StateCallback() {
                    @Override
                    public void onConfigured(CameraCaptureSession session) {
                        // setTorch relies on this field. turnOnWhenReady decides whether the light
                        // comes on right away.
                        captureSession = session;
                        if (turnOnWhenReady)
                            setTorch(true);
                    }

                    @Override
                    public void onConfigureFailed(CameraCaptureSession session) {

                    }
                }, null);
            } catch (CameraAccessException e) {
                MainActivity.logError(e, "startPreview 2");
            }
        }

    }

    /**
     * turnOn reaches this when no device exists, asking for the torch once the session is
     * configured.
     */
    public void initCamera(Context context) {
        this.openCamera(context,true);
    }

    @Override
    public void onPause(){
       this.closeCamera();
    }

    @Override
    public void onDestroy(){
        this.closeCamera();
    }
}
