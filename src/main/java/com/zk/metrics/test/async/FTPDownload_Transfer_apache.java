/*
 * Runs one FTP download speed test as an Android background task, fetching the file named in a
 * stored test record and showing its throughput on screen. The worker in doInBackground connects
 * and logs in, reads the file's listed size, then streams the file in 1000-byte chunks. It posts
 * status, completion or error messages to mHandler, which updates the progress bar, speed text and
 * byte text on the thread that built the task. Fields such as filesize, bytesIn, testStopped and
 * errorString are written by the worker before a message is sent and read by the handler.
 * setAsyncArray must be called before the task finishes, because onPostExecute uses that list to
 * chain or repeat the script's tests.
 */
package com.zk.metrics.test.async;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.zk.metrics.R;
import com.zk.metrics.View_Execution_Status;
import com.zk.metrics.ZKActivity;
import com.zk.metrics.database.DatabaseHelper;
import com.zk.metrics.database.ScriptInfo;
import com.zk.metrics.database.TestInfo;
import com.zk.metrics.database.TestsAddedToScript;
import com.zk.metrics.database.ZKDatabase;
import com.zk.metrics.test.SpeedInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.SocketException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.ExecutorService;

import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

/**
 * One instance runs one download; progress values are passed as Long arrays, and the task returns
 * no result.
 */
public class FTPDownload_Transfer_apache extends AsyncTask<InputStream, Long[], Void>{
	
	    private static final int MY_NOTIFICATION_ID = 1;
	    private NotificationManager notificationManager;
    	private Notification myNotification;
	
    	private DecimalFormat mDecimalFormater;
		
		/**
		 * Minimum milliseconds between progress messages; reading keeps going in between, and
		 * bytes are counted per interval.
		 */
		private static final int UPDATE_THRESHOLD = 300;
		Drawable drawable;
		View mView;
		Button btn_start_stop;
		DatabaseHelper db;
		Context con;
		String scriptId;
		String scriptName="";
	
	FTPClient ftpClient;
	RandomAccessFile uploadFile = null;
	File file;
	InputStream in;
	BufferedInputStream inbf;
	FileOutputStream fos = null;
	/**
	 * Running total of bytes read, written on the worker thread; after a stop the handler reads it
	 * directly.
	 */
	int bytesIn = 0;
  	/**
  	 * Set to 1 only when the read loop quits because of a cancel, so the completion branch shows
  	 * stopped text.
  	 */
  	int testStopped = 0;
  	int progressBarStatus = 0;
	
	/**
	 * Message codes carried in msg.what and switched on by mHandler.
	 */
	private final int MSG_UPDATE_STATUS = 0;
    private final int MSG_UPDATE_CONNECTION_TIME = 1;
    private final int MSG_COMPLETE_STATUS = 2;
    private final int MSG_ERROR = 3;
    
    private GoogleAnalytics mGaInstance;
    private Tracker mGaTracker;
    
    String errorString = "";
	
	TelephonyManager tMgr =null;
	String ftpUploadFileNames[] = new String[11];
	
	boolean mobileNetworkTurnedOn = false;
	ProgressBar progressBar1, progressBarFile;
	
	private ZKDatabase mDatabase;
	
	int testNumber;
	TestInfo test = new TestInfo();
	
	ScriptInfo script;
	
	/**
	 * Size from the server listing; 0 sends the worker down the "can't locate" error path, and the
	 * handler divides by it for the percentage.
	 */
	long filesize = 0;
	ArrayList<AsyncTask<InputStream, Long[], Void>> asyncTests;
	int file_size = 0;
	/**
	 * Collects every kilobit rate from status and completion messages, so the speed shown is the
	 * mean of per-interval rates, not total bytes over total time.
	 */
	DescriptiveStatistics stats;
	
	  boolean recursiveChecked = false;
	  boolean parallelChecked = false;

	  ExecutorService  es;
	  ProgressBar mProgressBar;
	  TextView mTxtSpeed, mTxtProgress;
	  ImageView mColor;
	  
