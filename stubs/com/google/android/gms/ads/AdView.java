// Stand-in for the ad library's banner view: no network; a requested banner shows the word "Ad".
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Loads a banner for the request. */
    public void a(c_2 request) {
        setText("Ad");
    }

    /** Destroys the banner. */
    public void c() {
        setText(null);
    }
}
