/*
 * Shows the free splash layout, sets up the shared database in onCreate, then after a delay sets
 * the version to Free, zeroes both upload rotation counters and opens either the main menu or the
 * terms screen. The choice depends on the stored terms flag, and the splash closes itself either
 * way.
 */
package com.zk.metrics;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zk.metrics.database.ZKDatabase;

import java.util.Timer;
import java.util.TimerTask;

public class SplashScreen extends Activity{
	
	private static final String TAG = "Splash";
	/**
	 * Milliseconds, since Timer.schedule takes its delay in ms, so 1500 gives a 1.5 second splash.
	 */
	private static final int SPLASH_DELAY = 1500;
	private ZKDatabase mDatabase;
	 
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
	  super.onCreate(savedInstanceState);
	  setContentView(R.layout.splash);
	
	  // Called before instance() so that mDatabase refers to the database created with this
	  // activity.
	  ZKDatabase.createDatabase(this);
	  Log.d(TAG, "loading database...");
	  mDatabase = ZKDatabase.instance();
	}	
	
	@Override
	protected void onResume() {
	  super.onResume();		
	 
	  TimerTask task = new TimerTask()
	  {
	    @Override
	    public void run()
	    {
	    	mDatabase.set_Version("Free");
	    	// The upload transfers read these counters as numbers, as SplashScreen_Pro sets them.
	    	mDatabase.set_fileRotationFTPUpload("0");
	    	mDatabase.set_fileRotationHTTPUpload("0");
	    	// The flag is stored as text and compared case-insensitively, so "TRUE" also passes;
	    	// any other value sends the user to the terms screen.
	    	if(mDatabase.get_TermsAccepted().equalsIgnoreCase("true"))
	    	{	    
	    		startActivity(new Intent(SplashScreen.this, MainMenuList.class));
	    	}
	    	else
	    	{
	    		
	    		startActivity(new Intent(SplashScreen.this, TermsAndConditions.class));
	    	}
	    	// Back from the next screen leaves the app rather than starting it again.
	    	finish();
	    }
	  };

	  // The task runs on the Timer's own background thread, and every onResume schedules a fresh
	  // one.
	  Timer timer = new Timer();
	  timer.schedule(task, SPLASH_DELAY);
	}

	@Override
	protected void onDestroy() {
	  super.onDestroy();
	}
}
