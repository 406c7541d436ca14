/*
 * Runs one HTTP upload speed test as an Android AsyncTask and shows its progress on screen. The
 * constructor loads the test and script records and picks a local file that matches the configured
 * upload size. doInBackground probes the server, posts the file as multipart data and turns
 * progress callbacks into messages for mHandler, which updates the bar, the speed text and the
 * status icon. A Timer started by the first handler message acts as a stall watchdog.
 * onPostExecute starts the next task in the shared asyncTests list, or restarts the script or this
 * test when the run is recursive.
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
import com.zk.metrics.test.CustomMultiPartEntity;
import com.zk.metrics.test.SpeedInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;

import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * Progress is reported through mHandler messages rather than publishProgress, so the Long[]
 * progress type is never used; the Void result only signals that the run has ended.
 */
public class HTTPUpload_Transfer extends
		AsyncTask<InputStream, Long[], Void> {
	
	/**
	 * The shared list of tests in the script, in run order; onPostExecute looks itself up in it by
	 * identity to find its successor or its own slot.
	 */
	ArrayList<AsyncTask<InputStream, Long[], Void>> asyncTests;
	private static final int MY_NOTIFICATION_ID = 1;
	
	
    /**
     * Minimum number of milliseconds between two MSG_UPDATE_STATUS messages sent from the progress
     * listener.
     */
    private static final int UPDATE_THRESHOLD = 100;
    View mView;
    ProgressBar mProgressBar;
    TextView mTxtSpeed;
    TextView mTxtProgress;
    ImageView mColor;
	
	Timer timer2;
	HttpURLConnection conn;
	SpeedInfo info;
	/**
	 * Set to 1 by the watchdog when the upload stalls, and read by MSG_ERROR to decide whether the
	 * bar is left indeterminate.
	 */
	int timeout=0;
	/**
	 * Heartbeat in System.nanoTime units, reset on every status message; the watchdog measures the
	 * stall against it.
	 */
	long startTime=0;
	String ip ="";
	String id = "";
	String name = "";
	String isScript = "";
	String recursive = "";
	String autoStart = "";
	int length;
	
	ExecutorService es;
	TestInfo test;
	int file_size; 
	String phoneNum = "";
	ScriptInfo script;
	String scriptName = "";
	boolean recursiveChecked = false;
	boolean parallelChecked = false;
	String scriptId = "";
	String testId="";
	Drawable drawable;
	AsyncTask<InputStream, Long[], Void> task;
	int testNum=0;
	String singleTest = "";
	
	   private final int MSG_UPDATE_STATUS = 0;
	    private final int MSG_UPDATE_CONNECTION_TIME = 1;
	    private final int MSG_COMPLETE_STATUS = 2;
	    private final int MSG_ERROR = 3;
	
    private DecimalFormat mDecimalFormater;
    private GoogleAnalytics mGaInstance;
    private Tracker mGaTracker;
    
    DescriptiveStatistics stats;
    
	
	public HTTPUpload_Transfer(View v,String testI, String phoneNum, Button btn_start_stop,
			NotificationManager notificationManager,Context con,boolean recursiveChecked,boolean parallelChecked,String scriptId1,ZKActivity View_Execution_Status,Drawable dr, ExecutorService ex, DatabaseHelper db1, int num, String singleTest) {

		  // The singleton's data is loaded before the script and test lookups below, which depend
		  // on it.
		  mDatabase = ZKDatabase.instance();
	        mDatabase.loadData();
		
		mView = v;
		es = ex;
		testId = testI;
		// The widgets are found inside the row view v, so each task drives only its own progress
		// bar, speed text and status icon.
		mProgressBar = (ProgressBar) v.findViewById(R.id.progressbar);
        mTxtSpeed = (TextView) v.findViewById(R.id.speed);
        mTxtProgress = (TextView) v.findViewById(R.id.progress);
        mColor = (ImageView) v.findViewById(R.id.color);
		this.notificationManager = notificationManager;
		this.btn_start_stop = btn_start_stop;
		this.phoneNum = phoneNum;
		this.scriptId = scriptId1;
		script = mDatabase.getScript(scriptId);
		scriptName = script.getScriptName();
		this.recursiveChecked = recursiveChecked;
		this.parallelChecked = parallelChecked;
		this.View_Execution_Status = View_Execution_Status;
		this.drawable = dr;
		db = db1;
		testNum = num;
		this.con = con;
		this.task=this;
		this.singleTest = singleTest;
		
		
           test = mDatabase.getTest(testI);
		  name = test.getTestName();
		  ip = test.getIP();
		  // The configured size in bytes; it drives both the file chosen below and the total shown
		  // in progress text.
		  uploadfilesize = new Long(test.getUploadFileSize());
		  recursive = test.getRecursive();	
		  
		  try{
			  
			
			  String rotation = mDatabase.get_fileRotationHTTPUpload();
			  
			  System.out.println("Rotation: " +rotation);
			  
			   // The stored counter is parsed as an integer; a value that is not a number throws
			   // and is reported through the outer catch as "Can't create upload file".
			   int _rotation = new Integer(rotation);
			  
			  // advance the upload file rotation counter, wrapping after 10
			  if(_rotation >= 10){
				  // The counter stays in 0..10: a stored "9" becomes 10 and is saved, and a stored
				  // "10" becomes 0.
				  _rotation = 0;
			  }else{
				  _rotation = _rotation + 1;
			  }
			  
				mDatabase.set_fileRotationHTTPUpload(new Integer(_rotation).toString());
				mDatabase.saveData();
				
				// pick the local test file that matches the configured upload size
				int ndx = 0;
		   // sizes and size_names are parallel arrays, so a match at sizes[i] selects the file
		   // named size_names[i]; for example 1048576 matches index 1 and selects "1M". If no size
		   // matches, ndx stays 0 and the "500K" file is used.
		   for(int i=0; i<size_names.length;i++){
			   if(sizes[i].equalsIgnoreCase(new Long(uploadfilesize).toString())){
				   ndx = i;
				   break;
			   }
		   }
			  System.out.println("Rotation: " +_rotation);
			  try{
			  // Files are expected in the app's private files directory, under the short size name
			  // with no extension.
			  file = new File(con.getFilesDir().getAbsolutePath() + "/" + size_names[ndx]);
			  }catch(Exception e){}
			  // A missing file only puts the error on screen; the task can still be executed
			  // afterwards.
			  if(file.exists()==false){
		    		errorString = "Upload file does not exist. \nPlease restart the app and initialize files. ";
		    		 // The SpeedInfo passed with every MSG_ERROR is never read by that handler
		    		 // case; only errorString is shown.
		    		 Message msg = Message.obtain(mHandler, MSG_ERROR, SpeedInfo.calculate(10, 20));
						msg.arg1=bytesIn;
						mHandler.sendMessage(msg);
		    	}
		  }catch(Exception e){
			  	errorString =  "Can't create upload file\r\n"+e.getLocalizedMessage();
			  	 Message msg = Message.obtain(mHandler, MSG_ERROR, SpeedInfo.calculate(10, 20));
					msg.arg1=bytesIn;
					mHandler.sendMessage(msg);
		  }
		

	}
	
	  /**
	   * One client per task; onCancelled and the cancel branch of the progress listener shut down
	   * its connection manager to end a running upload.
	   */
	  final HttpClient client = new DefaultHttpClient();
	  
	  HttpPost post;
		URL url;
		URLConnection urlConnection;
		InputStream in;
    	BufferedInputStream inbf;
    	int responseCode;
    	int statusCode=0;
    	long startCon;
    	long connectionLatency;
    	long start;
    	long updateStart;
    	long updateDelta;
    	long bytesInThreshold;
    	long totalBytesIn=0;
    	long filesize=0;
    	int bytesIn=0;
    	int testStopped=0;
    	 /**
    	  * Byte counts as decimal strings, matched by index to the file names in size_names below.
    	  */
    	 final String[] sizes = new String[] { "512000","1048576","2097152", "4194304", "8388608", "10485760","16777216","20971520","33554432","41943040","52428800","67108864","104857600","134217728","268435456","536870912","1073741824" };
    	 final String[] size_names = new String[] { "500K","1M","2M", "4M", "8M", "10M","16M","20M","32M","40M","50M","64M","100M","128M","256M","512M","1G" };
    	 String[] ftpUploadFileNames = new String[11];
    	 String[] httpUploadFileNames = new String[11];
    	
    	int stopped=0;
    	int progressBarStatus=0;
    	ProgressBar  progressBar1;
    	ProgressBar  progressBarFile;
    	 FileOutputStream fos = null;
    	RandomAccessFile uploadFile=null;
    	TelephonyManager tMgr =null;
    	
    	
    	ZKActivity View_Execution_Status;
    	long uploadfilesize;
    	
		Context con;
		File file;
    	
    	 boolean mobileNetworkTurnedOn = false;
	 
	 private Notification myNotification;
		 private NotificationManager notificationManager;
		
		/**
		 * The no-argument Handler binds to the looper of the thread that constructs the task, so
		 * all UI updates below run there even when they are sent from the upload or Timer threads.
		 */
		private final Handler mHandler = new Handler() {
	      
	        @Override
	        public void handleMessage(Message msg) {
	            switch (msg.what) {
	                case MSG_UPDATE_STATUS:
	                	// Each progress update resets the watchdog heartbeat, so the timeout fires
	                	// only after 7 seconds without progress.
	                	startTime=System.nanoTime();
	                	
	                    mColor.setImageResource(R.drawable.green);
	                    mTxtProgress.setVisibility(View.VISIBLE);
	                    mTxtSpeed.setVisibility(View.VISIBLE);
	                    mProgressBar.setIndeterminate(false);
	                    SpeedInfo info = (SpeedInfo) msg.obj;
	                    // Every interval speed is recorded so that completion can report the mean.
	                    stats.addValue(info.kilobits);
	                    mTxtSpeed.setText("Upload Speed " + mDecimalFormater.format(info.kilobits) + " kbps");
	                    mTxtProgress.setText("Uploaded " + mDecimalFormater.format(msg.arg2) + " bytes of " +mDecimalFormater.format(uploadfilesize) + " bytes");
	                    // The percentage comes from the byte count in arg2, not from arg1; for
	                    // example 524288 of 1048576 bytes gives 50.
	                    Double current = new Double(msg.arg2);
	                    Double total = new Double( Math.round(uploadfilesize));
	                    Double arg1 = (current/total)*(double)100;
	                    mProgressBar.setProgress(new Long(Math.round(arg1)).intValue());
	                    break;    
	                    
	                case MSG_UPDATE_CONNECTION_TIME:
	                	startTime=System.nanoTime();
	                	  
	                	 // The watchdog is created here, so the complete and error cases that
	                	 // cancel timer2 depend on this message being handled first;
	                	 // doInBackground sends it before the upload starts.
	                	 timer2 = new Timer();
	                	 
	                	 // watchdog: reports a timeout once no progress update arrived for 7 seconds
	            	    timer2.schedule(new TimerTask() {
	            	        @Override
	            	        public void run() {
	  
	            	        	double seconds;
	            	        	 long a=System.nanoTime()-startTime;
	            	        	 double c = 1000000000;
	            	        	 // Nanoseconds are divided by 1e9 to get seconds since the last
	            	        	 // heartbeat; the task first runs after 1 second and then every
	            	        	 // second.
	            	        	 seconds = a/c;
	            	        	System.out.println("seconds: "+seconds + "test num: "+testNum);
	            	        	if(seconds>=7){
	            	        		
	            	        		timeout=1;
	            	        		// The shared errorString is written here on the Timer thread,
	            	        		// and the handler shows whichever value was written last when
	            	        		// MSG_ERROR arrives.
	            	        		errorString = "HTTP client timed out. \nTrying to restart test.";
	            	        		
	            	        		  Message msg2 = Message.obtain(mHandler, MSG_ERROR, SpeedInfo.calculate(10, 20));
	            	  				msg2.arg1=bytesIn;
	            	  				mHandler.sendMessage(msg2);
	            	        		
	            	        	}
	            	        	
	            	        	  }
	            	     }, 1000, 1000);
	        	    
	                    break;
	                case MSG_COMPLETE_STATUS:
					   
					   // The mean of an empty DescriptiveStatistics is NaN, which means no
					   // interval was ever reported; the single SpeedInfo carried by the
					   // completion message is shown instead.
					   if (!Double.isNaN(stats.getMean())) {
	                        mTxtSpeed.setText("Uploaded " + mDecimalFormater.format(msg.arg1) + " bytes @ " + mDecimalFormater.format(stats.getMean()) + " kbps");
	                    } else {
	                        final SpeedInfo info1 = (SpeedInfo) msg.obj;
	                        mTxtSpeed.setText("Uploaded " + mDecimalFormater.format(msg.arg1) + " bytes @ " + mDecimalFormater.format(info1.kilobits) + " kbps");
	                    }
					   
					   mTxtProgress.setText("Uploaded " + mDecimalFormater.format(msg.arg1) + " bytes of " + mDecimalFormater.format(uploadfilesize) + " bytes");
					   mProgressBar.setProgress(100);
					   mColor.setImageResource(R.drawable.blue);
		                    // Only sequential recursive runs restore the progress drawable
		                    // supplied by the caller.
		                    if(!parallelChecked&&recursiveChecked){
		                  	  mProgressBar.setProgressDrawable(drawable);
		                    }

		                    timer2.cancel();

	                    break;
	                case MSG_ERROR:
	                	// The null check covers errors raised before MSG_UPDATE_CONNECTION_TIME
	                	// has created the watchdog, for example in the constructor or during the
	                	// probe.
	                	if (timer2 != null)
	                		timer2.cancel();
	               		mTxtProgress.setVisibility(View.GONE);
	               		mTxtSpeed.setText(errorString);
	               		mColor.setImageResource(R.drawable.red);
	               		// A timeout leaves the bar spinning, while other errors show a static bar.
	               		if(timeout==1){
	               			mProgressBar.setIndeterminate(true);
	               		}else{
	               			mProgressBar.setIndeterminate(false);
	               		}
	                    break;
	                default:
	                    super.handleMessage(msg);
	            }
	        }
	 };
	 Button btn_start_stop;
	 DatabaseHelper db;
	 private ZKDatabase mDatabase;
	 
	 public String getType(){
		 return "HTTP Upload";
	 }
	 
	 /**
	  * Must be called before the task finishes, because onPostExecute walks this list.
	  */
	 public void setAsyncArray(ArrayList<AsyncTask<InputStream, Long[], Void>> asyncTests){
		 this.asyncTests = asyncTests;
	 }
	 
	 
	 @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        stats = new DescriptiveStatistics();
	        mDecimalFormater = new DecimalFormat("###,###.##");
	    }
	 
	 @Override
	    protected void onCancelled() {
	        super.onCancelled();

	        // Shutting down the connection manager aborts the client.execute call that is blocked
	        // in doInBackground.
	        client.getConnectionManager().shutdown();
	       
	        mProgressBar.setIndeterminate(false);
	        mProgressBar.setProgress(0);
	        mProgressBar.setProgressDrawable(drawable);
	        mTxtProgress.setVisibility(View.VISIBLE);
	        mColor.setImageResource(R.drawable.blue);
	        mTxtSpeed.setText("");
	        mTxtProgress.setText("Test Stopped");
	       
	       // timer2 is still null if the task is cancelled before the watchdog starts, so the
	       // exception is swallowed.
	       try{
	        timer2.cancel();
	       }catch(Exception ex){}
	 
	 }
       
	 
	@Override
	protected Void doInBackground(InputStream... params) {
	  	// doInBackground runs off the UI thread, so widget changes are posted to the bar's thread.
	  	mProgressBar.post(new Runnable() { public void run() { mProgressBar.setIndeterminate(true); } });
    	
    	try {
 
			// Waits 2 seconds before the server is probed.
			Thread.sleep(2000);
		}catch(InterruptedException e){
			e.printStackTrace();
		}
    	
    	HttpContext httpContext;
    	           try{
					// The probe is a plain HTTP connection to the same host as the upload, with a
					// 15-second connect timeout; only a 200 response lets the upload go ahead.
					String downloadFileUrl = "http://"+ip;
						url = new URL(downloadFileUrl);
						 urlConnection = url.openConnection();
						 
						 urlConnection.setConnectTimeout(15 * 1000);
				
							urlConnection.connect();
							
							 responseCode = ((HttpURLConnection) urlConnection).getResponseCode();
							 ((HttpURLConnection) urlConnection).disconnect();
							 if(responseCode!=200){
		                        	 System.out.println("HttpURLConnection Error");
		                        		// The status code is combined with its reason phrase, for
		                        		// example 404 gives "404 Not Found".
		                        		errorString=new Long(responseCode).toString() +" "+getErrorDescription(responseCode);
		                        		  Message msg = Message.obtain(mHandler, MSG_ERROR, SpeedInfo.calculate(10, 20));
								    	    msg.arg1=bytesIn;
								    	    mHandler.sendMessage(msg);
								    	    return null;
							 }
							 
								        System.out.println("Successfully Connected");
								        stopped=0;
		                             	mProgressBar.post(new Runnable() { public void run() { mProgressBar.setIndeterminate(false); } });
		                             	// The client is set to HTTP/1.1 before the POST is built.
		                             	client.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		                       
		                                post = new HttpPost("http://"+ip);
		                       
		                                httpContext = new BasicHttpContext();
		                       
		                                info = new SpeedInfo();
		                                 startCon = System.currentTimeMillis();
										// connectionLatency is the gap between two back-to-back
										// clock reads and is sent as arg1 of the connection
										// message.
										connectionLatency = System.currentTimeMillis() - startCon;
										
										
		                                start = System.currentTimeMillis();
		                                updateStart = System.currentTimeMillis();
		                                
		                              
		                                // This message starts the watchdog on the handler thread.
		                                Message msg = Message.obtain(mHandler, MSG_UPDATE_CONNECTION_TIME);
										msg.arg1=(int)connectionLatency;
										mHandler.sendMessage(msg);
			
					} catch (Exception ex) {
						ex.printStackTrace();
						// For an exception, the on-screen text is the exception message itself.
						errorString = ex.getMessage();
			
							 Message msg = Message.obtain(mHandler, MSG_ERROR, SpeedInfo.calculate(10, 20));
				    	    msg.arg1=bytesIn;
				    	    mHandler.sendMessage(msg);
			
						return null;	
						}
		
					
			try {

			   CustomMultiPartEntity multipartContent = new CustomMultiPartEntity(new CustomMultiPartEntity.ProgressListener() {
		            int step = 0;
		          int counter=0;
		          long  difference1=0;
		          long  difference2=0;
		          long  difference3=0;
		       
					@Override
					public void transferred(long num) {
						
						// every third callback takes the byte delta between the previous two
						if(step == 0) {
							step = 1;
							
							difference1=num;
						}
						else if(step == 1) {
							step = 2;
							difference2=num;
						}
						else if(step==2){ 
							step = 0;
							difference3=difference2-difference1;
					
						}
						
						totalBytesIn =num;
			             bytesInThreshold += difference3;
			             
			              // updateDelta is recomputed only after this check, so each test uses the
			              // elapsed time measured at the previous callback.
			              if(updateDelta>=UPDATE_THRESHOLD){
			                  // file_size is the divisor of this percentage, which goes out in
			                  // arg1; the handler ignores arg1 and computes its own percentage
			                  // from arg2.
			                  int progress = (int)(((double)(totalBytesIn) /  (double)(file_size) * 100));
			                  Message msg = Message.obtain(mHandler, MSG_UPDATE_STATUS,
			                          SpeedInfo.calculate(updateDelta,bytesInThreshold));
			                  msg.arg1= progress;
			                  // The byte count travels as an int in arg2, so counts above
			                  // Integer.MAX_VALUE would wrap.
			                  msg.arg2=new Long(totalBytesIn).intValue();
			                  mHandler.sendMessage(msg);
			                  updateStart = System.currentTimeMillis();
			                  bytesInThreshold =0;  
			              }                   
			              updateDelta = System.currentTimeMillis() - updateStart;
			           
						// Cancellation is checked from inside the stream callback, because the
						// blocking execute call gives the task no other chance to stop the
						// transfer.
						if(isCancelled()){
	     				
	     					 long downloadTime = System.currentTimeMillis() - updateStart;
	     					 // Keeps the elapsed time passed to SpeedInfo.calculate at least 1 ms
	     					 // when the last update happened in the same millisecond.
	     					 if(downloadTime==0){
	     						 downloadTime = 1;
	     					 }
	     					client.getConnectionManager().shutdown();
	     				     Message msg2 = Message.obtain(mHandler, MSG_COMPLETE_STATUS,
		         							SpeedInfo.calculate(downloadTime, num));
	         				 msg2.arg1=new Long(num).intValue();
	         				 mHandler.sendMessage(msg2);
	     					
	     				}
						else if (num >= (file.length())) {
							
							long fileLength = new Long(uploadfilesize).intValue();
								long downloadTime = System.currentTimeMillis() - updateStart;
		     					 if(downloadTime==0){
		     						 downloadTime = 1;
		     					 }
		         				 Message msg = Message.obtain(mHandler, MSG_COMPLETE_STATUS,
		         							SpeedInfo.calculate(downloadTime, fileLength));
		         				 msg.arg1=new Long(fileLength).intValue();
		         				 mHandler.sendMessage(msg);
							
						}
					}
		            });
		            
			   			// The request carries two parts: the file as binary data under
			   			// "uploadedfile", and a text field "name" whose value is "uploadedfile".
			   			FileBody fb = new FileBody(file,"application/octet-stream");
			   			multipartContent.addPart("uploadedfile",fb);
		            	multipartContent.addPart("name", new StringBody("uploadedfile"));
		            	
		    			post.setEntity(multipartContent);
		    			
		    			// This call blocks until the whole entity is sent and the response headers
		    			// arrive; the listener above fires during the send.
		    			HttpResponse response = client.execute(post, httpContext);
		    			
		    			
		    			StatusLine statusLine3 = response.getStatusLine();
		    			statusCode=statusLine3.getStatusCode();
		    			
		    			if(statusCode==200){
		    				HttpEntity entity=response.getEntity();
		    				// On success the response body is read to its end so that the
		    				// connection is released.
		    				entity.consumeContent();
		    			}else{
		    				errorString=new Long(statusCode).toString() +" "+getErrorDescription(statusCode);
		    				 Message msg = Message.obtain(mHandler, MSG_ERROR, SpeedInfo.calculate(10, 20));
					    	    msg.arg1=bytesIn;
					    	    mHandler.sendMessage(msg);
		    			}
		                
		            }catch(Exception ex){
		            	errorString = ex.getMessage();
		            	Message msg = Message.obtain(mHandler, MSG_ERROR, SpeedInfo.calculate(10, 20));
		            	msg.arg1=bytesIn;
		            	mHandler.sendMessage(msg);
		            }
    	
    	return null;
	}
	
	
	
	
	/**
	 * Returns the reason phrase for the listed HTTP status codes and an empty string for any other
	 * code, so an unlisted 418 produces the message "418 ".
	 */
	public String getErrorDescription(int error){
		String errorString = "";
		if(error==100){
			errorString = "Continue";
		}else if(error==101){
			errorString = "Switching Protocols";
		}else if(error==200){
			errorString = "OK";
		}else if(error==201){
			errorString = "Created";
		}else if(error==202){
			errorString = "Accepted";
		}else if(error==203){
			errorString = "Partial Information";
		}else if(error==204){
			errorString = "No Content";
		}else if(error==205){
			errorString = "Reset Content";
		}else if(error==206){
			errorString = "Partial Content";
		}else if(error==300){
			errorString = "Multiple Choices";
		}else if(error==301){
			errorString = "Moved Permanently";
		}else if(error==302){
			errorString = "Moved Temporarily";
		}else if(error==303){
			errorString = "See Other";
		}else if(error==304){
			errorString = "Not Modified";
		}else if(error==305){
			errorString = "Use Proxy";
		}else if(error==400){
			errorString = "Bad Request";
		}else if(error==401){
			errorString = "Unauthorized";
		}else if(error==402){
			errorString = "Payment Required";
		}else if(error==403){
			errorString = "Forbidden";
		}else if(error==404){
			errorString = "Not Found";
		}else if(error==405){
			errorString = "Method Not Allowed";
		}else if(error==406){
			errorString = "Not Acceptable";
		}else if(error==407){
			errorString = "Proxy Authentication Require ";
		}else if(error==408){
			errorString = "Request Time-Out";
		}else if(error==409){
			errorString = "Conflict";
		}else if(error==410){
			errorString = "Gone";
		}else if(error==411){
			errorString = "Length Required";
		}else if(error==412){
			errorString = "Precondition Failed";
		}else if(error==413){
			errorString = "Request Entity Too Large";
		}else if(error==414){
			errorString = "Request-URL Too Large";
		}else if(error==415){
			errorString = "Unsupported Media Type ";
		}else if(error==500){
			errorString = "Server Error";
		}else if(error==501){
			errorString = "Not Implemented";
		}else if(error==502){
			errorString = "Bad Gateway";
		}else if(error==503){
			errorString = "Out of Resources";
		}else if(error==504){
			errorString = "Gateway Time-Out";
		}else if(error==505){
			errorString = "HTTP Version not supported";
		}
		
		return errorString;
	}
	

		/**
		 * Holds the text shown by the MSG_ERROR case. It is written by the constructor, the
		 * background thread and the watchdog thread.
		 */
		String errorString="";
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		try{
			// Sequential runs chain the tasks; parallel runs that are not recursive do nothing
			// here.
			if(!parallelChecked){
				// sequential run: start the next test, or relaunch the script after the last one
				System.out.println("HTTPUPLOAD_TRANSFER==>: recursive script level " + recursiveChecked);
				for(int i=0; i<asyncTests.size(); i++){
					// The successor is started with execute, so sequential tests run one after
					// another on AsyncTask's default executor.
					if(asyncTests.get(i)==this && i+1<asyncTests.size()){
						asyncTests.get(i+1).execute(new InputStream[0]);
						return;
					}
					// This branch fires only when the loop reaches the last entry without having
					// started a successor. It relaunches the activity for the same script with
					// autoStart "true" and closes the current one.
					if(i+1>=asyncTests.size() && recursiveChecked){
						Intent intent = new Intent(con, View_Execution_Status.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("id", scriptId);
						intent.putExtra("autoStart", "true");
						intent.putExtra("recursiveChecked", (new Boolean(recursiveChecked)).toString());
						intent.putExtra("singleTest", singleTest);
						View_Execution_Status.startActivity(intent);
						View_Execution_Status.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						View_Execution_Status.finish();
					}
				}
			}else if(parallelChecked && recursiveChecked){
				// parallel recursive run: replace this task with a fresh one and start it again
				for(int i=0; i<asyncTests.size(); i++){
					if(asyncTests.get(i)==this){
						// An AsyncTask can run only once, so a parallel recursive run builds a new
						// task with the same arguments, swaps it into this slot and starts it on
						// the shared executor es.
						HTTPUpload_Transfer transferTest = new HTTPUpload_Transfer(mView, testId, phoneNum, btn_start_stop, notificationManager, con, recursiveChecked, parallelChecked, scriptId, View_Execution_Status, drawable, es, db, testNum, singleTest);
						asyncTests.set(i, transferTest);
						transferTest.setAsyncArray(asyncTests);
						asyncTests.get(i).executeOnExecutor(es, new InputStream[0]);
					}
				}
			}
		}catch(Exception e){}
	}
	}
