package com.calteno.light;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the app's name and a line on its use.
 */
public class InfoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
    }
}
