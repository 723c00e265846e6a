/*
 * Drives a torch screen: tapping the image or shaking the device toggles the camera flash, with
 * optional sound, image swap, start-on-launch and blinking read from default shared preferences.
 * openLed and closeLed, plus the blink ticks that openLed schedules, are what change the light,
 * and they keep open, onpreview and cam in step. A main-thread Handler runs the blink ticks, and
 * closeLed clears every pending tick. Pausing turns the light off and sets onpause so shakes are
 * ignored until resume.
 */
package com.lorriza.flashlight;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

public class FlashLightActivity extends Activity  {
	
	public Camera cam;
	/**
	 * Whether the user has turned the light on; in blink mode it stays true through the off
	 * phases.
	 */
	public boolean open = false; 
	/**
	 * Used only in blink mode: whether the last tick left the torch lit.
	 */
	public boolean onpreview = false;
	public boolean onpause = false;
	public ImageView iv = null;
	public MediaPlayer mpopen = null;
	public MediaPlayer mpclose = null;
	public boolean sound = true, animate = true, startup=false, shake=false;
	/**
	 * Preference string parsed as milliseconds on each use; "0" means a steady light.
	 */
	public String blink="0";
    public static final String PREFS_NAME = "AndromedaFlashLightSettings";
    private SensorManager mSensorManager;
    private ShakeEventListener mSensorListener;
    /**
     * Created with the activity on the main thread, so every posted tick runs on the UI thread
     * alongside the click and lifecycle methods.
     */
    private final Handler handlermsg = new Handler();

	   
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        getPrefs();
    	mpopen = MediaPlayer.create(this.getApplicationContext(), R.raw.open);
    	mpclose = MediaPlayer.create(this.getApplicationContext(), R.raw.close);
    	iv = findViewById(R.id.imageView1);
    	
    	iv.setOnClickListener(new OnClickListener()
    	{
    	public void onClick (View view){
    		if(open) {
    			closeLed();
			}
			else {
				openLed();
			}
    		}
    		});
    	
    	
        mSensorListener = new ShakeEventListener();               

        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);        
        mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);

        mSensorListener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {

          public void onShake() {
        	 // Preferences are reloaded so a shake setting changed in SettingsActivity applies
        	 // without a restart.
        	 getPrefs();
        	if(shake && !onpause){ 
              if (open) {
      			closeLed();
      		} else {
      			openLed();
      		}
        	}
          }
        });
    	
    	if (startup) {
    		openLed(); 
    	}
    }
    
    
    public void startCameraLed(){
		// The camera stays held until closeLed or a blink off tick releases it, so it must be
		// released before the next open.
		cam=Camera.open();
		Parameters p = cam.getParameters();					
		p.setFlashMode(Parameters.FLASH_MODE_TORCH);					
		cam.setParameters(p); 
		cam.startPreview();
		cam.autoFocus(new AutoFocusCallback(){
			public void onAutoFocus(boolean autoFocusSuccess, Camera camera) {
		}});
    }
    
	
    public void openLed (){
    	 getPrefs();
			if (animate) iv.setImageResource(R.drawable.open);
			if (sound) mpopen.start();
			// Steady mode lights the torch now; the runnable below is still posted but does
			// nothing because blink is 0.
			if(Integer.parseInt(blink)==0) startCameraLed();			
			
			   // In blink mode the torch is toggled on and off every "blink" milliseconds
			   Runnable runnable = new Runnable() { 
			       public void run() 
			       {    
			    	   // closeLed removes the pending tick, so a reopened light runs one loop only.
			    	   if(open) {
			    	   if(Integer.parseInt(blink)!=0) {					    		   
			    		   // With blink "500", the torch goes on at 500 ms, off at 1000 ms and on
			    		   // again at 1500 ms.
			    		   if (onpreview) {
								cam.stopPreview();	
								cam.release();
								onpreview=false; 
						   }  else {
							   startCameraLed();
							   onpreview=true;
						   }
			    		   handlermsg.postDelayed( this, Integer.parseInt(blink) ); 
			    	}
			    	   }
				}};			    			    
			handlermsg.postDelayed( runnable, Integer.parseInt(blink));
			// Set after posting, but the tick runs later on the same thread, so it always sees
			// true.
			open=true;
			}
			
    public void closeLed (){
		    	 getPrefs();
    			if (animate) iv.setImageResource(R.drawable.closed);
    			if (sound) mpclose.start();
			handlermsg.removeCallbacksAndMessages(null);
			// cam may be null or already released here (never opened, or in a blink off phase), so
			// failures are ignored.
			try {						
				cam.stopPreview();	
				cam.release();
				} catch (Exception e){}
			onpreview=false;
			open=false;
			}
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.setmenu, menu);
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
      switch (item.getItemId()) {
        
      case R.id.settings:
        Intent i = new Intent(this.getApplicationContext(), SettingsActivity.class);
        startActivity(i);
        return true;
        
      case R.id.exit:
    	    finish();
          return true;
          }


      return super.onOptionsItemSelected(item);
}
    
    @Override
    protected void onDestroy() {
       // The light is closed first because closeLed may start mpclose, which is released just
       // below.
       if (open) closeLed();
       mSensorManager.unregisterListener(mSensorListener);
       mpopen.release();
       mpclose.release();
       super.onDestroy();
    }

public void getPrefs(){
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    // Get preference value.
    sound = prefs.getBoolean("sound", true);
    animate = prefs.getBoolean("animate", true);
    startup = prefs.getBoolean("startup", false);
    shake = prefs.getBoolean("shake", false);
    blink = prefs.getString("blink", "0");
    }
	@Override
    protected void onPause() {
       if (open) closeLed(); 
       // Shakes are ignored while paused; the listener stays registered until onDestroy.
       onpause=true;
       super.onPause();
   }
	@Override
    protected void onResume() {
	       onpause=false;	   
	       super.onResume();
   }
}
