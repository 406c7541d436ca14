/*
 * Runs a timed HTTP upload test for one stored test record and shows the speed while it runs.
 * onCreate loads the test by its "id" extra and picks a local file by the configured upload size.
 * The start button launches an HTTPTransfer task that first probes the server with a plain
 * request, then posts the file as multipart. A progress listener turns byte counts into Handler
 * messages, and the Handler updates the screen, records kbps samples in stats and writes result
 * rows to the database. Failures are returned through errorString to onPostExecute, which retries
 * recursive tests by relaunching this activity and sends other tests back to the test list.
 */
package com.zk.metrics.test;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.zk.metrics.MainMenuList;
import com.zk.metrics.R;
import com.zk.metrics.View_All_Tests_List;
import com.zk.metrics.database.DTMessage;
import com.zk.metrics.database.DatabaseHelper;
import com.zk.metrics.database.TestInfo;
import com.zk.metrics.database.ZKDatabase;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class HttpUploadTest extends Activity{
	private String Tag = "HTTP_File_Upload";
	
	String ip = "";
	String id = "";
	String name = "";
	String isScript = "";
	String recursive = "";
	String autoStart = "";
	private ZKDatabase mDatabase;
	URL url;
	URLConnection urlConnection;
	long uploadfilesize = 0;
	
	/**
	 * Values for Message.what read by mHandler; MSG_ERROR_STATUS has no case there and would fall
	 * to the default branch.
	 */
	private final int MSG_UPDATE_STATUS = 0;
	private final int MSG_UPDATE_CONNECTION_TIME = 1;
	private final int MSG_COMPLETE_STATUS = 2;
	private final int MSG_ERROR_STATUS = 3;

	DatabaseHelper db;
	TextView txt_executing;
	ImageView img_executing;
	private Notification myNotification;
    private NotificationManager notificationManager;
    private static final int MY_NOTIFICATION_ID=1;
    Context context;
	
	int bufferSize;
	byte[] buffer;
	int bytesRead;
	int bytesAvailable;

	String lineEnd =  "\r\n";
	String twoHyphens =  "--";
	String boundary =  "*****";
	int maxBufferSize = 20;
	
	HttpPost post;
	SpeedInfo info;
	ProgressBar progressBar1;
	static final int TOAST_ERROR_REQUEST=1;
	RandomAccessFile uploadFile;
	HttpURLConnection conn;
	/**
	 * Replaced by a fresh HTTPTransfer on each start, because an AsyncTask instance can be
	 * executed only once.
	 */
	HTTPTransfer mTask=new HTTPTransfer();

	TelephonyManager tMgr=null;
	/**
	 * Eleven names built in onCreate from the phone's line number.
	 */
	String[] httpUploadFileNames = new String[11];
	File file;
	ProgressBar progressBarFile;
	/**
	 * Set to 1 by a user stop or a completed run; after that the start button relaunches the
	 * activity instead of starting another transfer.
	 */
	int stopped=0;
	long start;
	
	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;
	
	private Button mBtnStart;
	private Button mBtnStop;
	private TextView mTxtSpeed;
	private TextView mTxtConnectionSpeed;
	private TextView mTxtProgress;
	private DecimalFormat mDecimalFormater;
	AlertDialog.Builder builder;

	/**
	 * Minimum milliseconds between speed updates sent from the progress listener.
	 */
	private static final int UPDATE_THRESHOLD = 100;
	/**
	 * Multiplying bytes by 1/128 gives kilobits (8 bits per byte, 1024 bits per kilobit); the next
	 * constant divides kilobits by 1024.
	 */
	private static final double BYTE_TO_KILOBIT = 0.0078125;
	private static final double KILOBIT_TO_MEGABIT = 0.0009765625;
	/**
	 * One client per activity instance; stopping, cancelling and onDestroy shut down its
	 * connection manager.
	 */
	final HttpClient client = new DefaultHttpClient();
	
	/**
	 * Created anew on each start and fed one kbps sample per MSG_UPDATE_STATUS; its mean is the
	 * reported average.
	 */
	DescriptiveStatistics stats;
	/**
	 * Set when start is pressed without mobile data, so that onResume reloads the activity after
	 * the user returns from enabling it.
	 */
	boolean  mobileNetworkTurnedOn=false;
	
	int statusCode=0;
	int responseCode=0;
	/**
	 * Empty means success; any non-empty text makes onPostExecute show an error and navigate away.
	 */
	String errorString="";
	long totalBytesIn=0;
	long startCon=0;
	long connectionLatency=0;
	long updateStart;
	long updateDelta;
	long bytesInThreshold;
	int length=0;
	TestInfo test;
	int file_size=0;
	/**
	 * Parallel to size_names by index, so both arrays hold 17 entries; sizes are byte counts as
	 * strings, compared with the test's upload size.
	 */
	final String[] sizes = {"512000", "1048576", "2097152", "4194304",
			"8388608", "10485760", "16777216", "20971520", "33554432",
			"41943040", "52428800", "67108864", "104857600", "134217728",
			"268435456", "536870912", "1073741824"};
	final String[] size_names = {"500K", "1M", "2M", "4M", "8M", "10M", "16M",
			"20M", "32M", "40M", "50M", "64M", "100M", "128M", "256M", "512M",
			"1G"};

	/**
	 * Order matters: the layout must be set before views are looked up, and the test must be
	 * loaded before the upload file is chosen and bindListeners runs, since auto-start clicks the
	 * start button at the end.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        db=new DatabaseHelper(this);
        mGaInstance = GoogleAnalytics.getInstance(this);
        mGaTracker = mGaInstance.getTracker("UA-00000000-0");

    	setContentView(R.layout.execute_http_upload_test);
    	context = getApplicationContext();
        View header = findViewById(R.id.loginHeader);
        TextView titleView = (TextView) header.findViewById(R.id.headerTitle);
        
    	img_executing = (ImageView)header.findViewById(R.id.executing);
    	img_executing.setVisibility(View.GONE);
    	txt_executing = (TextView)header.findViewById(R.id.executingText);
    	txt_executing.setVisibility(View.GONE);

    	// getLine1Number may return null or an empty value on some devices, and that text then
    	// goes straight into the file names.
    	tMgr =(TelephonyManager)this.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
    	String phoneNum = tMgr.getLine1Number();
    	for (int i=0;i<11;i++)
    	{
    		httpUploadFileNames[i] = "HTTPUpload"+i+"-"+phoneNum+".txt";
    	}
    	
    	progressBar1 = (ProgressBar)findViewById(R.id.progressbar1);
    	progressBar1.setProgress(0);
    	progressBar1.setMax(100);
    	progressBarFile = (ProgressBar)findViewById(R.id.progressbarfile);
    	progressBarFile.setIndeterminate(true);
    	progressBarFile.setVisibility(View.GONE);
    	builder = new AlertDialog.Builder(HttpUploadTest.this);
    	mDecimalFormater = new DecimalFormat("###,###.##");
      
        // Each lookup is wrapped on its own, so a missing extras bundle leaves that field at its
        // default rather than failing onCreate.
        Bundle extras = getIntent().getExtras();
        try { id = extras.getString("id");}catch(Exception Ex){}
        try { isScript = extras.getString("isScript");}catch(Exception Ex){}
        try { autoStart = extras.getString("autoStart");}catch(Exception Ex){}
        
        ZKDatabase.createDatabase(this);
        mDatabase = ZKDatabase.instance();
        mDatabase.loadData();

		// With an empty id no test is loaded and test stays null, so name, ip and upload size keep
		// their defaults.
		if (!id.equalsIgnoreCase("")){
	        test = mDatabase.getTest(id);
	        name = test.getTestName();
	        ip = test.getIP();
	    	uploadfilesize = test.getUploadFileSize();
	    	recursive = test.getRecursive();
		}
        
		try{
	    	// The stored counter cycles 0 to 10: "3" becomes 4 and "10" wraps to 0, and the new
	    	// value is saved before the file is chosen.
	    	String rotation = mDatabase.get_fileRotationHTTPUpload();
			int _rotation = new Integer(rotation);

			System.out.println("Test Recursive: " + recursive);
			if (_rotation>=10)
				_rotation = 0;	
			else
				_rotation++;		
			// Maps the byte size to a file name, for example 4194304 matches index 3 and selects
			// "4M"; a size not in the list keeps index 0, "500K".
			int ndx = 0;
			for (int i=0;i<size_names.length;i++)
			{
				if (sizes[i].equalsIgnoreCase(new Long(uploadfilesize).toString()))
				{
					ndx = i;
					break;
				}
			}
			mDatabase.set_fileRotationHTTPUpload(new Integer(_rotation).toString());
			mDatabase.saveData();
			try {
				file = new File(getApplicationContext().getFilesDir().getAbsolutePath()+"/"+size_names[ndx]);
			}
			catch (Exception ex){}
		    // Send the user back to the test list if the upload file does not exist.
			if (!file.exists()){
				showToastError("Upload file does not exist. \nPlease restart the app and initialize files. ");
				Intent i = new Intent(this,View_All_Tests_List.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				i.putExtra("autoStart","false");
				i.putExtra("id", id);
    			startActivity(i);
    			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				finish();
			}
        }
        catch(Exception ex){errorString = "Can't create upload file\r\n"+ ex.getLocalizedMessage(); showToastError(errorString);}
        
	    titleView.setText("HTTP Upload");    
	    Button btn_main_menu = (Button)header.findViewById(R.id.mainmenu);
	    btn_main_menu.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
                if (mTask.getStatus()== AsyncTask.Status.RUNNING)
                	mTask.cancel(true);
	    	    Intent i = new Intent(getApplicationContext(),MainMenuList.class);
			    i.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
    			startActivity(i);
    			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			    finish();
		    }		
		});	 
	    
        bindListeners();   
	    
        // Auto-start goes through the same click handler as a manual start, so the Wi-Fi and
        // mobile data checks still apply.
        if("true".equalsIgnoreCase(autoStart)){
        	mBtnStart.performClick();
        	progressBarFile.setVisibility(View.VISIBLE);
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); 
    }
	
	/**
	 * Restarts this screen with the same id once the user comes back after the mobile data prompt,
	 * giving a fresh instance.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(mobileNetworkTurnedOn) {
	        Intent i = new Intent(this,HttpUploadTest.class);
			i.putExtra("id", id);
			startActivity(i);
	    	overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			finish();
		}
	}
		
    /**
     * Must run before any performClick, because it assigns mBtnStart and the text views used by
     * the handler.
     */
    private void bindListeners() {
        mBtnStart = (Button) findViewById(R.id.btnStart);
        mBtnStop = (Button) findViewById(R.id.btnStop);
        mBtnStop.setVisibility(View.GONE);
        mTxtSpeed = (TextView) findViewById(R.id.speed);
        mTxtConnectionSpeed = (TextView) findViewById(R.id.connectionspeeed);
        mTxtConnectionSpeed.setVisibility(View.GONE);
        mTxtProgress = (TextView) findViewById(R.id.progress);
        
        mBtnStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Wi-Fi is checked first, so a device on Wi-Fi gets that message even if mobile
				// data is off.
				if (NetworkAPI.isWiFiConnected(getApplicationContext())){
					showToastError("Wi-Fi Connection Detected\r\nPlease disable your Wi-Fi and switch to your cellular network");
				}
				else if (!isMobileDataEnabled()){
					showToastError("Mobile Data Not Enabled\r\nPlease enable your mobile data on your cellular network");
					mobileNetworkTurnedOn = true;
				}
				else{
					// The handler relabels the button "Stop Test" on the first speed update, so
					// the same button also stops a running test.
					if (mBtnStart.getText().toString().equalsIgnoreCase("Stop Test")){
						mTask.cancel(true);	
						mTxtSpeed.setText("Test Stopped");
						stopped = 1;
						client.getConnectionManager().shutdown();
					}
					// A stopped or finished test is not rerun in place; the activity is relaunched
					// with auto-start off, since this instance's client has been shut down.
					if(stopped == 1) {
				        Intent i = new Intent(getApplicationContext(),HttpUploadTest.class);
						i.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						i.putExtra("id", id);
						i.putExtra("autoStart", "false");
						startActivity(i);
				    	overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						finish();
					} else {
						mTxtSpeed.setText("Test started");
			            stats = new DescriptiveStatistics();
						mTask=new HTTPTransfer(); 
						mTask.execute();
					}
				}
			}
		});
    }
    
	/**
	 * Back presses are ignored; the main menu button is the way out, and it cancels a running task
	 * first.
	 */
	@Override
	public void onBackPressed() {}
	
	/**
	 * Posts to the UI thread so it can be called from doInBackground; it uses the application
	 * context saved in onCreate.
	 */
	public void showToastError(final String error)
	{
		runOnUiThread(new Runnable() {
			  public void run() {
				    Toast toast = Toast.makeText(context, error, Toast.LENGTH_LONG);
		        	toast.setGravity(Gravity.CENTER, 0, 0);
		        	toast.show();
		        	return;
		            }
			  }); 
	}
	
	/**
	 * Maps an HTTP status code to its reason phrase for error messages; any code not listed gives
	 * an empty string.
	 */
	public String getErrorDescription(int error){
		String description = "";
		if(error == 100)
			description = "Continue";
		else if(error == 101)
			description = "Switching Protocols";
		else if(error == 200)
			description = "OK";
		else if(error == 201)
			description = "Created";
		else if(error == 202)
			description = "Accepted";
		else if(error == 203)
			description = "Partial Information";
		else if(error == 204)
			description = "No Content";
		else if(error == 205)
			description = "Reset Content";
		else if(error == 206)
			description = "Partial Content";
		else if(error == 300)
			description = "Multiple Choices";
		else if(error == 301)
			description = "Moved Permanently";
		else if(error == 302)
			description = "Moved Temporarily";
		else if(error == 303)
			description = "See Other";
		else if(error == 304)
			description = "Not Modified";
		else if(error == 305)
			description = "Use Proxy";
		else if(error == 400)
			description = "Bad Request";
		else if(error == 401)
			description = "Unauthorized";
		else if(error == 402)
			description = "Payment Required";
		else if(error == 403)
			description = "Forbidden";
		else if(error == 404)
			description = "Not Found";
		else if(error == 405)
			description = "Method Not Allowed";
		else if(error == 406)
			description = "Not Acceptable";
		else if(error == 407)
			description = "Proxy Authentication Require ";
		else if(error == 408)
			description = "Request Time-Out";
		else if(error == 409)
			description = "Conflict";
		else if(error == 410)
			description = "Gone";
		else if(error == 411)
			description = "Length Required";
		else if(error == 412)
			description = "Precondition Failed";
		else if(error == 413)
			description = "Request Entity Too Large";
		else if(error == 414)
			description = "Request-URL Too Large";
		else if(error == 415)
			description = "Unsupported Media Type ";
		else if(error == 500)
			description = "Server Error";
		else if(error == 501)
			description = "Not Implemented";
		else if(error == 502)
			description = "Bad Gateway";
		else if(error == 503)
			description = "Out of Resources";
		else if(error == 504)
			description = "Gateway Time-Out";
		else if(error == 505)
			description = "HTTP Version not supported";
		return description;
	}

	@Override
	protected void onDestroy() {
	    super.onDestroy();
		client.getConnectionManager().shutdown();
	}
	
	/**
	 * Cancels the upload only when the screen is on, so a test keeps running when the screen turns
	 * off but stops when the user leaves with the screen on.
	 */
	@Override
	protected void onStop() {
		super.onStop();
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        boolean isScreenOn = powerManager.isScreenOn();
        if(isScreenOn){
        	mTask.cancel(true);
        }
	}
	
	/**
	 * Reads the ConnectivityManager's getMobileDataEnabled method by reflection; if the method is
	 * missing or the call throws, the result is false, which blocks the start.
	 */
	boolean isMobileDataEnabled(){
	    boolean mobileDataEnabled = false;
	    ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
	    try{
	        Class<?> cmClass = Class.forName(cm.getClass().getName());
	        Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
	        method.setAccessible(true);
	        mobileDataEnabled = (Boolean)method.invoke(cm);
	    } catch(Exception e){
	        // Some problem accessible private API
	    	mobileDataEnabled = false;
	    }
	    return mobileDataEnabled;
	}
	
	/**
	 * Runs on the main thread and receives the progress and completion messages posted by the
	 * upload listener.
	 */
	private final Handler mHandler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	    	switch (msg.what) {

	    		// The connection time message is accepted but changes nothing on screen.
	    		case MSG_UPDATE_CONNECTION_TIME:
	    			break;
		        case MSG_UPDATE_STATUS:
		        	runOnUiThread(new Runnable() {
		          	  public void run() {
		          		 mBtnStart.setEnabled(true); 
		          		 }
		          	}); 
		        	// This label is what lets the next button press act as a stop.
		        	mBtnStart.setText("Stop Test");
		        	progressBarFile.setVisibility(View.GONE);
		        	SpeedInfo info1= (SpeedInfo)msg.obj;
		        	// Each update adds one kbps sample, so the final average is over the samples
		        	// and is not weighted by time.
		        	stats.addValue(info1.kilobits);
		        	mTxtSpeed.setText("Upload Speed "+mDecimalFormater.format(info1.kilobits)+" kbps");
		        	mTxtProgress.setText("Uploaded "+ mDecimalFormater.format(msg.arg2) +" bytes "+"of "+ mDecimalFormater.format(uploadfilesize) +" bytes");
		        	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
		        	String date = df.format(Calendar.getInstance().getTime());
		        	mDatabase.getTest(id).getRecursive().equalsIgnoreCase("true");
		        	// The mean kbps times 1000 is stored in the result row, which is written on
		        	// every speed update, not once per test.
		        	Double bps = stats.getMean()*1000;
		        	
		        	// Marks the row "r" for recursive tests and "1" for a single run.
		        	String rec_exe_once = "1"; 
	 		        if (test.getRecursive().equalsIgnoreCase("true"))
	 		        	rec_exe_once = "r";

		        	db.addDTMessage(new DTMessage(
		        			test.getTestName(), "testname2","testname3","testname4","testname5","testname6","testname7",
		        			"Single",bps.toString(),"0","0","0","0","0","0","0","0","0","0","0","0","0",test.getType(),"testtype2","testtype3","testtype4","testtype5","testtype6","testtype7",date,
		        			"parralel_seq",rec_exe_once,"script_agg_down","script_agg_up","num_tests_in script",""));
		        	
		        	// Percent of the target size sent, for example 524288 of 1048576 bytes gives
		        	// 50.
		        	Double bytesDone = new Double(msg.arg2);
		            Double fileSize = new Double(Math.round(uploadfilesize));
		        	Double percent = (bytesDone / fileSize)*100;
		        	progressBar1.setProgress(new Long(Math.round(percent)).intValue());
		        	break;
		        // Can arrive from the listener either at full size or after cancellation.
		        case MSG_COMPLETE_STATUS:
		        	stopped =1;
		        	mBtnStart.setText("Start Test");
		        	// If no speed update came before completion, stats is empty and its mean is
		        	// NaN, so the speed from the completion message is shown instead.
		        	if (!Double.isNaN(stats.getMean())){
		        		mTxtSpeed.setText("Uploaded "+
			        			mDecimalFormater.format(msg.arg1)+" bytes @ "+
			        			mDecimalFormater.format(stats.getMean())+" kbps"); 
		        	}
		        	else {
		        		SpeedInfo info2= (SpeedInfo)msg.obj;
		        		mTxtSpeed.setText("Uploaded "+
			        			mDecimalFormater.format(msg.arg1)+" bytes @ "+
			        			mDecimalFormater.format(info2.kilobits)+" kbps");
		        	}
		        	mTxtProgress.setText("Uploaded "+ mDecimalFormater.format(msg.arg1) +" bytes "+"of "+ mDecimalFormater.format(uploadfilesize) +" bytes");
		        	progressBar1.setProgress(100);
		        	mBtnStart.setEnabled(true);
	            	mDatabase.setLastRunTest(id);
	            	mDatabase.saveData();            	
					// A row with only "Script Stop" set marks the end of this run in the message
					// table.
					db.addDTMessage(new DTMessage("Script Stop",
							"","","","","","","","","","",
							"","","","","","","","","","",
							"","","","","","","","","","",
							"","","","",""));
			    	// Recursive tests start again in a new auto-started instance unless the task
			    	// was cancelled, so a user stop ends the loop.
			    	if (mDatabase.getTest(id).getRecursive().equalsIgnoreCase("true") && mTask.isCancelled()==false){
			    	    Intent i = new Intent(getApplicationContext(),HttpUploadTest.class);
						i.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						i.putExtra("id", id);
						i.putExtra("autoStart", "true");
		    			startActivity(i);
		            	overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				    	finish();
				    	mTask.cancel(true);
			    	}
		        	break;
	            default:
	                super.handleMessage(msg);
	        }
	    }
	};
	
    /**
     * Runs the probe and the upload off the main thread; its results reach the UI only through
     * mHandler messages and errorString.
     */
    private class HTTPTransfer extends AsyncTask<InputStream, Long[], Void> {
        
    	@Override
    	protected void onPreExecute() 
    	{
    		super.onPreExecute();
    		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	}	
	    @Override
	    protected void onCancelled() 
	    {
	        super.onCancelled();
	        // this method will be running on UI thread
	        mTask.cancel(true);	
	        mBtnStart.setText("Start Test");
			client.getConnectionManager().shutdown();
	    }
		
		/**
		 * The button is disabled while connecting and re-enabled by the first speed update or by
		 * completion.
		 */
		@Override
		protected Void doInBackground(InputStream... Params) {
	    	runOnUiThread(new Runnable() {
	    		  public void run() {
	    			  mBtnStart.setEnabled(false);
	    			  }
	    		}); 
    		mDatabase.setLastRunTest(id);
            mDatabase.saveData();  

	    	String downloadFileUrl = null;
	    	HttpContext httpContext;
	    	
	        try{
		        // Probes the same address used for the upload; only a 200 answer lets the upload
		        // go on, and any other code becomes errorString after a 4 second pause.
		        downloadFileUrl= "http://"+ ip;
	           	url = new URL(downloadFileUrl);
	           	urlConnection = url.openConnection();
	           	urlConnection.setConnectTimeout(15000);
	           	urlConnection.connect();
	           	
	           	responseCode = ((HttpURLConnection)urlConnection).getResponseCode();
	           	((HttpURLConnection)urlConnection).disconnect();
	           	if(responseCode == HttpURLConnection.HTTP_OK){
	           		System.out.println("Successfully Connected");
	           		stopped = 0;
	           	}else{
	       			System.out.println("HttpURLConnection Error");
	           		errorString = responseCode +" " +getErrorDescription(responseCode);
	       			Thread.sleep(4000);
	           		return null;
           		}

	    		client.getParams().setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
		        post = new HttpPost("http://"+ip);
		        httpContext = new BasicHttpContext();
		        info=new SpeedInfo();
    			// startCon and connectionLatency are taken back to back, so the latency sent below
    			// is the gap between two clock reads.
    			startCon = System.currentTimeMillis();
    			connectionLatency = System.currentTimeMillis()-startCon;
    			// start and updateStart set the baseline for the first speed interval measured by
    			// the listener.
    			start = System.currentTimeMillis();
    			updateStart = System.currentTimeMillis();

		    	Message msgUpdateConnection=Message.obtain(mHandler,MSG_UPDATE_CONNECTION_TIME);
		        msgUpdateConnection.arg1=(int)connectionLatency;
		        mHandler.sendMessage(msgUpdateConnection);
	        }
	    	catch(Exception ex){ 	    		
	    		// A failure while connecting is handled here; for non-recursive tests this method
	    		// itself shows the error and leaves the screen.
	    		try{
	    			ex.printStackTrace();
		    		errorString = ex.getMessage();
		    	    if (!mDatabase.getTest(id).getRecursive().equalsIgnoreCase("true")){
					    System.out.println("Can't Connect");
		    			showToastError("Can't Connect\r\n"+ex.getMessage());
		    			try {
							Thread.sleep(2000);
						} catch (InterruptedException e) { e.printStackTrace(); }
			    	    Intent i = new Intent(HttpUploadTest.this,View_All_Tests_List.class);
			    	    i.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			    	    i.putExtra("autoStart", "false");
			    	    i.putExtra("id", id);
			    		startActivity(i);
		    			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						finish();
						// already shown and left: onPostExecute has nothing more to do
						errorString = "";
						return null;
		    	    }
		    	    else{
		    	    	// Recursive tests keep errorString so onPostExecute shows "Retrying..."
		    	    	// and relaunches.
		    	    	try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {e.printStackTrace();}
			    		errorString = ex.getMessage();
			    		return null;
				    }
	    		}
	    		catch(Exception exc) { exc.printStackTrace(); return null;}
	    	}

	        try{
	        	
	        	 // Multipart entity that reports upload progress.
	        CustomMultiPartEntity multipartContent = new CustomMultiPartEntity(new CustomMultiPartEntity.ProgressListener() {
	            // State kept per upload by this listener: phase cycles 0, 1, 2 over calls to
	            // estimate the byte step between calls, and completeSent stops a second full-size
	            // completion message.
	            int phase=0;
	            int step=0;
	            long difference1=0;
	            long difference2=0;
	            long difference3=0;
	            boolean completeSent=false;
	
	        	@Override
	            public void transferred(long num){
	                
	                // Only the third call of a cycle recomputes difference3; for calls at 1000,
	                // 3000 and 5000 bytes it becomes 2000, and it is 0 until then.
	                if(phase == 0){
	                	phase=1;
	                	difference1=num;
	                }else if(phase == 1){
	                	phase=2;
	                	difference2=num;
	                }else if(phase == 2){
	                	phase=0;
	                	difference3=difference2-difference1;
	                }
	            	
	            	totalBytesIn=num;
	            	// Adds the latest step estimate on every call, not the actual bytes since the
	            	// last update.
	            	bytesInThreshold+=difference3;
	            	// updateDelta is computed after this check, so the test uses the elapsed time
	            	// as of the previous call.
	            	if(updateDelta>=UPDATE_THRESHOLD)
					{	
						// file_size is never set in this class, so this progress value can be
						// infinite or NaN before the int cast; the handler computes its percent
						// from uploadfilesize instead.
						int progress =(int)((((double)totalBytesIn / (double) file_size) * 100));
			        	// The update speed comes from SpeedInfo.calculate over the interval's time
			        	// and estimated bytes, and the interval restarts after sending.
			        	Message msg=Message.obtain(mHandler,MSG_UPDATE_STATUS, SpeedInfo.calculate(updateDelta, bytesInThreshold));
			        	msg.arg1=progress;
			        	msg.arg2=new Long(totalBytesIn).intValue();
			        	mHandler.sendMessage(msg);
			        	updateStart = System.currentTimeMillis();				    	
			        	bytesInThreshold=0;
					}
	            	updateDelta = System.currentTimeMillis() - updateStart;
	            	
	            	// Once the task is cancelled, each further call shuts down the client and
	            	// reports the bytes sent so far as complete.
	            	if(isCancelled() == true){
	                    long downloadTime = (System.currentTimeMillis() - updateStart);
	                    if(downloadTime == 0){
	                    	downloadTime=1;
	                    }
	                    client.getConnectionManager().shutdown();
	                    Message msg3=Message.obtain(mHandler,MSG_COMPLETE_STATUS,calculate(downloadTime,num));
	                    msg3.arg1=new Long(num).intValue();
	                    mHandler.sendMessage(msg3);
	                }else if(num >= uploadfilesize && !completeSent){
	                	completeSent=true;
	                	long fileBytes = new Long(uploadfilesize).intValue();
	                    long downloadTime = (System.currentTimeMillis() - updateStart);
	                    if(downloadTime == 0){
	                    	downloadTime=1;
	                    }
	                    Message msg2=Message.obtain(mHandler,MSG_COMPLETE_STATUS,calculate(downloadTime,fileBytes));     		
	                    msg2.arg1=new Long(fileBytes).intValue();
	                    mHandler.sendMessage(msg2);
	                }
	            }
	        });
	        	// The file goes as a binary part named "uploadedfile", followed by a text part
	        	// "name"; byte counts include the multipart framing.
	        	multipartContent.addPart("uploadedfile", new FileBody(file, "application/octet-stream"));
	        	multipartContent.addPart("name", new StringBody("uploadedfile"));
            	    
	        	post.setEntity(multipartContent);
	        	// Blocks until the whole entity is sent and the response arrives, and the listener
	        	// fires as bytes are written.
	        	HttpResponse response = client.execute(post , httpContext);

	        	StatusLine statusLine = response.getStatusLine();
	        	statusCode=statusLine.getStatusCode();
	        	// On 200 the response body is consumed so the connection is released; other codes
	        	// set errorString after a 4 second pause.
	        	if(statusCode == HttpURLConnection.HTTP_OK){
	        		response.getEntity().consumeContent();
	        	}else{
	               	errorString = statusCode +" " +getErrorDescription(statusCode);
	       			Thread.sleep(4000);
           		}			
	        }
	        catch(Exception ex){
	        	// Some exceptions have a null message, so the class name is used to keep
	        	// errorString non-empty and trigger the error path.
	        	errorString = ex.getMessage() == null ? ex.toString() : ex.getMessage();
	        }
	        return null;	
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Only errors reach this branch, because a successful upload finishes through
			// MSG_COMPLETE_STATUS in the handler.
			if(!errorString.equalsIgnoreCase("")){
	    	    if (mDatabase.getTest(id).getRecursive().equalsIgnoreCase("true")){
	    	    	System.out.println("Can't Connect");
	    			showToastError("Can't Connect\r\n"+errorString + "\r\nRetrying...");
	    	        Intent i = new Intent(HttpUploadTest.this,HttpUploadTest.class);
	    	        i.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
	    	        i.putExtra("autoStart", "true");
	    	        i.putExtra("id", id);
	    			startActivity(i);
	    			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			    	finish();  
	    	    }
	    	    else if (!mDatabase.getTest(id).getRecursive().equalsIgnoreCase("true")){
	    	    	System.out.println("Can't Connect");
	    			showToastError("Can't Connect\r\n"+errorString);
	    	        Intent i = new Intent(HttpUploadTest.this,View_All_Tests_List.class);
	    	        i.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
	    			startActivity(i);
	    			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			    	finish();  
	    	     }
			}
				
		}
	}

	/**
	 * Reports a screen view to Google Analytics each time the activity becomes visible.
	 */
	@Override
	public void onStart() {
		super.onStart();
		mGaTracker.sendView("/HttpUploadTest");
	}
	
    /**
     * Converts bytes over milliseconds into a SpeedInfo; downloadTime must not be zero, which the
     * listener ensures by using 1.
     */
    private SpeedInfo calculate(final long downloadTime, final long bytesIn) {
        SpeedInfo info=new SpeedInfo();
        long bytespersecond;
        double kilobits;
        double megabits;

        // Integer division comes before the scaling: 1048576 bytes in 2000 ms gives 524 times
        // 1000, which is 524000 bytes/s, 4093.75 kbps and about 3.998 Mbps.
        bytespersecond=(bytesIn/downloadTime)*1000;
        kilobits=bytespersecond*BYTE_TO_KILOBIT;
        megabits=kilobits*KILOBIT_TO_MEGABIT;

        info.downspeed=bytespersecond;
        info.kilobits=kilobits;
        info.megabits=megabits;
        
        return info;
    }
}
