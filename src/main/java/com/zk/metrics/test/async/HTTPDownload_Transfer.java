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

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;

import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;

/**
 * doInBackground ignores its InputStream arguments and publishes nothing through the Long[]
 * progress type; all progress travels through mHandler instead.
 */
public class HTTPDownload_Transfer extends AsyncTask<InputStream, Long[], Void> {

    /**
     * Set to 1 only by the watchdog when it fires; MSG_ERROR then leaves the progress bar spinning
     * instead of stopping it.
     */
    int timeout=0;
    /**
     * nanoTime of the last sign of progress, reset when the connection message and each status
     * update are handled; the watchdog measures the stall from it.
     */
    long startTime =0;
    FileOutputStream fos = null;
    URL url;
    URLConnection urlConnection;
    int responseCode;
    InputStream in;
    BufferedInputStream inbf;
    DescriptiveStatistics stats;
    /**
     * doInBackground counts into a local of the same name, so this field stays 0; it is what the
     * error messages carry in arg1.
     */
    int bytesIn = 0;
    int testStopped = 0;
    int progressBarStatus = 0;
    private DecimalFormat mDecimalFormater;
    private GoogleAnalytics mGaInstance;
    private Tracker mGaTracker;
    
    // UPDATE_THRESHOLD: Min ms between each UI update (avoid updating too often)
    private static final int UPDATE_THRESHOLD=100;
    // Message IDs handled by mHandler.
    private final int MSG_UPDATE_STATUS = 0;
    private final int MSG_UPDATE_CONNECTION_TIME = 1;
    private final int MSG_COMPLETE_STATUS = 2;
    private final int MSG_ERROR = 3;
    private static final int MY_NOTIFICATION_ID=1;
    /**
     * Written just before each MSG_ERROR is sent and shown by the handler, so the text must be set
     * before the message goes out.
     */
    String errorString = "";
    ProgressBar progressBar1;
    ProgressBar progressBarFile;
    RandomAccessFile uploadFile = null;
    TelephonyManager tMgr =null;
    String[] ftpUploadFileNames = new String[11];
    boolean mobileNetworkTurnedOn = false;
    File file;
    private Notification myNotification;
    TestInfo test = new TestInfo();
    String ip="";
    String downloadfile = "";
    String downloadFileUrl = "";
    String id="";
    String name="";
    String isScript ="";
    String recursive = "";
    String autoStart = "";
    long filesize = 0;
    /**
     * Expected body size in bytes: the first response's Content-Length, a size derived from the
     * URL's last segment, or -1 when neither gives one. The progress percent divides by it and the
     * read loop stops at it.
     */
    int file_size = 0;
    String scriptName = "";
    boolean recursiveChecked = false;
    boolean parallelChecked = false;
    String scriptId = "";
    String testId = "";
    /**
     * Created only when MSG_UPDATE_CONNECTION_TIME is handled, so it is null before then;
     * onCancelled and MSG_ERROR allow for that.
     */
    Timer timer2;
    /**
     * Only printed by the watchdog; a parallel restart passes the task's list index here.
     */
    int testNum=0;
    String singleTest ="";
    
    // Views of the test row, updated through the handler
    
	private ZKDatabase mDatabase;
	View mView;
	ProgressBar mProgressBar;
	TextView mTxtSpeed;
	TextView mTxtProgress;
	ImageView mColor;
	// Progress bar drawable restored after the test
	Drawable drawable;
	//End of Handler parameters
	
	ExecutorService es;
	
    private NotificationManager notificationManager;
    /**
     * Ordered list of the script's tasks, set through setAsyncArray; onPostExecute finds this task
     * in it by identity to chain or replace it.
     */
    ArrayList<AsyncTask<InputStream,Long[],Void>> asyncTests;
    
    // References to the UI test button and context
	Button btn_start_stop;
	Context con;
	DatabaseHelper db;
	//...........................................
	
	// Reference to the View Execution Status screen
	ScriptInfo script;
	/**
	 * Screen that is restarted and finished when a recursive sequential run reaches the end of the
	 * list.
	 */
	ZKActivity View_Execution_Status;
	AsyncTask<InputStream,Long[],Void> task;
	// ..........................................
	
	
	
