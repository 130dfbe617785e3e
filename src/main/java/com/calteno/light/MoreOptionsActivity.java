/*
 * Shows a menu of light modes and starts the matching activity from each button. hasFlash comes
 * from the launching intent's "hasFlash" extra and defaults to true. It gates the modes that need
 * the LED: Morse and strobe show a no-LED dialog without it, and the LED button falls back to the
 * screen torch. A shared touch listener adds padding on press and removes it on release so the
 * button looks pressed.
 */
package com.calteno.light;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.jaldano.torch.light.policelight.PoliceLightActivity;
import com.jaldano.torch.light.strobe.StrobeActivity23;

public class MoreOptionsActivity extends Activity {

    private boolean hasFlash;


    private void showNoLedDialog() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        alertDialog.setTitle("No LED");
        // The button only dismisses the dialog.
        alertDialog.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.setMessage("No LED Flashlight Found");
        alertDialog.show();
    }

    private void setButtonTouchListener(int id, View.OnTouchListener listener) {
        final ImageButton button = (ImageButton) findViewById(id);
        button.setOnTouchListener(listener);
    }

    private void setButtonPressed(ImageButton button) {
        setButtonPadding(button,5);
    }

    private void setButtonReleased(ImageButton button) {
        setButtonPadding(button, 0);
    }

    private void setButtonPadding(ImageButton button, int dp) {
        Resources r = getResources();
        // Converts dp to pixels, rounded to nearest. For 5 dp at density 2.0 this gives (int)(10 +
        // 0.5) = 10 px; at density 1.5 it gives (int)(7.5 + 0.5) = 8 px.
        int px = (int) (dp * r.getDisplayMetrics().density + 0.5f);
        // Bottom padding stays 0, so the top padding pushes the image down while the sides close
        // in equally.
        button.setPadding(px, px, px, 0);
        button.invalidate();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_options);
        View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                if (v instanceof ImageButton) {
                    ImageButton button = (ImageButton) v;

                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        setButtonPressed(button);
                    } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        setButtonReleased(button);
                    }
                }
                // Returning false leaves the event unconsumed, so the button's normal click
                // handling still runs.
                return false;
            }
        };

        // A missing extras bundle or a missing key both leave this true, so the LED modes stay
        // enabled unless the caller passes false.
        hasFlash = true;

        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            hasFlash = bundle.getBoolean("hasFlash", true);
        }

        setButtonTouchListener(R.id.optionsStrobeLightbtn, touchListener);
        setButtonTouchListener(R.id.optionsMorseBtn, touchListener);
        setButtonTouchListener(R.id.optionsLEDBtn, touchListener);
        setButtonTouchListener(R.id.optionsScreenBtn, touchListener);
        setButtonTouchListener(R.id.optionsColorScreenBtn, touchListener);
        setButtonTouchListener(R.id.optionsPoliceBtn, touchListener);

    }

    private void openActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void onMorseClick(View view) {
        if(hasFlash) {
            // Without a flash, Morse and strobe only show the dialog; screen-based modes stay
            // available.
            openActivity(MorseActivity.class);
        }
        else {
            showNoLedDialog();
        }
    }

    public void onStrobeClick(View view) {
        if(hasFlash) {
            openActivity(StrobeActivity23.class);
        }
        else {
            showNoLedDialog();
        }
    }

    public void startColorScreenActivity(View view) {
        startActivity(new Intent(this, ColorLightActivity.class));
    }

    public void startLEDActivity(View view) {
        if(hasFlash) {
            startActivity(new Intent(this, MainActivity.class));
        }
        else {
            // Without a flash, the LED button opens the screen torch instead.
            startScreenActivity(view);
        }
    }

    public void startPoliceLightActivity(View view){openActivity(PoliceLightActivity.class);}

    public void startScreenActivity(View view) {
        openActivity(ScreenTorchActivity.class);
    }
}
