/*
 * Turns the screen into a light by setting full window brightness and keeping the screen on;
 * either off button finishes the activity.
 */
package com.calteno.light;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

public class ScreenTorchActivity extends Activity{

    private void keepScreenOn(){
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void closeScreen(){
        finish();
    }

    private void setMaxBrightness() {
        WindowManager.LayoutParams layout=getWindow().getAttributes();
        // 1F is the highest window brightness. It overrides the system level only while this
        // window is shown.
        layout.screenBrightness = 1F;
        getWindow().setAttributes(layout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_activity);
        setMaxBrightness();
        keepScreenOn();

        View.OnClickListener onclickListener=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing returns to the previous screen, and the brightness and keep-on flags
                // end with this window.
                closeScreen();
            }
        };

        final ImageButton screenOffBtn=(ImageButton) findViewById(R.id.screen_off_btn);
        screenOffBtn.setOnClickListener(onclickListener);

        final ImageButton screenOffBtn_full=(ImageButton) findViewById(R.id.screen_off_btn_full);
        screenOffBtn_full.setOnClickListener(onclickListener);
    }
}