	  String testId ="";
	  ZKActivity View_Execution_Status;

/**
 * Loads the database singleton and looks up the test and script by id; the script must exist
 * because its name is read straight away. testNumber is this task's position in the shared task
 * list.
 */
public FTPDownload_Transfer_apache (View view, String testId, Button btn_start_stop, NotificationManager notificationManager, Context con, boolean recursiveChecked, boolean parallelChecked, String scriptId, ZKActivity View_Execution_Status, Drawable drawable, ExecutorService es, DatabaseHelper db, int testNumber) {
	        
	        mDatabase = ZKDatabase.instance();
	        mDatabase.loadData();	
	        
	        mView = view;
	        this.es = es;
	        this.testId = testId;
	    	this.btn_start_stop = btn_start_stop;
	    	mProgressBar = (ProgressBar) view.findViewById(R.id.progressbar);
	    	mTxtSpeed = (TextView) view.findViewById(R.id.speed);
	    	mTxtProgress = (TextView) view.findViewById(R.id.progress);
	    	mColor = (ImageView) view.findViewById(R.id.color);
	    	test = mDatabase.getTest(testId);
	    	this.notificationManager = notificationManager;
	    	this.con = con;
	    	this.scriptId = scriptId;
	    	script = mDatabase.getScript(scriptId);
	    	scriptName = script.getScriptName();
	    	
	    	this.recursiveChecked = recursiveChecked;
	    	this.parallelChecked = parallelChecked;
	    	
	    	this.View_Execution_Status = View_Execution_Status;
	    	this.drawable = drawable;
	    	this.db = db;
	    	this.testNumber = testNumber;
	    }
	 
	  public String getType(){
	    	return "FTP Download";
	    }
  
	  /**
	   * The list is shared with sibling tasks; onPostExecute finds this task in it by identity,
	   * not by equality.
	   */
	  public void setAsyncArray(ArrayList<AsyncTask<InputStream, Long[], Void>> asyncTests){
		    this.asyncTests = asyncTests;
		 }
	  
	  /**
	   * Closes the FTP session on a new thread, because AsyncTask callbacks run on the main thread
	   * and these commands do blocking network I/O. The steps are abort, quit, logout, then
	   * disconnect, and they run only while connected.
	   */
	  protected void onCancelled(Void result){
			super.onCancelled(result);
			
			Thread thread = new Thread(){
		    	public void run(){
					try{
						if (ftpClient.isConnected()){
							ftpClient.abort();
							
							ftpClient.quit();
							
							ftpClient.logout();
							ftpClient.disconnect();
						}
					}catch (IOException e){
						e.printStackTrace();
					}
		    		
		    	}
		    	
		    };
		    thread.start();
		}
	  

	  @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        
	        // Created on the UI thread before the worker starts, so the first handler message
	        // finds them ready; the pattern turns 12345.678 into "12,345.68".
	        stats = new DescriptiveStatistics();
			mDecimalFormater = new DecimalFormat("###,###.##");
			
