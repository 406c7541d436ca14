/*
 * Runs one FTP upload speed test on an Android activity. A test record chosen by the "id" extra
 * supplies the host, credentials, target folder and upload size, and the start button launches an
 * FTPTransfer task. That task connects on port 21, logs in, changes folder and picks a local file
 * whose name matches the size. It then streams the file to a rotating remote file name while a
 * transfer listener sends progress and speed messages to a handler on the main thread. The handler
 * updates the screen, writes speed records to the database and, at completion, relaunches this
 * activity, with autoStart true for a recursive test so it repeats. Failures are carried in
 * errorString and acted on when the task ends.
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
import android.view.View.OnClickListener;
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
import com.zk.metrics.database.DTMessage;
import com.zk.metrics.database.DatabaseHelper;
import com.zk.metrics.database.TestInfo;
import com.zk.metrics.database.ZKDatabase;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.nio.channels.Channels;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;

/**
 * Navigation away from this screen starts another activity and finishes this one, so a new run
 * begins with fresh fields, including totalBytesIn at zero.
 */
public class FTPUploadTest extends Activity {
	private static final String TAG = FTPUploadTest.class.getSimpleName();
	Context context;
	AlertDialog.Builder builder;
	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;

	static final int TOAST_ERROR_REQUEST = 1; // The request code
	/**
	 * Filled from the test record in onCreate and from intent extras; empty strings are the
	 * defaults when nothing is supplied.
	 */
	String ip = "", uploadfilesize = "", downloadFileUrl = "", user = "",
			pass = "", id = "", name = "", isScript = "", recursive = "",
			folderpath = "", autoStart = "";
	ImageView img_executing;
	TextView txt_executing;
	InputStream input1;
	
	// Contants Msg passed to the Handler, indicating the current status 
	private final int MSG_UPDATE_STATUS = 0;
	private final int MSG_UPDATE_CONNECTION_TIME = 1;
	private final int MSG_COMPLETE_STATUS = 2;

	/**
	 * Minimum number of milliseconds between two MSG_UPDATE_STATUS messages sent by the transfer
	 * listener.
	 */
	private static final int UPDATE_THRESHOLD = 100;
	long filesize = 0;
	/**
	 * Replaced by a new FTPTransfer on each start, since an AsyncTask instance can run only once;
	 * the main menu button and the stop paths cancel whichever instance is current.
	 */
	FTPTransfer mTask = new FTPTransfer();
	RandomAccessFile uploadFile = null;
	TelephonyManager tMgr = null;
	String phoneNum;
	String[] ftpUploadFileNames = new String[11];
	/**
	 * Set when the user is told to enable mobile data, so that onResume relaunches the screen once
	 * they come back.
	 */
	boolean mobileNetworkTurnedOn = false;
	File file;
	int unknownHostError = 0;
	/**
	 * Set to 1 when the configured folder cannot be entered; the task's local boolean of the same
	 * name hides this field, which is why the task writes it as FTPUploadTest.this.cwdError.
	 */
	int cwdError = 0;
	/**
	 * Error text gathered by the background task; onPostExecute treats a non-empty value in
	 * non-recursive mode as a failed run.
	 */
	String errorString = "";

	private static final int MY_NOTIFICATION_ID = 1;
	private Notification myNotification;
	private NotificationManager notificationManager;
	TestInfo test;
	private TextView mTxtSpeed;
	private TextView mTxtConnectionSpeed;
	/**
	 * Collects each per-update speed; a fresh instance is made on every start, and the handler's
	 * averages come from it.
	 */
	DescriptiveStatistics stats;
	/**
	 * Created anew in doInBackground for each run and shared with the helper threads that abort
	 * and disconnect it.
	 */
	FTPClient ftpClient;

	// Array for choosing Upload file size
	final String sizes[] = { "512000", "1048576", "2097152", "4194304",
			"8388608", "10485760", "16777216", "20971520", "33554432",
			"41943040", "52428800", "67108864", "104857600", "134217728",
			"268435456", "536870912", "1073741824" };
	/**
	 * Parallel to sizes: entry i is both the display name and the local file name for the byte
	 * count sizes[i], so "2097152" pairs with "2M". The size lookup in doInBackground relies on
	 * both arrays having the same length and order.
	 */
	final String size_names[] = { "500K", "1M", "2M", "4M", "8M", "10M", "16M",
			"20M", "32M", "40M", "50M", "64M", "100M", "128M", "256M", "512M",
			"1G" };
	

