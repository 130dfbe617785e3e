/*
 * Main torch screen: a power button switches the camera flash through a TorchControl picked by
 * createFlashControl. A battery receiver updates a coloured level icon, and ads load on a timer
 * and show as interstitials based on open and off-click counts. The control is built in onStart;
 * its on state is captured in onPause or saved state, and onResume turns it back on. With no flash
 * the activity hands off to ScreenTorchActivity. When the widget held the torch, onStart skips the
 * control's onResume and onResume reinitialises after one second.
 */
package com.calteno.light;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jaldano.torch.light.ads.AdLoadTask;
import com.jaldano.torch.light.config.RemoteConfigManager;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity implements TorchListener {

	/**
	 * Chosen on press from the torch's state so the release shows the image for the state being
	 * entered.
	 */
	private enum TorchState {
		IDLE, TURNING_OFF, TURNING_ON
	};

	TorchState powerState;

	private enum ButtonState {
		OFF, PRESSED, ON
	};

	
	
	/**
	 * Set when a press turns the torch on, so that same press's release does not turn it straight
	 * off.
	 */
	boolean ignoreRelease;

	BatteryReceiver batteryReceiver;
	
	boolean useParentContext;
	/**
	 * Latched true once a turn-on reports no flash; later presses go straight to the screen torch.
	 */
	boolean flashUnavailable;

	/**
	 * True from onCreate so the first onResume lights the torch; afterwards it holds the state
	 * captured in onPause or restored from saved state.
	 */
	private boolean lightOnAtResume;
	boolean lightOnOnReturn; // from other activity
	
	ImageButton screenButton;

	private AdView adView;
	
	private RemoteConfigManager adConfig;

	AdLoadTask adTask;
	Timer adTimer;

	private ImageButton powerButton;
	TextView batteryText;

	/**
	 * Result of MyTorchWidgetProvider.stopTorchFromWidget; while true, onStart skips
	 * flashControl.onResume and onResume restores through a delayed reinitAndRestore.
	 */
	boolean widgetRunning;

	static String PREFS_NAME = "com.jaldano.torch.light.main";
	static String KEY_OPEN_COUNT = "opencount";



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		a.a.a.a.c.a(this, new com.a.a.a_2());

		lightOnAtResume = true;
		useParentContext = false;
		flashUnavailable = false;

		powerState = TorchState.IDLE;

		analytics = FirebaseAnalytics.getInstance(this);
		
		checkWidgetRunning();

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_main);
		
		// Must run before the ad block below, because shouldShowAd reads the incremented
		// openCount.
		recordOpenCount();

		adConfig = new RemoteConfigManager(this);

		powerButton = (ImageButton) findViewById(R.id.powerButton);

		ignoreRelease = false;

		powerButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A latched missing flash sends every press to the screen torch on DOWN.
				if (event.getAction() == MotionEvent.ACTION_DOWN && flashUnavailable){
					openScreenTorch();
				} else 
				
				if (useParentContext) {					
					// Press-and-hold mode: light on while held, off on release, using the parent
					// activity as context.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						flashControl.turnOn(getParent());
						if (!flashControl.hasFlash()){
							flashUnavailable = true;
							openScreenTorch();
						}							
					}
					else if (event.getAction() == MotionEvent.ACTION_UP){					
						flashControl.turnOff(getParent());
					}					
					
				} else {
					// Trace: press while off, DOWN picks TURNING_ON, starts the light and sets
					// ignoreRelease; UP shows the on image and clears ignoreRelease, so the light
					// stays on. Next press, DOWN picks TURNING_OFF; UP shows the off image, turns
					// the torch off and counts an off click.
					if (event.getAction() == MotionEvent.ACTION_DOWN){
						setPowerButtonImage(ButtonState.PRESSED);
						if (flashControl.isTorchOn())
							powerState = TorchState.TURNING_OFF;
						else 
							powerState = TorchState.TURNING_ON;									
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						if(powerState == TorchState.TURNING_OFF)
							setPowerButtonImage(ButtonState.OFF);
						else if (powerState == TorchState.TURNING_ON) 
							setPowerButtonImage(ButtonState.ON);
					}
					
					if (flashControl.isTorchOn()) {
						// on -> off					
						if (event.getAction() == MotionEvent.ACTION_UP) {							
							
							if (!ignoreRelease) {
								flashControl.turnOff(MainActivity.this);
								countOffClick();
							}
								
							else
								ignoreRelease = false;
						}
					} else {
						// off -> on
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							powerButton
									.setImageResource(R.drawable.new_button_on_pressed);
							startLight();

							ignoreRelease = true;
							
						}
					}
									
				} 			

				return true;
			}
		});

		ImageButton btn = (ImageButton) findViewById(R.id.infoButton);
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openInfo();
			}
		});
		
		btn = (ImageButton) findViewById(R.id.moreOptions);
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openMoreOptions();
			}
		});
		
		screenButton = (ImageButton) findViewById(R.id.screenButton);
		screenButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openScreenTorch();				
			}
		});

		if (isAdsEnabled()) {
			adTimer = new Timer();

			adView = (AdView) findViewById(R.id.adView);						
			adTask = new AdLoadTask(adView, this);
			
			// Runs adTask once after 9000 ms.
			adTimer.schedule(adTask, 9000);
			
			// An interstitial is prepared only on open counts that qualify for an ad.
			if (shouldShowAd())
				adTask.prepareInterstitial();
			
		}
		
		if (batteryReceiver == null){
			batteryReceiver = new BatteryReceiver(this);
			this.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));			
		}
				
		// Found before applyFontAndMetrics, which sets its typeface.
		batteryText = (TextView) findViewById(R.id.batteryLevel);
		

		applyFontAndMetrics();
		
		offClickCount = 0;
	}



	private int offClickCount;

	private FirebaseAnalytics analytics;
	
	class BatteryReceiver extends BroadcastReceiver {

		MainActivity activity;
		
		int level;
		
		BatteryReceiver(MainActivity activity){		
			this.activity = activity;
			// −1 matches no real level, so the first broadcast always updates the display and
			// later ones only on change.
			level = -1;
		}

		@Override
		public void onReceive(Context context, Intent intent) {					
			try {
				if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
	                // A missing level extra reads as 0 and shows the red icon.
	                int batLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
	                if (batLevel != level) {
	                	activity.updateBatteryIcon(batLevel);
	                	level = batLevel;
	                }	                
	            }			
			} catch (Exception error) {
				MainActivity.logError(error, "on BatteryReceiver");
			}			
		}	
	}
	
	/**
	 * Shows one of three icons: above 50 green, 15–50 yellow, 14 or below red, so 50 is yellow and
	 * 14 red. The raw EXTRA_LEVEL value is printed with a percent sign.
	 */
	private void updateBatteryIcon(int level){
		ImageView batteryg = (ImageView) findViewById(R.id.batteryViewg);
		ImageView batteryy = (ImageView) findViewById(R.id.batteryViewy);
		ImageView batteryr = (ImageView) findViewById(R.id.batteryViewr);
		
		int gvisible = View.GONE;
		int yvisible = View.GONE;
		int rvisible = View.GONE;		
		
		if (level > 50)
			gvisible = View.VISIBLE;
		else if (level > 14)
			yvisible = View.VISIBLE;
		else 
			rvisible = View.VISIBLE;
		
		batteryg.setVisibility(gvisible);
		batteryy.setVisibility(yvisible);
		batteryr.setVisibility(rvisible);
		
		batteryText.setText(level + "%");
	}
	
	
	public static void showToast(Context context, String text){
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		toast.show();
	}

	private void setPowerButtonImage(ButtonState state) {
		if (state == ButtonState.ON){
			powerButton.setImageResource(R.drawable.new_button_on);
		}
		else if (state == ButtonState.OFF){
			powerButton.setImageResource(R.drawable.new_button);
		}
		else if (state == ButtonState.PRESSED)
			powerButton.setImageResource(R.drawable.new_button_on_pressed);
	}

	/**
	 * Failures to start the activity are logged, not thrown.
	 */
	private void startActivityOf(Class clazz) {		
		try {
			Intent intent = new Intent(this, clazz);
			startActivity(intent);
		} catch (Exception error) {
			logError(error, "startActivityClazz");
		}
		
	}
	
	public static void logException(Exception ex){
		logError(ex, "");
	}

	/**
	 * Logs "msg: exception message" with the stack trace under MYTORCHTAG; logException passes an
	 * empty msg.
	 */
	public static void logError(Exception error, String msg) {
		Log.e("MYTORCHTAG", msg + ": " + error.getMessage(), error);
	}
	
	public static void log(String msg){
		logWithTag("MYTORCHTAG", msg);
	}
	
	public static void logWithTag(String tag, String msg){
		Log.d(tag, msg);
	}
	
	public static TorchControl createFlashControl(Context context){
		// No preview, so below Honeycomb this yields CameraTorch.
		return createFlashControl(context, null);
	}
	
	/**
	 * Picks the implementation from manufacturer and SDK level. On API 21, an LGE device gets
	 * Camera2Torch and any other maker gets CameraTorch; API 23 and up gets Camera2Torch2 for
	 * every maker. Below Honeycomb a given preview selects CameraTorch2. The listener is attached
	 * only when the context is a MainActivity.
	 */
	public static TorchControl createFlashControl(Context context, SurfaceView preview){				
		
    	String manuf = Build.MANUFACTURER;
    	
    	TorchControl torch;
    	if (manuf.equals("LGE")) {
    		
    		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
    			torch = preview != null ? new CameraTorch2(preview) : new CameraTorch();
    		} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
	    		torch = new CameraTorch();				
			else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1){
				Camera2Torch ft = new Camera2Torch(context);
				torch = ft;
				if (context instanceof MainActivity){
					ft.setListener((MainActivity)context);
				}				
			} else {							
				Camera2Torch2 ft = new Camera2Torch2(context);
				torch = ft;
				if (context instanceof MainActivity)
					ft.setListener((MainActivity)context);
			}    		
			
    	} else {    		
    		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){    			
    			torch = preview != null ? new CameraTorch2(preview) : new CameraTorch();			
    		} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){ // API 11 to API 22
	    		torch = new CameraTorch();		
	    	}    		
			else { // API 23 and up
				Camera2Torch2 ft = new Camera2Torch2(context);
				torch = ft;
				if (context instanceof MainActivity)
					ft.setListener((MainActivity)context);
			}    		    		    		
		}
    	
    	return torch;
	}
	
	public static boolean isAdsEnabled() {
		return true;
	}

	private void applyFontAndMetrics() {
		String fontPath = "fonts/alarmclock2.ttf";

		// Loading Font Face
		Typeface tf = Typeface.createFromAsset(getAssets(), fontPath);

		batteryText.setTypeface(tf);

		DisplayMetrics dm = getResources().getDisplayMetrics();

		// Width in dp, used only for the log: 1080 px at density 3.0 gives 360.
		int widthDp = (int) (dm.widthPixels / dm.density);

		log("dpi:" + widthDp);
	}

	/**
	 * Static so other components read the same preferences file.
	 */
	public static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	SharedPreferences prefs;
	int openCount;

	/**
	 * Read, increment, write back; apply() writes asynchronously, and shouldShowAd uses the
	 * in-memory openCount.
	 */
	private void recordOpenCount() {
		if (prefs == null)
			prefs = getPrefs(getBaseContext());

		openCount = prefs.getInt(KEY_OPEN_COUNT, 0);			
		openCount++;
		log("opencount:" + openCount);

		prefs.edit().putInt(KEY_OPEN_COUNT, openCount).apply();
	}

	/**
	 * The on state is captured before resetLightState turns the flash off, so onResume relights it
	 * on return.
	 */
	private void openMoreOptions() {
		try {			
			Intent intent = new Intent(this, MoreOptionsActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("hasFlash", flashControl.hasFlash());
			startActivity(intent);
		} catch (Exception error) {
			logError(error, "startActivityClazz");
		}
		
		lightOnOnReturn = flashControl.isTorchOn();
		resetLightState();
	}
	
	/**
	 * Leaves ignoreRelease and powerState untouched.
	 */
	private void resetLightState() {		
		flashControl.turnOff(this);
		setPowerButtonImage(ButtonState.OFF);
	}

	/**
	 * The flash goes off first, so onPause records lightOnAtResume as false and the return does
	 * not relight it through that flag.
	 */
	private void openScreenTorch() {
		resetLightState();		
		startActivityOf(ScreenTorchActivity.class);
	}

	private void openInfo() {
		startActivityOf(InfoActivity.class);
	}

	/**
	 * hasFlash is checked after turnOn; a false result latches flashUnavailable and switches to
	 * the screen torch.
	 */
	private void startLight() {
		if (flashUnavailable){
			openScreenTorch();
		} else {
			flashControl.turnOn(this);
			if (!flashControl.hasFlash()){
				flashUnavailable = true;
				openScreenTorch();
			}
		}			
	}

	TorchControl flashControl;

	/**
	 * Builds the control once per activity instance; its onResume is skipped while widgetRunning
	 * is true.
	 */
	private void ensureFlashControl() {
		if (flashControl == null) 
			flashControl = buildFlashControl();		
		
		if (!widgetRunning)
			flashControl.onResume(this); 
								
	}

	private TorchControl buildFlashControl() {		
		SurfaceView preview = (SurfaceView) findViewById(R.id.PREVIEW);
		return MainActivity.createFlashControl(this, preview);
	}
	
	@Override
	public void onDestroy() {
		try {
			super.onDestroy();

			if (adView != null)
				adView.c();
			if (adTimer != null)
				adTimer.cancel();

			flashControl.turnOff(this);
			flashControl.release(false);			
			
			// Separate try so an unregister failure is logged under its own message.
			try {
				this.unregisterReceiver(batteryReceiver);				
			} catch (Exception error) {
				MainActivity.logError(error, "Error on unregisterReceiver: ");
			}
		
		} catch (Exception error) {
			MainActivity.logException(error);
		}
				 
	}

	@Override
	public void onPause() {
		super.onPause();				
				
		// Captured so onResume can relight when the activity returns to the front.
		lightOnAtResume = flashControl.isTorchOn();
		logWithTag("MYTORCHTAG", "onPause flashControl.isLightOn():" + lightOnAtResume);
	}

	private void restoreLightState(){
		if (flashControl != null){
			
			// Without a flash, restoring means opening the screen torch.
			if (!flashControl.hasFlash()){
				openScreenTorch();
			} else {
				flashControl.turnOn(this);
				setPowerButtonImage(ButtonState.ON);
			}						
		}
	}
	
	private void checkWidgetRunning() {
		widgetRunning = MyTorchWidgetProvider.stopTorchFromWidget(this);
		log("Widget Service running:" + widgetRunning);
	}	
	
	/**
	 * Does the onResume that onStart skipped while widgetRunning, then relights.
	 */
	private void reinitAndRestore(){
		this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				MainActivity.this.flashControl.onResume(MainActivity.this);
				restoreLightState();				
			}
		});
	}
	

	@Override
	public void onRestoreInstanceState (Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Same key as onSaveInstanceState; it overrides the true set in onCreate.
		lightOnAtResume = savedInstanceState.getBoolean("lightOnOnResume");
	}
	
	@Override
	public void onResume() {
		super.onResume();

		logWithTag("MYTORCHTAG", "onResume lightOnOnResume-"+lightOnAtResume);

		if (lightOnAtResume || lightOnOnReturn) {						
			
			if (widgetRunning) {
				final Timer timer = new Timer();
				// TimerTask runs off the UI thread, which is why reinitAndRestore posts its work
				// back to it. The timer ends after this one task.
				timer.schedule(new TimerTask() {				
					@Override
					public void run() {
						reinitAndRestore();
						timer.cancel();
					}
				}, 1000);
				
				// Cleared at once so a later onStart calls the control's onResume directly.
				widgetRunning = false;
			} else {
				restoreLightState();	
			}				
				
			// Cleared so one return relights once; onPause sets lightOnAtResume again before the
			// next resume.
			lightOnAtResume = false;
			lightOnOnReturn = false;			
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putBoolean("lightOnOnResume", lightOnAtResume);
		
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ensureFlashControl();
	}

	@Override
	public void onStop() {
		super.onStop();
		
		// A lit torch is kept while the activity is off screen; only an off torch is released
		// here.
		if (!flashControl.isTorchOn())
			flashControl.release(true);
	}



	/**
	 * Example: openLimit 3 and openLimitFreq 2 qualify opens 3, 5, 7 and so on.
	 */
	private boolean shouldShowAd() {
		return adConfig.showMainAd &&												
				openCount >= adConfig.openLimit && 
				(openCount - adConfig.openLimit) % adConfig.openLimitFreq == 0;
	}


    /**
     * The counter resets only when an interstitial is actually shown, so past clickLimit every off
     * click tries again.
     */
    private void countOffClick(){
    	offClickCount++;
		log("offClickCount:"+offClickCount);
		if (shouldShowAd() && offClickCount >= adConfig.clickLimit)
			if (adTask != null && adTask.showInterstitial())
				offClickCount = 0;
    }

	@Override
	public void onTorchChanged(final boolean on) {
		// Window flags and the announcement are handled on the UI thread through runOnUiThread.
		this.runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				setKeepScreenAndAnnounce(on);
			}
		});
		
	}
	
	/**
	 * Keeps the screen on while the torch is on; the announcement is sent only when accessibility
	 * is enabled.
	 */
	public void setKeepScreenAndAnnounce(boolean keepScreenOn){
		if (keepScreenOn)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		else
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		AccessibilityManager manager = (AccessibilityManager)this.getSystemService(Context.ACCESSIBILITY_SERVICE);                             
		if (manager.isEnabled())
	    {
	        AccessibilityEvent event = AccessibilityEvent.obtain();
	        event.setEventType(AccessibilityEvent.TYPE_ANNOUNCEMENT);
	        event.setClassName(getClass().getName());
	        event.setPackageName(getPackageName());
	        if (keepScreenOn)
	        	event.getText().add("My Torch On");
	        else
	        	event.getText().add("My Torch Off");
	       manager.sendAccessibilityEvent(event);
	    }
	}

	
}
