/*
 * Runs one FTP download speed test as an Android AsyncTask. The background thread connects with
 * ftp4j and logs in with the stored test's host and credentials. It splits any directory off the
 * download path, reads the remote size, and downloads into a temporary file in app storage. The
 * inner transfer listener and a one-second timeout timer post messages to a Handler, which updates
 * the row's views and collects each speed sample in a DescriptiveStatistics object for the mean.
 * When the task ends, onPostExecute starts the next task in the shared list, or in parallel
 * recursive mode runs a fresh copy of itself on the executor; setAsyncArray must be called before
 * then.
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
import com.zk.metrics.database.ZKDatabase;
import com.zk.metrics.test.SpeedInfo;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;
import it.sauronsoftware.ftp4j.FTPFile;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;

import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;

@SuppressWarnings("rawtypes")
public class FTPDownload_Transfer extends AsyncTask<InputStream, Long[], Void>  {
	
	InputStream in;
	File file;
	BufferedInputStream inbf ;
    private DecimalFormat mDecimalFormater;

	FileOutputStream fos = null;
	/**
	 * Sent as arg1 of error messages and compared against filesize when a stopped test completes.
	 */
	int bytesIn = 0;
	/**
	 * When 1, the completion handler reports "Test Stopped" together with the byte count reached.
	 */
	int testStopped = 0;
	int progressBarStatus = 0;
	/**
	 * Minimum gap in milliseconds between status messages; transferred compares its elapsed time
	 * against this, so the UI gets roughly ten updates a second at most.
	 */
	private static final int UPDATE_THRESHOLD = 100;

	
	/**
	 * Created in the listener's started(); cancelled on completion, on failure, on task cancel,
	 * and by itself once it sees the timeout flag.
	 */
	Timer timer1;
	//Progress
	private final int MSG_UPDATE_STATUS = 0;
	/**
	 * Message codes read by the switch in mHandler; MSG_UPDATE_CONNECTION_TIME is accepted but
	 * changes nothing on screen.
	 */
	private final int MSG_UPDATE_CONNECTION_TIME = 1;
	private final int MSG_COMPLETE_STATUS = 2;
	private final int MSG_ERROR = 3;

		//Google Analytics
	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;

	
	ProgressBar progressBar1;
	ProgressBar progressBarFile;
	
	Button btn_start_stop;

	
	/**
	 * Set by the background thread or the timer just before a MSG_ERROR is sent, and shown by the
	 * handler in the speed view.
	 */
	String errorString = "";
	
	//Class Objects
	private ZKDatabase mDatabase;
	ExecutorService es;
	DatabaseHelper db;
	private NotificationManager notificationManager;
	private Notification myNotification;
	
	private static final int MY_NOTIFICATION_ID=1;
	
	ZKActivity View_Execution_Status;
	AsyncTask<InputStream, Long[], Void> task;
	
	/**
	 * Running count of bytes received, summed in transferred(); it is also passed to download as
	 * the restart offset, which is 0 for a new task.
	 */
	long totalBytesIn;
	
	RandomAccessFile uploadFile = null;
	TelephonyManager tMgr = null;
	File tempFile;
	String[] ftpUploadFileNames;
	Context con;
	
	/**
	 * Created in doInBackground; onCancelled and transferred abort it, and if it is still null
	 * there, the resulting exception is swallowed by their catch blocks.
	 */
	FTPClient ftpClient;
	
	/**
	 * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * that constructs this task, and handleMessage runs there instead of on the background thread.
	 */
	private final Handler mHandler;
	
	//Statistical object
	DescriptiveStatistics stats;

	View mView;
	Drawable drawable;
	
	boolean mobileNetworkTurnedOn = false;
	TestInfo test = new TestInfo();
	ScriptInfo script;
	/**
	 * Remote size read from the listing; it stays 0 when nothing is listed, which the download
	 * branch treats as a missing file.
	 */
	long filesize =0;
	int file_size = 0;
	ProgressBar mProgressBar;
	TextView mTxtSpeed;
	TextView mTxtProgress;
	ImageView mColor;
	String scriptName = "";
	boolean recursiveChecked = false;
	boolean parallelChecked = false;
	String scriptId = "";
	String testId = "";
	int testNumber = 0;
	int timeout = 0;
	String singleTest = "";
	String ftps = "";
	String ftpes = "";
	
	/**
	 * Ordered list of all tasks in the run, shared between them; onPostExecute finds this task in
	 * it by identity.
	 */
	ArrayList<AsyncTask<InputStream, Long[], Void>> asyncTests;
	
	public FTPDownload_Transfer(View view, String testId, Button btn_start_stop, NotificationManager notificationManager, 
			Context con, boolean recursiveChecked, boolean parallelChecked,
			String scriptId,  ZKActivity activity, Drawable drawable, ExecutorService es, DatabaseHelper db, 
			int testNumber, String singleTest, String ftps, String ftpes) {
		
		this.ftpUploadFileNames = new String[11];
		
		// Applies every view change for messages from the background thread, the transfer listener
		// and the timeout timer.
		mHandler = new Handler( ) {
			
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_ERROR:{
					
					mTxtProgress.setVisibility(View.GONE);
					mTxtSpeed.setText(errorString);
					mColor.setImageResource(R.drawable.red);
					
					// A timeout raised by the polling timer keeps the bar spinning; any other
					// error stops the spinner.
					if(timeout == 1){
						mProgressBar.setIndeterminate(true);
					}
					else
						mProgressBar.setIndeterminate(false);
					break;
			}
				case MSG_UPDATE_STATUS:{
					// Each status message carries the rate over the last update window; it is
					// shown and also kept for the final mean.
					SpeedInfo info = (SpeedInfo) msg.obj;					
					mColor.setImageResource(R.drawable.green);
					mTxtProgress.setVisibility(View.VISIBLE);
					mTxtSpeed.setVisibility(View.VISIBLE);
					mProgressBar.setIndeterminate(false);
					
					//Add to statistical analysis
					stats.addValue(info.kilobits);
					//update text
					String downLoadSpeed = "Download Speed " + mDecimalFormater.format(info.kilobits) + " kbps";
					mTxtSpeed.setText(downLoadSpeed);
					mTxtProgress.setText("Downloaded " + mDecimalFormater.format(msg.arg2) + " bytes");
					
					//calculate percentage for progress bar
					Double i1 = new Double(msg.arg2);
					Double i2 = new Double(Math.round(filesize));
					Double i3 = (i1/i2) * 100;
					mProgressBar.setProgress(new Long(Math.round(i3)).intValue());
					break;
				}
				case MSG_UPDATE_CONNECTION_TIME:{
					break;
				}
				case MSG_COMPLETE_STATUS:{
					SpeedInfo info = (SpeedInfo) msg.obj;

					//Add to statistical analysis
					stats.addValue(info.kilobits);
					// The completion sample has just been added, so the mean falls back to that
					// sample's own rate only when the mean comes out NaN.
					if (Double.isNaN(stats.getMean()))
						mTxtSpeed.setText("Downloaded " + mDecimalFormater.format(filesize) + " bytes @ " + mDecimalFormater.format(info.kilobits) + " kbps");
					else
						mTxtSpeed.setText("Downloaded " + mDecimalFormater.format(filesize) + " bytes @ " + mDecimalFormater.format(stats.getMean()) + " kbps");
					
					
					if(testStopped ==1){
						
						// Caps the reported byte count at the file size when the counter has gone
						// past it.
						if(bytesIn > filesize){
							//update text - use mean value of all samples
							mTxtProgress.setText("Downloaded " + mDecimalFormater.format(filesize) + " bytes @ " + mDecimalFormater.format(stats.getMean()) + " kbps");
							mTxtSpeed.setText("Test Stopped");
						}
						else{
							mTxtProgress.setText("Downloaded " + mDecimalFormater.format(bytesIn) + " bytes @ " + mDecimalFormater.format(stats.getMean()) + " kbps");
							mTxtSpeed.setText("Test Stopped");
						}
					}
					else
						mTxtProgress.setText("Downloaded " + mDecimalFormater.format(filesize) + " bytes");
					
					// Completion always fills the bar, whatever the last status percentage was.
					mProgressBar.setProgress(100);
					mColor.setImageResource(R.drawable.blue);
					// In sequential recursive mode the supplied drawable is put back on the bar.
					if(!parallelChecked && recursiveChecked)
						mProgressBar.setProgressDrawable(FTPDownload_Transfer.this.drawable);
					
					break;
				}
				default:
					super.handleMessage(msg);
				}
			}
			
		};
		
		//initialize database variable
		mDatabase = ZKDatabase.instance();
		// Loads stored data before the test and script lookups below read from it.
		mDatabase.loadData();
		
		//initialize variables
		mView = view;
		this.es = es;
		this.testId = testId;
		this.btn_start_stop = btn_start_stop;
		mProgressBar = (ProgressBar) view.findViewById(R.id.progressbar);
		mTxtSpeed = (TextView) view.findViewById(R.id.speed);
		mTxtProgress = (TextView) view.findViewById(R.id.progress);
		mColor = (ImageView) view.findViewById(R.id.color);
		// The stored test supplies the host, user name, password and download path used in
		// doInBackground.
		test = mDatabase.getTest(testId);
		
		this.notificationManager = notificationManager;
		this.con = con;
		this.scriptId = scriptId;
		script = mDatabase.getScript(scriptId);
		scriptName = script.getScriptName();
		this.recursiveChecked = recursiveChecked;
		this.parallelChecked = parallelChecked;
		this.View_Execution_Status = activity;
		this.drawable = drawable;
		this.db = db;
		this.testNumber = testNumber;
		// Lets the inner listener ask whether this task has been cancelled.
		this.task = this;
		this.singleTest = singleTest;
		this.ftps = ftps;
		this.ftpes = ftpes;
		
		// Clears and saves the timeout flag for this test number, so the polling timer does not
		// fire on a flag left over from an earlier run.
		mDatabase.setTimeoutStatus("false", testNumber);
		mDatabase.saveData();
	}
	
	public String getType(){
		
		return "FTP Download";
	}
	
	/**
	 * Must be set before the task finishes; with a null list, onPostExecute throws inside its
	 * catch-all and no further task starts.
	 */
	public void setAsyncArray(ArrayList<AsyncTask<InputStream, Long[], Void>> arr){
		this.asyncTests = arr;
	}
	
	protected void onCancelled (Void result) {
		super.onCancelled(result);
		
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Created before any message can arrive, because both the status and completion handlers
		// use them. The pattern groups thousands and keeps at most two decimals, e.g. 1234567.891
		// becomes "1,234,567.89".
		stats = new DescriptiveStatistics();
		mDecimalFormater = new DecimalFormat("###,###.##");
		
	}

	/**
	 * Resets the row to a stopped state, stops the timeout poll, then aborts and disconnects the
	 * transfer so the blocking download stops.
	 */
	@Override
	protected void onCancelled() {
		
		super.onCancelled();
		mProgressBar.setIndeterminate(false);
		mProgressBar.setProgress(0);
		mProgressBar.setProgressDrawable(drawable);
		mTxtProgress.setVisibility(View.VISIBLE);
		mColor.setImageResource(R.drawable.blue);
		mTxtSpeed.setText("");
		mTxtProgress.setText("Test Stopped");
		
		if (timer1 != null)
			timer1.cancel();
		try{
			ftpClient.abortCurrentDataTransfer(true);
			ftpClient.disconnect(true);
		} 
		catch (@SuppressWarnings("hiding") Exception e) {
		    // ignore this exception
		}
		
	}

	@Override
	protected Void doInBackground(InputStream... params) {
		//Establish an FTP Connection
				mProgressBar.post(new Runnable() { public void run() { mProgressBar.setIndeterminate(true); } });
				// Waits two seconds before connecting; an interrupt only ends the wait early and
				// the test carries on.
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				
				// Cleared for each run so an old timeout does not keep the error view spinning.
				timeout = 0;
				
				
				ftpClient = new FTPClient();
				ftpClient.setContext(con);
				ftpClient.setTestNumber(testNumber);
				// FTPS takes precedence over FTPES, and plain FTP is used when neither is "true",
				// ignoring case; e.g. ftps "false" with ftpes "TRUE" selects FTPES.
				ftpClient.setSecurity("true".equalsIgnoreCase(ftps) ? FTPClient.SECURITY_FTPS : "true".equalsIgnoreCase(ftpes) ? FTPClient.SECURITY_FTPES : FTPClient.SECURITY_FTP);
				
				
				
								
				try {

				
                    // Connect using an FTP connection
                    ftpClient.connect(test.getIP(), 21);
                    // Set only when login throws nothing; any login exception is swallowed and
                    // handled as a failed login below.
                    boolean success = false;
                    
					try {
						ftpClient.login(test.getUserName(), test.getPassword());
						success =true;
					}catch (Exception e) {
						
					}
					
                    
                    
					if(success){
                    
	                    System.out.println("Successfully Logged in");
	                    
	                    try{
		                    // Binary mode keeps the bytes unchanged; if it cannot be set, the
		                    // error is only printed and the download still goes ahead.
		                    ftpClient.setType(FTPClient.TYPE_BINARY);
		                	
	                    } catch (Exception e3) {
	           				e3.printStackTrace();
	           			}
	                    
	                	
	                	
		            	try {	
		            	    	//Perform an FTP Download                    	
	                    	
                			//check if file contains filepath. If yes then change directory and parse out filename
                			String downloadfile = test.getDownloadFile();
                			String newDirectory = "";
                			String newFile = "";
                			
                			// A path without '/' is downloaded from the current remote directory
                			// as given.
                			if(downloadfile.contains("/")){
                				
                				//remove filename
                				char[] name = downloadfile.toCharArray();
                				// Walks back from the end, moving characters into newFile and
                				// blanking them until the last '/'. Example: "pub/a.bin" gives
                				// newFile "a.bin" and newDirectory "pub/" once the blanks are
                				// trimmed. A '/' at index 0 is never checked, so "/a.bin" leaves
                				// newDirectory empty.
                				for(int i = (name.length -1) ; i > 0; i--){
                					if(name[i] != '/'){
                						newFile = name[i] + newFile;
                						name[i] = ' ';
                					}
                					else{
                						
                						StringBuilder stringbuilder = new StringBuilder("");
                						for(int j = 0; j < name.length; j++){
                						
                							stringbuilder.append(name[j]);
                						}
                						
                						newDirectory = stringbuilder.toString().trim();
                						
                						break;
                					}
                				}
                				
                				//change directory
                				try {
									// If the directory change fails, downloadfile keeps the full
									// path and is used as is.
									ftpClient.changeDirectory(newDirectory);
									
									//Set download to file name
									downloadfile = newFile;
								} catch (IOException e2) {
								}
                			
                					
                			}
                			
		                    //get the file size
		                    try {
		                    // When several entries are listed, the size of the last one is kept;
		                    // an IOException leaves filesize at 0.
		                    FTPFile[] ftpFile = ftpClient.list(downloadfile);
		                    for(FTPFile f : ftpFile ) {
		                        filesize = f.getSize();
		                    }
		                    
		                    } catch (IOException e1) {
		                        e1.printStackTrace();
		                    }
		                   
	                	// A size of 0 covers both a missing file and an empty one, and both take
	                	// the error branch.
	                	if(filesize != 0){
	                		//initialize local file
	                		String filename = downloadfile;
	                		// used to create file in device memory
	                		tempFile = new File(con.getFilesDir(), filename + "-temp");
	                		
	                		mProgressBar.post(new Runnable() { public void run() { mProgressBar.setIndeterminate(false); } });
	                		// Blocks until the transfer ends, calling the listener on this
	                		// background thread along the way.
	                		ftpClient.download(filename, tempFile, this.totalBytesIn,  new MyTransferListener());
	                	}
	                	else if(filesize == 0){
		            		//error is shown to the user
		            		System.out.println("Can't Locate File");
		            		errorString = "Can't Locate File\r\nThe file " + test.getDownloadFile() + " cannot be found";
			                Message msg = Message.obtain(FTPDownload_Transfer.this.mHandler, MSG_ERROR, 
			                		 SpeedInfo.calculate(10, 20));
			             	msg.arg1 = bytesIn;
							FTPDownload_Transfer.this.mHandler.sendMessage(msg);
		            	}
	                	

	                    
		                } catch (Exception ex) {
		            		
		                	// Any failure during the download, including an abort triggered by
		                	// cancellation, is shown as an error with the exception message.
		                	errorString = ex.getMessage();
			            	
			                Message msg = Message.obtain(FTPDownload_Transfer.this.mHandler, MSG_ERROR, 
			                		 SpeedInfo.calculate(10, 20));
			             	msg.arg1 = bytesIn;
							FTPDownload_Transfer.this.mHandler.sendMessage(msg);
		                    
		                } 
					}

					else if(!success){
						
                		// Reached when the login attempt threw an exception.
                		System.out.println("Login fail...");
                		//error is shown to the user
                		
                		errorString = "Login Failed\r\nCan not log in to " + test.getIP() + " with user: " + test.getUserName() + "/password";
		            	
		                Message msg = Message.obtain(FTPDownload_Transfer.this.mHandler, MSG_ERROR, 
		                		 SpeedInfo.calculate(10, 20));
		             	msg.arg1 = bytesIn;
						FTPDownload_Transfer.this.mHandler.sendMessage(msg);
						
                	} 
					else if(in == null){
						
                		System.out.println("InputStream Null...");
                		//error is shown to the user
                		
                		errorString = "Cannot Download File\r\nThe file " + test.getDownloadFile() + " cannot be downloaded. Please check that the file exists.";
		            	
		                Message msg = Message.obtain(FTPDownload_Transfer.this.mHandler, MSG_ERROR, 
		                		 SpeedInfo.calculate(10, 20));
		             	msg.arg1 = bytesIn;
						FTPDownload_Transfer.this.mHandler.sendMessage(msg);
					
                	} 

				} catch(Exception ex){
					//catch all errors
                 
					errorString = ex.getMessage();
	            	
	                Message msg = Message.obtain(FTPDownload_Transfer.this.mHandler, MSG_ERROR, 
	                		 SpeedInfo.calculate(10, 20));
	             	msg.arg1 = bytesIn;
					FTPDownload_Transfer.this.mHandler.sendMessage(msg);
		                  
				}
				finally {
					
				    // Runs after every path, so the connection is always closed before
				    // onPostExecute.
				    try {
						if (ftpClient != null) {
						    ftpClient.abortCurrentDataTransfer(true);
						    ftpClient.disconnect(true);

						    
						}
				    } catch (Exception e) {
				        // ignore this exception
				    }
				}
				
				return null;
	}
	
	
	@Override
	protected void onPostExecute(Void result) {	
		
		super.onPostExecute(result);
		
		try{
			// Sequential mode: start the task after this one, or, when this is the last one,
			// restart the screen if recursion is on. With three tasks and this at index 0, index 1
			// is started and the loop breaks; with this at index 2, the last-index check
			// relaunches the activity.
			if(parallelChecked==false){
							
				//for script level recursive testing
				System.out.println("FTPDOWNLOAD_TRANSFER==>: recursive script level " + recursiveChecked );
				//rerun the test again for the next script
				for(int i = 0; i < this.asyncTests.size(); i++)
				{
					//find current task in list of tasks
					if(asyncTests.get(i) == this)
					{
						//check that we don't try to access past the last index in the arraylist
						if(i+1 < asyncTests.size())
						{
							//if it does exist then run the AsyncTask at index+1
							asyncTests.get(i+1).execute();
							
							//exit loop because we started the next test
							break;
						}
					}
					
					//did the for loop reach last index and still not find the test
					if(i+1 >= asyncTests.size())
					{
						if(recursiveChecked){
							
							// Relaunches the execution screen for the same script with autoStart
							// set, then finishes the current activity, so the whole script runs
							// again.
							Intent intent = new Intent(con, View_Execution_Status.class);

							intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("id", scriptId);
							intent.putExtra("autoStart", "true");
							intent.putExtra("recursiveChecked", new Boolean(recursiveChecked).toString());
							intent.putExtra("singleTest", singleTest);
							
							
							View_Execution_Status.startActivity(intent);
							View_Execution_Status.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
							View_Execution_Status.finish();
							
						}


					}
				}
				
				

				
			}
			else if(parallelChecked == true && recursiveChecked == true){
				
				
				
				// An AsyncTask can run only once, so this task's slot is filled with a new
				// instance built with the same settings and run on the shared executor. Its list
				// index is passed as the test number.
				for(int i = 0; i < this.asyncTests.size(); i++)
				{
					//find current task in list of tasks
					if(asyncTests.get(i) == this)
					{
						FTPDownload_Transfer test = new FTPDownload_Transfer(mView, testId, btn_start_stop, notificationManager, con, recursiveChecked, parallelChecked,
								scriptId, View_Execution_Status, drawable, es, db, i, singleTest, ftps, ftpes);
						
						asyncTests.set(i, test);
						test.setAsyncArray(asyncTests);
						asyncTests.get(i).executeOnExecutor(es);
					}
				}

			}
			

		}catch(Exception ex)
		{

		}
	
	
		
	}
	
	//Custom Definition Listener - Displayes progress bar and estimates download speed
	public class MyTransferListener implements FTPDataTransferListener {
		
		/**
		 * Rate samples come from SpeedInfo.calculate, which is given a duration in milliseconds
		 * and a byte count.
		 */
		SpeedInfo info;
		long startCon = 0;
		long connectionLatency = 0;
		long start = 0;
		long updateStart = 0;
		long updateDelta = 0;
		/**
		 * Bytes received since the last status message, reset after each send.
		 */
		long bytesInThreshold = 0;
		int length = 0;		
		int file_size = 0;
		
		/**
		 * Called once when the data transfer begins: records start times, posts the connection
		 * time, and starts the timeout poll.
		 */
		public void started() {
			info = new SpeedInfo();
			this.startCon = System.currentTimeMillis();
			this.connectionLatency = System.currentTimeMillis() - this.startCon;
			this.start = System.currentTimeMillis();
			this.updateStart = System.currentTimeMillis();
			
			//send connection time to message handler
			Message msgUpdateConnection = Message.obtain(FTPDownload_Transfer.this.mHandler, MSG_UPDATE_CONNECTION_TIME);
			msgUpdateConnection.arg1 = (int) this.connectionLatency;
			FTPDownload_Transfer.this.mHandler.sendMessage(msgUpdateConnection);
			
			System.out.println("Download Started ...");
			
			// poll the database every second for a timeout flag
			timer1 = new Timer();
	        // First check after one second, then every second, on the Timer's own thread. When the
	        // flag is found, the timer cancels itself, marks the timeout and posts an error.
	        timer1.schedule(new TimerTask() {
				
				@Override
				public void run() {
					
					if(mDatabase.getTimeoutStatus(testNumber).equalsIgnoreCase("true")){
						timer1.cancel();
						timeout = 1;
						errorString = "FTP client timed out. \nTrying to restart test.";
						
			            Message msg = Message.obtain(FTPDownload_Transfer.this.mHandler, MSG_ERROR, 
		                		 SpeedInfo.calculate(10, 20));
		             	msg.arg1 = bytesIn;
						FTPDownload_Transfer.this.mHandler.sendMessage(msg);
					}
					
				}
			}, 1000, 1000);
		}

		/**
		 * Adds each chunk to the total and to the window count, and sends a status once the
		 * elapsed time measured at the previous call reaches the threshold. With chunks at 60, 120
		 * and 130 ms, the 130 ms call sends a sample over 120 ms covering all three chunks.
		 */
		public void transferred(int length) {
			// Yet other length bytes has been transferred since the last time this
			// method was called

			this.length = length;
			
			totalBytesIn += length;
			this.bytesInThreshold += length;
		
			
			if(this.updateDelta >= FTPDownload_Transfer.UPDATE_THRESHOLD ) {
				
				int i = (int) ((totalBytesIn / (double) file_size) * 100);
							
				Message msg = Message.obtain(FTPDownload_Transfer.this.mHandler, MSG_UPDATE_STATUS, 
						SpeedInfo.calculate(this.updateDelta, this.bytesInThreshold ));
	         	msg.arg1 = i;
	         	// Carries the running total, which the handler uses for the byte text and the
	         	// progress percentage.
	         	msg.arg2 = new Long(totalBytesIn).intValue();
	         	//sending status
				FTPDownload_Transfer.this.mHandler.sendMessage(msg);
	
				this.updateStart = System.currentTimeMillis();
				this.bytesInThreshold =0;
				
			}
			this.updateDelta = System.currentTimeMillis() - this.updateStart;
			
			// Checked on each chunk; aborting and disconnecting makes the blocking download in
			// doInBackground stop.
			if(task.isCancelled()){
				
						try{
							
							ftpClient.abortCurrentDataTransfer(true);
							ftpClient.disconnect(true);

					    } 
						catch (@SuppressWarnings("hiding") Exception e) {
					         // ignore this exception
					    }
	           
			}
			
			
		}

		/**
		 * Uses the whole transfer time for the final rate, floored at 1 ms so a zero duration is
		 * never passed. The temporary file is then deleted, because only the transfer is being
		 * measured.
		 */
		public void completed() {
			timer1.cancel();
			long downloadTime = System.currentTimeMillis() - this.start;
			if(downloadTime ==0)
				downloadTime =1;
			
			Message msg = Message.obtain(FTPDownload_Transfer.this.mHandler, MSG_COMPLETE_STATUS,
					SpeedInfo.calculate(downloadTime, totalBytesIn));
			msg.arg1 = new Long(totalBytesIn).intValue();
			
			FTPDownload_Transfer.this.mHandler.sendMessage(msg);
			
			try{
				tempFile.delete();
			}catch(Exception e){
				//nothing - unable to delete
			}
			
			System.out.println(" completed ...");
			
		}

		/**
		 * Only removes the partial temporary file; a failed delete is ignored.
		 */
		public void aborted() {
			try{
				tempFile.delete();
			}catch(Exception e){
				//nothing - unable to delete
			}
			
		}

		/**
		 * Stops the timeout poll and removes the partial temporary file.
		 */
		public void failed() {
			// Aborted or failed--the InputStream was not written fully.
			timer1.cancel();
			
			try{
				tempFile.delete();
			}catch(Exception e){
				//nothing - unable to delete
			}
		}

	}
	
}