	DatabaseHelper db;
	private ZKDatabase mDatabase;
	/**
	 * Total number of bytes uploaded
	 */
	int totalBytesIn = 0;

	private Button mBtnStart, mBtnStop;
	ProgressBar progressBar1, progressBarFile;
	private DecimalFormat mDecimalFormater;
	/**
	 * Set to the running FTPTransfer inside doInBackground so the transfer listener can check
	 * whether that task has been cancelled.
	 */
	AsyncTask<InputStream, Long[], Void> task;
	private TextView mTxtProgress;
	
	/**
	 * Reads the extras and loads the chosen test from ZKDatabase into the string fields. It then
	 * wires the header and buttons, and clicks start itself when autoStart is "true".
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Keeps the screen on, which also matters to onStop: a stop while the screen is on cancels
		// the upload.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		db = new DatabaseHelper(this);
		// Get the GoogleAnalytics singleton.
		mGaInstance = GoogleAnalytics.getInstance(this);
		mGaTracker = mGaInstance.getTracker("UA-XXXXXXXX-X");
		mDecimalFormater = new DecimalFormat("###,###.##");
		setContentView(R.layout.execute_ftp_upload_test);
		context = getApplicationContext();

		tMgr = (TelephonyManager) getApplicationContext().getSystemService(
				Context.TELEPHONY_SERVICE);
		// Becomes part of the remote file name, so uploads from different phones get different
		// names.
		phoneNum = tMgr.getLine1Number();
		mTask = new FTPTransfer();
		
		progressBar1 = (ProgressBar) findViewById(R.id.progressbar1);
		progressBar1.setProgress(0);
		progressBar1.setMax(100);

		// create the progress bar for the file name
		progressBarFile = (ProgressBar) findViewById(R.id.progressbarfile);
		progressBarFile.setIndeterminate(true);
		progressBarFile.setVisibility(View.GONE);

		builder = new AlertDialog.Builder(this);

		// Each read has its own try so one failure does not stop the others; when the intent has
		// no extras, every field keeps its empty default.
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

		// The database must be created and loaded before getTest is called below.
		ZKDatabase.createDatabase(this);
		mDatabase = ZKDatabase.instance();
		mDatabase.loadData();

		// Without an id no test is loaded, so test stays unset and the connection fields stay
		// empty.
		if (!id.equalsIgnoreCase("")) {
			test = mDatabase.getTest(id);
			name = test.getTestName();
			ip = test.getIP();
			user = test.getUserName();
			pass = test.getPassword();
			// Stored as a decimal string so it can be matched against the sizes entries and parsed
			// back as the completion threshold in the listener.
			uploadfilesize = new Integer(test.getUploadFileSize()).toString();
			recursive = test.getRecursive();
			folderpath = test.getFolderPath();
		}

		View header = findViewById(R.id.loginHeader);
		TextView headerText = (TextView) header.findViewById(R.id.headerTitle);
		headerText.setText("FTP Upload");
		Button btn_main_menu = (Button) header.findViewById(R.id.mainmenu);
		// Cancels a running upload task, then goes to the main menu and finishes this screen.
		btn_main_menu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mTask.getStatus() == AsyncTask.Status.RUNNING) {
					mTask.cancel(true);
				}

				Intent in = new Intent(getApplicationContext(),
						MainMenuList.class);
				in.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
				startActivity(in);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				finish();
			}
		});

		img_executing = (ImageView) header.findViewById(R.id.executing);
		img_executing.setVisibility(View.GONE);
		txt_executing = (TextView) header.findViewById(R.id.executingText);
		txt_executing.setVisibility(View.GONE);

		bindListeners();
		// Recursive runs and retries relaunch this activity with autoStart "true"; the
		// indeterminate bar then shows until the first status update hides it.
		if ("true".equalsIgnoreCase(autoStart)) {
			mBtnStart.performClick();
			progressBarFile.setVisibility(View.VISIBLE);
		}

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

	}

	/**
	 * After the user was sent to enable mobile data, this restarts the screen with the same test
	 * id and no autoStart, so the user presses start again on a fresh instance.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (mobileNetworkTurnedOn) {
			Intent in = new Intent(this, FTPUploadTest.class);
			in.putExtra("id", id);
			startActivity(in);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			finish();
		}
	}

	/**
	 * Looks up the buttons and text views and installs the start button logic; it must run before
	 * the autoStart click in onCreate, because that click relies on the listener set here.
	 */
	private void bindListeners() {
		mBtnStart = (Button) findViewById(R.id.btnStart);
		mBtnStop = (Button) findViewById(R.id.btnStop);
		mBtnStop.setVisibility(View.GONE);
		mTxtSpeed = (TextView) findViewById(R.id.speed);
		mTxtConnectionSpeed = (TextView) findViewById(R.id.connectionspeeed);
		mTxtConnectionSpeed.setVisibility(View.GONE);

		mTxtProgress = (TextView) findViewById(R.id.progress);

		mBtnStart.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Refuses to run over Wi-Fi; nothing starts until Wi-Fi is off and mobile data is
				// on.
				if (NetworkAPI.isWiFiConnected(getApplicationContext())) {
					showToastError("Wi-Fi Connection Detected\r\nPlease disable your Wi-Fi and switch to your cellular network\r\n");
				} else {
					if (!isMobileDataEnabled()) {
						showToastError("Mobile Data Not Enabled\r\nPlease enable your mobile data on your cellular network\r\n");
						mobileNetworkTurnedOn = true;
					} else {
						// The label reads "Stop Test" only after the handler's first status
						// update, so it doubles as the running flag.
						if (mBtnStart.getText().toString()
								.equalsIgnoreCase("Stop Test")) {
							// Cancelling and disconnecting happen on a separate thread because the
							// FTP calls use the network, which Android does not allow on the main
							// thread.
							Thread myThread = new Thread(new Runnable() {
								public void run() {
									mTask.cancel(true);
									try {
										ftpClient
												.abortCurrentDataTransfer(false);
										ftpClient.disconnect(true);
									} catch (Exception ex) {
									}
								}
							});
							myThread.start();

							mTxtSpeed.setText("Test Stopped");
							// Restarts the screen with autoStart "false", so even a recursive test
							// stops repeating after a manual stop.
							Intent in = new Intent(
									getApplicationContext(),
									com.zk.metrics.test.FTPUploadTest.class);
							in.putExtra("id", id);
							in.putExtra("isScript", "false");
							in.putExtra("autoStart", "false");
							startActivity(in);
							overridePendingTransition(R.anim.push_left_in,
									R.anim.push_left_out);
							finish();

						} else {
							mTxtSpeed.setText("Test started");
							// stats is created after execute, which is still in time: the handler
							// runs on this main thread, so it cannot process a status message
							// until this click handler returns.
							mTask = new FTPTransfer();
							mTask.execute();
							stats = new DescriptiveStatistics();
						}
					}
				}
			}
		});
	}

	/**
	 * Back is ignored, so the test is left only through the header menu button or the relaunches
	 * below.
	 */
	@Override
	public void onBackPressed() {
		// Do nothing...back button disabled
		return;
	}

	/* Class FTPTransfer is an AsynchTask Class for Uploading */
	private class FTPTransfer extends AsyncTask<InputStream, Long[], Void> {

		/**
		 * Receives ftp4j callbacks on the uploading thread and turns them into handler messages;
		 * it updates the outer totalBytesIn and closes input1 when the upload ends.
		 */
		public class MyTransferListener implements FTPDataTransferListener {
			SpeedInfo info;
			long startCon = 0;
			long connectionLatency = 0;
			long start = 0;
			long updateStart = 0;
			long updateDelta = 0;
			long bytesInThreshold = 0;
			int length = 0;
			int file_size = 0;

			/**
			 * Resets the timers at the start of the data transfer and reports the connection time
			 * via MSG_UPDATE_CONNECTION_TIME, which the handler accepts without action.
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
				System.out.println(" Upload Started ...");
			}

			/**
			 * Called with the size of each chunk sent; length is added to the running total and to
			 * the bytes counted since the last status message.
			 */
			public void transferred(int length) {
				this.length = length;
				// Yes, transferred data were sent or received
				totalBytesIn += length;
				bytesInThreshold += length;
				// updateDelta is computed at the end of each call, so the message goes out on the
				// first chunk after at least 100 ms have passed since updateStart. With a chunk
				// every 30 ms, the delta seen reaches 120 ms on the fifth chunk, which sends the
				// message and resets the window.
				if (updateDelta >= UPDATE_THRESHOLD) {
					int progress = (int) ((totalBytesIn / (double) file_size) * 100);
					Message msg = Message.obtain(mHandler, MSG_UPDATE_STATUS,
							SpeedInfo.calculate(updateDelta, bytesInThreshold));
					msg.arg1 = progress;
					msg.arg2 = totalBytesIn;
					mHandler.sendMessage(msg);

					updateStart = System.currentTimeMillis();
					bytesInThreshold = 0;
				}
				// set updateDelta last of the transferred() method
				updateDelta = System.currentTimeMillis() - updateStart;

				// Completion test against the configured size: once 1048576 bytes of a 1M test
				// have gone out, the overall speed is sent as MSG_COMPLETE_STATUS and the stream
				// is closed. A zero elapsed time is raised to 1 ms before the speed is calculated,
				// and the largest size, 1073741824, still fits in the int total.
				if (totalBytesIn >= new Integer(uploadfilesize).intValue()) {
					long downloadTime = (System.currentTimeMillis() - start);
					if (downloadTime == 0) {
						downloadTime = 1;
					}
					Message msg = Message.obtain(mHandler,
							MSG_COMPLETE_STATUS,
							SpeedInfo.calculate(downloadTime, totalBytesIn));
					msg.arg1 = totalBytesIn;
					mHandler.sendMessage(msg);
					try {
						input1.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				// A cancel requested elsewhere is acted on here, between chunks: a helper thread
				// aborts the data transfer and disconnects.
				if (task.isCancelled()) {
					Thread myThread = new Thread(new Runnable() {
						public void run() {
							mTask.cancel(true);
							try {
								ftpClient.abortCurrentDataTransfer(true);
								ftpClient.disconnect(true);
							} catch (Exception ex) {
							}
						}
					});
					myThread.start();
				}
			}

			/**
			 * Reports completion only for an upload that stopped short of the configured size;
			 * either way it closes input1.
			 */
			public void completed() {

				long downloadTime = (System.currentTimeMillis() - start);
				if (downloadTime == 0) {
					downloadTime = 1;
				}
				Message msg = Message.obtain(mHandler, MSG_COMPLETE_STATUS,
						SpeedInfo.calculate(downloadTime, totalBytesIn));
				msg.arg1 = totalBytesIn;
				// transferred() has already reported an upload that reached the configured size.
				if (totalBytesIn < new Integer(uploadfilesize).intValue())
					mHandler.sendMessage(msg);
				try {
					input1.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

				System.out.println(" completed ...");
			}

			public void aborted() {
			}

			public void failed() {
			}
		}

		/**
		 * Sets the keep-screen-on flag again for the run; this runs on the main thread before
		 * doInBackground.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			FTPUploadTest.this.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		}

		/**
		 * Runs on the main thread after a cancel: resets the progress bar and the button label,
		 * then aborts and disconnects the FTP client on a helper thread.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			mTask.cancel(true);
			progressBar1.setProgress(0);
			mBtnStart.setText("Start Test");
			Thread myThread = new Thread(new Runnable() {
				public void run() {
					try {
						ftpClient.abortCurrentDataTransfer(true);
						ftpClient.disconnect(true);
					} catch (Exception ex) {
					}
				}
			});
			myThread.start();
		}

		/**
		 * Does the whole upload on the worker thread: connect, log in, change folder, set binary
		 * mode, choose the file and remote name, then run the blocking upload. Early exits return
		 * null, either with errorString set or after starting another activity, and onPostExecute
		 * then decides whether to retry or go back.
		 */
		@Override
		protected Void doInBackground(InputStream... params) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mBtnStart.setEnabled(false);
				}
			});
			// Published before any transfer starts, so the listener's cancellation check sees this
			// instance.
			task = this;

			// Records this test as the last one run before connecting, so it is saved even if the
			// run fails.
			mDatabase.setLastRunTest(id);
			mDatabase.saveData();

			ftpClient = new FTPClient();
			ftpClient.setContext(getApplicationContext());

			int rotation = 0;
			try {
				// Uses the fixed FTP control port 21; a connection failure jumps to the outer
				// catch, which retries in recursive mode and returns to the test list otherwise.
				ftpClient.connect(ip, 21);
				boolean error = false;

				// A login failure is caught here only to set the flag; the else branch below turns
				// it into errorString.
				try {
					ftpClient.login(user, pass);
				} catch (Exception e) {

					error = true;
				}
				if (!error) {
					System.out.println("Successfully Logged in");
					if (!folderpath.equalsIgnoreCase("")) {
						System.out.println("folderpath: " + folderpath);

						// Local flag that hides the field of the same name.
						boolean cwdError = false;
						try {
							ftpClient.changeDirectory(folderpath);
						} catch (IOException e1) {
							cwdError = true;
						}
						if (cwdError) {
							// In recursive mode a folder that cannot be entered is recorded, but
							// the upload goes on in the current folder; otherwise the user is sent
							// to the test editor for this id and the task stops.
							if (mDatabase.getTest(id).getRecursive()
									.equalsIgnoreCase("true")) {
								FTPUploadTest.this.cwdError = 1;
								FTPUploadTest.this
										.errorString = "Can't upload to folder "
										+ folderpath + ".";
							} else {
								FTPUploadTest.this.cwdError = 1;
								
								showToastError("Error\r\nCan't upload to folder "
										+ folderpath + ". \r\nDoes the folder exist?");
								mTask.cancel(true);
								Intent returnIntent = new Intent(
										FTPUploadTest.this,
										com.zk.metrics.Create_FTP_Upload_Test.class);
								returnIntent.putExtra("id", id);
								returnIntent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
								startActivity(returnIntent);
								overridePendingTransition(R.anim.push_left_in,
										R.anim.push_left_out);
								finish();
								mTask.cancel(true);
								return null;
							}
						}
					}

					try {

						System.out.println("ftpClient.setType: ");
						// Binary mode makes the server store the bytes unchanged; a failure here
						// is only logged, and the upload is still attempted.
						ftpClient.setType(FTPClient.TYPE_BINARY);
					} catch (Exception e1) {
						e1.printStackTrace();
					}

					try {
						try {

							System.out.println("get_fileRotationFTPUpload: ");
							String rotationString = mDatabase
									.get_fileRotationFTPUpload();
							// Advances the stored rotation counter: 10 or more wraps to 0 and
							// smaller values go up by one, so "3" gives 4 and "10" gives 0. The
							// new value goes into the remote name "FTPUpload" + rotation + "-" +
							// phone number + ".txt".
							rotation = new Integer(rotationString).intValue();
							if (rotation >= 10) {
								rotation = 0;
							} else {
								rotation++;
							}
							// Finds the index of the configured size; with no match it stays 0, so
							// the "500K" file is used. For example, "4194304" matches index 3,
							// which gives the local file "4M".
							int ndx = 0;
							for (int i = 0; i < size_names.length; i++) {
								if (sizes[i].equalsIgnoreCase(uploadfilesize)) {
									ndx = i;
									break;
								}
							}

							try {
								System.out.println("File: ");
								file = new File(getApplicationContext()
										.getFilesDir().getAbsolutePath()
										+ "/"
										+ size_names[ndx]);
							} catch (Exception e) {
							}
							// This task does not create the size files; when the one needed is
							// absent, the user is told and sent to the test list.
							if (!file.exists()) {

								showToastError("Upload file does not exist. \nPlease restart the app and initialize files. ");
								Intent returnIntent = new Intent(
										FTPUploadTest.this,
										com.zk.metrics.View_All_Tests_List.class);
								returnIntent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
								returnIntent.putExtra("autoStart", "false");
								returnIntent.putExtra("id", id);
								startActivity(returnIntent);
								overridePendingTransition(R.anim.push_left_in,
										R.anim.push_left_out);
								finish();
								return null;
							}
							System.out.println("uploadFile: ");
							// Opened with mode "rw" only to get a channel; the bytes are read
							// through input1.
							uploadFile = new RandomAccessFile(file, "rw");

						} catch (Exception e) {
							errorString = "Can't create upload file\r\n"
									+ e.getLocalizedMessage();
							showToastError(errorString);
							System.err.println(e);

						}

						// The new rotation is saved before uploading, so the next run uses the
						// next name even if this one fails.
						mDatabase.set_fileRotationFTPUpload(new Integer(rotation)
								.toString());
						mDatabase.saveData();
						input1 = Channels
								.newInputStream(uploadFile.getChannel());

						System.out
								.println(" input1 = Channels.newInputStream(uploadFile.getChannel());");
						try {

							System.out.println("ftpClient.upload");
							// The upload call blocks until the transfer finishes or throws.
							// totalBytesIn, which is zero on a fresh activity, is passed as the
							// restart position and zero as the stream offset.
							ftpClient.upload("FTPUpload" + rotation + "-" + phoneNum
									+ ".txt", input1, (long) totalBytesIn, (long) 0,
									new MyTransferListener());

						} catch (Exception ex1) {
							errorString = ex1.getMessage();
							// In recursive mode, an upload error that also dropped the connection
							// relaunches this activity with autoStart "true" to try again.
							if (mDatabase.getTest(id).getRecursive()
									.equalsIgnoreCase("true")
									&& !ftpClient.isConnected()) {
								Intent returnIntent = new Intent(FTPUploadTest.this,
										FTPUploadTest.class);
								returnIntent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
								returnIntent.putExtra("autoStart", "true");
								returnIntent.putExtra("id", id);
								startActivity(returnIntent);
								overridePendingTransition(R.anim.push_left_in,
										R.anim.push_left_out);
								finish();
							}
						}
					} catch (Exception ex) {
						System.out.println("catch1");
						ex.printStackTrace();
						errorString = ex.getMessage();
						return null;
					}

				} else {
					// Reached only when login failed; errorString names the host and the user but
					// not the password.
					if (error) {
						System.out.println("Login fail...");
						errorString = "Login Failed\r\nCan not log in to " + ip
								+ " with user: " + user + "/password";
					}
					return null;
				}

			} catch (Exception ex) {
				try {
					System.out.println("catch");

					// In recursive mode the error is kept and the task waits 2 seconds before
					// ending, so the retry relaunch in onPostExecute does not follow at once.
					// Otherwise the user sees the error and is returned to the test list.
					if (mDatabase.getTest(id).getRecursive()
							.equalsIgnoreCase("true")) {
						try {
							Thread.sleep(2000);

						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						errorString = ex.getMessage();

					} else {
						System.out.println("Can't Connect");
						showToastError("Can't Connect\r\n" + ex.getMessage());
						Intent returnIntent = new Intent(FTPUploadTest.this,
								com.zk.metrics.View_All_Tests_List.class);
						returnIntent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
						returnIntent.putExtra("autoStart", "false");
						returnIntent.putExtra("id", id);
						startActivity(returnIntent);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
						finish();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			System.out.println("onPostExecute");
			try {

				// Background work has ended. In recursive mode with the connection gone, the
				// activity relaunches itself to retry. In non-recursive mode a failed run returns
				// to the test list. A good run is handled by MSG_COMPLETE_STATUS.
				if (mDatabase.getTest(id).getRecursive()
						.equalsIgnoreCase("true") && !ftpClient.isConnected()) {
					System.out.println("Can't Connect");
					showToastError("Can't Connect\r\n" + errorString
							+ "\r\nRetrying...");
					Intent returnIntent = new Intent(FTPUploadTest.this,
							FTPUploadTest.class);
					returnIntent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
					returnIntent.putExtra("autoStart", "true");
					returnIntent.putExtra("id", id);
					startActivity(returnIntent);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
					finish();
				} else if (!mDatabase.getTest(id).getRecursive()
						.equalsIgnoreCase("true") && !"".equals(errorString)) {
					System.out.println("Can't Connect");
					showToastError("Can't Connect\r\n" + errorString);
					Intent returnIntent = new Intent(FTPUploadTest.this,
							com.zk.metrics.View_All_Tests_List.class);
					returnIntent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
					returnIntent.putExtra("autoStart", "false");
					returnIntent.putExtra("id", id);
					startActivity(returnIntent);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
					finish();
				}
			} catch (Exception e1) {
			}
		} // postexecute
	} // Class end

	/**
	 * Updates the UI - Runs on UI thread (UiThread)
	 */
	private final Handler mHandler = new Handler() {
		// The handler is created with the activity on the main thread, so every message is handled
		// there and may touch views directly; the runOnUiThread call inside runs at once.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_STATUS: {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mBtnStart.setEnabled(true);
					}

				});

				// The first status message switches the start button to "Stop Test" and hides the
				// indeterminate bar shown for auto-started runs.
				mBtnStart.setText("Stop Test");
				progressBarFile.setVisibility(View.GONE);
				SpeedInfo info = (SpeedInfo) msg.obj;
				// Each update adds its speed to stats; the database speed below is the mean of all
				// updates so far, times 1000.
				stats.addValue(info.kilobits);
				mTxtSpeed
						.setText("Update Speed "
								+ mDecimalFormater.format(info.kilobits)
								+ " kbps");
				mDecimalFormater.format(stats.getMean());
				mTxtProgress.setText("Uploaded "
						+ mDecimalFormater.format(msg.arg2) + " bytes");
				// write DTMessage to database
				// Create a simpleDateFormat
				SimpleDateFormat df = new SimpleDateFormat(
						"yyyy-MM-dd'T'HH:mm:ss.SSSZ");
				// Get the Date object from Calender class
				String eventDate = df.format(Calendar.getInstance().getTime());
				// Get the Speed
				Double speedBitsDouble = stats.getMean() * 1000;
				String isRecursive = "";
				if (test.getRecursive().equalsIgnoreCase("true")) {
					isRecursive = "singleTest";
				} else {
					isRecursive = "singleTest";
				}
				String testname2 = "testname2";
				String testname3 = "testname3";
				String testname4 = "testname4";
				String testname5 = "testname5";
				String testname6 = "testname6";
				String testname7 = "testname7";
				String testtype2 = "testtype2";
				String testtype3 = "testtype3";
				String testtype4 = "testtype4";
				String testtype5 = "testtype5";
				String testtype6 = "testtype6";
				String testtype7 = "testtype7";
				String string_1 = "0";
				String string_2 = "script_agg_down";
				String string_3 = "script_agg_up";
				String string_4 = "num_tests_in script";
				String string_5 = "";
				String type = "Single";
				String testName = test.getTestName();
				// One DTMessage row per status update holds the running mean speed, the test name
				// and type, and a timestamp in "yyyy-MM-dd'T'HH:mm:ss.SSSZ" form; the other text
				// fields are fixed strings.
				db.addDTMessage(new DTMessage(testName, testname2, testname3,
						testname4, testname5, testname6, testname7, type,
						speedBitsDouble.toString(), string_1, string_1,
						string_1, string_1, string_1, string_1, string_1,
						string_1, string_1, string_1, string_1, string_1,
						string_1, test.getType(), testtype2, testtype3, testtype4,
						testtype5, testtype6, testtype7, eventDate,
						"parralel_seq", isRecursive, string_2, string_3,
						string_4, string_5));
				Double bytesCurrentDouble = new Double(msg.arg2);

				Double filesizeDouble = new Double(
						Math.round(new Double(uploadfilesize).doubleValue()));
				// Progress is the bytes sent over the configured size, as a rounded percentage:
				// 524288 of 1048576 bytes gives 50.
				Double progressBarPercentRound = (bytesCurrentDouble
						/ filesizeDouble * 100);
				Long progressBarPercentLong = new Long(
						Math.round(progressBarPercentRound.doubleValue()))
						.longValue();
				int progress_bar = new Long(progressBarPercentLong).intValue();

				progressBar1.setProgress(progress_bar);
				break;
			}

			case MSG_UPDATE_CONNECTION_TIME: {
				break;
			}
			case MSG_COMPLETE_STATUS: {

				mBtnStart.setText("Start Test");

				// The mean is NaN when no status update arrived, as when the whole upload finishes
				// before the first 100 ms window closes; the speed then comes from the completion
				// message itself.
				if (!Double.isNaN(stats.getMean())) {
					/* All fine */
					mTxtSpeed.setText("Uploaded "
							+ mDecimalFormater.format(msg.arg1)
							+ " bytes @ "
							+ mDecimalFormater.format(stats.getMean()) + " kbps");
				} else {
					SpeedInfo info = (SpeedInfo) msg.obj;
					mTxtSpeed.setText("Uploaded "
							+ mDecimalFormater.format(msg.arg1) + " bytes @ "
							+ mDecimalFormater.format(info.kilobits) + " kbps");
				}
				mTxtProgress.setText("Uploaded "
						+ mDecimalFormater.format(msg.arg1) + " bytes");
				progressBar1.setProgress(100);
				mBtnStart.setEnabled(true);
				FTPUploadTest.this.setProgressBarVisibility(false);
				// A "Script Stop" row marks the end of this run in the DTMessage table.
				db.addDTMessage(new DTMessage("Script Stop", "", "", "", "",
						"", "", "", "", "", "", "", "", "", "",
						"", "", "", "", "", "", "", "", "", "",
						"", "", "", "", "", "", "", "", "", "", ""));

				mDatabase.setLastRunTest(id);
				mDatabase.saveData();
				// Each branch relaunches this activity for the same test. autoStart is "true" only
				// for a recursive test whose task was not cancelled, which repeats the test;
				// otherwise the screen waits for a new start.
				if (mDatabase.getTest(id).getRecursive()
						.equalsIgnoreCase("true")) {
					if (!mTask.isCancelled()) {
						Intent returnIntent = new Intent(
								getApplicationContext(), FTPUploadTest.class);
						returnIntent.putExtra("id", id);
						returnIntent.putExtra("isScript", "false");
						returnIntent.putExtra("autoStart", "true");
						returnIntent
								.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
						startActivity(returnIntent);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
						finish();
					} else {
						Intent returnIntent = new Intent(
								getApplicationContext(), FTPUploadTest.class);
						returnIntent.putExtra("id", id);
						returnIntent.putExtra("isScript", "false");
						returnIntent.putExtra("autoStart", "false");
						returnIntent
								.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
						startActivity(returnIntent);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
						finish();
					}
				} else {
					Intent returnIntent = new Intent(getApplicationContext(),
							FTPUploadTest.class);
					returnIntent.putExtra("id", id);
					returnIntent.putExtra("isScript", "false");
					returnIntent.putExtra("autoStart", "false");
					returnIntent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
					startActivity(returnIntent);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
					finish();
				}
				break;
			} // case end
			default: {
				super.handleMessage(msg);
			}
			} // switch end
		}
	};

	/**
	 * Checks the screen on a helper thread. With the screen off, the device is taken as locked and
	 * the upload goes on. With it on, the user has left the screen, so the task is cancelled and
	 * the FTP client is aborted and disconnected.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		// If the screen is off then the device has been locked
		Thread myThread = new Thread(new Runnable() {
			public void run() {
				PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
				boolean screenOn = false;
				screenOn = powerManager.isScreenOn();

				if (screenOn == true) {
					mTask.cancel(true);
					try {
						ftpClient.abortCurrentDataTransfer(true);
						ftpClient.disconnect(true);
					} catch (Exception ex) {
					}

				}
			}
		});
		myThread.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Posts the toast to the main thread so it can be called from doInBackground; it uses the
	 * application context saved in onCreate.
	 */
	public void showToastError(final String errorText) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast toast = Toast.makeText(context, errorText,
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		});
	}

	/**
	 * Reads the mobile data setting through the getMobileDataEnabled method, found by reflection
	 * on the ConnectivityManager class. Any failure, such as the method being absent, returns
	 * false, which the start button treats as data switched off.
	 */
	boolean isMobileDataEnabled() {
		boolean mobileDataEnabled = false; // Assume disabled
		ConnectivityManager cm = (ConnectivityManager) getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			Class cmClass = Class.forName(cm.getClass().getName());
			Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
			method.setAccessible(true); // Make the method callable
			// get the setting for "mobile data"
			mobileDataEnabled = (Boolean) method.invoke(cm);
		} catch (Exception e) {
			// Some problem accessible private API
		}
		return mobileDataEnabled;
	}

	/**
	 * Reports a view of "/FTPUploadTest" to the analytics tracker each time the screen starts.
	 */
	@Override
	public void onStart() {
		super.onStart();
		mGaTracker.sendView("/FTPUploadTest");
	}
}