	public HTTPDownload_Transfer(View view,String testId,Button btn_start_stop,NotificationManager notificationManager,
							Context con, boolean recursiveChecked,boolean parallelChecked, String scriptId,ZKActivity activity,
							Drawable drawable,ExecutorService es,DatabaseHelper db,int testNum,String singleTest) {
		super();
		
		// Loaded before the getTest and getScript lookups below, which read from this shared
		// instance.
		mDatabase = ZKDatabase.instance();
		mDatabase.loadData();
		
		// View is used to view Progress Bar as a handler
		this.mView=view;
		this.es=es;
		
	
		this.testId = testId;
		
		// Paramters Initialization
		mProgressBar = (ProgressBar)mView.findViewById (R.id.progressbar);
		mTxtSpeed=(TextView)mView.findViewById(R.id.speed);
		mTxtProgress=(TextView)mView.findViewById(R.id.progress);
		mColor=(ImageView)mView.findViewById(R.id.color);
		// Paramters Initialization
		
		
		test = mDatabase.getTest(testId);
		this.notificationManager = notificationManager;
		
		//get reference to UI Test Button
		this.btn_start_stop = btn_start_stop;
		
		this.name =  test.getTestName();
		this.ip = test.getIP();
		this.recursive = test.getRecursive();
        this.con = con;
        
		// get Data of our current Script
        this.script = mDatabase.getScript(scriptId);
	    this.scriptName = this.script.getScriptName();
	    this.recursiveChecked = recursiveChecked;

        this.parallelChecked = parallelChecked;
        this.scriptId = scriptId;
        
        // REference to View Execution Status
        this.View_Execution_Status = activity;
        
        this.drawable = drawable;
        
        this.db = db;
        
        this.testNum = testNum;
        
        task = this;
        
        this.singleTest = singleTest;
        
	}	// end of Constructor
	
	public String getType(){
		return "HTTP Download";
	}
	
	/**
	 * Must be called before the task finishes; without it onPostExecute meets a null list and its
	 * catch skips all chaining.
	 */
	public void setAsyncArray(ArrayList<AsyncTask<InputStream,Long[],Void>> asyncTests){
		this.asyncTests = asyncTests;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Created per run; it collects every reported kbps value so the handler can show their
		// mean.
		stats = new DescriptiveStatistics();
		// Groups thousands and keeps up to two decimals: 10485760 prints as "10,485,760" and
		// 1234.567 as "1,234.57".
		mDecimalFormater = new DecimalFormat("###,###.##");
	}
	
	
	
		
	@Override
	protected void onCancelled() {
		// Runs instead of onPostExecute after cancel, so no chaining happens; it returns the row
		// to its idle look.
		super.onCancelled();
		
    	mProgressBar.setIndeterminate(false); 
    	mProgressBar.setProgress(0);
        mProgressBar.setProgressDrawable(drawable);
        mTxtProgress.setVisibility(View.VISIBLE);
        mColor.setImageResource(R.drawable.blue);
        mTxtSpeed.setText("");
        mTxtProgress.setText("Test Stopped");
        // timer2 is null if cancellation came before the connection message was handled; the catch
        // absorbs that.
        try{
	        timer2.cancel();
        }catch(Exception ex){}
	}
	
