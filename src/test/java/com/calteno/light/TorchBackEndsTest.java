/*
 * Robolectric tests for the torch back ends and the factory that picks one of them. The chosen
 * helper fakes the manufacturer and API level. The remaining tests drive each back end through on,
 * off, pause and the cases where no camera or no torch is found, reading the results from the
 * shadow camera service, the legacy camera's flash mode and toasts.
 */
package com.calteno.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.Camera;
import android.os.Build;
import android.view.SurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TorchBackEndsTest {
    Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns the class of the back end that createFlashControl picks for the given maker, API
     * level and preview.
     */
    Class<?> chosen(String maker, int sdk, SurfaceView preview) {
        String oldMaker = Build.MANUFACTURER;
        int oldSdk = Build.VERSION.SDK_INT;
        // Build.MANUFACTURER and SDK_INT are static finals, so they are changed by reflection. The
        // finally block puts them back even if the factory throws, so later tests see the real
        // values.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", maker);
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        try {
            return MainActivity.createFlashControl(app, preview).getClass();
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", oldMaker);
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", oldSdk);
        }
    }

    @Test
    public void backEndChosenByMakerAndApiLevel() {
        SurfaceView preview = new SurfaceView(app);
        // Cases 1-5: level 23 or above picks Camera2Torch2. Levels 11 to 22 pick CameraTorch. At
        // level 10, a preview selects CameraTorch2 and no preview falls back to CameraTorch.
        assertEquals(Camera2Torch2.class, chosen("robolectric", 23, null));
        assertEquals(CameraTorch.class, chosen("robolectric", 22, null));
        assertEquals(CameraTorch.class, chosen("robolectric", 11, preview));
        assertEquals(CameraTorch2.class, chosen("robolectric", 10, preview));
        assertEquals(CameraTorch.class, chosen("robolectric", 10, null));
        // Cases 6-10: LGE differs only at levels 21 and 22, which pick Camera2Torch.
        assertEquals(Camera2Torch2.class, chosen("LGE", 23, null));
        assertEquals(Camera2Torch.class, chosen("LGE", 22, null));
        assertEquals(Camera2Torch.class, chosen("LGE", 21, null));
        assertEquals(CameraTorch.class, chosen("LGE", 20, null));
        assertEquals(CameraTorch2.class, chosen("LGE", 10, preview));
    }

    @Test
    public void camera2Torch2SwitchesTorchMode() {
        // Before FlashCamera.add there is no camera, so no flash is reported.
        assertFalse(new Camera2Torch2(app).hasFlash());
        FlashCamera.add();
        Camera2Torch2 torch = new Camera2Torch2(app);
        assertTrue(torch.hasFlash());
        torch.turnOn(app);
        assertTrue(FlashCamera.lit() && torch.isTorchOn());
        torch.turnOff(app);
        assertFalse(FlashCamera.lit() || torch.isTorchOn());
    }

    static Camera.Parameters parameters(TorchControl torch) {
        // The back end's private camera field is read, so that its current flash mode can be
        // checked.
        Camera camera = ReflectionHelpers.getField(torch, "camera");
        return camera.getParameters();
    }

    /** Runs a legacy-camera back end through the camera's flash modes, as the user turns it on and off. */
    static void checkLegacyBackEnd(TorchControl torch) {
        // Turning on before onResume shows the toast and stays dark, so onResume is what opens the
        // camera.
        torch.turnOn(RuntimeEnvironment.getApplication());
        assertEquals("Camera not found", ShadowToast.getTextOfLatestToast());
        assertFalse(torch.isTorchOn());

        torch.onResume(RuntimeEnvironment.getApplication());
        assertTrue(torch.hasFlash());
        // Robolectric's camera offers auto, on and off: without torch mode the flash is set on
        torch.turnOn(RuntimeEnvironment.getApplication());
        assertTrue(torch.isTorchOn());
        assertEquals(Camera.Parameters.FLASH_MODE_ON, parameters(torch).getFlashMode());
        torch.turnOff(RuntimeEnvironment.getApplication());
        assertFalse(torch.isTorchOn());
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, parameters(torch).getFlashMode());

        Camera.Parameters offOnly = parameters(torch);
        // With only the off mode supported, turning on must show the torch toast and leave the
        // flash mode off.
        shadowOf(offOnly).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF);
        // Writing the altered parameters back is what makes the camera report only the off mode.
        ReflectionHelpers.<Camera>getField(torch, "camera").setParameters(offOnly);
        torch.turnOn(RuntimeEnvironment.getApplication());
        assertEquals("Flash mode (torch) not supported", ShadowToast.getTextOfLatestToast());
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, parameters(torch).getFlashMode());
    }

    @Test
    public void cameraTorchUsesLegacyFlashModes() {
        // Both legacy back ends must pass the same sequence; CameraTorch2 also needs a preview
        // surface.
        checkLegacyBackEnd(new CameraTorch());
    }

    @Test
    public void cameraTorch2UsesLegacyFlashModesWithPreview() {
        checkLegacyBackEnd(new CameraTorch2(new SurfaceView(app)));
    }

    @Test
    public void camera2TorchReportsFlashAndIsDarkAfterPause() {
        assertFalse(new Camera2Torch(app).hasFlash());
        FlashCamera.add();
        Camera2Torch torch = new Camera2Torch(app);
        assertTrue(torch.hasFlash());
        // lit by hand: Robolectric's camera device fails to build the capture request at SDK 35
        torch.torchOn = true;
        // Pausing must clear the torch state, whatever state it was in before.
        torch.onPause();
        assertFalse(torch.isTorchOn());
    }
}
