/*
 * Offers two paths: a purchase button opens Purchase_Pro, and a trial button starts a background
 * thread. That thread registers the device's line number with a web service, queries the service
 * for the licence record, and turns the returned purchase flag and dates into licence flags in
 * ZKDatabase, plus a toast. After starting the thread, the click handler waits one second and then
 * moves to MainMenuList, so the thread's saved flags and its toast can arrive after the screen has
 * changed. A PhoneStateListener registered in onCreate relaunches the app when a call that went
 * off-hook ends.
 */
package com.zk.metrics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zk.metrics.clientserver.Base64Coder;
import com.zk.metrics.database.ZKDatabase;
import com.zk.metrics.parser.XMLParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Upgrade_To_Pro extends ZKActivity   {


	private ZKDatabase mDatabase;
	/**
	 * Written and read only by the worker thread, from the last purchasedFullVersion value. It
	 * starts empty, so if no data node is returned neither the "1" nor the "0" branch runs.
	 */
	String unlocked = "";

	@Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.upgrade_to_pro);
	        
	        // Unlike the other screens, this one does not call createDatabase before taking the
	        // instance.
	        mDatabase = ZKDatabase.instance();
	        mDatabase.loadData();
	        
	    	PhoneCallListener phoneListener = new PhoneCallListener();
     	    TelephonyManager telephonyManager = 
     	      (TelephonyManager)this.getSystemService(TELEPHONY_SERVICE);
     	    // Sends call-state changes to PhoneCallListener, which relaunches the app after a call
     	    // moves from off-hook back to idle.
     	    telephonyManager.listen(phoneListener,PhoneStateListener.LISTEN_CALL_STATE);
	        
			View header = findViewById(R.id.loginHeader);
		    TextView titleView = (TextView)header.findViewById(R.id.headerTitle);
		    
		    Button btn_execute = (Button)findViewById(R.id.goButton);
		    // The shared layout has execute and trash buttons that this screen hides.
		    btn_execute.setVisibility(View.GONE);
		    Button btn_delete = (Button)findViewById(R.id.trash);
		    btn_delete.setVisibility(View.GONE);
		    
			Button btn_main_menu = (Button)header.findViewById(R.id.mainmenu);
			btn_main_menu.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(getApplicationContext(), MainMenuList.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				  	startActivity(intent);
				  	overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				  	finish();
				}
			});
		
			titleView.setText("Upgrade To Pro");
			
			Button btn_purchase_pro = (Button)findViewById(R.id.button2);
			btn_purchase_pro.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(getApplicationContext(), Purchase_Pro.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				  	startActivity(intent);
				  	overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				  	finish();
					
				}
			});
			
			Button btn_enable_pro_trial = (Button)findViewById(R.id.button1);
			// Hides the trial button if any one of the four flags is "true" (case ignored). The
			// click listener is still attached below, even when the button is hidden.
			if(mDatabase.get_Is30DayTrialActivated().equalsIgnoreCase("true") || mDatabase.get_IsUnlocked().equalsIgnoreCase("true") || mDatabase.get_IsProExpired().equalsIgnoreCase("true") || mDatabase.get_DidFailToConnectDatabase().equalsIgnoreCase("true"))
			{
				btn_enable_pro_trial.setVisibility(View.GONE);
			}
			btn_enable_pro_trial.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {

					   Thread thread = new Thread() {
						   
						  
							 @Override
						      public void run() {
						    	  String today ="";
						    	  String expireDate = "";
						    	  try{
							    	  TelephonyManager manager = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
							    	  // The line number and the service password are
							    	  // Base64-encoded before being appended to the URLs. The save
							    	  // URL carries both user and password; the query URL carries
							    	  // only the user.
							    	  String user = Base64Coder.encodeString(manager.getLine1Number());
							    	  
							    	  String pass = Base64Coder.encodeString(getString(R.string.webServicePass));
							    	  
							    	  String URL = getString(R.string.webServiceQuery) + user;
							    	  String URL_save = getString(R.string.webServiceSave) + user + "&p=" + pass;
							    	  
							    	  ArrayList<HashMap<String, String>> menuItems = new ArrayList<HashMap<String, String>>();
							    	  
							    	  	// The save request is sent before the query. Its response
							    	  	// is parsed but not used, and any exception from it is
							    	  	// swallowed so the query still runs.
							    	  	try{
							    	 		XMLParser parser_save = new XMLParser();
								    	  	String xml_save = parser_save.getXmlFromUrl(URL_save); // getting XML from URL
								    	  	parser_save.getDomElement(xml_save); // getting DOM element
							    	  	}
							    	  	catch(Exception e)
							    	  	{
							    	  		
							    	  	}
							    	  	
							    	  	XMLParser parser = new XMLParser();
							    	  	String xml = parser.getXmlFromUrl(URL); // getting XML from URL
							    	  	Document doc = parser.getDomElement(xml); // getting DOM element
							    	  	// If several data nodes come back, each pass overwrites
							    	  	// unlocked, expireDate and today, so the last node decides
							    	  	// the outcome.
							    	  	NodeList nl = doc.getElementsByTagName("data");
							    	  	// looping through all <data> nodes
							    	  	for (int i = 0; i < nl.getLength(); i++) {

							    	  	    // creating new HashMap
							    	  	    HashMap<String, String> map = new HashMap<String, String>();
							    	  	    
							    	  	    Element e = (Element) nl.item(i);
							    	  	    
							    	  	    
							    	  	    map.put("userId", parser.getValue(e, "userId"));
							    	  	    map.put("trialExpiration", parser.getValue(e, "trialExpiration"));
							    	  	    map.put("purchasedFullVersion", parser.getValue(e, "purchasedFullVersion"));

							    	  	    // adding HashMap to ArrayList
							    	  	    menuItems.add(map);
							    	  	    
							    	  	    
							    	  	    unlocked = parser.getValue(e, "purchasedFullVersion");
							    	  	    expireDate = parser.getValue(e, "trialExpiration");	
							    	  	    // current_date comes from the server, so the day count
							    	  	    // below is measured against the server's date rather
							    	  	    // than the device clock.
							    	  	    today = parser.getValue(e, "current_date");	
							    	  	    
							    	  	}
							    	  
						    	  }
						    		catch(Exception e)
						    		{
						    			e.printStackTrace();
						    		}
						    	// The server's current_date is parsed as MM-dd-yy and
						    	// trialExpiration as yyyy-MM-dd. An empty or mismatched value
						    	// throws a ParseException into the catch below, so no flags are
						    	// saved and no toast is shown.
						    	SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-yy");
						    	SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd");				    
						    	String dateInString = today;
						    	try {

						    		Date todayDate = (Date)formatter.parse(dateInString);
						    	   


						    		String dateInString2 = expireDate;
						    	  
						    	    
						    	    
								    	Date expDate = formatter2.parse(dateInString2);
								    	

								    	// The returned text decides the branches below: a positive
								    	// day difference contains "days after today on", and
								    	// anything else is exactly the expired sentence.
								    	String expire = getDateDiffString ( todayDate, expDate );
								    	
								    	// "1" means purchased: the unlocked flag is set and trial
								    	// activation is cleared. The text then decides whether the
								    	// Pro licence is active or expired, and the wording is
								    	// rewritten to "Your Pro license" only for the toast.
								    	if(unlocked.equalsIgnoreCase("1"))
						    			{
								    		//Check if the pro version is activated and check if it is expired....
						    				mDatabase.set_IsUnlocked("true");
						    				mDatabase.set_Is30DayTrialActivated("false");
						    				// The contains check runs on the original text before
						    				// any replace, so rewriting the wording never changes
						    				// which branch is taken.
						    				if(expire.contains("days after today on"))
							    			{
							    				expire = expire.replace("Your trial period", "Your Pro license");
							    				
							    				mDatabase.set_IsProExpired("false");
							    				mDatabase.set_IsProActive("true");
							    		
							    				
							    			}
							    			else if(expire.equalsIgnoreCase("Your 30 day trial has expired, reverting to Free version"))
							    			{
							    				expire =  expire.replace("Your 30 day trial", "Your Pro license");
							    				mDatabase.set_IsUnlocked("false");
							    				mDatabase.set_IsProExpired("true");
							    				mDatabase.set_IsProActive("false");
							    			
							    			}

						    			}
								    	//They are either in a trial, expired trial, or free with no trial
						    			else if(unlocked.equalsIgnoreCase("0"))
						    			{
						    				// "0" means not purchased. Positive days mean the
						    				// trial is running and unlocked; otherwise the trial
						    				// is marked as expired and locked. Any other value
						    				// skips both branches but still saves and shows the
						    				// text.
						    				mDatabase.set_IsProActive("false");
						    				//Check if the trial is activated and check if it is expired....
						    				if(expire.contains("days after today on"))
							    			{
						    					mDatabase.set_Is30DayTrialExpired("false");
									    		mDatabase.set_Is30DayTrialActivated("true");
						    					mDatabase.set_IsUnlocked("true");
	
					
							    			}
							    			else if(expire.equalsIgnoreCase("Your 30 day trial has expired, reverting to Free version"))
							    			{

							    				mDatabase.set_Is30DayTrialExpired("true");
						    					mDatabase.set_Is30DayTrialActivated("true");
						    					mDatabase.set_IsUnlocked("false");
							    				
							    			}
						    			}
							    	
								    	// Saves the flags from this worker thread. showToastError
								    	// then posts the message to the UI thread.
								    	mDatabase.saveData();
								    	showToastError(expire);
								    	 
						    		} catch (Exception e) {
										
										e.printStackTrace();
									}		    	
						      }
						   };

						   thread.start(); 
					            
				           // Sleeping on the click thread gives the worker a one-second head start
				           // before navigating. The worker keeps running after finish and still
				           // writes to mDatabase.
				           try {
								Thread.sleep(1000);
								Intent intent = new Intent(getApplicationContext(), MainMenuList.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
							  	startActivity(intent);
							  	overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
							  	finish();
								
							} catch (InterruptedException e) {
								
								e.printStackTrace();
							}
				          
					}
						
			});
	}
	
	
	/**
	 * Returns the difference in whole days, truncated toward zero by integer division. Example: an
	 * expiry 36 hours after today gives 129600000 / 86400000 = 1, which is positive, so the
	 * "expires 1 days" text is returned. An expiry only 20 hours later gives 0, which produces the
	 * expired sentence.
	 */
	public String getDateDiffString(Date dateOne, Date dateTwo) 
	{
	    long timeOne = dateOne.getTime();
	    long timeTwo = dateTwo.getTime();
	    // 86,400,000 fits in an int, so the int multiplication does not overflow before it is
	    // widened to long.
	    long oneDay = 1000 * 60 * 60 * 24;
	    long delta = (timeTwo - timeOne) / oneDay;
	    String days = "";
		    // Only a strictly positive delta counts as active; zero and negative values both
		    // produce the expired text. dateTwo is shown through Date.toString.
		    if (delta > 0)
			    days = "Your trial period expires " + delta + " days after today on "+dateTwo;
		    else 
		    {
		      delta *= -1;
		      days = "Your 30 day trial has expired, reverting to Free version";
		    }
	    return(days);
	}


	/**
	 * Lets the worker thread show a message: runOnUiThread posts a long, centred toast to the main
	 * thread.
	 */
	public void showToastError(final String error)
	{
	 runOnUiThread(new Runnable() 
	 {
	  public void run()
	  {
	    Toast toast = Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG);
		  
			toast.setGravity(Gravity.CENTER, 0, 0);
			   
			toast.show();
	  }
	 });
	}	
	
	  /**
	   * The back key goes to MainMenuList explicitly and then closes this screen.
	   */
	  @Override
	    public void onBackPressed() {
	    	super.onBackPressed();
	    	
	    	Intent intent = new Intent(getApplicationContext(), MainMenuList.class);
	    	intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
	    	startActivity(intent);
	    	overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
	    	finish();
	    }
	  
	  
	  //Restart the application once a phone call has ended
	  private class PhoneCallListener extends PhoneStateListener {
		    
		    /**
		     * Set on OFFHOOK so that an IDLE state arriving without an earlier call, such as the
		     * first report after registering, does not relaunch the app.
		     */
		    private boolean isPhoneCalling = false;
		 
		     
		    String LOG_TAG = "LOGGING PhoneCallListener";
		 
		    @Override
		    public void onCallStateChanged(int state, String incomingNumber) {
		 
		      if (TelephonyManager.CALL_STATE_RINGING == state) {
		        // phone ringing
		        Log.i(LOG_TAG, "RINGING, number: " + incomingNumber);
		      }
		 
		      if (TelephonyManager.CALL_STATE_OFFHOOK == state) {
		        // active
		        Log.i(LOG_TAG, "OFFHOOK");
		 
		        isPhoneCalling = true;
		        
		      }
		 
		      if (TelephonyManager.CALL_STATE_IDLE == state) {
		        // run when class initial and phone call ended, 
		        // need detect flag from CALL_STATE_OFFHOOK
		        Log.i(LOG_TAG, "IDLE");
		 
		        if (isPhoneCalling) {
		 
		          Log.i(LOG_TAG, "restart app");
		 
		          // restart app
		          Intent i = getBaseContext().getPackageManager()
		             .getLaunchIntentForPackage(
		                getBaseContext().getPackageName());
		          // Relaunches the package's launch activity with CLEAR_TOP, then resets the flag
		          // so later IDLE reports don't relaunch it again.
		          i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		          startActivity(i);
		          isPhoneCalling = false;
		        }
		 
		      }
		    }
		  }
}