	@Override
	protected Void doInBackground(InputStream... params) {
		 
		// Views may be changed only on the UI thread, so the spinner state is posted rather than
		// set from here.
		mProgressBar.post(new Runnable() { public void run() { mProgressBar.setIndeterminate(true); } });
		try {
			 // Two-second pause before connecting; an interruption is only logged and the test
			 // goes on.
			 Thread.sleep(2000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
			 }
		try {
			downloadFileUrl = "http://" + ip;
			url = new URL(downloadFileUrl);
			urlConnection = url.openConnection();
			// This first request only learns the status code and Content-Length; it has a connect
			// timeout but no read timeout and is disconnected before the body is read.
			urlConnection.setConnectTimeout(15000);
			urlConnection.connect();
			responseCode = ((HttpURLConnection) urlConnection)
			.getResponseCode();
			if(responseCode==200){
				file_size = urlConnection.getContentLength();
				((HttpURLConnection) urlConnection).disconnect();
				
				// Without a content length, derive the size from the file name (e.g. "10M")
				String destinat = "";
				if(file_size==-1){
					String directoryPath = "";
					char[] charDn = downloadFileUrl.toCharArray();
					for(int i=charDn.length-1;i>0;i--){
						if(charDn[i]!='/'){
							destinat = charDn[i] + destinat;
							charDn[i]= ' ';
						}
						else{
							for(int k=0;k<charDn.length;k++){
								directoryPath += charDn[k];
							}
							break;
						}
					}
					String num = "";
					char type = 0;
					char[] dnFile = destinat.toCharArray();
					// type ends as the last non-digit character, or stays 0 when the segment is
					// all digits.
					for(int i=0;i<dnFile.length;i++){
						try{
							Integer.parseInt(String.valueOf(dnFile[i]));
						}
						catch(NumberFormatException ex){
							type = dnFile[i];
						}
					}
					for(int i=0;i<dnFile.length;i++){
						if(dnFile[i]!=type)
						num+=dnFile[i];
					}
					// With more than one non-digit, num keeps the others and parseInt throws,
					// which the outer catch turns into MSG_ERROR. With no suffix letter matching
					// below, file_size stays -1.
					int number = Integer.parseInt(num);
					if(type=='k'||type=='K'){
						file_size = number*1024;
					}
					else if(type=='m'||type=='M'){
						file_size = number*1024*1024;
					}
					else if(type=='g'||type=='G'){
						file_size = number*1000000000;
					}
				}
			InputStream is = null;
			try {
				// Local counter shadowing the field; the catch blocks below see only the field.
				int bytesIn = 0;
				long startCon = System.currentTimeMillis();
                String fileURL = downloadFileUrl;
                url = new URL(fileURL);
				URLConnection ucon = url.openConnection();
                ucon.setConnectTimeout(15000);
                // Unlike the first request, this one also has a 15-second read timeout, so a
                // stalled read ends in IOException.
                ucon.setReadTimeout(15000);
                ucon.setUseCaches(false);
				// Measured before getInputStream, which is where HttpURLConnection actually
				// connects; the handler does not read arg1 and uses this message only to start the
				// watchdog.
				long connectionLatency = System.currentTimeMillis()-startCon;
				is = ucon.getInputStream();
				Message msgUpdateConnection = Message.obtain(mHandler,MSG_UPDATE_CONNECTION_TIME);
		        msgUpdateConnection.arg1=(int)connectionLatency;
		        mHandler.sendMessage(msgUpdateConnection);
				long startTimeReset = System.currentTimeMillis();
				long start = System.currentTimeMillis();
				int lastBytesIn = 0; // bytes read since the last UI update
				byte[] buf = new byte[1000];
				mProgressBar.post(new Runnable() { public void run() { mProgressBar.setIndeterminate(false); } });
				long now = 0;
				int read;
		        // isCancelled is checked only after a read returns, so a blocked read delays the
		        // stop by up to the read timeout.
		        while( (read = is.read(buf)) != -1 && !isCancelled()){
					// Each read adds the bytes it returned. Reading stops once the count reaches the
					// expected size. A stream that ends early leaves it lower.
					if(bytesIn<file_size){
					bytesIn +=read;
					lastBytesIn +=read;
					// now is 0 on the first pass and is refreshed after each read, so an update
					// goes out only after at least 100 ms; lastBytesIn then holds that interval's
					// bytes.
					if(now>=UPDATE_THRESHOLD){
						// Percent of the expected size: 5242880 of 10485760 bytes gives 50.
						int progress = (int) (((double)(bytesIn)/file_size)*100);
						// SpeedInfo is built from the interval's milliseconds and bytes; the
						// handler reads its kilobits field.
						Message msg = Message.obtain(mHandler, MSG_UPDATE_STATUS,SpeedInfo.calculate(now, lastBytesIn));
		        		msg.arg1=progress;
		        		msg.arg2=bytesIn;
			    			mHandler.sendMessage(msg);
			    			// Restarting the interval clock and byte count makes each update a
			    			// speed for that interval alone.
			    			startTimeReset = System.currentTimeMillis();
			    			lastBytesIn =0;
					}
					now = System.currentTimeMillis()-startTimeReset;
					}else{
						// Reached on the read after the count has met file_size, dropping that
						// read's bytes: with file_size 2500 and 1000-byte reads the count goes
						// 1000, 2000, 3000, and the fourth read sets 2500. A stream ending after
						// the third read leaves 3000; with file_size -1 the first read lands here.
						bytesIn = file_size;
						break;
					}
				}
					// Preventing Divide by Zero.
		        	long downloadTime=System.currentTimeMillis()-start;
		        	if(downloadTime==0)
		        		downloadTime=1;

		        	// The overall speed covers only the time since start, after the first request
		        	// and the connection setup.
		        	Message msg = Message.obtain(mHandler, MSG_COMPLETE_STATUS,SpeedInfo.calculate(downloadTime, bytesIn));
		        	msg.arg1=bytesIn;
		        	mHandler.sendMessage(msg);
					
				} catch (MalformedURLException e) {
					errorString = "Cannot Download File\r\n" + e.getMessage();
					// The handler's MSG_ERROR case reads neither obj nor arg1, only errorString
					// and timeout.
					Message msg = Message.obtain(mHandler,MSG_ERROR,SpeedInfo.calculate(10, 20));
					msg.arg1=bytesIn;
					mHandler.sendMessage(msg);
				} catch (IOException e) {
					  errorString = "Cannot Download File\r\n" +e.getMessage();
					  Message msg = Message.obtain(mHandler,MSG_ERROR,SpeedInfo.calculate(10, 20));
							
						msg.arg1=bytesIn;
						
					mHandler.sendMessage(msg);
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {	}
					}
				}
			}
			else if (responseCode!=200){
				((HttpURLConnection) urlConnection).disconnect();
				// Unlisted codes give an empty description: 404 shows "404 Not Found" but 418
				// shows "418 ".
				errorString = responseCode + " "  + getErrorDescription(responseCode);
				  Message msg = Message.obtain(mHandler,MSG_ERROR,SpeedInfo.calculate(10, 20));
					
					msg.arg1=bytesIn;
				mHandler.sendMessage(msg);
				
			}
		}
		 catch (Exception ex) {
			ex.printStackTrace();
			// Catches failures of URL building, the first request and the size fallback's
			// parseInt.
			errorString = ex.getMessage();
			 Message msg = Message.obtain(mHandler,MSG_ERROR,SpeedInfo.calculate(10, 20));
			
				msg.arg1=bytesIn;
			mHandler.sendMessage(msg);
		 }
		return null;

	}	// end of doInBackground

