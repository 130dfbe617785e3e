/*
 * Runs a full-screen colour light: a colour view whose background comes from a fixed palette, plus
 * overlays for a colour gallery and a two-part brightness bar. Touches on the colour view go to
 * onTouch, which shows the overlays and feeds a GestureDetector. BrightnessGestureListener turns
 * horizontal scrolls into palette steps and vertical scrolls into brightness steps, which it
 * applies to the window and to the bar. A tap toggles the overlays, and a Handler hides them two
 * seconds after the last interaction.
 */
package com.calteno.light;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class ColorLightActivity extends Activity implements
		View.OnTouchListener {

	ImageView brightTop, brightBottom;
	LinearLayout brightLayout;
	ImageView colorScreen;
	Gallery gallery;

	Handler handler = new Handler();
	Runnable hideRunnable;
	/**
	 * Gallery visibility captured at ACTION_DOWN, before onTouch forces the overlays visible;
	 * toggleControls reads it to decide whether a tap hides or shows them.
	 */
	int savedVisibility;

	GestureDetector gestureDetector;

	private void keepScreenOn() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Bottom image gets weight brightness and top gets the rest: the start value 0.20 gives
	 * weights 0.2 and 0.8.
	 */
	private void setBrightnessSplit(float brightness) {
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,
				brightness);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,
				1 - brightness);

		brightBottom.setLayoutParams(lp1);
		brightTop.setLayoutParams(lp2);

	}

	/**
	 * Its length sets the wrap-around both for setScreenColor and for the gallery's selection
	 * range.
	 */
	static Integer[] screenColors = { R.color.color_screen0,
			R.color.color_screen1, R.color.color_screen2, R.color.color_screen3,
			R.color.color_screen4, R.color.color_screen5, R.color.color_screen6,
			R.color.color_screen7, R.color.color_screen8, R.color.color_screen9,
			R.color.color_screen10, R.color.color_screen11,
			R.color.color_screen12, R.color.color_screen13,
			R.color.color_screen14, R.color.color_screen15,
			R.color.color_screen16, R.color.color_screen17,
			R.color.color_screen18, R.color.color_screen19,
			R.color.color_screen20, R.color.color_screen21,
			R.color.color_screen22, R.color.color_screen23,
			R.color.color_screen24, R.color.color_screen25,
			R.color.color_screen26, R.color.color_screen27,
			R.color.color_screen28, R.color.color_screen29,
			R.color.color_screen30, R.color.color_screen31,
			R.color.color_screen32, R.color.color_screen33,
			R.color.color_screen34, R.color.color_screen35,
			R.color.color_screen36, R.color.color_screen37,
			R.color.color_screen38 };

	
	/**
	 * Gallery positions can run past the palette, so the index is reduced modulo its length: with
	 * 39 entries, position 45 shows entry 6.
	 */
	private void setScreenColor(int index) {
		int selIdx = index % screenColors.length;
		int id = screenColors[selIdx];

		colorScreen.setBackgroundColor(getResources().getColor(id));
	}
	
	/**
	 * Removing before posting keeps one pending hide, so each call restarts the two-second
	 * countdown.
	 */
	private void scheduleHide(){
		handler.removeCallbacks(hideRunnable);
		handler.postDelayed(hideRunnable, 2000);	
	}
	

	/**
	 * The window gets 1 minus the field, clamped to 0.05–1, so this method never turns the screen
	 * fully dark; the start value 0.20 gives 0.80.
	 */
	private void setWindowBrightness(float brightness) {
		float newBrightness = 1 - brightness;
		if (newBrightness < 0.05f)
			newBrightness = 0.05f;
		if (newBrightness > 1.0f)
			newBrightness = 1.0f;
		
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.screenBrightness = newBrightness;
		getWindow().setAttributes(lp);
	}

	class BrightnessGestureListener extends
			GestureDetector.SimpleOnGestureListener {

		/**
		 * brightnessAccum is never reset in onDown, so leftover vertical travel carries into the
		 * next gesture. colorAccum starts fresh on each press.
		 */
		float brightness = 0;
		float brightnessAccum = 0, colorAccum = 0;

		boolean touching;

		@Override
		public boolean onDown(MotionEvent e) {
			touching = true;
			colorAccum = 0;
			return super.onDown(e);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {

			// horizontal swipes change the colour, vertical swipes the brightness
			if (Math.abs(distanceX) > Math.abs(distanceY)) {
				// distanceX is previous minus current position, so a rightward drag is negative:
				// past −75 steps forward, past +75 steps back.
				colorAccum += distanceX;
				int currCol = gallery.getSelectedItemPosition();
				int keyCode = KeyEvent.KEYCODE_DPAD_LEFT;

				if (colorAccum < -swipeThresholdX) {
					currCol++;
					keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
					colorAccum = 0;
				}
				if (colorAccum > swipeThresholdX) {
					currCol--;
					// Only the backward step wraps here; a forward index past the end is reduced
					// modulo by setScreenColor.
					if (currCol < 0) {
						currCol = screenColors.length - 1;
					}
					colorAccum = 0;
				}
				if (currCol != gallery.getSelectedItemPosition()) {
					// A synthetic D-pad key moves the gallery one item so its highlight follows
					// the swipe, while the colour is set from the computed index.
					gallery.onKeyDown(keyCode, null);
					setScreenColor(currCol);
				}
			} else {
				// An upward drag gives positive distanceY, so every 30 px up lowers the field by
				// 0.05 and raises window brightness; 30 px down does the reverse.
				brightnessAccum += distanceY;

				if (brightnessAccum < -swipeThresholdY) {
					if (this.brightness < 1)
						this.brightness += 0.05f;
					brightnessAccum = 0;
					setWindowBrightness(brightness);
				} else if (brightnessAccum > swipeThresholdY) {
					if (this.brightness > 0)
						this.brightness -= 0.05f;
					brightnessAccum = 0;
					setWindowBrightness(brightness);
				}

				setBrightnessSplit(brightness);

			}

			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			touching = false;
			colorAccum = 0;

			toggleControls();

			return super.onSingleTapUp(e);
		}

	}

	/**
	 * Runs after onTouch has made the overlays visible and, on ACTION_UP, scheduled a hide. If
	 * they were shown before the press, that hide is cancelled and they close now; otherwise they
	 * stay up and the countdown restarts.
	 */
	private void toggleControls() {
		if (savedVisibility != View.GONE) {
			handler.removeCallbacks(hideRunnable);
			gallery.setVisibility(View.GONE);
			brightLayout.setVisibility(View.GONE);
			savedVisibility = View.GONE;
		} else {
			gallery.setVisibility(View.VISIBLE);
			brightLayout.setVisibility(View.VISIBLE);
			scheduleHide();
		} 
	}

	/**
	 * Pixels of scroll to accumulate for one colour step (X) or one brightness step (Y).
	 */
	static float swipeThresholdX = 75;
	static float swipeThresholdY = 30;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_color_light);		
		
		keepScreenOn();

		brightTop = (ImageView) findViewById(R.id.brighttop);
		brightBottom = (ImageView) findViewById(R.id.brightbottom);
		brightLayout = (LinearLayout) findViewById(R.id.brightview);
		gallery = (Gallery) findViewById(R.id.gallery1);
		colorScreen = (ImageView) findViewById(R.id.imageView1);

		gallery.setSpacing(0);
		gallery.setAdapter(new ColorGalleryAdapter(this));

		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				ColorLightActivity.this.setScreenColor(position);
			}
		});
		
		// Returning false leaves the touch to the gallery; this only restarts the hide countdown.
		gallery.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				scheduleHide();			
				
				return false;
			}
		});

		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// keep the selection away from the ends of the gallery
				if (position < screenColors.length) {
					// With 39 colours, position 10 jumps to 49 and 80 to 41, leaving room to
					// scroll both ways while keeping the colour the same modulo 39.
					gallery.setSelection(position + screenColors.length);
				} else if (position > 2 * screenColors.length) {
					gallery.setSelection(position - screenColors.length);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});

		colorScreen.setOnTouchListener(this);

		BrightnessGestureListener listener = new BrightnessGestureListener();
		gestureDetector = new GestureDetector(this, listener);
		
		hideRunnable = new Runnable() {
			
			@Override
			public void run() {
				gallery.setVisibility(View.GONE);
				brightLayout.setVisibility(View.GONE);		
			}
		};

		// The listener's field is the only brightness state, so the start value is set there and
		// pushed to both the window and the bar.
		listener.brightness = 0.20f;
		setWindowBrightness(listener.brightness);
		setBrightnessSplit(listener.brightness);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction()==MotionEvent.ACTION_UP){
			scheduleHide();
		}
		
		else {
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				savedVisibility = gallery.getVisibility();
			gallery.setVisibility(View.VISIBLE);
			brightLayout.setVisibility(View.VISIBLE);
		}
			
		// The detector runs after the visibility updates, so a tap's toggleControls can cancel the
		// hide just scheduled. Returning true keeps the rest of the gesture coming to this view.
		gestureDetector.onTouchEvent(event);

		return true;

	}

}
