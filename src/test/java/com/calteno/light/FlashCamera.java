/*
 * Test helper that registers a camera with id "0" and a flash in Robolectric's camera service.
 * Tests call add before building any activity, service or torch that looks for a flash. They then
 * use lit to read back the torch mode recorded for that camera, and idle to run the tasks posted
 * to the main looper.
 */
package com.calteno.light;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;

/** A camera with a flash, added to Robolectric's camera service, and its torch read back. */
public class FlashCamera {

    public static CameraManager manager() {
        return (CameraManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CAMERA_SERVICE);
    }

    public static void add() {
        CameraCharacteristics chars = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(chars).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(manager()).addCamera("0", chars);
        try {
            // Records an off state, so lit() reads false until the code under test switches the
            // torch.
            manager().setTorchMode("0", false);
        } catch (Exception e) {
            // Checked exceptions are rethrown as assertion failures, so callers need no throws
            // clause.
            throw new AssertionError(e);
        }
    }

    public static boolean lit() {
        try {
            return shadowOf(manager()).getTorchMode("0");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