	    /**
	     * Maps listed HTTP status codes to a short phrase through an if chain and returns "" for
	     * any other code.
	     */
	    public String getErrorDescription(int errCode){
	        String errorDescription = "";
	        if(errCode ==100){
	          errorDescription = "Continue";
	        }else if(errCode ==101){
	          errorDescription= "Switching Protocols";
	        }else if(errCode ==200){
	            errorDescription = "OK";
	        }else if(errCode ==201){
	            errorDescription = "Created";
	        }else if(errCode ==202){
	            errorDescription = "Accepted";
	        }else if(errCode ==203){
	            errorDescription = "Partial Information";
	        }else if(errCode ==204){
	            errorDescription = "No Content";
	        }else if(errCode ==205){
	            errorDescription = "Reset Content";
	        }else if(errCode ==206){
	            errorDescription = "Partial Content";
	        }else if(errCode ==300){
	            errorDescription = "Multiple Choices";
	        }else if(errCode ==301){
	            errorDescription = "Moved Permanently";
	        }else if(errCode ==302){
	            errorDescription = "Moved Temporarily";
	        }else if(errCode ==303){
	            errorDescription = "See Other";
	        }else if(errCode ==304){
	            errorDescription = "Not Modified";
	        }else if(errCode ==305){
	            errorDescription = "Use Proxy";
	        }else if(errCode ==400){
	            errorDescription = "Bad Request";
	        }else if(errCode ==401){
	            errorDescription = "Unauthorized";
	        }else if(errCode ==402){
	            errorDescription = "Payment Required";
	        }else if(errCode ==403){
	            errorDescription = "Forbidden";
	        }else if(errCode ==404){
	            errorDescription = "Not Found";
	        }else if(errCode ==405){
	            errorDescription = "Method Not Allowed";
	        }else if(errCode ==406){
	            errorDescription = "Not Acceptable";
	        }else if(errCode ==407){
	            errorDescription = "Proxy Authentication Require ";
	        }else if(errCode ==408){
	            errorDescription = "Request Time-Out";
	        }else if(errCode ==409){
	            errorDescription = "Conflict";
	        }else if(errCode ==410){
	            errorDescription = "Gone";
	        }else if(errCode ==411){
	            errorDescription = "Length Required";
	        }else if(errCode ==412){
	            errorDescription = "Precondition Failed";
	        }else if(errCode ==413){
	            errorDescription = "Request Entity Too Large";
	        }else if(errCode ==414){
	            errorDescription = "Request-URL Too Large";
	        }else if(errCode ==415){
	            errorDescription = "Unsupported Media Type ";
	        }else if(errCode ==500){
	            errorDescription = "Server Error";
	        }else if(errCode ==501){
	            errorDescription = "Not Implemented";
	        }else if(errCode ==502){
	            errorDescription = "Bad Gateway";
	        }else if(errCode ==503){
	            errorDescription = "Out of Resources";
	        }else if(errCode ==504){
	            errorDescription = "Gateway Time-Out";
	        }else if(errCode ==505){
	            errorDescription = "HTTP Version not supported";
	        }

	        return errorDescription;
	    }
	    
