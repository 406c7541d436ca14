/*
 * Measures FTP upload speed as an Android AsyncTask, using the Apache Commons Net FTPClient and
 * the test and script settings loaded from ZKDatabase. doInBackground connects and logs in, and
 * changes to the configured folder when one is set. It then builds a temporary filler file of at
 * least the configured size and streams it to a rotating remote file name. While streaming it
 * posts speed samples to mHandler, which runs on the thread that built the task and updates the
 * progress bar, text views, colour icon and start/stop button. FTP teardown always runs on a
 * separate thread so network calls stay off that thread. setAsyncArray must be called before the
 * task finishes, because onPostExecute uses the shared task list either to start the next
 * sequential test or to re-run parallel recursive tests.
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
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.SocketException;
import java.nio.channels.Channels;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.ExecutorService;

import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;
import org.apache.commons.net.ftp.FTPClient;

public class FTPUpload_Transfer_apache extends AsyncTask<InputStream, Long[], Void>{
	
    /**
     * Created fresh in onPreExecute, so its mean covers only this run; every status and completion
     * message adds one kbps sample, and the speed text always shows the mean of all samples so
     * far.
     */
    private DescriptiveStatistics stats;

    private DecimalFormat mDecimalFormater;
	InputStream in;
	BufferedInputStream inbf;
	FileOutputStream fos = null;  
	int bytesIn = 0;
	int testStopped = 0;
	int progressBarStatus = 0;
	/**
	 * Message codes that doInBackground posts to mHandler; each selects one case in handleMessage.
	 */
	private final int MSG_UPDATE_STATUS = 0;
	private final int MSG_UPDATE_CONNECTION_TIME = 1;
	private final int MSG_COMPLETE_STATUS = 2;
	private final int MSG_ERROR = 3;
	/**
	 * Written by the background thread just before an MSG_ERROR is sent, then read by the handler
	 * to fill the speed text.
	 */
	String errorString = "";
	ProgressBar mProgressBar;
	TextView mTxtSpeed;
	TextView mTxtProgress;
	ImageView mColor;
	String phoneNum = "";
	RandomAccessFile uploadFile = null;
	ProgressBar progressBar1;
	ProgressBar progressBarFile;
	TelephonyManager tMgr = null;
	String[] ftpUploadFileNames = new String[11];

	private Tracker mGaTracker;
	private GoogleAnalytics mGaInstance;
	private NotificationManager notificationManager;
	private Notification myNotification;  
	private static final int MY_NOTIFICATION_ID=1;
	boolean mobileNetworkTurnedOn = false;
	TestInfo test = new TestInfo();
	private ZKDatabase mDatabase;

	
    private static final int UPDATE_THRESHOLD = 300;
    long filesize = 0L;
    int file_size = 0;
    int unknownHostError = 0;
    int cwdError = 0;

   

    
    String ip ="";
    String uploadfilesize = "";
    String downloadFileUrl = "";
    String user = "";
    String pass = "";
    String id = "";
    String name = "";
    String isScript = "";
    String recursive = "";
    String folderpath = "";
	String autoStart ="";
	String scriptName = "";
	String scriptId ="";
	boolean recursiveChecked = false;
	boolean parallelChecked = false;
	String testId = "";
	/**
	 * Ordered list of the script's tasks shared by every task in the run; this task's position in
	 * it decides which task onPostExecute starts next.
	 */
	ArrayList<AsyncTask<InputStream,Long[], Void>> asyncTests;
	Context con;
	ExecutorService es;
	ZKActivity View_Execution_Status;
	ScriptInfo script;
	Drawable drawable;
	DatabaseHelper db;
	OutputStream outputStream;
	InputStream input1;
	int testNum = 0;
	File file;
	
	View mView;
	

    /**
     * Created in doInBackground and also used by the teardown threads started from the handler,
     * onCancelled and the error paths.
     */
    FTPClient ftpClient;

	/**
	 * A Handler built with no Looper argument binds to the constructing thread's looper, so the
	 * task must be constructed on the UI thread for these view updates to be legal.
	 */
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case MSG_UPDATE_STATUS: {
				btn_start_stop.setBackgroundResource(R.drawable.circle_start_button);
				btn_start_stop.setText("Stop");
				mColor.setImageResource(R.drawable.green);
				// msg.obj is the SpeedInfo for the bytes sent since the previous sample, and arg2
				// is the cumulative byte count.
				SpeedInfo update = (SpeedInfo) msg.obj;
				stats.addValue(update.kilobits);

				String speedValue = "Download Speed "+ mDecimalFormater.format(stats.getMean())+ " kbps";
	
				mTxtSpeed.setText("Update Speed "+ mDecimalFormater.format(stats.getMean())+ " kbps");
				mTxtProgress.setText("Uploaded "+ mDecimalFormater.format(msg.arg2) + " bytes");
				double average = stats.getMean();
				String mAverage = mDecimalFormater.format(stats.getMean());
		        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
		        String currentDateandTime = sdf.format(Calendar.getInstance().getTime());
		        test.getRecursive();

		        if(script.getRecursiveChecked())
		        {
		        }
		        ScriptInfo scriptInfo= mDatabase.getScript(scriptId);
		        TestsAddedToScript testAddedToScript = mDatabase.getTestAddedToScript(scriptId);
		        String arrayOfTests = new Integer(testAddedToScript.getTestIds().size()).toString();
		        if(scriptInfo.getParalellChecked())
		        {
		        	
		        }
		   		Double latency_kb = average * 1000;
		   		if(testNum == 0)
		   		{
		   			test.getTestName();
		   			latency_kb.toString();
		   			test.getType();
		   		}
		   		else if(testNum == 1)
		   		{
		   			test.getTestName();
		   			latency_kb.toString();
		   			test.getType();
		   		}
		   		else if(testNum == 2)
		   		{
		   			test.getTestName();
		   			latency_kb.toString();
		   			test.getType();
		   		}
		   		else if(testNum == 3)
		   		{
		   			test.getTestName();
		   			latency_kb.toString();
		   			test.getType();
		   		}
		   		else if(testNum == 4)
		   		{
		   			test.getTestName();
		   			latency_kb.toString();
		   			test.getType();
		   		}
		   		else if(testNum == 5)
		   		{
		   			test.getTestName();
		   			latency_kb.toString();
		   			test.getType();
		   		}
		   		else if(testNum == 6)
		   		{
		   			test.getTestName();
		   			latency_kb.toString();
		   			test.getType();
		   		}
			
				// Percentage of the configured size sent so far, e.g. arg2 = 250000 with
				// uploadfilesize "1000000" gives 25.0. The filler file can be larger than the
				// configured size, so this can pass 100.
				double d2 = new Double (msg.arg2)/new Double((Math.round(new Double(uploadfilesize))))*100;
				mProgressBar.setProgress((new Long (Math.round(d2))).intValue());

				break;
			}

			case MSG_UPDATE_CONNECTION_TIME: {
				break;
			}

			case MSG_COMPLETE_STATUS: {

				// This sample covers the whole transfer (total bytes over total time) and is
				// averaged in with the interim samples.
				SpeedInfo complete = (SpeedInfo) msg.obj;
				stats.addValue(complete.kilobits);
				mTxtSpeed.setText("Uploaded "+ mDecimalFormater.format(msg.arg1) + " bytes @ " + mDecimalFormater.format(stats.getMean())+ " kbps");
				mTxtProgress.setText("Uploaded "+ mDecimalFormater.format(msg.arg1) + " bytes");
				mProgressBar.setProgress(100);
				mColor.setImageResource(R.drawable.blue);
				// Only sequential recursive runs swap in the supplied drawable, marking the
				// finished bar before the next test starts.
				if(!parallelChecked && recursiveChecked)
				{
					mProgressBar.setProgressDrawable(drawable);

				}
				
				// Teardown runs on its own thread because FTPClient calls block on the network and
				// must not run on the handler's UI thread.
				new Thread() {
					public void run() {
						try {
							if (ftpClient.isConnected()) {

									ftpClient.completePendingCommand();
									ftpClient.abort();
									ftpClient.quit();
									ftpClient.logout();
									ftpClient.disconnect();

								}
							} catch (IOException e) {

								// Print the stack trace
								e.printStackTrace();
							}
					};
				}.start();

				btn_start_stop.setBackgroundResource(R.drawable.green_start_stop);
				btn_start_stop.setText("Start");
				break;
			}

			// Hides progress and shows errorString in red; the button text is left as it is.
			case MSG_ERROR: {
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
	
	Button btn_start_stop;

	/**
	 * Loads the test row for testId and the script row for scriptId from the singleton database
	 * after refreshing it with loadData, and looks up the status widgets inside the supplied view.
	 * uploadfilesize is kept as a decimal string and parsed again as Long and Double later.
	 */
	public FTPUpload_Transfer_apache(View view, String testId, String phoneNum, Button btn_start_stop,
			NotificationManager notificationManager, Context con, boolean recursiveChecked, boolean parallelChecked, String scriptId, 
			ZKActivity activity, Drawable drawable ,ExecutorService es, DatabaseHelper db, int testNum) {

		this.mDatabase = ZKDatabase.instance();
		this.mDatabase.loadData();
		this.mView=view;
		this.es = es;
		this.testId = testId;
		this.mProgressBar = (ProgressBar) view.findViewById(R.id.progressbar);
		this.mTxtSpeed = (TextView) view.findViewById(R.id.speed);
		this.mTxtProgress = (TextView) view.findViewById(R.id.progress);
		this.mColor = (ImageView) view.findViewById(R.id.color);
		this.phoneNum = phoneNum;
		this.btn_start_stop = btn_start_stop;
		test = mDatabase.getTest(testId);
		this.View_Execution_Status=activity;
		this.notificationManager = notificationManager;
		this.name = test.getTestName();
	    ip = test.getIP();
		this.user = test.getUserName();
		this.pass = test.getPassword();
		this.uploadfilesize =new Integer(test.getUploadFileSize()).toString(); 
		this.recursive = test.getRecursive();
		this.folderpath =test.getFolderPath() ;
		this.scriptId=scriptId;
		this.con=con;
		this.script = mDatabase.getScript(scriptId);
		this.scriptName = script.getScriptName();
		this.recursiveChecked = recursiveChecked;
		this.parallelChecked = parallelChecked;
		this.drawable = drawable;
		this.db = db;
		this.testNum = testNum;
		

	}
	
	public String getType()
	{
		String type = "FTP Upload";
		return type;
	}
	/**
	 * Must be called before the task completes, because onPostExecute walks this list without a
	 * null check.
	 */
	public void setAsyncArray(ArrayList<AsyncTask<InputStream, Long[], Void>> asyncTests)
	{
		this.asyncTests = asyncTests;

	}

	/**
	 * Called instead of onPostExecute after cancel(), so a cancelled task does not start the next
	 * test; the open connection is closed on a background thread.
	 */
	@Override
	protected void onCancelled(Void result)   {
		super.onCancelled(result);
		 Thread thread = new Thread(){
			    public void run(){
			      try {
						if (ftpClient.isConnected()) {
							
							ftpClient.abort();
							
				            ftpClient.quit();
				            ftpClient.logout();
					        ftpClient.disconnect();
						}
					
					} catch (IOException e) {
						
						e.printStackTrace();
					}
			    }
			  };

			  thread.start();
	}
	
	/**
	 * Runs on the UI thread before doInBackground. The pattern "###,###.##" groups thousands and
	 * keeps at most two decimals, e.g. 1234567.891 becomes "1,234,567.89".
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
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
	 * The params are ignored; callers pass an empty array. Every return path, including errors,
	 * still leads to onPostExecute unless the task was cancelled, so a failed test still advances
	 * the script.
	 */
	@Override
	protected Void doInBackground(InputStream... params) {
		
		// View changes from this worker thread go through post() so they run on the UI thread.
		mProgressBar.post(new Runnable() { public void run() { mProgressBar.setIndeterminate(true); } });

		try {
			Thread.sleep(2000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}  

		  ftpClient = new FTPClient();
			try {

			
				 // Connect and data timeouts are 15 seconds each, and the control connection
				 // always uses port 21.
				 ftpClient.setConnectTimeout(15000);
				 ftpClient.setDataTimeout(15000);
				 ftpClient.connect(test.getIP(), 21);

		    boolean loggedin = ftpClient.login(test.getUserName(), test.getPassword());
		    
			// A failed login reports MSG_ERROR and returns at once.
			if(!loggedin)
			{	

				if(!loggedin)
				{
				    System.out.println("Login fail...");
					errorString = "Login Failed\r\nCan't log in to " + test.getIP() + " with user: "+test.getUserName()+"/password" ;
					Message error = Message.obtain(mHandler,MSG_ERROR, SpeedInfo.calculate(10,20));
					error.arg1 = bytesIn;
					mHandler.sendMessage(error);
				    return null;
				}
				
				if(in == null)
				{
			     System.out.println("InputStream Null...");
				 errorString = "Can't Download File\r\nThe file " + test.getDownloadFile() + " can't be downloaded. Please check that the file exists." ;
					Message error = Message.obtain(mHandler,MSG_ERROR, SpeedInfo.calculate(10,20));
					error.arg1 = bytesIn;
					mHandler.sendMessage(error);
				}
				
				return null;
			}
			else
			{
				System.out.println("Successfully Logged in");

			}
		    
			boolean workingDirectory = false;
	
		    // A folder change is tried only when a folder path is set; an IOException counts the
		    // same as a refused change.
		    if(!folderpath.equalsIgnoreCase(""))
		    		{
				try {
					workingDirectory = ftpClient.changeWorkingDirectory(folderpath);
				} catch (IOException e) {
				
				}
						if(!workingDirectory)
						{
							// On a failed change, tests whose stored recursive flag is not "true"
							// just abort the transfer state quietly, while recursive ones show an
							// error; both set cwdError, which ends the run below.
							if(!mDatabase.getTest(testId).getRecursive().equalsIgnoreCase("true"))
							{
								cwdError = 1;
								try {
									ftpClient.abort();
								} catch (IOException e) {
									e.printStackTrace();
								}		
							}
							else
							{
								cwdError = 1;
								errorString = "Can't upload to folder " + folderpath + "." ;
								Message error = Message.obtain(mHandler, MSG_ERROR, SpeedInfo.calculate(10, 20));
								error.arg1 = bytesIn;
								mHandler.sendMessage(error);
							}            	
						
						}
				     		}
				  
		    if(cwdError == 1)
			    {
			    	return null;
			    }
			else
			    {
					    // Passive mode makes the client open the data connection, and binary type
					    // sends the filler bytes unchanged.
					    ftpClient.enterLocalPassiveMode();
					    ftpClient.setBufferSize(1000000000);
					    try {
							ftpClient.setTcpNoDelay(true);
						} catch (SocketException e1) {
							e1.printStackTrace();
						}					    
					    try {
							ftpClient.setSendBufferSize(1000000000);
						} catch (SocketException e) {
							e.printStackTrace();
						}
					    ftpClient.setConnectTimeout(15000);
					    ftpClient.setDataTimeout(15000);
					    try {
							ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
						} catch (IOException e) {
							e.printStackTrace();
						}

			 try 
				{
				     // The temp file's name prefix includes the current rotation counter; the name
				     // only needs to be unique locally.
				     File f = File.createTempFile("test" +mDatabase.get_fileRotationFTPUpload(), ".txt");
				        
				     char[] buffer1 = new char[1024];
				     char[] buffer2 = new char[1024];
				     char[] buffer3 = new char[1024];
				     char[] buffer4 = new char[1024];
				     char[] buffer5 = new char[1024];
				     char[] buffer6 = new char[1024];
				     char[] buffer7 = new char[1024];
				     char[] buffer8 = new char[1024];
				     char[] buffer9 = new char[1024];
				     char[] buffer10 = new char[1024];
				     char[] buffer11 = new char[1024];
				     char[] buffer12 = new char[1024];
				     char[] buffer13 = new char[1024];
				     char[] buffer14 = new char[1024];
				     char[] buffer15 = new char[1024];
				     char[] buffer16 = new char[1024];
				     char[] buffer17 = new char[1024];
				     char[] buffer18 = new char[1024];
				     char[] buffer19 = new char[1024];
				     char[] buffer20 = new char[1024];
				     // Twenty lines of 1024 repeated characters, each written with a newline (1025
				     // characters), so every loop round adds 20500 characters.
				     Arrays.fill(buffer1, 'Z');
				     Arrays.fill(buffer2, 'K');
				     Arrays.fill(buffer3, 'M');
				     Arrays.fill(buffer4, 'E');
				     Arrays.fill(buffer5, 'T');
				     Arrays.fill(buffer6, 'R');
				     Arrays.fill(buffer7, 'I');
				     Arrays.fill(buffer8, 'C');
				     Arrays.fill(buffer9, 'S');
				     Arrays.fill(buffer10, '!');
				     Arrays.fill(buffer11, 'F');
				     Arrays.fill(buffer12, 'T');
				     Arrays.fill(buffer13, 'P');
				     Arrays.fill(buffer14, 'U');
				     Arrays.fill(buffer15, 'P');
				     Arrays.fill(buffer16, 'L');
				     Arrays.fill(buffer17, 'O');
				     Arrays.fill(buffer18, 'A');
				     Arrays.fill(buffer19, 'D');
				     Arrays.fill(buffer20, '!');
				     
				     String data1 = new String(buffer1);
				     String data2 = new String(buffer2);
				     String data3 = new String(buffer3);
				     String data4 = new String(buffer4);
				     String data5 = new String(buffer5);
				     String data6 = new String(buffer6);
				     String data7 = new String(buffer7);
				     String data8 = new String(buffer8);
				     String data9 = new String(buffer9);
				     String data10 = new String(buffer10);
				     String data11 = new String(buffer11);
				     String data12 = new String(buffer12);
				     String data13 = new String(buffer13);
				     String data14 = new String(buffer14);
				     String data15 = new String(buffer15);
				     String data16 = new String(buffer16);
				     String data17 = new String(buffer17);
				     String data18 = new String(buffer18);
				     String data19 = new String(buffer19);
				     String data20 = new String(buffer20);
		
				       FileWriter arq = new FileWriter(f);
				         
				        // fill the temp file with filler lines until it reaches the configured upload size
				        long _uploadfilesize = new Long(uploadfilesize);
				        // f.length() only counts what FileWriter has flushed to disk, so the final
				        // file can exceed the target by the buffered amount plus up to one round.
				        while(f.length() < _uploadfilesize)
				            {
				        	  arq.write(data1 + "\n");
				        	  arq.write(data2 + "\n");
						      arq.write(data3 + "\n");
						      arq.write(data4 + "\n");
						      arq.write(data5 + "\n");
						      arq.write(data6 + "\n");
						      arq.write(data7 + "\n");
						      arq.write(data8 + "\n");
						      arq.write(data9 + "\n");
						      arq.write(data10 + "\n");
						      arq.write(data11 + "\n");
						      arq.write(data12 + "\n");
						      arq.write(data13 + "\n");
						      arq.write(data14 + "\n");
						      arq.write(data15 + "\n");
						      arq.write(data16 + "\n");
						      arq.write(data17 + "\n");
						      arq.write(data18 + "\n");
						      arq.write(data19 + "\n");
						      arq.write(data20 + "\n");
				  
				              }
				          
					        arq.close();
				             
				             
				           uploadFile = new RandomAccessFile(f, "rw");                      
				           // the open file stays readable; its storage is freed when the upload closes it
				           f.delete();
				    }
				catch (Exception e) 
				    {  
					 try {
						errorString = "Can't create file " + e.getLocalizedMessage() ;
						Message error = Message.obtain(mHandler, MSG_ERROR, SpeedInfo.calculate(10, 20));
						error.arg1 = bytesIn;
						mHandler.sendMessage(error);
					} catch (Exception e2) {
						e2.printStackTrace();
						errorString = e2.getMessage();
						new Thread(){
							public void run(){
								try {
									if (ftpClient.isConnected()) {
										ftpClient.abort();
										ftpClient.quit();
										ftpClient.logout();
										ftpClient.disconnect();
									}
								} catch (IOException e3) {
									e3.printStackTrace();
								}
							}
						}.start();
						return null;
						}
				    }
				    
			  	
				
				    
				    try
				    {

				    // The stored counter is a decimal string; a non-numeric value throws
				    // NumberFormatException, which the catch below reports. For example, a stored
				    // "3" gives 4, and a stored "10" gives 0.
				    String rotation_temp = mDatabase.get_fileRotationFTPUpload();
			    	int rotation = new Integer(rotation_temp);

				    	// rotate the remote file name through 0..10
				    	if(rotation >= 10)
				        {
				    		rotation = 0;
				        }
				    	else
				        {
				    		rotation ++;
				        }
				 		
				    	// Reads the still-open temp file through its channel from its current
				    	// position, which is the start because the file was only just opened.
				    	input1 = Channels.newInputStream(uploadFile.getChannel());
				    	// storeFileStream opens the data connection for a STOR of this name. The
				    	// counter is saved only after that, so the next run uses the following
				    	// name.
				    	outputStream = ftpClient.storeFileStream("FTPUpload" + rotation + "-" + phoneNum + ".txt");
				          
				    	mDatabase.set_fileRotationFTPUpload(new Integer(rotation).toString());
				    	mDatabase.saveData();
				    	SpeedInfo speedInfo = new SpeedInfo();
				    	
		                // A local counter that hides the field; only this copy grows during the
		                // transfer.
		                int bytesIn = 0;
		                long startCon = System.currentTimeMillis();
	                	long connectionLatency = System.currentTimeMillis() - startCon;
		                long start = System.currentTimeMillis();
		                long updateStart = System.currentTimeMillis();
		                long updateDelta = 0;
		                int bytesInThreshold = 0;

		                // Connection latency is measured across no work here, so this message
		                // carries roughly 0 and the handler ignores it.
		                Message msgUpdateConnection = Message.obtain(mHandler, MSG_UPDATE_CONNECTION_TIME);
		                msgUpdateConnection.arg1 = (int)connectionLatency;
		                mHandler.sendMessage(msgUpdateConnection);
		        
			             // The file is sent in 10-byte chunks, each written and flushed to the
			             // data stream before the next read.
			             byte[] bytesIn_ = new byte [10];
			             int read = 0;
			             mProgressBar.post(new Runnable() { public void run() { mProgressBar.setIndeterminate(false); } });

			           
			             if(ftpClient.isConnected())
			             {
			            	 while ((read = input1.read(bytesIn_)) != -1) {
	
			                        bytesIn += read;
		                            bytesInThreshold += read;
	
		                            // A sample is sent once at least 50 ms have passed since the
		                            // last one; it holds the elapsed time and the bytes sent in
		                            // that window, after which both are reset. updateDelta is
		                            // recomputed after this check, so the first sample goes out
		                            // one read later.
		                            if (updateDelta >= 50) {
		                                int progress = (int) ((bytesIn / (double) file_size) * 100);
		                                Message updateMsg = Message.obtain(mHandler, MSG_UPDATE_STATUS, SpeedInfo.calculate(updateDelta, bytesInThreshold));
		                                updateMsg.arg1 = progress;
		                                updateMsg.arg2 = bytesIn;
		                                mHandler.sendMessage(updateMsg);
	                    	
		                                updateStart = System.currentTimeMillis();
		                               bytesInThreshold = 0;
		                            }
	                    	
		                             updateDelta = System.currentTimeMillis() - updateStart;
		                             try
		                             {
		 	                            outputStream.write(bytesIn_);
		 	                            outputStream.flush();
		                             }
		                             catch(Exception e)
		                             {
		                            	 throw e;
		                             }
			            	 }
		                             // Total time since streaming began; it is raised to 1 ms when
		                             // zero so the value passed to SpeedInfo.calculate is never
		                             // zero.
		                             long downloadTime = (System.currentTimeMillis() - start);
		                             
		                             if(downloadTime == 0)
		                            	 downloadTime = 1;
		                             Message msg = Message.obtain(mHandler, MSG_COMPLETE_STATUS , SpeedInfo.calculate(downloadTime, bytesIn));
		                             msg.arg1 = bytesIn;
		                             mHandler.sendMessage(msg);
					          
		                             // The streams are closed after the completion message is
		                             // queued; the handler then finishes the FTP command and
		                             // disconnects on its own thread.
		                             input1.close();
					        
		                             outputStream.close();
	                    
			             }
				             
	                 }
		             catch (Exception e) {
		                // The connection is closed on a separate thread.
		                e.printStackTrace();
		                errorString = e.getMessage();
		                Message error = Message.obtain(mHandler, MSG_ERROR, SpeedInfo.calculate(10, 20));
		                error.arg1 = bytesIn;
		                mHandler.sendMessage(error);
		                Thread thread = new Thread(){
		    			    public void run(){
		    			      try {
		    						if (ftpClient.isConnected()) {
		    							
		    							ftpClient.abort();
		    				            ftpClient.quit();
		    				            ftpClient.logout();
		    					        ftpClient.disconnect();
		    						}
		    					
		    					} catch (IOException e) {
		    						
		    						e.printStackTrace();
		    					}
		    			    }
		    			  };

		    			  thread.start();
		    			  
		    			  
		         	}
                  
				 }
			}
	          catch(Exception e) {
				 errorString = e.getMessage();
				 Message error = Message.obtain(mHandler, MSG_ERROR, SpeedInfo.calculate(10, 20));
				 error.arg1 = bytesIn;
				 mHandler.sendMessage(error);
	          } 
		return null;
	}
	
	 
	@Override
	protected void onPostExecute(Void v){
		super.onPostExecute(v);
		// In sequential mode the task finds itself in the list and starts its successor with
		// execute(). If it is last and the script is recursive, it relaunches the status activity
		// with autoStart "true" and finishes the current one. A last, non-recursive task stops the
		// chain.
		if(!parallelChecked)
		{
			for(int i = 0; i < asyncTests.size(); i++)
			{
				// The else-if below can only be true on the final index, which the loop reaches
				// only when this task is the last one.
				if(asyncTests.get(i) == this && (i + 1) < asyncTests.size())
				{
					asyncTests.get(i+1).execute(new InputStream[0]);
					break;
					
				}
				else if((i+1) >= asyncTests.size() && recursiveChecked)
				{
					  	Intent i1 = new Intent(con,View_Execution_Status.class);
					  	i1.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					  	i1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					  	i1.putExtra("id", scriptId);
					  	i1.putExtra("autoStart", "true");
					  	View_Execution_Status.startActivity(i1);
					  	View_Execution_Status.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					  	View_Execution_Status.finish();
					  	break;

					
				}
			
			}
	       	 
		}
		else if(parallelChecked && recursiveChecked)
		{
			for(int i = 0; i < asyncTests.size(); i++)
			{
				if(asyncTests.get(i)== this)
				{
					FTPUpload_Transfer newTest = new FTPUpload_Transfer(mView, testId, phoneNum, btn_start_stop,
							notificationManager, con, recursiveChecked, parallelChecked, scriptId,
							View_Execution_Status, drawable, es, db, i, "","","");
					asyncTests.set(i, newTest);
					newTest.setAsyncArray(asyncTests);
					asyncTests.get(i).executeOnExecutor(es);
					
				}
			}
		}
		
	}
	
}