	    	btn_start_stop.setBackgroundResource(R.drawable.circle_start_button);
	    	btn_start_stop.setText("Stop");
	    	
	    }
	    

	 
	  @Override
	  protected void onCancelled() {
	        super.onCancelled();
	       
	        mColor.setImageResource(R.drawable.blue);
	        mProgressBar.setProgressDrawable(drawable);
	        mTxtSpeed.setText("Test Stopped");
	        
	    }
	    
	  /**
	   * A Handler built with no looper argument is bound to the thread that constructs the task,
	   * so every view update below runs there, not on the worker.
	   */
	  private final Handler mHandler = new Handler() {

	    	@Override
	    	public void handleMessage(Message msg) {
	    		
	    		switch (msg.what) {
	    		case MSG_UPDATE_STATUS:{
	    			btn_start_stop.setBackgroundResource(R.drawable.circle_start_button);
	    			btn_start_stop.setText("Stop");
	    			mColor.setImageResource(R.drawable.green);
	    			
	    			SpeedInfo info = (SpeedInfo) msg.obj;
	    			// Each status message adds one interval rate, and the displayed speed is
	    			// recalculated as the mean of all of them so far.
	    			stats.addValue(info.kilobits);
  			
	    			String downLoadSpeed = "Download Speed " + mDecimalFormater.format(stats.getMean()) + " kbps";
	    			mTxtSpeed.setText(downLoadSpeed);
	    			mTxtProgress.setText("Downloaded " + mDecimalFormater.format(msg.arg2) + " bytes");
			
	    			String speed = mDecimalFormater.format(stats.getMean());
	    			
	    			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
	    		    String currenttime = sdf.format(Calendar.getInstance().getTime());
	    		    
	    		    boolean isRecursive = test.getRecursive().equalsIgnoreCase("true");
	    		    
	    		    ScriptInfo script = mDatabase.getScript(scriptId);
	    		    TestsAddedToScript testIds = mDatabase.getTestAddedToScript(scriptId);
	    		    String testCount =  new Integer(testIds.getTestIds().size()).toString();
	    		    
	    		    if(script.getParalellChecked()){
	    		    }
	    		    
	    		    if(script.getRecursiveChecked()){
	    		    }

	    		    Double rate = info.kilobits*1000;
	    		    
	    		    if(testNumber==0){
	    		    }
	    		    else if(testNumber==1){
	    		    }
	    		    else if(testNumber==2){
	    		    }
	    		    else if(testNumber==3){
	    		    }
	    		    else if(testNumber==4){
	    		    }
	    		    
	    		    else if(testNumber==5){
	    		    }
	    		    else if(testNumber==6){
	    		    }
	    		   
	    			// Percentage from cumulative bytes over the listed size; for example, 250000
	    			// bytes of a 1000000-byte file gives 25.0, so the bar shows 25.
	    			Double x = new Double(msg.arg2);
	    			Double y = new Double(Math.round(filesize));
	    			Double z = (x / y)*100;
	    			
	    			mProgressBar.setProgress(new Long(Math.round(z)).intValue());
	    			break;
	    		}
	    		case MSG_UPDATE_CONNECTION_TIME:
	    			break;

	    		// The completion message carries the overall rate for the whole transfer, which is
	    		// added to the mean like any interval.
	    		case MSG_COMPLETE_STATUS:{
	    			SpeedInfo info = (SpeedInfo) msg.obj;
	    			
	    			stats.addValue(info.kilobits);
	    			
	    			mTxtSpeed.setText("Downloaded " + mDecimalFormater.format(filesize) + " bytes @ " + mDecimalFormater.format(stats.getMean()) + " kbps");
	    			
	    			
	    			if (testStopped==1){
	    				// A stopped download shows the bytes read so far, never more than the
	    				// listed size.
	    				if (bytesIn > filesize)
	    					mTxtProgress.setText("Downloaded " + mDecimalFormater.format(filesize) + " bytes @ " + mDecimalFormater.format(stats.getMean()) + " kbps");
	    				else
	    					mTxtProgress.setText("Downloaded " + mDecimalFormater.format(bytesIn) + " bytes @ " + mDecimalFormater.format(stats.getMean()) + " kbps");
	    				
	    				mTxtSpeed.setText("Test Stopped");

	    			}
	    			else{
	    				mTxtProgress.setText("Downloaded " + mDecimalFormater.format(filesize) + " bytes");
	    			}

	    			// The bar is set to full even for a stopped test.
	    			mProgressBar.setProgress(100);
	    			
	    			mColor.setImageResource(R.drawable.blue);
	    			// Only sequential recursive runs restore the original progress drawable here.
	    			if(!parallelChecked){
		    			if(recursiveChecked){
		    				mProgressBar.setProgressDrawable(drawable);
		    			}
	    			}
	    			
	    			
	    			
	    			
	    			
	     			// Same shutdown as onCancelled, kept off the UI thread for the same reason.
	     			Thread thread = new Thread(){
		    	      public void run(){
		    	        		try{
		    	        			if (ftpClient.isConnected()){
		    	        				ftpClient.abort();
		    	        				
		    	        				ftpClient.quit();
		    	        				
		    	        				ftpClient.logout();
		    	        				ftpClient.disconnect();
		    	        			}
		    	        		}catch (IOException e){
		    	        			e.printStackTrace();
		    	        		}
		    	      }
		    	      
		    	    };
		    	    thread.start();
		    	
		    		
		    		
		    		btn_start_stop.setBackgroundResource(R.drawable.green_start_stop);
		        	btn_start_stop.setText("Start");
			        	// Returns instead of breaking, which leaves handleMessage straight after
			        	// resetting the button to Start.
			        	return;

	    			
		    	}
	    		// The error branch reads errorString, which the worker sets just before sending;
	    		// msg.obj and arg1 are not read here.
	    		case MSG_ERROR:{
	    			
	    			 mTxtProgress.setVisibility(View.GONE);
			  		 mProgressBar.setVisibility(View.GONE);
			  		 mTxtSpeed.setText(errorString);
			  		mColor.setImageResource(R.drawable.red);
			  		mProgressBar.setIndeterminate(false);

	    			
	    			break;
	    		}
	    		
	    		default:
	    			super.handleMessage(msg);
	    		}
	    	}
	    };

		@Override
		protected Void doInBackground(InputStream... arg0) {
			// The worker never touches views directly; each change is posted to the bar's UI
			// thread.
			mProgressBar.post(new Runnable() { public void run() { mProgressBar.setIndeterminate(true); } });
			ftpClient = new FTPClient();
			
			try {
				// Connect and read waits are each capped at 15000 ms, so a dead server raises an
				// exception that the outer catch reports.
				ftpClient.setConnectTimeout(15000); //15 seconds connection timeout
				ftpClient.setDataTimeout(15000); //15 seconds data timeout
				// Host, user and password come from the test record, and port 21 is fixed.
				ftpClient.connect(test.getIP(), 21);
				boolean loginSucessfull = ftpClient.login(test.getUserName(), test.getPassword());

				if (loginSucessfull) {
					System.out.println("Successfully Logged in");
					
					//Enter passive mode
					ftpClient.enterLocalPassiveMode();
				    
				    //TCP buffers
				    ftpClient.setBufferSize(1000000000);
				    
				    //Set no delay
					try {
						// A failure of this setting or the next two is only printed, and the
						// download still goes ahead.
						ftpClient.setTcpNoDelay(true);
					} catch (SocketException e){
						e.printStackTrace();
					}
				    
					try {
						ftpClient.setSendBufferSize(1000000000);
					} catch (SocketException e) {
						e.printStackTrace();
					}
					
					//Set binary transfer
					try {
						ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					//Get the filesize of the file to be downloaded
					try{
						// Only the last listed entry's size is kept; an empty listing leaves
						// filesize at 0, which leads to the error path.
						FTPFile[] FTPList = ftpClient.listFiles(test.getDownloadFile());
						for (FTPFile f : FTPList)
							filesize = f.getSize();
						
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					//Check if the file was found
					if (filesize!=0) {
						String downloadFile = test.getDownloadFile();
						in  = ftpClient.retrieveFileStream(downloadFile);
						inbf = new BufferedInputStream(in);
						
						// Each read fills at most 1000 bytes, and that chunk size sets how often
						// the cancel and timing checks run.
						byte buffer[] = new byte[1000];
						
						// timeStarted measures the whole transfer for the final rate, and
						// updateStartTime measures the current reporting interval.
						long timeStarted = System.currentTimeMillis();
						long updateStartTime = System.currentTimeMillis();
						long updateDelta = 0;
						int bytesInThreshold = 0;
						bytesIn = 0;
						
						// The bar stops spinning and starts showing a percentage once the data
						// stream is open.
						mProgressBar.post(new Runnable() { public void run() { mProgressBar.setIndeterminate(false); } });
						
						 int l;
						  
						 //Read until the stream ends or the task is cancelled
						 while ((l = inbf.read(buffer)) > 0){
						    	
			   					// After a cancel, reading stops, and the code below sends the
			   					// completion message as a stopped test with the bytes counted so far.
			   					if (isCancelled()) {
			   						testStopped = 1;
			        				break;
			   					}
		            	 
							    bytesIn += l;
							    bytesInThreshold += l;
							    
		 					    // updateDelta was computed at the end of the previous pass, so the
		 					    // first pass checks 0. For example, after 300 ms with 120000 bytes
		 					    // in the interval, SpeedInfo gets those two figures and the
		 					    // interval counters reset.
		 					    if (updateDelta >= UPDATE_THRESHOLD) {
		 					    	int progress = (int)((double) bytesIn / file_size * 100.0);
								    Message msg = Message.obtain(mHandler, MSG_UPDATE_STATUS, SpeedInfo.calculate(updateDelta, bytesInThreshold));
								    msg.arg1 = progress;
								    // arg2 carries cumulative bytes, which the handler uses for
								    // both the byte text and the percentage.
								    msg.arg2 = bytesIn;
					                
								    mHandler.sendMessage(msg);
					               
					                // A new interval starts only after a message has been sent.
					                updateStartTime = System.currentTimeMillis();
					                bytesInThreshold = 0;
					            }
					            
					            // Elapsed time is measured after any reset, so a new interval
					            // starts near 0.
					            updateDelta = System.currentTimeMillis() - updateStartTime; 
					        }
								
								long timeEnd = System.currentTimeMillis() - timeStarted;
								

		    		            
		    					// A zero duration becomes 1 ms so the rate calculation never gets
		    					// a zero time.
		    					if (timeEnd == 0)
		    							timeEnd = 1;
		    					
		    					// Also sent after a cancel break, carrying the partial byte count
		    					// and elapsed time.
		    					Message msg = Message.obtain(mHandler, MSG_COMPLETE_STATUS, SpeedInfo.calculate(timeEnd, bytesIn));
		    		            msg.arg1 = bytesIn;
		    		            mHandler.sendMessage(msg);
		    		            
						
						// The streams are closed only after the completion message has been
						// queued.
						in.close();
						inbf.close();
					}
					// Reached when the listing gave no size; the error text names the requested
					// path.
					if (filesize==0) {
						System.out.println("Can't Locate File");
						 errorString = "Can't Locate File\r\n" +
							  		 		  "The file " + test.getDownloadFile() + " cannot be found";
		    		   				
			       		Message msg = Message.obtain(mHandler, MSG_ERROR, SpeedInfo.calculate(10, 20));
			       		msg.arg1 = bytesIn;
		                mHandler.sendMessage(msg);
					    return null; 
					} 
				}
				else if (!loginSucessfull) {
					// A refused login reports the host and user and ends the attempt without
					// trying to list or read.
					System.out.println("Login fail...");
					 errorString = "Login Failed\r\n" +
					  		 		  "Can not log in to " + test.getIP() + " with user: " + test.getUserName() + "/password";
	    		   				
		       		Message msg = Message.obtain(mHandler, MSG_ERROR, SpeedInfo.calculate(10, 20));
		       		msg.arg1 = bytesIn;
	                mHandler.sendMessage(msg);
				}
				else if (in == null) {
					System.out.println("InputStream Null...");
					 errorString = "Cannot Download File\r\n" +
				  		 		  "The file " + test.getDownloadFile() + " cannot be downloaded. Please check that the file exists.";
    		   				
		       		Message msg = Message.obtain(mHandler, MSG_ERROR, SpeedInfo.calculate(10, 20));
		       		msg.arg1 = bytesIn;
	                mHandler.sendMessage(msg);
				}
			} catch (Exception ex) {
				// Any exception from connecting or reading shows its message in the error branch.
				errorString = ex.getMessage();
				
	       		Message msg = Message.obtain(mHandler, MSG_ERROR, SpeedInfo.calculate(10, 20));
	       		msg.arg1 = bytesIn;
                mHandler.sendMessage(msg);
			} 
			
			return null;
		}

		
		@Override
	     protected void onPostExecute(Void result) {
	        super.onPostExecute(result);
	        
	        // In sequential mode, finishing this task starts the next one in the list; after the
	        // last, a recursive script reopens the status activity so it starts itself again.
	        if (parallelChecked==false){
		        for (int counter=0; counter < asyncTests.size(); counter++){
	 				
	 				if(asyncTests.get(counter)==this){
	 					if ((counter+1) < asyncTests.size()){
	 						// Returns at once so the restart check below cannot also run for this
	 						// call.
	 						asyncTests.get(counter+1).execute();
	 						return;
	 					}
	 				}
	   				// True only on the final index; because a match with a next task returns
	   				// early, this is reached only when this task is last in the list or not in it.
	   				if(counter+1 >= asyncTests.size()){    							
	   					if (recursiveChecked){

	   						  // The new-task flag is needed when starting from the stored context.
	   						  // The extras pass the script id and autoStart "true", and the
	   						  // current activity is finished so it is replaced, not stacked.
	   						  Intent intent = new Intent(con, View_Execution_Status.class);
	    					  intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
	    					  intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    					  
	    					  intent.putExtra("id",scriptId);
	    					  intent.putExtra("autoStart", "true");
	    					  View_Execution_Status.startActivity(intent);
	    					  View_Execution_Status.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	    					  View_Execution_Status.finish();
	   					}
	   				}
	 			}
	        }
	        else{
	        	// In parallel recursive mode, each finished task replaces itself with a fresh copy
	        	// and runs it on the shared executor. AsyncTask skips onPostExecute after a
	        	// cancel, so cancelling ends the loop.
	        	if ((parallelChecked == true) && (recursiveChecked == true)){
	        		for (int recursiveTest=0; recursiveTest < asyncTests.size(); recursiveTest++){
	    				
	    				if(asyncTests.get(recursiveTest)==this){
	    					FTPDownload_Transfer_apache asyncTask = new FTPDownload_Transfer_apache(mView, testId, btn_start_stop, notificationManager, con, recursiveChecked, parallelChecked, scriptId, View_Execution_Status, drawable, es, db, recursiveTest);
	    					// The list is updated before the new task starts, so its own
	    					// onPostExecute can find itself by identity.
	    					asyncTests.set(recursiveTest, asyncTask);
	    					asyncTask.setAsyncArray(asyncTests);
	    					
	    					asyncTests.get(recursiveTest).executeOnExecutor(es);
	   					}
	    			}
	        	}
	        }
	 	}
}