	    /**
	     * Created in a field initializer, so it binds to the Looper of the thread that constructs
	     * the task; messages from doInBackground and the watchdog's timer thread are handled
	     * there, where the views are changed.
	     */
	    private final Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				/*
				 * MSG_UPDATE_STATUS: msg.arg1 = progress percent, msg.arg2 = bytes downloaded.
				 * MSG_COMPLETE_STATUS: msg.arg1 = bytes downloaded.
				 */
				case MSG_UPDATE_CONNECTION_TIME:
					startTime = System.nanoTime();
					// Connection and completion messages come from one thread to this handler in
					// order, so timer2 exists before MSG_COMPLETE_STATUS cancels it. The check
					// first runs after 1 s, then every second.
					timer2 = new Timer();
					// Watchdog: report a timeout when no update arrived for 7 seconds
					timer2.schedule(
							 new TimerTask(){
								 @Override
								 public void run(){
									 long end = System.nanoTime();
									 long diff = end - startTime;
									 double seconds = (double) diff / 1000000000.0;
									 System.out.println("seconds: " + seconds + "test num: " + testNum);
									 // Runs on the timer's thread and only sends a message; the
									 // download goes on until its own read timeout. Handling
									 // MSG_ERROR cancels this timer, which stops further checks.
									 if(seconds>=7){
											timeout =1;
										errorString = "HTTP client timed out. \nTrying to restart test." ;
										Message msg = Message.obtain(mHandler,MSG_ERROR,SpeedInfo.calculate(10, 20));
										msg.arg1=bytesIn;
										mHandler.sendMessage(msg);
										

									 }
								 }
							 }
							 , 1000, 1000);
	                 
				  break;
				case MSG_UPDATE_STATUS:
					// Refreshing startTime on each update keeps the watchdog quiet while data
					// flows.
					startTime = System.nanoTime();
					// Everything is OK. Make sure we reset to Green, in case something causes the icon to change.
		    		mColor.setImageResource(R.drawable.green);
			
		    		
		    		mTxtProgress.setVisibility(View.VISIBLE);
					mTxtSpeed.setVisibility(View.VISIBLE);
					mProgressBar.setIndeterminate(false);
		    		
		    		SpeedInfo info = (SpeedInfo)msg.obj;
		    		
		    		
		    	
			        // Each interval speed is kept so this and the completion message can show
			        // their mean.
			        stats.addValue(info.kilobits);
			        
