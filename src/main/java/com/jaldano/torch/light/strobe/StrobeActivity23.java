/*
 * Strobes the light using two repeating tasks on a two-thread scheduler: one turns the controller
 * on, and the other turns it off onTime later, both with a period of onTime plus offTime. onStart
 * creates the controller on first use and schedules the pair. Moving either seek bar cancels the
 * pair and reschedules it with new times. onStop cancels the pair and pauses the controller, and
 * onDestroy shuts the scheduler down for good.
 */
package com.jaldano.torch.light.strobe;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;

import com.google.android.gms.ads.AdView;
import com.calteno.light.MainActivity;
import com.calteno.light.R;
import com.calteno.light.TorchControl;
import com.jaldano.torch.light.ads.AdLoadTask;

import java.util.Timer;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class StrobeActivity23 extends Activity {
    long offTime;
    long onTime;
    int minTime = 50;
    int maxTime = 2500;
    /**
     * This stays false until onCreate finishes, so seek bar callbacks during setup do not
     * reschedule, and turnOn() does nothing.
     */
    boolean ready;
    SeekBar onTimeSeekBar;
    SeekBar offTimeSeekBar;
    TorchControl lightController;
    private ScheduledFuture onFuture;
    private ScheduledFuture offFuture;
    private ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(2);
    Timer adTimer;

    private void log(String name, String msg) {
        MainActivity.logWithTag(name, msg);
    }

    private void cancelFutures(boolean flag) {
        onFuture.cancel(flag);
        offFuture.cancel(flag);
    }

    private void updateTimes() {
        // Progress is multiplied before dividing so the int math keeps precision. Progress 50
        // gives 50 + 50*2500/100 = 1300 ms, progress 0 gives the 50 ms minimum, and progress 100
        // gives 2550 ms.
        offTime = minTime + offTimeSeekBar.getProgress() * maxTime / 100;
        onTime = minTime + onTimeSeekBar.getProgress() * maxTime / 100;
        log("MYTORCHTAG", "OnTime: " + onTime);
        log("MYTORCHTAG", "offtime: " + offTime);
    }

    private void cancelPending() {
        // Passing false lets a toggle that is already running finish instead of being interrupted;
        // onStop passes true.
        cancelFutures(false);
    }

    private void turnOff() {
        lightController.turnOff(this);
    }

    private void turnOn() {
        if (ready)
            lightController.turnOn(this);
    }

    private void reschedule() {
        if (ready) {
            cancelPending();
            updateTimes();
            scheduleStrobe();
        }
    }

    private void startStrobing() {
        if (lightController == null) {
            SurfaceView cameraview = (SurfaceView) findViewById(R.id.PREVIEW_STROBE);
            lightController = MainActivity.createFlashControl(this, cameraview);
        }
        // This is called on every start and pairs with the lightController.onPause() call made in
        // onStop.
        lightController.onResume(this);
        updateTimes();//reading current seekbar progress
        scheduleStrobe();
    }

    public void scheduleStrobe() {
        try {
            final Runnable off = new Runnable() {
                public void run() {
                    log("MYTORCHTAG", "Strobe off");
                    turnOff();
                }
            };
            final Runnable on = new Runnable() {
                public void run() {
                    log("MYTORCHTAG", "Strobe On");
                    turnOn();
                }
            };
            // Both tasks start after a 200 ms delay and repeat every onTime + offTime. For
            // example, onTime 300 and offTime 700 turn the light on at 200, 1200 and 2200 ms and
            // off at 500, 1500 and 2500 ms, so it stays on for 300 ms of each 1000.
            onFuture = scheduler.scheduleAtFixedRate(on, 200, onTime + offTime, TimeUnit.MILLISECONDS);
            offFuture = scheduler.scheduleAtFixedRate(off, 200 + onTime, onTime + offTime, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            MainActivity.logError(e, "startStrobe");
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ready = false;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_strobe);
        final SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                reschedule();
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }


            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };

        onTimeSeekBar = (SeekBar) findViewById(R.id.onSeekBar);
        onTimeSeekBar.setOnSeekBarChangeListener(listener);

        offTimeSeekBar = (SeekBar) findViewById(R.id.offSeekBar);
        offTimeSeekBar.setOnSeekBarChangeListener(listener);
        if (MainActivity.isAdsEnabled()) {
            adTimer=new Timer();
            AdView ad = (AdView) findViewById(R.id.adView);
            AdLoadTask adTask = new AdLoadTask(ad, this);
            adTimer.schedule(adTask,4500);
        }

        ready = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdownNow stops both repeating tasks and interrupts any that is running, before the
        // controller is destroyed.
        scheduler.shutdownNow();
        if (adTimer != null)
            adTimer.cancel();
        lightController.onDestroy();
        log("MYTORCHTAG", "Strobe onDestroy");
    }

    @Override
    public void onPause() {
        super.onPause();
        lightController.turnOff(this);
        log("MYTORCHTAG", "Strobe onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        log("MYTORCHTAG", "Strobe onResume ");
    }

    @Override
    protected void onStart() {
        super.onStart();
        startStrobing();
    }

    @Override
    public void onStop() {
        super.onStop();
        cancelFutures(true);
        lightController.onPause();
        // onPause already called turnOff; on API 23 and above it is called again here, after the
        // controller is paused.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            lightController.turnOff(this);
        }
        log("MYTORCHTAG", "Strobe onStop");
    }

}
