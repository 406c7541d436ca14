/*
 * Runs a timed FTP upload test over the cellular network and shows its speed. onCreate loads the
 * test's server, credentials, size, folder and recursive flag from ZKDatabase by the "id" extra.
 * After Wi-Fi and mobile-data checks, the start button runs an FTPTransfer AsyncTask. The task
 * logs in, optionally changes folder, writes a temporary file of the configured size and streams
 * it through storeFileStream, posting progress and completion Messages to mHandler, which updates
 * the views and gathers kilobit samples in stats. Failures are kept in errorString; a test whose
 * recursive flag is "true" relaunches this activity with autoStart "true", so it repeats until
 * stopped.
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
import com.zk.metrics.Create_FTP_Upload_Test;
import com.zk.metrics.MainMenuList;
import com.zk.metrics.R;
import com.zk.metrics.View_All_Tests_List;
import com.zk.metrics.database.DatabaseHelper;
import com.zk.metrics.database.TestInfo;
import com.zk.metrics.database.ZKDatabase;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.net.SocketException;
import java.nio.channels.Channels;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

public class FTPUploadTest_apache extends Activity {

	private static final String TAG = FTPDownloadTest.class.getSimpleName();
	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;
	private ZKDatabase mDatabase;
	private static final int MY_NOTIFICATION_ID = 1;
	private Notification myNotification;
	private NotificationManager notificationManager;

	/**
	 * Application context, set in onCreate; showToastError uses it so toasts can be raised from
	 * the background task.
	 */
	Context context;

	int file_size = 0;
	long filesize = 0; 

	/**
	 * Replaced by a fresh FTPTransfer on each start, because an AsyncTask instance can be executed
	 * only once; this first instance lets getStatus and cancel be called before any start.
	 */
	FTPTransfer mTask = new FTPTransfer();

	RandomAccessFile uploadFile = null;


	private TextView mTxtSpeed;
	private TextView mTxtConnectionSpeed;
	private TextView mTxtProgress;
	private Button mBtnStart;
	private Button mBtnStop;
	private DecimalFormat mDecimalFormater;

	private static final int MSG_UPDATE_STATUS = 0;
	private static final int MSG_UPDATE_CONNECTION_TIME = 1;
	private static final int MSG_COMPLETE_STATUS = 2;

	private static final int UPDATE_THRESHOLD = 300;

	ProgressBar progressBar1, progressBarFile;
	AlertDialog.Builder builder;
	TestInfo test;
	String phoneNum;
	DatabaseHelper db;
	File file;
	TextView txt_executing;
	ImageView img_executing;
	int unknownHostError = 0;
	/**
	 * Set to 1 when the folder change fails; doInBackground then disconnects and returns before
	 * anything is uploaded.
	 */
	int cwdError = 0;
	/**
	 * Filled after a failed login, folder change or upload; onPostExecute checks it to decide
	 * between showing an error and retrying.
	 */
	String errorString = "";

	String user = "";
	String ip = "";
	String id = "";
	String recursive = "";
	String folderpath = "";
	String uploadfilesize = "";
	String name = "";
	String isScript = "";
	String autoStart = "";

	/**
	 * Created anew in each doInBackground, and also used by the teardown threads started from the
	 * stop button, the task's error path and the completion branch of mHandler.
	 */
	FTPClient ftpClient;
	InputStream input1;
	String downloadFileUrl = "";
	String pass = "";
	TelephonyManager tMgr = null;
	OutputStream outputStream;
	String[] ftpUploadFileNames = new String[11];

	static final int TOAST_ERROR_REQUEST = 1; 

	/**
	 * Set when start was tapped with mobile data off; onResume then reopens this activity for the
	 * same test, so the user returns to a fresh screen after enabling data.
	 */
	boolean mobileNetworkTurnedOn =  false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		db = new DatabaseHelper(FTPUploadTest_apache.this);

		mGaInstance = GoogleAnalytics.getInstance(this); //GA
		mGaTracker = mGaInstance.getTracker("UA-XXXXXXXX-X"); //GA

		mDecimalFormater = new DecimalFormat("###,###.##");

		setContentView(R.layout.execute_ftp_upload_test);

		context = getApplicationContext();

		tMgr = (TelephonyManager)getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		// Becomes part of the remote file name built in doInBackground.
		phoneNum = tMgr.getLine1Number();

		mTask = new FTPTransfer();

		progressBar1 = (ProgressBar) findViewById(R.id.progressbar1);
		progressBar1.setProgress(0);
		progressBar1.setMax(100);

		progressBarFile = (ProgressBar) findViewById(R.id.progressbarfile);
		progressBarFile.setIndeterminate(true);
		progressBarFile.setVisibility(View.GONE);

		builder = new AlertDialog.Builder(FTPUploadTest_apache.this);

		Bundle extras = getIntent().getExtras();
		// If the Intent has no extras the call throws and is swallowed, leaving the field at ""; a
		// Bundle without the key yields null instead.
		try{ id = extras.getString("id"); }catch (Exception err){}
		try{ isScript = extras.getString("isScript"); }catch (Exception err){}
		try{ autoStart = extras.getString("autoStart"); }catch (Exception err){}

		ZKDatabase.createDatabase(this);
		mDatabase = ZKDatabase.instance();
		mDatabase.loadData();

		if (!id.equalsIgnoreCase("")) {
			// Copies the stored test's settings into fields that doInBackground and mHandler read
			// later.
			test = mDatabase.getTest(id);
			name = test.getTestName();
			ip = test.getIP();
			user = test.getUserName();
			pass = test.getPassword();
			// Kept as a string: doInBackground parses it as a long byte count for the temp file,
			// and mHandler as a double for the percentage.
			uploadfilesize = new Integer(test.getUploadFileSize()).toString();
			recursive = test.getRecursive();
			folderpath = test.getFolderPath();
		}

		View header = findViewById(R.id.loginHeader);
		TextView title = (TextView) header.findViewById(R.id.headerTitle);
		title.setText("FTP Upload");

		Button btn_main_menu = (Button) header.findViewById(R.id.mainmenu);
		btn_main_menu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(mTask.getStatus() == AsyncTask.Status.RUNNING) {
					mTask.cancel(true);
				}
				Intent myIntent = new Intent(getApplicationContext(), MainMenuList.class);
				myIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				startActivity(myIntent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

				finish();
			}
		});
		img_executing = (ImageView) header.findViewById(R.id.executing);
		img_executing.setVisibility(View.GONE);

		txt_executing = (TextView) header.findViewById(R.id.executingText);
		txt_executing.setVisibility(View.GONE);

		bindListeners();

		// Set when relaunched by a retry or a recursive repeat; performClick goes through the same
		// Wi-Fi and mobile-data checks as a manual tap.
		if("true".equalsIgnoreCase(autoStart)) {
			mBtnStart.performClick();
			progressBarFile.setVisibility(View.VISIBLE);
		}

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// Relaunching replaces this instance with one built from the stored test, passing only the
		// id, so the new screen doesn't auto-start.
		if(mobileNetworkTurnedOn == true){
			Intent myIntent = new Intent(FTPUploadTest_apache.this, FTPUploadTest_apache.class);
			myIntent.putExtra("id", id);
			startActivity(myIntent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			finish();
		}
	}

	private void bindListeners()
	{
		mBtnStart = (Button) findViewById(R.id.btnStart);
		mBtnStop = (Button) findViewById(R.id.btnStop);
		mBtnStop.setVisibility(View.GONE);

		mTxtSpeed = (TextView) findViewById(R.id.speed);

		mTxtConnectionSpeed = (TextView) findViewById(R.id.connectionspeeed);
		mTxtConnectionSpeed.setVisibility(View.GONE);

		mTxtProgress = (TextView) findViewById(R.id.progress);

		mBtnStart.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {

				// A Wi-Fi connection blocks the test; the toast asks for a switch to the cellular
				// network.
				if(NetworkAPI.isWiFiConnected(getApplicationContext())){
					showToastError("Wi-Fi Connection Detected\r\nPlease disable your Wi-Fi and switch to your cellular network\r\n");
				} else if(isMobileDataEnabled()==false){
					showToastError("Mobile Data Not Enabled\r\nPlease enable your mobile data on your cellular network\r\n");
					mobileNetworkTurnedOn = true;
				} else {
										
					// The label reads "Stop Test" only after mHandler has handled a progress
					// message, so a tap during the upload acts as stop; completion and onCancelled
					// set it back to "Start Test".
					if (mBtnStart.getText().toString().equalsIgnoreCase("Stop Test")) {
						mTask.cancel(true);
						mTxtSpeed.setText("Test Stopped");
						
						// Reopening with autoStart "false" leaves a clean screen, and a recursive
						// test does not repeat.
						Intent myIntent = new Intent(getApplicationContext(), FTPUploadTest_apache.class);
						myIntent.putExtra("id", id);
						myIntent.putExtra("isScript", "false");
						myIntent.putExtra("autoStart", "false");
						startActivity(myIntent);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

						finish();
						
						// FTP commands are network I/O, so the teardown runs on its own thread
						// instead of the UI thread.
						Thread t = new Thread() {
							public void run() {
								try {
									if (ftpClient.isConnected()) {
										ftpClient.abort();
										ftpClient.quit();
										ftpClient.logout();
										ftpClient.disconnect();
									} 
								} catch (IOException ex) {
									ex.printStackTrace();
								}
							}
						};

						t.start();
					} else {

						mTxtSpeed.setText("Test started");
						// A new task is needed per run because an executed AsyncTask can't be
						// started again.
						mTask = new FTPTransfer();
						mTask.execute();

						// stats is assigned just after execute; mHandler reads it only when
						// progress messages arrive, which follow the 3-second pause in
						// doInBackground.
						stats = new DescriptiveStatistics();
					}

				}
			}

		});

	}

	/**
	 * Back does nothing; the screen is left through the header's main-menu button or through stop.
	 */
	public void onBackPressed() {
	}


	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Posts to the UI thread, so doInBackground can call it directly.
	 */
	public void showToastError(final String error) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast toast = Toast.makeText(context, error, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		});
	}

	/**
	 * Reads the ConnectivityManager's getMobileDataEnabled through reflection; any exception
	 * leaves the result false, which the start button reports as mobile data not enabled.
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
	 * Running set of kilobit samples; the mean over all samples is what the speed text shows.
	 */
	DescriptiveStatistics stats;

	/**
	 * Params are unused: doInBackground reads its settings from the activity's fields.
	 * cancel(true) interrupts the worker thread, which ends the initial 3-second pause early.
	 */
	private class FTPTransfer extends AsyncTask<InputStream, Long[], Void> {

		protected void onPreExecute() { 
			super.onPreExecute();
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		/**
		 * Runs on the UI thread in place of onPostExecute after cancel, resetting the progress bar
		 * and the button label.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();

			// connection close logic inside AsyncTask onCancelled function
			mTask.cancel(true); 
			progressBar1.setProgress(0);
			mBtnStart.setText("Start Test");
		}

		/**
		 * Steps run in order: connect, login, optional folder change, temp file creation, upload.
		 * Each early return leaves errorString for onPostExecute, and all UI work goes through
		 * runOnUiThread, showToastError or mHandler, because this runs on a worker thread.
		 */
		@Override
		protected Void doInBackground(InputStream... params) 
		{
			// Disabled so no second start can be issued during the pause and login; re-enabled
			// once the upload stream is open.
			runOnUiThread(new Runnable() {
				@Override
				public void run() 
				{
					mBtnStart.setEnabled(false);  
				}
			});

			// Recorded before connecting, so the test counts as last run even when it then fails.
			mDatabase.setLastRunTest(id);
			mDatabase.saveData();

			try {
				Thread.sleep(3000);
			} catch (InterruptedException e1) {
				// cancelled during the pause: nothing is connected or uploaded
				return null;
			} // pause 3 seconds

			ftpClient = new FTPClient();
			// Connect and data timeouts of 15 seconds each, in milliseconds.
			ftpClient.setConnectTimeout(15000);
			ftpClient.setDataTimeout(15000);

			try {
				// A connect or login that throws goes to the outer catch; a login refused by the
				// server returns false and is handled just below.
				ftpClient.connect(ip, 21);

				boolean success = ftpClient.login(user, pass);

				if (!success) {
					if (success == false) {
						System.out.println("Login fail...");
						errorString = "Login Failed\r\nCan not log in to " + ip + " with user: " + user + "/password";
					}
					ftpClient.disconnect();
					return null;

				} else 
				{

					System.out.println("Successfully Logged in");

					// An empty folderpath keeps the login directory as the upload target.
					if(!folderpath.equalsIgnoreCase("")){
						boolean directoryOverride = false;
						try {
							directoryOverride =  ftpClient.changeWorkingDirectory(folderpath);
						} catch (IOException ioe) {
						}
						if(directoryOverride == false)
						{
							// Non-recursive: the user is sent to the test's edit screen to fix the
							// folder. Recursive: only errorString is set, so onPostExecute
							// retries.
							if(!mDatabase.getTest(id).getRecursive().equalsIgnoreCase("true")){
								
								cwdError = 1;
								
								showToastError("Error\r\nCan't upload to folder " + folderpath + ". \r\nDoes the folder exist?");

								mTask.cancel(true);
								try {
									ftpClient.abort();
								} catch (IOException ex) {
									ex.printStackTrace();
								}
								Intent myIntent = new Intent(FTPUploadTest_apache.this, Create_FTP_Upload_Test.class);
								myIntent.putExtra("id", id);
								myIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
								startActivity(myIntent); 
								overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

								finish();
								mTask.cancel(true);
							} else {
								cwdError = 1;
								errorString = "Can't upload to folder " + folderpath + ".";
							}
						}
					}

					if(cwdError!=0)
					{
						ftpClient.disconnect();
						return null;
					}

					// Passive mode makes the client open the data connection to the server.
					ftpClient.enterLocalPassiveMode();
					ftpClient.setBufferSize(1000*1000*1000);

					try {
						ftpClient.setTcpNoDelay(true);
					} catch (SocketException e1) { 
						e1.printStackTrace(); 
					}

					try {
						ftpClient.setSendBufferSize(1000*1000*1000);
					} catch (SocketException e1) {
						e1.printStackTrace(); 
					}

					ftpClient.setConnectTimeout(15000);
					ftpClient.setDataTimeout(15000);

					try {
						// Binary type sends the bytes without line-ending translation.
						ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
					} catch (IOException e1) {
						e1.printStackTrace();
					}

					try {
						// The temp file's name includes the current rotation value.
						File file = File.createTempFile("test" + mDatabase.get_fileRotationFTPUpload(), ".txt");

						// Twenty 1024-character lines, each followed by a newline, make 20,500
						// characters per pass of the loop below; all are ASCII, one byte each.
						char[] repeat1 = new char[1024];
						char[] repeat2 = new char[1024];
						char[] repeat3 = new char[1024];
						char[] repeat4 = new char[1024];
						char[] repeat5 = new char[1024];
						char[] repeat6 = new char[1024];
						char[] repeat7 = new char[1024];
						char[] repeat8 = new char[1024];
						char[] repeat9 = new char[1024];
						char[] repeat10 = new char[1024];
						char[] repeat11 = new char[1024];
						char[] repeat12 = new char[1024];
						char[] repeat13 = new char[1024];
						char[] repeat14 = new char[1024];
						char[] repeat15 = new char[1024];
						char[] repeat16 = new char[1024];
						char[] repeat17 = new char[1024];
						char[] repeat18 = new char[1024];
						char[] repeat19 = new char[1024];
						char[] repeat20 = new char[1024];

						Arrays.fill(repeat1, 'Z');
						Arrays.fill(repeat2, 'K');
						Arrays.fill(repeat3, 'M');
						Arrays.fill(repeat4, 'E');
						Arrays.fill(repeat5, 'T');
						Arrays.fill(repeat6, 'R');
						Arrays.fill(repeat7, 'I');
						Arrays.fill(repeat8, 'C');
						Arrays.fill(repeat9, 'S');
						Arrays.fill(repeat10, '!');
						Arrays.fill(repeat11, 'F');
						Arrays.fill(repeat12, 'T');
						Arrays.fill(repeat13, 'P');
						Arrays.fill(repeat14, 'U');
						Arrays.fill(repeat15, 'P');
						Arrays.fill(repeat16, 'L');
						Arrays.fill(repeat17, 'O');
						Arrays.fill(repeat18, 'A');
						Arrays.fill(repeat19, 'D');
						Arrays.fill(repeat20, '!');


						String strRepeat1 = new String(repeat1);
						String strRepeat2 = new String(repeat2);
						String strRepeat3 = new String(repeat3);
						String strRepeat4 = new String(repeat4);
						String strRepeat5 = new String(repeat5);
						String strRepeat6 = new String(repeat6);
						String strRepeat7 = new String(repeat7);
						String strRepeat8 = new String(repeat8);
						String strRepeat9 = new String(repeat9);
						String strRepeat10 = new String(repeat10);
						String strRepeat11 = new String(repeat11);
						String strRepeat12 = new String(repeat12);
						String strRepeat13 = new String(repeat13);
						String strRepeat14 = new String(repeat14);
						String strRepeat15 = new String(repeat15);
						String strRepeat16 = new String(repeat16);
						String strRepeat17 = new String(repeat17);
						String strRepeat18 = new String(repeat18);
						String strRepeat19 = new String(repeat19);
						String strRepeat20 = new String(repeat20);

						FileWriter writer = new FileWriter(file);
						// sz is the target size in bytes. For 100,000 the loop needs 5 passes (5 ×
						// 20,500 = 102,500). The length checked is only what has reached disk, so
						// characters still buffered in the FileWriter are not counted and the file
						// can end larger than sz.
						long sz = new Long(uploadfilesize);

						while(file.length() < sz){
							writer.write(strRepeat1 + "\n");
							writer.write(strRepeat2 + "\n");
							writer.write(strRepeat3 + "\n");
							writer.write(strRepeat4 + "\n");
							writer.write(strRepeat5 + "\n");
							writer.write(strRepeat6 + "\n");
							writer.write(strRepeat7 + "\n");
							writer.write(strRepeat8 + "\n");
							writer.write(strRepeat9 + "\n");
							writer.write(strRepeat10 + "\n");
							writer.write(strRepeat11 + "\n");
							writer.write(strRepeat12 + "\n");
							writer.write(strRepeat13 + "\n");
							writer.write(strRepeat14 + "\n");
							writer.write(strRepeat15 + "\n");
							writer.write(strRepeat16 + "\n");
							writer.write(strRepeat17 + "\n");
							writer.write(strRepeat18 + "\n");
							writer.write(strRepeat19 + "\n");
							writer.write(strRepeat20 + "\n");
						}

						writer.close();

						uploadFile = new RandomAccessFile(file, "rw");
						// the open file stays readable; its storage is freed when the upload closes it
						file.delete();
					}
					catch(Exception ex){
						errorString = "Can't create upload file\r\n" + ex.getLocalizedMessage();
						showToastError(errorString);
						System.err.println(ex);
					}

					try{
						String fileRotation = mDatabase.get_fileRotationFTPUpload();
						// Rotation index cycles 0 to 10: a stored "10" becomes 0 and a stored "3"
						// becomes 4, so the remote names reuse eleven slots.
						int i = new Integer(fileRotation);
						if(i >= 10){
							i=0;
						} else {
							i = i + 1;
						}

						// Reads the temp file from its start, since the RandomAccessFile was just
						// opened.
						input1 = Channels.newInputStream(uploadFile.getChannel());
						// Sends STOR and returns the data-connection stream; the server's final
						// reply is read later by completePendingCommand in mHandler.
						outputStream = ftpClient.storeFileStream("FTPUpload" +  i + "-" + phoneNum + ".txt");						

						// Saved only after the stream opened, so a failed STOR leaves the rotation
						// value unchanged.
						mDatabase.set_fileRotationFTPUpload(new Integer(i).toString());
						mDatabase.saveData();

						SpeedInfo this_info = new SpeedInfo();

						long startCon = System.currentTimeMillis();
						long connectionLatency = System.currentTimeMillis() - startCon;

						long start = System.currentTimeMillis();

						long updateStart = System.currentTimeMillis();
						long updateDelta = 0;
						int bytesIn = 0;
						int bytesInThreshold = 0;

						// Update the connection latency information
						Message msgUpdateConnection = Message.obtain(mHandler, MSG_UPDATE_CONNECTION_TIME);
						msgUpdateConnection.arg1 = (int)connectionLatency;
						mHandler.sendMessage(msgUpdateConnection);

						int file_size = 0;
						byte[] buffer = new byte[10];

						runOnUiThread(new Runnable() {
							@Override
							public void run() 
							{
								// Re-enabled here so the user can tap stop once the upload is
								// under way.
								mBtnStart.setEnabled(true);  
							}
						});

						// If the control connection has dropped, nothing is sent and the method
						// falls through to the final return null.
						if (ftpClient.isConnected()) 
						{	
							while(true)
							{
								final int read = input1.read(buffer);

								if (read == -1) 
								{
									break;
								}

								bytesIn += read;
								bytesInThreshold +=read;

								// updateDelta is measured after this check, so a message goes out
								// on the pass after 50 ms have passed, with that window's bytes;
								// for example, 60 ms and 12,000 bytes give SpeedInfo.calculate(60,
								// 12000).
								if (updateDelta >= 50) 
								{
									int progress = (int)((bytesIn/(double)file_size)*100);
									Message msg = Message.obtain(mHandler, MSG_UPDATE_STATUS, SpeedInfo.calculate(updateDelta, bytesInThreshold));
									msg.arg1 = progress;
									// Running total; mHandler turns it into the percentage of
									// uploadfilesize.
									msg.arg2 = bytesIn;
									mHandler.sendMessage(msg);
									updateStart = System.currentTimeMillis();
									bytesInThreshold = 0;
								}

								updateDelta = System.currentTimeMillis() - updateStart;
								outputStream.write(buffer);
								outputStream.flush();
							}
							// Total time from just before the first read to the end of the stream.
							long downloadTime = (System.currentTimeMillis() - start);
							// Prevent crash caused by a divide by zero.
							if (downloadTime == 0)
								downloadTime = 1;

							this_info = SpeedInfo.calculate(downloadTime, bytesIn);

							Message msg = Message.obtain(mHandler, MSG_COMPLETE_STATUS, this_info);
							// Total bytes sent, shown by the completion branch of mHandler.
							msg.arg1 = bytesIn;
							mHandler.sendMessage(msg);

							// Closing the output stream ends the data transfer, after which
							// completePendingCommand in mHandler can read the server's reply.
							input1.close();
							outputStream.close();

							return null;
						}
					} 
					catch (Exception e) {
						// Any failure while opening or streaming the upload stores its message and
						// tears the session down on a separate thread; onPostExecute then reports
						// it or retries.
						e.printStackTrace(); 
						errorString = e.getMessage();	

						Thread t = new Thread(){
							@Override
							public void run() {
								try {
									if (ftpClient.isConnected()) {
										ftpClient.abort();	
										ftpClient.quit();
										ftpClient.logout();
										ftpClient.disconnect();
									} 
								} catch (IOException ex) {
									ex.printStackTrace();
								}
							}
						};

						t.start(); 

					}
				}
			}
			catch (Exception e1) {
				// Reached when connect, login or the folder-change handling throws.
				try {
					if(mDatabase.getTest(id).getRecursive().equalsIgnoreCase("true")){
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// Falls back to toString when the exception has no message, so errorString
						// is non-empty and onPostExecute retries.
						errorString = e1.getMessage() == null ? e1.toString() : e1.getMessage();
					} else {
						System.out.println("Can't Connect");
						// errorString is not set on this path, so after this toast and navigation
						// onPostExecute adds nothing.
						showToastError("Can't Connect\r\n" + e1.getMessage());

						Intent myIntent = new Intent(FTPUploadTest_apache.this, View_All_Tests_List.class);
						myIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						myIntent.putExtra("autoStart", "false");
						myIntent.putExtra("id", id);
						startActivity(myIntent); 
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return null;
		}

		/**
		 * AsyncTask skips this after cancel(true) and calls onCancelled instead. Only a recursive
		 * test with a non-empty errorString is relaunched, with autoStart "true". A non-recursive
		 * one shows its error and can be started again.
		 */
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			try {
				if(!errorString.equalsIgnoreCase("")){
					if(mDatabase.getTest(id).getRecursive().equalsIgnoreCase("true")){
						System.out.println("Can't Connect");
						showToastError("Can't Connect\r\n" + errorString + "\r\nRetrying...");

						Intent myIntent = new Intent(FTPUploadTest_apache.this, FTPUploadTest_apache.class);
						myIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						myIntent.putExtra("autoStart", "true");
						myIntent.putExtra("id", id);
						startActivity(myIntent); 
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

						finish();
					} else {
						// A refused login returns before the button is re-enabled in
						// doInBackground, so it is enabled here.
						showToastError("Can't Connect\r\n" + errorString);
						mBtnStart.setEnabled(true);
					}
				}
			} catch (Exception e) {	}
		}

	};

	/**
	 * Created on the UI thread when the activity is built, so handleMessage runs there and may
	 * touch views.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{

			case MSG_UPDATE_STATUS: 

				// This label switches the start button into stop mode for the rest of the upload.
				mBtnStart.setText("Stop Test");
				progressBarFile.setVisibility(View.GONE);

				SpeedInfo this_info = (SpeedInfo)msg.obj;
				// Each interval rate becomes one sample; the text shows their running mean.
				stats.addValue(this_info.kilobits);
				mTxtSpeed.setText("Update Speed " + mDecimalFormater.format(stats.getMean()) + " kbps");
				String conSpeed = mDecimalFormater.format(stats.getMean());
				mTxtProgress.setText("Uploaded " + mDecimalFormater.format(msg.arg2)+" bytes");

				String pattern = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);

				String formattedDate = simpleDateFormat.format(Calendar.getInstance().getTime());
				Double con = new Double(stats.getMean()*1000.0);

				if(test.getRecursive().equalsIgnoreCase("true")){

				}

				// Percentage is bytes sent over the requested size: 25,000 of 100,000 gives 25;
				// ProgressBar keeps the value within its 0 to 100 range.
				Double bytesUploaded = new Double(msg.arg2);
				Double totalUpload = new Double(Math.round(new Double(uploadfilesize)));

				Double percentageUploaded = bytesUploaded/totalUpload*100;
				progressBar1.setProgress(new Long(Math.round(percentageUploaded)).intValue());

				break;
			case MSG_COMPLETE_STATUS:
				mBtnStart.setText("Start Test");
				SpeedInfo this_info2 = (SpeedInfo)msg.obj;
				// The whole-run rate is added as one more sample, so the final mean blends it with
				// the interval samples.
				stats.addValue(this_info2.kilobits);
				mTxtSpeed.setText("Uploaded " + mDecimalFormater.format(msg.arg1) + " bytes @ " + mDecimalFormater.format(stats.getMean()) + " kbps");
				mTxtProgress.setText("Uploaded " + mDecimalFormater.format(msg.arg1)+" bytes");		

				progressBar1.setProgress(100); 

				mBtnStart.setEnabled(true);
				setProgressBarVisibility(false);

				Thread t = new Thread(){
					@Override
					public void run() {
						try {
							if (ftpClient.isConnected()) {
								// completePendingCommand reads the server's reply to the finished
								// STOR before the session is closed.
								ftpClient.completePendingCommand();
								ftpClient.abort();	
								ftpClient.quit();
								ftpClient.logout();
								ftpClient.disconnect();
							} 
						} catch (IOException ex) {
							ex.printStackTrace();
						}
					}
				};

				t.start(); 

				mDatabase.setLastRunTest(id);
				mDatabase.saveData();

				// isCancelled keeps a stopped test from repeating; the 2-second pause runs on the
				// UI thread before the relaunch with autoStart "true".
				if(mDatabase.getTest(id).getRecursive().equalsIgnoreCase("true") && !mTask.isCancelled()){
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Intent myIntent = new Intent(getApplicationContext(), FTPUploadTest_apache.class);
					myIntent.putExtra("id", id);
					myIntent.putExtra("isScript", "false");
					myIntent.putExtra("autoStart", "true");
					startActivity(myIntent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

					finish();
				}

				break;
			// Latency messages are sent but have no effect on the screen.
			case MSG_UPDATE_CONNECTION_TIME:
				break;
			default:
				super.handleMessage(msg);
			}
		}
	};	

	@Override
	public void onStart() {
		super.onStart();
		// Reports a view of this screen to the analytics tracker each time the activity starts.
		mGaTracker.sendView("/FTPUploadTest");
	}



}
