/*
 * A full-screen activity that blinks a button through a chosen color sequence. Picking a spinner
 * entry calls policeStartLight(), which stops the current BlinkTask and queues a new one on a
 * single-thread executor. The task loops over the sequence's steps, posting each color to the UI
 * thread and sleeping for that step's duration. Back stops a running blink instead of leaving.
 * onDestroy stops the light, shuts the executor down and cancels the ad timer. When ads are
 * enabled, one AdLoadTask runs 4.5 seconds after creation.
 */
package com.jaldano.torch.light.policelight;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.google.android.gms.ads.AdView;
import com.calteno.light.MainActivity;
import com.calteno.light.R;
import com.jaldano.torch.light.ads.AdLoadTask;

import java.util.ArrayList;
import java.util.Timer;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class PoliceLightActivity extends Activity implements AdapterView.OnItemSelectedListener {
    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
    ArrayList<LightSequence> sequences;
    Spinner spinner;
    ImageButton screenButton;
    volatile BlinkTask blinker;
    Timer adTimer;

    /**
     * Spinner positions index this list directly, because the spinner uses the same name array.
     * Names are read at indices 0 to 4 whenever the array is non-empty, so a non-empty array with
     * fewer than five names throws.
     */
    private void loadSequences() {
        sequences = new ArrayList<LightSequence>();
        String[] seqNames = getResources().getStringArray(R.array.police_lights_array);
        if (seqNames.length > 0) {
            LightSequence policeLight;
            policeLight = new LightSequence(seqNames[0], getResources().getStringArray(R.array.police_light_0));
            sequences.add(policeLight);
            policeLight = new LightSequence(seqNames[1], getResources().getStringArray(R.array.police_light_1));
            sequences.add(policeLight);
            policeLight = new LightSequence(seqNames[2], getResources().getStringArray(R.array.police_light_2));
            sequences.add(policeLight);
            policeLight = new LightSequence(seqNames[3], getResources().getStringArray(R.array.police_light_3));
            sequences.add(policeLight);
            policeLight = new LightSequence(seqNames[4], getResources().getStringArray(R.array.police_light_4));
            sequences.add(policeLight);
        }
    }

    /**
     * BlinkTask calls this from the executor thread, so the change is posted to the UI thread.
     */
    private void setScreenColor(final int color) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                screenButton.setBackgroundColor(color);
            }
        });
    }

    private void setMaxBrightness() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // A value of 1 sets this window to full brightness while it is shown and leaves the system
        // setting unchanged.
        lp.screenBrightness = 1;
        getWindow().setAttributes(lp);
    }

    private void keepScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void hideScreenButton() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                screenButton.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow()
                .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_police);
        screenButton = (ImageButton) findViewById(R.id.police_screenBtn);
        loadSequences();
        spinner = (Spinner) findViewById(R.id.police_spinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.police_lights_array, R.layout.spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        keepScreenOn();
        MainActivity.showToast(getBaseContext(), "Police Lights");
        spinner.setOnItemSelectedListener(this);
        if (MainActivity.isAdsEnabled()) {
            adTimer=new Timer();
            AdView ad = (AdView) findViewById(R.id.adView);
            AdLoadTask adTask = new AdLoadTask(ad, this);
            adTimer.schedule(adTask,4500);
        }


    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view,
                               int pos, long id) {
        // Each selection restarts the blink with the sequence at the spinner's current position;
        // null is passed because policeStartLight never reads its view.
        policeStartLight(null);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // Back during a blink only stops it and returns true, which consumes the key so the
        // activity stays open. A later Back, once running is false, falls through to the default
        // handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (blinker != null) && blinker.running) {
            blinker.stop(true);
        } else
            result = super.onKeyDown(keyCode, event);
        return result;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopLight(null);
        // shutdownNow interrupts the worker's sleep and the InterruptedException is caught. The
        // rest of the pass then runs with normal sleeps, and the loop exits because stopLight
        // already set the stop flag.
        executor.shutdownNow();
        if (adTimer != null)
            adTimer.cancel();
    }


    public void policeStartLight(View view) {
        int seqIndex = spinner.getSelectedItemPosition();
        LightSequence seq = sequences.get(seqIndex);
        screenButton.setVisibility(View.VISIBLE);
        setMaxBrightness();
        // A new task on every call; the executor has one thread, so tasks run one after another,
        // never in parallel. The running task is stopped, so the new one starts after its pass.
        if (blinker != null)
            blinker.stop(true);
        blinker = new BlinkTask(seq, this);
        executor.execute(blinker);
    }

    public void stopLight(View view) {
        if (blinker != null)
            blinker.stop(true);
    }

    class BlinkTask implements Runnable {
        LightSequence sequence;
        PoliceLightActivity activity;
        /**
         * Volatile because stop() is called on the UI thread while run() polls the flag on the
         * executor thread.
         */
        volatile boolean stopRequested;
        /**
         * Read by onKeyDown on the UI thread; it is true from the first pass until run() ends.
         */
        boolean running;

        BlinkTask(LightSequence seq, PoliceLightActivity act) {
            sequence = seq;
            activity = act;
            stopRequested = false;
            running = false;
        }

        void stop(boolean flag) {
            stopRequested = flag;
        }

        public void run() {
            // The flag is checked only between passes, so a stop waits for the whole pass. With
            // steps of 300 and 300 ms, a stop at 100 ms ends the loop about 500 ms later.
            while (!stopRequested) {
                running = true;
                ArrayList<LightStep> steps = sequence.getSteps();
                for (int j = 0; j < steps.size(); j++) {
                    LightStep step = steps.get(j);
                    activity.setScreenColor(step.getColor());
                    try {
                        Thread.sleep(step.getDuration());
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            // The button is hidden again only once the loop has ended, unless a newer task has
            // taken over.
            if (activity.blinker == this)
                activity.hideScreenButton();
            running = false;
        }

    }

}
