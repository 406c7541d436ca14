/*
 * Runs an FTP download speed test over the cellular network and reports live and average
 * throughput in kilobits per second. The start button refuses to run while Wi-Fi is connected or
 * mobile data is off, then launches an FTPTransfer task that logs in, finds the remote directory
 * and file size, and downloads into a temporary file through a MyTransferListener. The listener
 * posts connection-time, progress and completion messages to mHandler, which updates the views,
 * feeds per-interval speeds into a DescriptiveStatistics and writes DTMessage rows through
 * DatabaseHelper. On completion, on a stop press and on a failure, the screen relaunches itself or
 * moves to another screen and finishes, so each run starts from fresh fields built from the intent
 * extras "id", "isScript" and "autoStart". Recursive tests relaunch with autoStart "true", which
 * repeats the test.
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

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;
import it.sauronsoftware.ftp4j.FTPFile;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;

public class FTPDownloadTest extends Activity {

	private static final String TAG = FTPDownloadTest.class.getSimpleName();
	InputStream in;
	Context context;
	File file;
	String ip = "";
	String downloadfile = "";
	String downloadFileUrl="";
	String user = "";
	String pass = "";
	String id = "";
	String name = "";
	String isScript = "";
	String recursive = "";
	String autoStart = "";
	int bytesIn = 0;
	int testStopped = 0;
	ImageView img_executing;
	TextView txt_executing;

	private static final int MY_NOTIFICATION_ID = 1;
	private Notification myNotification;
	private NotificationManager notificationManager;

	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;

	ProgressBar progressBar1;
	int progressBarStatus = 0;
	boolean executionResult = false;

	DescriptiveStatistics stats;

	/**
	 * Holds the running FTPTransfer, set in doInBackground, so the transfer listener can check
	 * isCancelled on each chunk.
	 */
	AsyncTask<InputStream, Long[], Void> task;
	private DecimalFormat mDecimalFormater;
	private TextView mTxtSpeed;
	private TextView mTxtConnectionSpeed;
	private TextView mTxtProgress;

	private ZKDatabase mDatabase;

	ProgressBar progressBarFile;

	private Button mBtnStart;
	private Button mBtnStop;
	/**
	 * Minimum number of milliseconds between two progress reports from
	 * MyTransferListener.transferred.
	 */
	private static final int UPDATE_THRESHOLD = 100;

	/**
	 * Message codes understood by mHandler: periodic progress, connection time, and end of
	 * transfer.
	 */
	private final int MSG_UPDATE_STATUS = 0;
	private final int MSG_UPDATE_CONNECTION_TIME = 1;
	private final int MSG_COMPLETE_STATUS = 2;

	File tempFile;
	TestInfo test;

	AlertDialog.Builder builder;

	DatabaseHelper db;
	SimpleDateFormat df;

	int file_size = 0;
	/**
	 * Remote file size from the FTP listing; it is the denominator for the progress percentage and
	 * the byte count shown on completion.
	 */
	long filesize = 0;

	/**
	 * Starts as an unstarted task so the main-menu button can query its status before any test
	 * runs; each start replaces it, because an AsyncTask can execute only once.
	 */
	FTPTransfer mTask = new FTPTransfer();
	/**
	 * Created in doInBackground and closed from several helper threads; every close is wrapped in
	 * a catch-all, so a null client or a failing disconnect is ignored.
	 */
	FTPClient ftpClient;
	RandomAccessFile uploadFile = null;

	TelephonyManager tMgr = null;

	BufferedInputStream inbf;
	String[] ftpUploadFileNames = new String[11];

	static final int TOAST_ERROR_REQUEST = 1;
	/**
	 * Set when the user is asked to enable mobile data, so that onResume rebuilds the screen on
	 * return.
	 */
	boolean mobileNetworkTurnedOn = false;

	int unknownHostError = 0;
	int cwdError = 0;
	/**
	 * An empty value means the transfer set-up succeeded; onPostExecute treats any other value as
	 * a failure to report.
	 */
	String errorString = "";

	FileOutputStream fos = null;

	String testName = "";
	/**
	 * Running total of downloaded bytes, updated by the listener; it is also passed as the restart
	 * offset to download, and it is zero in a freshly launched activity.
	 */
	long totalBytesIn = 0;
	/**
	 * The Handler is created while the activity is constructed on the main thread, so
	 * handleMessage runs there and may touch the views directly.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The first progress report flips the start button into a stop button and hides the
			// indeterminate spinner shown by autoStart.
			case MSG_UPDATE_STATUS:
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mBtnStart.setEnabled(true);
					}
				});
				mBtnStart.setText("Stop Test");
				progressBarFile.setVisibility(View.GONE);
				SpeedInfo uInfo = (SpeedInfo) msg.obj;
				// Each report adds one interval speed to stats, whose mean becomes the average
				// shown at the end.
				stats.addValue(uInfo.kilobits);
				String download_speed = "Download Speed "
						+ mDecimalFormater.format(uInfo.kilobits) + " kbps";
				mTxtSpeed.setText(download_speed);
				mTxtProgress.setText("Downloaded "
						+ mDecimalFormater.format(msg.arg2) + " bytes");
				String avg_download_speed = mDecimalFormater.format(stats
						.getMean());

				SimpleDateFormat df = new SimpleDateFormat(
						"yyyy-MM-dd'T'HH:mm:ss.SSSZ");
				String date = df.format(Calendar.getInstance().getTime());
				String rec_exe_once = "singleTest";
				if (test.getRecursive().equalsIgnoreCase("true")) {
					rec_exe_once = "singleTest";
				}
				// Converts kilobits to bits per second for the stored row, for example 512.5 kbps
				// becomes 512500.0.
				Double bps= uInfo.kilobits * 1000;
				// Writes one DTMessage row per progress report, so a long download stores many
				// rows.
				db.addDTMessage(new DTMessage(test.getTestName(), "testname2",
						"testname3", "testname4", "testname5", "testname6",
						"testname7", "Single", "0", "0", "0", "0", "0", "0",
						"0", bps.toString(), "0", "0", "0", "0", "0", "0",
						test.getType(), "testtype2", "testtype3", "testtype4",
						"testtype5", "testtype6", "testtype7", date,
						"parralel_seq", rec_exe_once, "script_agg_down",
						"script_agg_up", "num_tests_in script", ""));

				// arg2 carries totalBytesIn narrowed to int; for example 250,000 of 1,000,000
				// bytes gives 25.0 percent and a progress of 25.
				Double bytesDouble = new Double(msg.arg2);
				Double sizeDouble = new Double(Math.round(filesize));
				Double percent =  (bytesDouble / sizeDouble)*100;
				progressBar1.setProgress(new Long(Math.round(percent)).intValue());
				break;

			case MSG_UPDATE_CONNECTION_TIME:

				mTxtConnectionSpeed.setText("Connection Time " + msg.arg1
						+ " ms");
				break;
			// Sent once by the listener when the download completes.
			case MSG_COMPLETE_STATUS:

				mBtnStart.setText("Start Test");
				SpeedInfo info = (SpeedInfo) msg.obj;

				// The mean is NaN when stats holds no samples, which happens when the whole
				// download ends before the first 100 ms report; the speed of the whole transfer is
				// shown instead.
				if (!Double.isNaN(stats.getMean())) {

					mTxtSpeed.setText("Downloaded "
							+ mDecimalFormater.format(filesize) + " bytes @ "
							+ mDecimalFormater.format(stats.getMean())
							+ " kbps");

				} else {

					mTxtSpeed.setText("Downloaded "
							+ mDecimalFormater.format(filesize) + " bytes @ "
							+ mDecimalFormater.format(info.kilobits) + " kbps");
				}
				if (testStopped == 1) {
					if (!Double.isNaN(stats.getMean())) {
						mTxtProgress.setText("Downloaded "
								+ mDecimalFormater.format(bytesIn) + " bytes @ "
								+ mDecimalFormater.format(stats.getMean())
								+ " kbps");
						mTxtSpeed.setText("Test Stopped");
					} else {
						mTxtProgress.setText("Downloaded "
								+ mDecimalFormater.format(bytesIn) + " bytes @ "
								+ mDecimalFormater.format(info.kilobits)
								+ " kbps");
						mTxtSpeed.setText("Test Stopped");
					}

				} else {
					mTxtProgress.setText("Downloaded "
							+ mDecimalFormater.format(filesize) + " bytes");

				}

				progressBar1.setProgress(100);
				// Adds a "Script Stop" marker row after the per-report rows of this run.
				db.addDTMessage(new DTMessage("Script Stop", "", "", "", "",
						"", "", "", "", "", "", "", "", "", "", "", "", "", "",
						"", "", "", "", "", "", "", "", "", "", "", "", "",
						"", "", "", ""));
				executionResult = true;
				mBtnStart.setEnabled(true);
				setProgressBarVisibility(false);
				mDatabase.setLastRunTest(id);
				mDatabase.saveData();
				// A recursive test that was not cancelled relaunches with autoStart "true", which
				// starts the next run at once; otherwise the relaunch with autoStart "false" shows
				// an idle screen with the result views reset.
				if (mDatabase.getTest(id).getRecursive()
						.equalsIgnoreCase("true") && !mTask.isCancelled()) {

					Intent intent = new Intent(getApplicationContext(),
							FTPDownloadTest.class);
					intent.putExtra("id", id);
					intent.putExtra("isScript", "false");
					intent.putExtra("autoStart", "true");
					
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
					finish();
				} else {
					Intent intent = new Intent(getApplicationContext(),
							FTPDownloadTest.class);
					intent.putExtra("id", id);
					intent.putExtra("isScript", "false");
					intent.putExtra("autoStart", "false");
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
					finish();
				}
				break;
			default:
				super.handleMessage(msg);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		df = new SimpleDateFormat(
		"yyyy-MM-dd'T'HH:mm:ss.SSSZ");		
		db = new DatabaseHelper(this);
		mGaInstance = GoogleAnalytics.getInstance(this);
		mGaTracker = mGaInstance.getTracker("UA-00000000-0");
		mDecimalFormater = new DecimalFormat("###,###.##");

		setContentView(R.layout.execute_ftp_download_test);
		context = getApplicationContext();

		View header = findViewById(R.id.loginHeader);
		TextView titleView = (TextView) header.findViewById(R.id.headerTitle);

		img_executing = (ImageView) header.findViewById(R.id.executing);
		img_executing.setVisibility(View.GONE);
		
		txt_executing = (TextView) header.findViewById(R.id.executingText);
		txt_executing.setVisibility(View.GONE);
		
		 progressBar1 = (ProgressBar) findViewById(R.id.progressbar1);
		 progressBar1.setProgress(0);
		 progressBar1.setMax(100);

		progressBarFile = (ProgressBar) findViewById(R.id.progressbarfile);
		progressBarFile.setIndeterminate(true);
		progressBarFile.setVisibility(View.GONE);
		builder = new AlertDialog.Builder(this);

		// Each extra is read in its own try, so a missing extras bundle leaves that field at its
		// empty default.
		Bundle extras = getIntent().getExtras();

		try {
			id = extras.getString("id");
		} catch (Exception e) {

		}
		try {
			isScript = extras.getString("isScript");
		} catch (Exception e) {

		}
		try {
			autoStart = extras.getString("autoStart");
		} catch (Exception e) {

		}
	
		// The database singleton must be created and loaded before getTest can find the test
		// record.
		ZKDatabase.createDatabase(this);
		mDatabase = ZKDatabase.instance();
		mDatabase.loadData();

		// Connection settings are copied from the stored test only when an id was passed in.
		if (!id.equalsIgnoreCase("")) {

			test = mDatabase.getTest(id);

			ip = test.getIP();
			user = test.getUserName();
			pass = test.getPassword();
			downloadfile = test.getDownloadFile();
			recursive = test.getRecursive();
			testName = test.getTestName();
		}

		titleView.setText("FTP Download");

		Button btn_main_menu = (Button) header.findViewById(R.id.mainmenu);
		btn_main_menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Leaving for the main menu cancels a running transfer; onCancelled then closes
				// the FTP connection.
				if (mTask.getStatus() == AsyncTask.Status.RUNNING) {
					mTask.cancel(true);

				}
				Intent intent = new Intent(getApplicationContext(),
						MainMenuList.class);
				
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				finish();

			}
		});

		// bindListeners assigns mBtnStart, so it has to run before the autoStart click below.
		bindListeners();
		// The automatic start goes through the same Wi-Fi and mobile-data checks as a manual
		// press.
		if ("true".equalsIgnoreCase(autoStart)) {
			mBtnStart.performClick();
			 progressBarFile.setVisibility(View.VISIBLE);
		}

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		

	}

	/**
	 * After the user was sent off to enable mobile data, returning rebuilds the screen with only
	 * the id, so autoStart is off and the test must be started by hand.
	 */
	protected void onResume() {
		super.onResume();
		if (mobileNetworkTurnedOn) {
			Intent intent = new Intent(this, FTPDownloadTest.class);
			intent.putExtra("id", id);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			finish();
		}
	}

	private void bindListeners() {
		mBtnStart = (Button) findViewById(R.id.btnStart);
		mBtnStop = (Button) findViewById(R.id.btnStop);
		mBtnStop.setVisibility(View.GONE);
		
		mTxtSpeed = (TextView) findViewById(R.id.speed);
		
		mTxtConnectionSpeed = (TextView) findViewById(R.id.connectionspeeed);
		// The connection-time view stays hidden, so MSG_UPDATE_CONNECTION_TIME updates a view that
		// is not displayed.
		mTxtConnectionSpeed.setVisibility(View.GONE);
		
		mTxtProgress = (TextView) findViewById(R.id.progress);

		
		mBtnStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				if(NetworkAPI.isWiFiConnected(getApplicationContext())){
					showToastError("Wi-Fi Connection Detected\r\nPlease disable your Wi-Fi and switch to your cellular network\r\n");
					
				}else{
					
					// isMobileDataEnabled returns false when its reflective lookup fails, so this
					// message also appears when the setting can't be read.
					if(!isMobileDataEnabled()){
						showToastError("Mobile Data Not Enabled\r\nPlease enable your mobile data on your cellular network\r\n");	
						mobileNetworkTurnedOn = true;
					}else{
						
						
						// The button caption doubles as the run state: mHandler sets "Stop Test"
						// on the first progress report.
						if(mBtnStart.getText().toString().equalsIgnoreCase("Stop Test")) {
							// Cancelling, aborting and disconnecting run on a separate thread
							// because the FTP client does network I/O, which Android forbids on
							// the main thread.
							Thread thread = new Thread(new Runnable(){
								 @Override
							        public void run() {
							        	mTask.cancel(true);
							            try {
							            	ftpClient.abortCurrentDataTransfer(false);
											ftpClient.disconnect(true);
										
							            } catch(Exception e) {
							            	
							            }

							        }
							    });

							    thread.start();     
							    
							  mTxtSpeed.setText("Test Stopped");
							
							// The screen is relaunched idle instead of reset in place, which
							// clears all counters and statistics.
							Intent intent = new Intent(
									getApplicationContext(), FTPDownloadTest.class);
							intent.putExtra("id", id);
							intent.putExtra("isScript", "false");
							intent.putExtra("autoStart", "false");
							startActivity(intent);
							overridePendingTransition(R.anim.push_left_in,
									R.anim.push_left_out);
							finish();
						
						} else {
							mTxtSpeed.setText("Test started");
							
							mTask = new FTPTransfer();
							mTask.execute();
							
							// stats is created after execute but before any handler message can
							// run, because messages are queued on this main thread until the click
							// handler returns.
							stats = new DescriptiveStatistics();
						}
						
					}
				
				}
				
				
			}
		});

	
	}

	public void onBackPressed() {
		// Back navigation is disabled on this screen
	}
	
	/**
	 * onStop also runs when the screen turns off; the transfer is stopped only when the screen is
	 * still on, so a test keeps running with the display off but stops when the user leaves the
	 * screen.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		Thread thread = new Thread(new Runnable(){
			 @Override
		        public void run() {
				 PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
			        boolean isScreenOn = powerManager.isScreenOn();
			        
			        if (isScreenOn) {
						  mTask.cancel(true);
				            try {
				            	ftpClient.abortCurrentDataTransfer(true);
								ftpClient.disconnect(true);
				            } catch(Exception e) {
				            	
				            }

			        }

		        }
		    });

		    thread.start();     
	     
		 
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
	/**
	 * Connects, logs in and sizes the file in doInBackground, then calls download, which blocks
	 * until the transfer ends and invokes the listener on this background thread.
	 */
	class FTPTransfer extends AsyncTask<InputStream, Long[], Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		 /**
		  * Runs on the main thread instead of onPostExecute once a cancelled task returns; it
		  * resets the progress bar and caption and closes the connection from a helper thread.
		  */
		 @Override
			protected void onCancelled() {
				super.onCancelled();
				mTask.cancel(true);
					progressBar1.setProgress(0);
					mBtnStart.setText("Start Test");
					 Thread thread = new Thread(new Runnable(){
						 @Override
					        public void run() {
					        	mTask.cancel(true);
					            try {
					            	ftpClient.abortCurrentDataTransfer(true);
									ftpClient.disconnect(true);
					            	
					            } catch(Exception e) {
					            	
					            }

					        }
					    });

					    thread.start();     
			}
			
			

		@Override
		protected Void doInBackground(InputStream... params) {
			// The start button stays disabled during connect and login until the first progress
			// report enables it again.
			runOnUiThread(new Runnable() {
				public void run() {
					mBtnStart.setEnabled(false);
				}
			});
			
			mDatabase.setLastRunTest(id);
			mDatabase.saveData();
			task = this;
			ftpClient = new FTPClient();
			String file = "";
			
			try {
				
					boolean loggedIn = false;
					// The control connection always uses the standard FTP port 21.
					ftpClient.connect(ip, 21);
					try {
						ftpClient.login(user, pass);
						loggedIn=true;
					} catch (Exception e) {
						
					}
					// With login failed, errorString is set and the task returns before any
					// transfer, so onPostExecute reports the failure and retries or leaves.
					if (!loggedIn) {

						if (loggedIn) {
							if (in == null) {
								System.out.println("InputStream Null...");
								errorString="Cannot Download File\r\nThe file "+downloadfile+ " cannot be downloaded. Please check that the file exists.";
							}
						} else {
							System.out.println("Login fail...");
							errorString="Login Failed\r\nCan not log in to "+ip+" with user: "+user+ "/password";
						}
						return null;
					} else {

						System.out.println("Successfully Logged in");

						try {
							// Binary mode keeps the transferred byte count equal to the file size.
							ftpClient.setType(FTPClient.TYPE_BINARY);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					
						// Split the path into its directory and file name
						if(downloadfile.contains("/")){
							String fileName="";
							String directory="";
							
				    		char[] chars = downloadfile.toCharArray();  
				    		// Scan backwards from the end: every character after the last '/' is
				    		// moved into fileName and blanked with a space, then the whole array
				    		// (directory part plus those spaces), trimmed, becomes directory. For
				    		// example, "pub/data/f.bin" gives fileName "f.bin" and directory
				    		// "pub/data/". Index 0 is never examined, so for "/f.bin" the loop
				    		// ends without a break and directory stays empty.
				    		for(int i=chars.length-1;i>0;i--){
				    			if(!(chars[i]=='/')){
				    				fileName = chars[i] + fileName;
				    				chars[i]=' ';
				    			}else{
				    				
				    				for (int c = 0; c < chars.length; c++) {  
				    			        directory+=chars[c];
				    			    }  
				    				break;
				    			}
				    		}
				    		// If changing directory fails, downloadfile keeps the full path and
				    		// the listing below uses it as given.
				    		try {
				    			ftpClient.changeDirectory(directory.trim());
				    			downloadfile=fileName;
							} catch (IOException e) {
								
							}
				    		
				            
						}
						
						
							// The size of the last listed entry wins; an empty listing or a
							// zero-byte file leaves filesize at 0 and ends the task with a "Can't
							// find file" error.
							FTPFile[] files = ftpClient.list(downloadfile);
							for (FTPFile f : files) {
							filesize = f.getSize();
							}

							if(filesize==0){
								errorString="Error\r\nCan't find file "+downloadfile;
								
								return null;
							}

						if (downloadfile != null && !downloadfile.equals("")) {
							file = downloadfile;
						} 
						// The temporary file lives in the app's private files directory under the
						// file name plus "-temp" and is deleted when the transfer ends.
						tempFile = new File(context.getFilesDir(), downloadfile + "-temp");
								
				}
							
					} catch (Exception ex) {
				// print the stack trace
				ex.printStackTrace();
				// Exceptions without a message fall back to toString, so errorString is not left
				// empty by a failure here.
				errorString = ex.getMessage() == null ? ex.toString() : ex.getMessage();
				try {
					// Recursive tests wait two seconds before returning, which spaces out the
					// automatic retries that onPostExecute launches.
					if (mDatabase.getTest(id).getRecursive().equalsIgnoreCase("true")) {
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						errorString=ex.getMessage();
						return null;
						
						
					} else {
						
						System.out.println("Can't Connect");
						// Non-recursive tests show this toast here and a second one from
						// onPostExecute.
						showToastError("Can't Connect\r\n"+ex.getMessage());
					}
				} catch (Exception exc) {
					exc.printStackTrace();
				}
			
				return null;
		          
		        }
			 
			 
			try {
					// A failed or aborted download throws here; its message becomes errorString,
					// though after a cancel onPostExecute is not called and onCancelled runs
					// instead.
					ftpClient.download(file, tempFile, totalBytesIn, new MyTransferListener());
				} catch (Exception e) {
					errorString = e.getMessage() == null ? e.toString() : e.getMessage();

				}


			return null;
		}

		/**
		 * Acts only on failures; a successful run is finished by the MSG_COMPLETE_STATUS branch of
		 * mHandler.
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			try {

				if (!errorString.equalsIgnoreCase("")) {

					// Check if test is recursive
					if (mDatabase.getTest(id).getRecursive()
							.equalsIgnoreCase("true")) {
						System.out.println("Can't Connect");
						showToastError("Can't Connect\r\n"+errorString+"\r\nRetrying...");
						
						// Recursive tests retry by relaunching with autoStart "true"; other tests
						// return to the test list.
						Intent intent = new Intent(FTPDownloadTest.this,
								FTPDownloadTest.class);

						intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						intent.putExtra("autoStart", "true");
						intent.putExtra("id", id);
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
						finish();

					} else {
						if (!mDatabase.getTest(id).getRecursive()
								.equalsIgnoreCase("true")) {

							System.out.println("Can't Connect");
							showToastError("Can't Connect\r\n"+errorString);

							Intent intent = new Intent(FTPDownloadTest.this,
									View_All_Tests_List.class);

							intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
							startActivity(intent);
							overridePendingTransition(R.anim.push_left_in,
									R.anim.push_left_out);
							finish();

						}
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		
}

			/**
			 * Turns ftp4j callbacks into handler messages and measures speed over intervals of at
			 * least UPDATE_THRESHOLD milliseconds.
			 */
			public class MyTransferListener implements FTPDataTransferListener {
				SpeedInfo info;
				long startCon = 0;
				long connectionLatency = 0;
				long start = 0;
				long updateStart=0;
				long updateDelta = 0;
				long bytesInThreshold	= 0;
				int length = 0;
				
				
				int file_size = 0;
				/**
				 * Resets the interval timers at the start of the data transfer, so speeds exclude
				 * connect and login time.
				 */
				public void started() {
					info = new SpeedInfo();
					startCon = System.currentTimeMillis();
					connectionLatency = System.currentTimeMillis() - startCon;
					start = System.currentTimeMillis();
					updateStart = System.currentTimeMillis();
			
					Message msgUpdateConnection = Message.obtain(mHandler,
							MSG_UPDATE_CONNECTION_TIME);
					msgUpdateConnection.arg1 = (int) connectionLatency;
					mHandler.sendMessage(msgUpdateConnection);
					// Transfer started

					System.out.println(" Upload Started ...");
				}

				/**
				 * Bytes pile up in bytesInThreshold until the time since the last report reaches
				 * the threshold; that interval and its byte count are then reported and both
				 * counters restart. updateDelta is recomputed after the check, so each check uses
				 * the elapsed time as of the previous chunk.
				 */
				public void transferred(int length) {
					// Yet other length bytes has been transferred since the last
					// time this
					// method was called
					this.length=length;
					totalBytesIn+= (long) length;
					bytesInThreshold += (long) length;
					if (updateDelta >= UPDATE_THRESHOLD) {
						int progress = (int) (((double)totalBytesIn / file_size) * 100);
						Message msg = Message.obtain(mHandler,
								MSG_UPDATE_STATUS,
								SpeedInfo.calculate(updateDelta, bytesInThreshold));
						
						msg.arg1 = progress;
						msg.arg2 = new Long(totalBytesIn).intValue();
						mHandler.sendMessage(msg);
						updateStart = System.currentTimeMillis();
						
						bytesInThreshold = 0;
					} 
					
					updateDelta = System.currentTimeMillis() - updateStart;
				
					
					// Checking cancellation on every chunk lets a cancelled task stop the transfer
					// from the thread that runs it.
					if (task.isCancelled()) {
						try {
			            	ftpClient.abortCurrentDataTransfer(true);
							ftpClient.disconnect(true);
			            	
			            } catch(Exception e) {
			            	
			            }
					}
				}

				public void completed() {

					
					long downloadTime = System.currentTimeMillis() - start;
					// A zero elapsed time is raised to 1 ms so the overall speed is computed from
					// a positive duration.
					if (downloadTime == 0) {
						downloadTime = 1;
					}

					Message msg = Message.obtain(mHandler,
							MSG_COMPLETE_STATUS,
							SpeedInfo.calculate(downloadTime, totalBytesIn));
					msg.arg1 = new Long(totalBytesIn).intValue();
			
					mHandler.sendMessage(msg);
					
					runOnUiThread(new Runnable() {
						public void run() {
							mBtnStart.setEnabled(true);
						}
					});
					try {
						// Only the measured speed matters, so the downloaded copy is removed once
						// the transfer ends.
						tempFile.delete();
					} catch (Exception e) {
						
					}
					System.out.println(" completed ...");

				}

				public void aborted() {

					System.out.println(" aborted ...");
					try {
						tempFile.delete();
					} catch (Exception e) {
						
					}
				}

				public void failed() {
					// Transfer failed
					System.out.println(" failed ...");
					try {
						tempFile.delete();
					} catch (Exception e) {
						
					}
				}
			}
		}

	/**
	 * Posts the toast to the main thread, so it can be called from doInBackground.
	 */
	public void showToastError(final String error) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast toast = Toast.makeText(context,  error, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		});
	  }
	
	/**
	 * Reads the mobile-data setting through a non-public ConnectivityManager method found by
	 * reflection; any failure in the lookup or the call leaves the result false.
	 */
	boolean isMobileDataEnabled(){
		boolean mobileDataEnabled = false; // Assume disabled
		ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
		    Class cmClass = Class.forName(cm.getClass().getName());
		    Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
		    method.setAccessible(true); // Make the method callable
		    // get the setting for "mobile data"
		    mobileDataEnabled = (Boolean)method.invoke(cm);
		} catch (Exception e) {
		    // Some problem accessible private API
		}
		return mobileDataEnabled;
	}
	
	/**
	 * Reports a screen view to the analytics tracker each time the activity becomes visible.
	 */
	public void onStart() {
		super.onStart();
		mGaTracker.sendView("/FTPDownloadTest");
	}

}
