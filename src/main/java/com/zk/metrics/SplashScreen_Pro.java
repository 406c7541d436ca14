/*
 * Pro splash screen that loads stored data and starts ThroughputService on creation. After a
 * delay, a background thread saves the pro settings while the timer thread picks the next screen
 * from the stored terms flag. The routing does not join the save thread. When the terms are
 * accepted, a one second sleep separates starting the save from opening Create_Upload_Files.
 */
package com.zk.metrics;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zk.metrics.database.ZKDatabase;

import java.util.Timer;
import java.util.TimerTask;

public class SplashScreen_Pro extends Activity {
	
	final String unlocked = "1";
	private static final String TAG = "Splash";
	/**
	 * Delay in ms before the routing task runs, so 1.5 seconds.
	 */
	private static final int SPLASH_DELAY = 1500;
	private ZKDatabase mDatabase;
	
	/** Called when the activity is first created. */
		@Override
		protected void onCreate(Bundle savedInstanceState)
		{
		  super.onCreate(savedInstanceState);
		  setContentView(R.layout.splash_pro);
		  
		  ZKDatabase.createDatabase(this);
		  Log.d(TAG, "loading database...");
		  mDatabase = ZKDatabase.instance();
		  
		  // Loads the stored values before onResume's task reads get_TermsAccepted from them.
		  mDatabase.loadData();
		  try
		  {	
			Log.d(TAG, "Starting Throughput Service...");
			// ThroughputService is started on every creation of this screen, before the splash
			// delay begins.
			startService(new Intent(this, com.zk.metrics.service.ThroughputService.class));
		  }
		  catch(Exception ex)
		  {
			  ex.getLocalizedMessage();
		  }
		  
		}	
		
		@Override
		protected void onResume() {
		  super.onResume();		
		 
		  TimerTask task = new TimerTask()
		  {
		    @Override
		    public void run()
		    {
		    	
		    	 // Persist the pro settings in the background
		    	 Thread thread = new Thread() {
		             @Override
		             public void run() {
		                try {
		                	// All settings are stored as strings such as "true", "Pro" and "0".
		                	mDatabase.set_DidFailToConnectDatabase("false");
		                	mDatabase.set_IsUnlocked("true");
		                	mDatabase.set_Is30DayTrialActivated("false");
		                	mDatabase.set_IsProExpired("false");
		    		    	mDatabase.set_IsProActive("true");
		    		    	mDatabase.set_Version("Pro");
		    		    	mDatabase.set_fileRotationFTPUpload("0");
		    		    	mDatabase.set_fileRotationHTTPUpload("0");
		    		    	
		    		    	// Called once, after all eight setters, so a single save writes every
		    		    	// value above.
		    		    	mDatabase.saveData();		
						 } catch (Exception e) {
						    e.printStackTrace();
						 }
		             }
		          };
		          
		          thread.start();
		    	
		    	
		    	// Read on the timer thread while the save thread may still be writing.
		    	if(mDatabase.get_TermsAccepted().equalsIgnoreCase("true"))
		    	{
		    		 try {
		                 
		                 // Blocks the timer thread for 1000 ms, so an accepted user reaches
		                 // Create_Upload_Files about 2.5 s after onResume. If interrupted, the
		                 // activity is not started, but finish() still runs.
		                 Thread.sleep(1000);
		                 startActivity(new Intent(SplashScreen_Pro.this, Create_Upload_Files.class));
		              } catch (InterruptedException e) {
		                 e.printStackTrace();
		              }
		    	}
		    	else
		    	{
		    		
		    		// This path has no extra sleep, so the terms screen opens right after the 1.5
		    		// s delay.
		    		startActivity(new Intent(SplashScreen_Pro.this, TermsAndConditions.class));
		    	}
		    	// Back from the next screen leaves the app rather than starting it again.
		    	finish();
		    }
		  };
	
		  // Runs the task on a background Timer thread, not on the UI thread.
		  Timer timer = new Timer();
		  timer.schedule(task, SPLASH_DELAY);
		}
	
		@Override
		protected void onDestroy() {
		  super.onDestroy();
		}
}
