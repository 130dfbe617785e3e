/*
 * Sends typed text as Morse code with the flash, or flashes it by hand while a button is held.
 * onStart creates the torch control once through MainActivity.createFlashControl and resumes it,
 * opening a Camera2Torch without lighting it, and onStop pauses it. The send button builds a
 * MorseSender over the lowercased text and schedules it on a one-thread scheduler after one
 * second. The same button then acts as cancel, asking the sender to stop. showSendingChar and
 * resetSendingState post their UI changes to the UI thread.
 */
package com.calteno.light;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.jaldano.torch.light.ads.AdLoadTask;

import java.util.Timer;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class MorseActivity extends Activity implements CompoundButton.OnCheckedChangeListener {
    ScheduledFuture<?> sendingTask;

    MorseSender morseSender;

    private Button sendButton;

    private TextView sendingText;
    private ImageButton screenTouchButton;
    private boolean sending;
    /**
     * A single thread, and a send is scheduled only while none is marked as sending. onDestroy
     * shuts it down.
     */
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    private TorchControl torch;
    Timer adTimer;

    public void resetSendingState() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sending=false;
                sendButton.setText("Send");
                sendingText.setVisibility(View.INVISIBLE);
                // Clearing the sender makes the repeat checkbox handler and the cancel branch do
                // nothing until the next send.
                morseSender= null;
                screenTouchButton.setVisibility(View.VISIBLE);
            }
        });
    }

    public void showSendingChar(final char c) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String str = "" + c;
                // Shown in uppercase, although the message is lowercased before sending.
                str = str.toUpperCase();
                sendingText.setText("Sending(" + str + ")...");
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (morseSender!=null){
            // Changes repeat on a send already in progress. A new send reads the checkbox itself.
            morseSender.setRepeat(isChecked);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_morse);
        sendButton = (Button) findViewById(R.id.morseSendButton);
        sendingText = (TextView) findViewById(R.id.morseSendingText);
        sendingText.setVisibility(View.INVISIBLE);
        sending = false;
        screenTouchButton = (ImageButton) findViewById(R.id.morseScreenTouchBtn);
        screenTouchButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Hand keying: the light is on while the button is held and off on release.
                    torch.turnOn(MorseActivity.this);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    torch.turnOff(MorseActivity.this);
                }
                return false;
            }
        });
        CheckBox rp = (CheckBox) this.findViewById(R.id.morseRepeatCB);
        rp.setOnCheckedChangeListener(this);

        MainActivity.showToast(getBaseContext(), "Morse Code");

        if (MainActivity.isAdsEnabled()) {
            adTimer = new Timer();
            AdView adObj = (AdView) findViewById(R.id.adView);
            AdLoadTask adTask = new AdLoadTask(adObj, this);
            // Runs adTask once after 3000 ms on the timer's own thread. onDestroy cancels the
            // timer.
            adTimer.schedule(adTask, 3000);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Stops the torch before the sender. A failure in either is logged, and the shutdown
            // below still runs.
            torch.onDestroy();
            if (morseSender != null) {
                morseSender.stop();
            }
        } catch (Exception ex) {
            MainActivity.logError(ex, "MorseActivity Destroy");
        }
        // Ends a send that is waiting or running once the sender has been told to stop.
        scheduler.shutdownNow();
        if (adTimer != null)
            adTimer.cancel();
    }

    public void onMorseSendClick(View view) {

        if (!sending) {
            TextView txt = (TextView) findViewById(R.id.morseText);
            String msg = "" + txt.getText();
            // Lowercased before it reaches the sender.
            msg = msg.toLowerCase();
            CheckBox repeatCb=(CheckBox) findViewById(R.id.morseRepeatCB);
            morseSender=new MorseSender(torch,msg,this, repeatCb.isChecked());

            sendingText.setText("Sending...");
            sending=true;
            // Hidden so that it cannot be touched during a send; resetSendingState shows it again.
            screenTouchButton.setVisibility(View.INVISIBLE);

            sendButton.setText("Cancel");
            sendingText.setVisibility(View.VISIBLE);
            // In the shown code, sending is cleared only by resetSendingState, so the button stays
            // in its cancel role until then.
            sendingTask=scheduler.schedule(morseSender, 1, TimeUnit.SECONDS);
        }
        else
		 {
            if (morseSender!=null){
                // Cancelling only sets a flag on the sender. The text shows the cancelling state
                // until resetSendingState runs.
                morseSender.setStopped(true);
                sendingText.setText("Cancelling...");
            }
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        // Turns the light off when the activity is paused; onStop then pauses the torch control.
        torch.turnOff(this);
    }

    @Override
    public void onResume(){
        super.onResume();
    }



    @Override
    protected void onStart() {
        super.onStart();
        if (torch == null) {
            // Created only once per activity instance and reused when the activity starts again.
            torch = MainActivity.createFlashControl(this, (SurfaceView) findViewById(R.id.preview_morse));
        }
        torch.onResume(this);
        // A Camera2Torch needs its camera opened here. Passing false keeps the light off until
        // turnOn.
        if (torch instanceof Camera2Torch) {
            ((Camera2Torch) torch).openCamera(this, false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        torch.onPause();
    }

}