		    		String message = "Download Speed "+mDecimalFormater.format(stats.getMean())+" kbps";
		    		mTxtSpeed.setText("Update Speed "+mDecimalFormater.format(info.kilobits)+" kbps");
		    		mTxtProgress.setText("Downloaded "+mDecimalFormater.format(msg.arg2)+" bytes of "+ mDecimalFormater.format(file_size)+" bytes");
		    		// The bar is computed from the arg2 byte count, not arg1: 5242880 of 10485760
		    		// rounds to 50.
		    		Double i1 = new Double(msg.arg2);
		    		Double i2 = new Double(Math.round(file_size));
		    		Double i3 = i1/i2*100;
				        mProgressBar.setProgress(new Long(Math.round(i3)).intValue());
		    		
		    		
		    		break;
				case MSG_COMPLETE_STATUS:
					SpeedInfo infoComplete = (SpeedInfo)msg.obj;

		    		
			        // The overall speed joins the interval speeds, so the shown figure is the mean
			        // of all of them; the else branch shows the overall speed alone when that mean
			        // is NaN.
			        stats.addValue(infoComplete.kilobits);
			        String completeMessage = "";
		    		if(!Double.isNaN(stats.getMean())){
		    		completeMessage = "Downloaded "+mDecimalFormater.format(msg.arg1)+" bytes @ "+ mDecimalFormater.format(stats.getMean())+" kbps";
		    		mTxtSpeed.setText(completeMessage);
		    		}
		    		else{
		    			completeMessage = "Downloaded "+mDecimalFormater.format(msg.arg1)+" bytes @ "+ mDecimalFormater.format(infoComplete.kilobits)+" kbps";
		    			mTxtSpeed.setText(completeMessage);
		    		}
		    		mTxtProgress.setText("Downloaded "+mDecimalFormater.format(msg.arg1)+" bytes of "+ mDecimalFormater.format(file_size)+" bytes");
		    		mProgressBar.setProgress(100);
		    		mColor.setImageResource(R.drawable.blue);
		    		
		    		// Only sequential recursive runs restore the saved drawable here.
		    		if(!parallelChecked && recursiveChecked ){
		    			mProgressBar.setProgressDrawable(drawable);
		    		}
		    		
		    		timer2.cancel();

		    		break;
		    	case MSG_ERROR:
		    		// An error may come before any timer exists, hence the null check.
		    		if (timer2 != null)
		    			timer2.cancel();
					
		    		mTxtProgress.setVisibility(View.GONE);
		    		mTxtSpeed.setText(errorString);
		    		mColor.setImageResource(R.drawable.red);
		    		// A watchdog timeout leaves the bar spinning; any other error stops it.
		    		if(timeout==1){
		    		mProgressBar.setIndeterminate(true);
		    		}else{
		    			mProgressBar.setIndeterminate(false);
		    		}

		    	  
					
					break;
				default:
					super.handleMessage(msg);
					break;
				}	// end of switch
			}	// end of handleMessage

		};

		

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Any exception here, such as a null asyncTests, is swallowed and ends chaining for
			// this task.
			try{
				// Sequential mode: each finished task starts the one after it, so the list runs in
				// order.
				if(!parallelChecked){
					System.out.println("HTTPDOWNLOAD_TRANSFER==>: recursive script level "+recursiveChecked);
					for(int i=0;i<asyncTests.size();i++){
						if(asyncTests.get(i)==this && i+1<asyncTests.size()){
							// Returning keeps the loop from also reaching the restart branch at
							// the last index.
							asyncTests.get(i+1).execute();
							return;
						}
						// Reached at the last index when no successor was started; with recursion
						// on it restarts the execution screen with autoStart so the script runs
						// again, then finishes the current screen.
						if(i+1>=asyncTests.size() && recursiveChecked){

									Intent intent = new Intent(con,View_Execution_Status.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								    intent.putExtra("id", scriptId);
								    intent.putExtra("autoStart","true");
								    intent.putExtra("recursiveChecked", new Boolean(recursiveChecked).toString());
								    intent.putExtra("singleTest", singleTest);
									View_Execution_Status.startActivity(intent);
					// 				overlap scripts to give the appearance of sliding
							        View_Execution_Status.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
									View_Execution_Status.finish();
						
						}
					}
				}else if(parallelChecked){
					// An AsyncTask instance can run only once, so repeating in parallel mode
					// builds a fresh copy with the same settings, puts it in this task's slot and
					// runs it on the shared executor.
					if(recursiveChecked){
						for(int i=0;i<asyncTests.size();i++){
							if(asyncTests.get(i)==this){
								HTTPDownload_Transfer http = new HTTPDownload_Transfer(mView,testId,btn_start_stop,notificationManager,con,recursiveChecked,parallelChecked,scriptId,View_Execution_Status,drawable,es,db,i,singleTest);
								asyncTests.set(i,http);
								http.setAsyncArray(asyncTests);				
								asyncTests.get(i).executeOnExecutor(es);
							}
						}
					}
				}
			}catch(Exception ex){

			}
			 
		}

}
