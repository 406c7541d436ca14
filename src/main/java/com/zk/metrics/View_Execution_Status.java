/*
 * Shows a script's tests as rows in a grid and runs each test as an AsyncTask bound to the row at
 * the same index. The header button in its "Start" state does not run anything itself: it
 * relaunches this activity with autoStart set, first creating a one-test script when in
 * single-test mode. With autoStart set, onCreate posts a click on the hidden start/stop button.
 * That click checks that Wi-Fi is off and mobile data is on, then builds one task per recognised
 * test and gives every task the same shared list. In parallel mode it submits all tasks to a
 * seven-thread pool; otherwise it starts only the first task. The Stop, main-menu and onStop paths
 * cancel tasks that are still running.
 */
package com.zk.metrics;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zk.metrics.adapter.ExecutingListAdapter;
import com.zk.metrics.database.DatabaseHelper;
import com.zk.metrics.database.ScriptInfo;
import com.zk.metrics.database.TestInfo;
import com.zk.metrics.database.TestsAddedToScript;
import com.zk.metrics.database.ZKDatabase;
import com.zk.metrics.test.NetworkAPI;
import com.zk.metrics.test.async.FTPDownload_Transfer;
import com.zk.metrics.test.async.FTPUpload_Transfer;
import com.zk.metrics.test.async.HTTPDownload_Transfer;
import com.zk.metrics.test.async.HTTPUpload_Transfer;
import com.zk.metrics.test.async.ResetDataConnection;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class View_Execution_Status extends ZKActivity{

	private NotificationManager notificationManager;
	Button btn_start_stop;

	static final int TOAST_ERROR_REQUEST = 1;
	/**
	 * Static, so it keeps its value across the finish-and-relaunch that the Start button performs.
	 * It is set true when a run starts and false on Stop.
	 */
	static boolean pressed=false;
	Button mStartButton;
	/**
	 * Both stay "" only when the extras bundle is null, because the read throws and the empty
	 * catch swallows it. A missing key gives null instead.
	 */
	String scriptId = "",autoStart="";
	TextView txt_executing;
	ImageView img_executing;
	/**
	 * Test ids in script order. Index i is grid row i and is also the position handed to that
	 * row's task.
	 */
	ArrayList<String> testIds;
	TelephonyManager tMgr = null;
	DatabaseHelper db;
	boolean fromMainMenu = false;
	private ZKDatabase mDatabase;
	          Drawable drawable,drawableGreen;
	          String scriptName="";
	          /**
	           * Read from the stored script in onCreate and passed to every task. parallelChecked
	           * chooses between the thread pool and starting only the first task.
	           */
	          boolean recursiveChecked=false,parallelChecked=false;
	          ZKActivity activity = this;
	          /**
	           * Null until the hidden button first starts a run, and replaced by a new list on
	           * each run. Every task gets this same list object through setAsyncArray.
	           */
	          ArrayList<AsyncTask<InputStream, Long[], Void>> asyncTests;
	          /**
	           * When non-empty, the header Start button builds a new one-test script instead of
	           * rerunning scriptId.
	           */
	          String singleTest="";
	          private static final int MY_NOTIFICATION_ID=1;
              private Notification myNotification;
	          /**
	           * Parallel runs submit to this pool, and every transfer task also receives it.
	           */
	          ExecutorService es;
	          GridView gridview;
	          ExecutingListAdapter adapter;
	          Context con;

	
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
		    super.onCreate(savedInstanceState);
		    setContentView(R.layout.view_execution_status);
		    db = new DatabaseHelper(this);
		    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
		    
		    
			// The data must be loaded before the getScript and getTest calls below read from it.
			ZKDatabase.createDatabase(this);
			mDatabase = ZKDatabase.instance();
			mDatabase.loadData();
		    
		    View header = findViewById(R.id.loginHeader);
			TextView titleView = (TextView) header.findViewById(R.id.headerTitle);
		 	es = Executors.newFixedThreadPool(7);

		 	
		    // Each extra is read in its own try, so a null bundle leaves that field at its
		    // default.
		    Bundle extras = getIntent().getExtras();
		    try{
		    scriptId = extras.getString("id");
		    }catch(Exception e){}
		    try{
		    autoStart = extras.getString("autoStart");
		    }catch(Exception e){}
		    try{
		    	singleTest = extras.getString("singleTest");
		    }catch(Exception e){singleTest="";}
		    //    	Header Items
		    
			titleView.setText("Script Execution");
			
			// getString returns null when the key is absent; the resulting exception is caught and
			// the title stays "Script Execution".
			try{
		    if(singleTest.equalsIgnoreCase("true")){
		    	titleView.setText("Single Test Execution");
		    }
			}catch(Exception e){}
		    
		    drawable = getResources().getDrawable(R.drawable.blue_header_small);
		    drawableGreen = getResources().getDrawable(R.drawable.greenprogress);
			
			
	    	 // If the script or its test list cannot be read, the catch leaves the name and flags
	    	 // at their defaults and testIds unset.
	    	 ScriptInfo script = mDatabase.getScript(scriptId);
	    		try{
			    	 scriptName = script.getScriptName();
				recursiveChecked = script.getRecursiveChecked();
				parallelChecked = script.getParalellChecked();
			    	TestsAddedToScript tests = mDatabase.getTestAddedToScript(scriptId);
			    	testIds=tests.getTestIds();
	    		}catch(Exception e){}
		     	
		     	 // Each label reads "type - name", for example "HTTP Upload - Test1". The array
		     	 // copy below exists because the adapter takes a String[].
		     	 ArrayList<String> data = new ArrayList<String>();
		          for( int i=0; i< testIds.size(); i++ )
		          {
		        	  try{
		            	// A test that cannot be loaded keeps a row of its own, so row i stays test i.
		            	data.add(mDatabase.getTest(testIds.get(i)).getType()+" - "+mDatabase.getTest(testIds.get(i)).getTestName());
		        	  }catch(Exception e){
		        		  data.add("Deleted Test");
		        	  }
		        	  
		          }
		          
		          String[] items=new String[data.size()];
		          
		          for(int i=0;i<data.size();i++){
		        	  items[i]=data.get(i);
		          }
		          
			      gridview = (GridView) findViewById(R.id.gridView1);
		          adapter = new ExecutingListAdapter(this, items);
		          gridview.setAdapter(adapter);

		          // Tapping a row does nothing.
		          gridview.setOnItemClickListener(new OnItemClickListener() {
		              @Override
		              public void onItemClick(AdapterView<?> parent, View arg1, int position,
		                      long id) {
	          	      
		                  
		              }
		          });
		          
		          
		    	// The button's behaviour depends on its current text, "Start" or "Stop", not on a
		    	// separate flag.
		    	mStartButton = (Button) header.findViewById(R.id.go);
		    	mStartButton.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						
						if(mStartButton.getText().toString().equalsIgnoreCase("Start")){
							mStartButton.setText("Stop");
							pressed = true;
							mStartButton.setBackgroundResource(R.drawable.circle_start_button);
							
							// Any non-empty value takes this branch, not only "true".
							if(!TextUtils.isEmpty(singleTest)){
								
								ScriptInfo scriptTest = new ScriptInfo();
								 
								 // The hidden button checks this fixed name so it does not record
								 // single-test scripts as the last run script.
								 scriptTest.setScriptName("-SingleTestInScriptMode-");

								 // The new ID is the script count plus one, e.g. 4 scripts give
								 // "5", unless a script already holds that ID. This local shadows the scriptId field, and the relaunch
								 // intent carries the new ID.
								 String scriptId = mDatabase.newScriptId();
								 scriptTest.setId(scriptId);
								 // The script is saved first; its single test is added and it is
								 // saved again below.
								 mDatabase.addScript(scriptTest);
								 

									mDatabase.saveData();
									
									TestsAddedToScript item = new TestsAddedToScript(scriptId);
									ArrayList<String> tests = item.getTestIds();
									// The one test comes from the database's last-run test id, not
									// from the rows shown in this grid.
									TestInfo lastTestRun = mDatabase.getTest(mDatabase.getLastRunTest());
									tests.add(lastTestRun.getId());
									
									item.setTestIds(tests);
									
									mDatabase.updateTestsAddedToScript(item);
									
								// The test keeps its recursive setting as a string, so only a
								// case-insensitive "true" turns it on for the script.
								if(lastTestRun.getRecursive().equalsIgnoreCase("true"))
								scriptTest.setRecursiveChecked(true);
								else
								scriptTest.setRecursiveChecked(false);
								mDatabase.updateScript(scriptTest);
								mDatabase.setLastRunTest(lastTestRun.getId());
								mDatabase.saveData();

								// The relaunched instance reads recursive and parallel from the
								// stored script, not from these two extras. Its autoStart extra
								// triggers the run.
								Intent intent = new Intent(getApplicationContext(), View_Execution_Status.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
 						        intent.putExtra("id", scriptId);
 						        intent.putExtra("autoStart", "true");
 						        intent.putExtra("singleTest", "true");
 						        intent.putExtra("recursiveChecked", new Boolean(recursiveChecked).toString());
 						        intent.putExtra("parallelChecked", new Boolean(parallelChecked).toString());
								startActivity(intent);
								overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
								// Ending this instance leaves only the relaunched one, which runs
								// the tests.
								finish(); 
								
								 
							}else{
							// A normal script is relaunched under the same id so the new instance
							// starts it automatically.
							Intent intent = new Intent(getApplicationContext(), View_Execution_Status.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
							intent.putExtra("id", scriptId);
							intent.putExtra("autoStart", "true");
 						    intent.putExtra("recursiveChecked", new Boolean(recursiveChecked).toString());
 						    intent.putExtra("parallelChecked", new Boolean(parallelChecked).toString());
							startActivity(intent);
							overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							finish(); 
							}
						}else if(mStartButton.getText().toString().equalsIgnoreCase("Stop")){
							// Only tasks whose status is RUNNING are cancelled. cancel(true) also
							// interrupts their worker threads.
							showToastError("Stopping all tests\r\nThis may take a few seconds to complete");
							mStartButton.setText("Start");
							pressed = false;
							mStartButton.setBackgroundResource(R.drawable.green_start_stop);
							
							for(int i=0;i<asyncTests.size();i++){
						    	if(asyncTests.get(i).getStatus()==AsyncTask.Status.RUNNING){
						    		asyncTests.get(i).cancel(true);
						 		}
						     }
						}
						
					}
		    	});
		    		 
		    		 
		    		Button btn_main_menu = (Button ) header.findViewById(R.id.mainmenu);
		    		btn_main_menu.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {	
						
						// The try absorbs the null list when no run has started yet, so the user
						// can always leave to the main menu.
						try{
						for(int i=0;i<asyncTests.size();i++){
					    	if(asyncTests.get(i).getStatus()==AsyncTask.Status.RUNNING){
					    		asyncTests.get(i).cancel(true);
					 		}
					     }
						}catch(Exception e){}
						Intent intent = new Intent(getApplicationContext(), MainMenuList.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						finish(); 
						
					}
		    	});
		    		
		    		
		    		// It is never shown, but performClick still runs its listener. That is how
		    		// autoStart begins a run.
		    		btn_start_stop = (Button ) findViewById(R.id.startstopButton);

		    		btn_start_stop.setVisibility(View.GONE);
		    		
		    		
		    		btn_start_stop.setOnClickListener(new OnClickListener() {
						
						public void onClick(View v) {

							tMgr = (TelephonyManager)getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
							 // The line number is passed only to the two upload task types.
							 String phoneNum = tMgr.getLine1Number();
							 
					          // A connected Wi-Fi link blocks the run before mobile data is
					          // checked, because the tests are meant for the cellular network.
					          if (NetworkAPI.isWiFiConnected(getApplicationContext())) {
					          	
					            showToastError("Wi-Fi Connection Detected\r\nPlease disable your Wi-Fi and switch to your cellular network");
				          
					            } else {
					            if (isMobileDataEnabled()) {
						            	// This branch cancels every task in the list whatever its
						            	// status, unlike the header Stop, which cancels only
						            	// running ones.
						            	if(btn_start_stop.getText().toString().equalsIgnoreCase("Stop Script")){
						            		
						            		for(int i=0;i<asyncTests.size();i++){
						            		asyncTests.get(i).cancel(true);
						            		}
						            	
						            		btn_start_stop.setText("Start Script "+scriptName);
						            	}else{
						            		
								    		asyncTests = new ArrayList<AsyncTask<InputStream, Long[], Void>>();
								    		
								    		// Single-test scripts are left out of the
								    		// last-run-script record.
								    		if(mDatabase.getScript(scriptId).getScriptName().equalsIgnoreCase("-SingleTestInScriptMode-")){
						            		}else{
								    		mDatabase.setLastRunScript(scriptId);
								    		mDatabase.saveData();
								    		}
						            		// Switching the header button to "Stop" makes its next
						            		// click cancel this run.
						            		mStartButton.setText("Stop");
						    				pressed = true;
						    				mStartButton.setBackgroundResource(R.drawable.circle_start_button);
						            		ScriptInfo script = mDatabase.getScript(scriptId);
							    			// This local shadows the field and is used only for
							    			// the button label.
							    			String scriptName = script.getScriptName();
							    			
							    			
							    				// getChildCount counts only the rows the grid has
							    				// created so far. With 10 tests and 6 rows laid out,
							    				// only the first 6 get tasks.
							    				for(int i=0;i<testIds.size() && i!=gridview.getChildCount();i++){
							    					
							    				    String testType = "";

							    					// When a test cannot be loaded, testType stays ""
							    					// and the row drops to the final else.
							    					try{
							    						testType=mDatabase.getTest(testIds.get(i)).getType();
						    				    	}catch(Exception e){
						    				    		showToastError("This script contains deleted tests. \nPlease create a new script and re-add the tests. ");
						    				    	}
						    					    	
							    				        // Each branch turns the row icon blue, resets its
							    				        // progress, then builds a task with the row view,
							    				        // the test id and the index i.
							    				        if(testType.equalsIgnoreCase("FTP Download")){

			    										ViewGroup gridChild = (ViewGroup) gridview.getChildAt(i);
			    										ImageView mColor  = (ImageView) gridChild.findViewById(R.id.color);

			    										 ProgressBar mProgressBar=(ProgressBar)gridChild.findViewById(R.id.progressbar); 
			    										 mColor.setImageResource(R.drawable.blue);
			    										 mProgressBar.setProgress(0);

								    					FTPDownload_Transfer getTest = 
								    							new FTPDownload_Transfer(gridChild,testIds.get(i),mStartButton,notificationManager,getApplicationContext(),
								    									recursiveChecked,parallelChecked,scriptId,activity,drawable,es,db,i,singleTest,
								    									mDatabase.getTest(testIds.get(i)).getFTPS(),mDatabase.getTest(testIds.get(i)).getFTPES());

						                               // The task is added before it receives the list, so
						                               // the list it holds already includes it.
						                               asyncTests.add(getTest);
						                               getTest.setAsyncArray(asyncTests);


								    					btn_start_stop.setText("Stop Script "+scriptName);

							    				     }else if(testType.equalsIgnoreCase("FTP Upload")){


			    										// Same as FTP Download, plus the phone number.
			    										ViewGroup gridChild = (ViewGroup) gridview.getChildAt(i);
			    										ImageView mColor  = (ImageView) gridChild.findViewById(R.id.color);

			    										 ProgressBar mProgressBar=(ProgressBar)gridChild.findViewById(R.id.progressbar); 
			    										 mColor.setImageResource(R.drawable.blue);
			    										 mProgressBar.setProgress(0);

			    										 FTPUpload_Transfer getTest = 
					            						          new FTPUpload_Transfer(gridChild,testIds.get(i),phoneNum,mStartButton,notificationManager,
						    				    				getApplicationContext(),recursiveChecked,parallelChecked,scriptId,activity,drawable,es,db,i,singleTest,
						    				    				mDatabase.getTest(testIds.get(i)).getFTPS(),mDatabase.getTest(testIds.get(i)).getFTPES());
			    										 
			    										 asyncTests.add(getTest);
						                                 getTest.setAsyncArray(asyncTests);
						                                 
           								       			 btn_start_stop.setText("Stop Script "+scriptName);
							    					  
							    				 }else if(testType.equalsIgnoreCase("HTTP Download")){

							    				        		// HTTP tasks take no FTPS or FTPES flags.
							    				        		ViewGroup gridChild = (ViewGroup) gridview.getChildAt(i);
							    				     		    ProgressBar mProgressBar=(ProgressBar)gridChild.findViewById(R.id.progressbar); 
							    				     		    ImageView mColor  = (ImageView) gridChild.findViewById(R.id.color);

							    				     		    mColor.setImageResource(R.drawable.blue);
							    				     		    mProgressBar.setProgress(0);
							    				     		   
							    				     		    HTTPDownload_Transfer getTest = 
						            						          new HTTPDownload_Transfer(gridChild,testIds.get(i),mStartButton,notificationManager,
						    				    				getApplicationContext(),recursiveChecked,parallelChecked,scriptId,activity,drawable,es,db,i,singleTest);


						            						   asyncTests.add(getTest);
						                                     getTest.setAsyncArray(asyncTests);


	           								       			 btn_start_stop.setText("Stop Script "+scriptName);
							    					  
							    				 }else if(testType.equalsIgnoreCase("HTTP Upload")){
							    					 
							    					         	// Same as HTTP Download, plus the phone number.
							    					         	ViewGroup gridChild = (ViewGroup) gridview.getChildAt(i);
						            			     		    ProgressBar mProgressBar=(ProgressBar)gridChild.findViewById(R.id.progressbar); 
						            			     		    ImageView mColor  = (ImageView) gridChild.findViewById(R.id.color);

						            			     		    mColor.setImageResource(R.drawable.blue);
						            			     		    mProgressBar.setProgress(0);

						            			     		    
						            			     		    HTTPUpload_Transfer getTest = 
								            						          new HTTPUpload_Transfer(gridChild,testIds.get(i),phoneNum,mStartButton,notificationManager,
								    				    				getApplicationContext(),recursiveChecked,parallelChecked,scriptId,activity,drawable,es,db,i,singleTest);
								    
								    				    	    asyncTests.add(getTest);
								                                getTest.setAsyncArray(asyncTests);
								
		       								       	 btn_start_stop.setText("Stop Script "+scriptName); 
								    						  
								    				     }else if(testType.equalsIgnoreCase("9999") || testType.equalsIgnoreCase("Reset Data Connection")){

								    				     		ViewGroup gridChild = (ViewGroup) gridview.getChildAt(i);
								    				     		
								    				     		ProgressBar mProgressBar = (ProgressBar) gridChild.findViewById(R.id.progressbar);
								    				     		ImageView mColor = (ImageView) gridChild.findViewById(R.id.color);
								    				     		TextView txt_progress = (TextView) gridChild.findViewById(R.id.progress);
								    				     		TextView txt_speed = (TextView) gridChild.findViewById(R.id.speed);
								    		    				
								    				     		mColor.setImageResource(R.drawable.blue);
								    				    		mProgressBar.setVisibility(View.GONE);
								    				    		txt_progress.setVisibility(View.GONE);
								    				    		txt_speed.setText("");
																ResetDataConnection resetData = new ResetDataConnection(getApplicationContext(),gridChild,btn_start_stop,
            					    				    				notificationManager,recursiveChecked,parallelChecked,scriptId,activity);
	           								        			
	           								        			asyncTests.add(resetData);
			                               			     		resetData.setAsyncArray(asyncTests);

	            								        			 btn_start_stop.setText("Stop Script "+scriptName);
	            								        			
								    				     }else{
								    				    	 // an unrecognised or deleted test is left out; the next one still runs
								    				     }
											}
							    			
							    			
					    				    // When no row produced a task, nothing starts and the
					    				    // buttons keep the labels set above.
					    				    if(asyncTests.size()>0){

							    				    		if(parallelChecked==true){

							    				    			// The scan compares test ids, not types, to "9999",
							    				    			// and it only decides whether the toast is shown.
							    				    			boolean reset=false;
							    				     			for(int i=0; i<testIds.size(); i++){
							    				    				if(testIds.get(i).equalsIgnoreCase("9999")){
							    				    					reset = true;
							    				    				}
							    				    			} 
					    				    			   
					    					    		    	if(reset)
					    				    			     	showToastError("In parallel mode, not executing Reset Data Connection");

					                						        for(int i=0; i<asyncTests.size(); i++){

					                							  // Up to seven tasks run at once on the shared pool;
					                							  // any beyond that wait in its queue.
					                							  asyncTests.get(i).executeOnExecutor(es);

					                						  }
							    				    		}else{
							    					    		
							    				    			// Only the first task is started here. Every task
							    				    			// holds the shared list from setAsyncArray.
							    				    			asyncTests.get(0).execute();

						    					    	    }

					    				    }
							    				  
								    		}
						            	}else{
						            		 // With Wi-Fi off and mobile data off or unreadable,
						            		 // nothing runs and only this toast appears.
						            		 showToastError("Mobile Data Not Enabled\r\nPlease enable your mobile data on your cellular network");
						            	}
					            	 
					           }

							}
						});
		    	
		    		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); 
		    		
		    		
		    		if(autoStart.equalsIgnoreCase("true")){

		    			// Posting defers the click to the UI thread's queue, so it runs after
		    			// onCreate has returned rather than inside it.
		    			btn_start_stop.post(new Runnable() {
		    						      public void run() {
		    						    	  btn_start_stop.performClick();

		    						      }
		    						    });
		    		}
		    		
		    		
		    		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
	    }
	    
		
	    /**
	     * Integer division truncates toward zero, so 36 hours gives 1 day. Twelve hours ahead
	     * gives 0, which takes the second branch as "0 days before today". Minus 36 hours gives
	     * -1, which is printed as 1.
	     */
	    public String getDateDiffString(Date today,Date expireDate){
	        long diff = expireDate.getTime() - today.getTime();
	        long days = diff / (24 * 60 * 60 * 1000);
	        String output;
	        if (days > 0) 
	            output = "Your trial period expires " + days + " days after today on " + expireDate;
	        else {
	            days *= -1;
	            output = "expireDate is " + days + " days before today";
	        }
	        return output;
	     }
		
		
	    /**
	     * Assigns the notificationManager field, which stays null until this first runs. Tasks
	     * built before then were given that null value.
	     */
	    public void sendNotification(String testName,String statusTitle){
	    	
	    	notificationManager = (NotificationManager) 
	    		        getSystemService(Context.NOTIFICATION_SERVICE);
	    		      Context context = getApplicationContext();
	    		      String notificationTitle = statusTitle;
	    		      String notificationText  = testName+" is Running.";

	    		      // The fixed id means each call replaces the previous notification.
	    		      // Auto-cancel clears it when tapped, and the tap opens an empty intent.
	    		      myNotification = new Notification(R.drawable.logo_blink,
	    		                  "Testing Started", System.currentTimeMillis());

	    		      myNotification.defaults |= Notification.DEFAULT_LIGHTS;
	    		      myNotification.flags|= Notification.FLAG_AUTO_CANCEL;
	    		      Intent notificationIntent = new Intent();
	    		      PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, 0);
	    		      myNotification.setLatestEventInfo(context, 
	    		         notificationTitle, notificationText, contentIntent);

	    		      notificationManager.notify(MY_NOTIFICATION_ID, myNotification);
	    }
	    
	    /**
	     * Runs on the UI thread so background tasks can call it too. The toast is long and
	     * centred.
	     */
	    public void showToastError(final String error){
	    	
	    	runOnUiThread(new Runnable() {
	            public void run() {
                    Toast toast = Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    
	            }
	        });
	    	
	    }
	    

	    /**
	     * Reads a hidden ConnectivityManager method by reflection. Any failure returns false,
	     * which makes the hidden button report mobile data as disabled.
	     */
	    boolean isMobileDataEnabled(){  
	            boolean mobileDataEnabled = false; // Assume disabled
	            ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);  
	            try {
	                Class cmClass = Class.forName(cm.getClass().getName());
	                // getDeclaredMethod looks only at the exact runtime class, not its
	                // superclasses, so the method must be declared there.
	                Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
	                method.setAccessible(true); // Make the method callable
	                // get the setting for "mobile data"
	                mobileDataEnabled = (Boolean)method.invoke(cm);

	            }catch(Exception e){
	                // Some problem accessible private API
	            }           
	            return mobileDataEnabled;
	    } 
	    
	    
		/**
		 * Running tasks are cancelled only when the screen is on, so leaving the activity stops
		 * the run but turning the screen off does not. The null check covers the case where no run
		 * has started.
		 */
		@Override
		protected void onStop() {
		  super.onStop();
		  
		  PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);

		  boolean isScreenOn = powerManager.isScreenOn();
		  if(isScreenOn && asyncTests != null){
			  for(int i=0;i<asyncTests.size();i++){
			    	if(asyncTests.get(i).getStatus()==AsyncTask.Status.RUNNING){
			    		asyncTests.get(i).cancel(true);
			 		}
			     }
		  }
		}
	    
	
	    /**
	     * Back does nothing; the main-menu button is the way out, and it cancels running tasks
	     * first.
	     */
	    @Override
	    public void onBackPressed(){}
	 
}
