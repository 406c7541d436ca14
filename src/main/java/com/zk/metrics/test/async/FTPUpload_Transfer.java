/*
 * Runs one FTP upload speed test as an Android background task. The constructor loads the test and
 * script records from the shared database and binds the progress views. doInBackground connects,
 * logs in, optionally changes directory, picks a pre-created local file by matching the configured
 * size, and uploads it under a rotating remote name. MyTransferListener callbacks count bytes and
 * post messages to mHandler, which updates the views; a timer polls the database for a timeout
 * flag. onPostExecute either starts the next task in a shared list or replaces and restarts this
 * one, depending on the parallel and recursive flags.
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

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.Channels;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;

import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;

/**
 * The varargs InputStream parameter of doInBackground is not read; progress reaches the UI through
 * mHandler messages rather than publishProgress.
 */
public class FTPUpload_Transfer extends AsyncTask<InputStream, Long[], Void> {

	FTPClient ftpClient;
	InputStream in;
	Timer timer1;
	OutputStream outputStream;
	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;
	private NotificationManager notificationManager;
	private Notification myNotification;
	File file;
	private static final int MY_NOTIFICATION_ID = 1;
	FileOutputStream fos = null;
	InputStream input1;
	DatabaseHelper db;
	BufferedInputStream inbf;
	private ZKDatabase mDatabase;
	int bytesIn = 0;
	ProgressBar progressBar1;
	Drawable drawable;
	int testStopped = 0;
	int progressBarStatus = 0;
	private static final int UPDATE_THRESHOLD = 100;

	/**
	 * Message codes switched on in mHandler.handleMessage; MSG_ERROR carries no text, so
	 * errorString must be set before it is posted.
	 */
	private final int MSG_UPDATE_STATUS = 0;
	private final int MSG_UPDATE_CONNECTION_TIME = 1;
	private final int MSG_COMPLETE_STATUS = 2;
	private final int MSG_ERROR = 3;

	ProgressBar progressBarFile;
	/**
	 * Written by the background thread and the timeout timer, and read by mHandler when MSG_ERROR
	 * arrives.
	 */
	String errorString = "";
	String phoneNum = "";
	RandomAccessFile uploadFile = null;

	View mView;
	TelephonyManager tMgr = null;
	ArrayList<AsyncTask<InputStream, Long[], Void>> asyncTests;
	String[] ftpUploadFileNames = new String[11];
	boolean mobileNetworkTurnedOn = false;
	ProgressBar mProgressBar;
	TextView mTxtSpeed;
	TextView mTxtProgress;
	ImageView mColor;
	TestInfo test = new TestInfo();
	long filesize = 0;
	int file_size = 0;
	int unknownHostError = 0;
	int cwdError = 0;
	/** Decimal formatter */
	private DecimalFormat mDecimalFormater;
	Button btn_start_stop;
	ZKActivity View_Execution_Status;
	ScriptInfo script;
	/**
	 * uploadfilesize holds the configured byte count as a decimal string; it is matched against
	 * sizes and parsed again in the handler and listener.
	 */
	String ip = "", uploadfilesize = "", downloadFileUrl = "", user = "",
			pass = "", id = "", name = "", isScript = "", recursive = "",
			folderpath = "", autoStart = "", scriptName = "", scriptId = "";
	boolean recursiveChecked = false, parallelChecked = false;
	String testId = "";
	/**
	 * totalBytesIn is the running count of uploaded bytes, raised only by the listener, so it is
	 * still 0 when it is passed to upload().
	 */
	int testNum = 0, totalBytesIn = 0;
	/**
	 * Parallel to size_names: entry i is the byte count of the local file named size_names[i]. For
	 * example, uploadfilesize "1048576" matches index 1, which selects the file "1M".
	 */
	final String[] sizes = { "512000", "1048576", "2097152", "4194304",
			"8388608", "10485760", "16777216", "20971520", "33554432",
			"41943040", "52428800", "67108864", "104857600", "134217728",
			"268435456", "536870912", "1073741824" };
	final String[] size_names = { "500K", "1M", "2M", "4M", "8M", "10M", "16M",
			"20M", "32M", "40M", "50M", "64M", "100M", "128M", "256M", "512M",
			"1G" };
	/**
	 * Set to 1 by the timeout timer; the MSG_ERROR branch then leaves the progress bar
	 * indeterminate.
	 */
	int timeout = 0;
	Context con;
	String singleTest = "";
	String ftps = "", ftpes = "";
	/**
	 * Holds this task so the listener can check isCancelled() during the transfer.
	 */
	AsyncTask<InputStream, Long[], Void> task;
	ExecutorService es;
	DescriptiveStatistics stats;

	/**
	 * Expects both testId and scriptId to exist in the database, since their names are read
	 * straight away. It clears the timeout flag for slot testNum and saves, so a flag left by an
	 * earlier run doesn't trip the new timer.
	 */
	public FTPUpload_Transfer(View view, String testId, String phoneNum,
			Button btn_start_stop,
			NotificationManager notificationManager,
			Context con, boolean recursiveChecked,
			boolean parallelChecked, String scriptId,
			ZKActivity View_Execution_Status, Drawable drawable,
			ExecutorService es, DatabaseHelper db,int testNum, String singleTest,
			String ftps, String ftpes) {
		mDatabase = ZKDatabase.instance();
		mDatabase.loadData();
		this.mView = view;
		this.es = es;
		this.testId = testId;

		mProgressBar = (ProgressBar) view.findViewById(R.id.progressbar);
		mTxtSpeed = (TextView) view.findViewById(R.id.speed);
		mTxtProgress = (TextView) view.findViewById(R.id.progress);
		mColor = (ImageView) view.findViewById(R.id.color);

		this.phoneNum = phoneNum;
		this.btn_start_stop = btn_start_stop;
		this.test = mDatabase.getTest(testId);
		this.View_Execution_Status = View_Execution_Status;
		this.notificationManager = notificationManager;
		this.name = this.test.getTestName();
		this.ip = this.test.getIP();
		this.user = this.test.getUserName();
		this.pass = this.test.getPassword();
		this.uploadfilesize = new Integer(this.test.getUploadFileSize())
				.toString();
		this.recursive = this.test.getRecursive();
		this.folderpath = this.test.getFolderPath();
		this.scriptId = scriptId;
		this.con = con;
		this.script = mDatabase.getScript(scriptId);
		this.scriptName = this.script.getScriptName();
		this.recursiveChecked = recursiveChecked;
		this.parallelChecked = parallelChecked;
		this.drawable = drawable;
		this.db = db;
		this.testNum = testNum;
		this.task = this;
		this.singleTest = singleTest;
		this.ftps = ftps;
		this.ftpes = ftpes;
		mDatabase.setTimeoutStatus("false", testNum);
		mDatabase.saveData();
	}

	public String getType() {
		return "FTP Upload";
	}

	/**
	 * Call this before the task finishes: onPostExecute walks this list to find its own position,
	 * and a null list makes it skip chaining.
	 */
	public void setAsyncArray(ArrayList<AsyncTask<InputStream, Long[], Void>> tests) {
		this.asyncTests = tests;
	}

	@Override
	protected void onCancelled(Void result) {
		super.onCancelled(result);

	}

	/**
	 * Each run starts with empty stats, which collect the interval speeds. The formatter groups
	 * thousands and keeps up to two decimals, e.g. 12345.678 becomes "12,345.68".
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		stats = new DescriptiveStatistics();

		mDecimalFormater = new DecimalFormat("###,###.##");
	}

	/**
	 * Resets the views, stops the timeout timer, then aborts and disconnects. Exceptions are
	 * swallowed because ftpClient may not exist yet or may already be disconnected.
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
		try {
			ftpClient.abortCurrentDataTransfer(true);
			ftpClient.disconnect(true);
		} catch (Exception e) {
		}

	}

	@Override
	protected Void doInBackground(InputStream... files) {
		// This method runs off the main thread, so the view change is posted to the view's thread.
		mProgressBar.post(new Runnable() { public void run() { mProgressBar.setIndeterminate(true); } });

		try {
			Thread.sleep(2000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		timeout = 0;
		ftpClient = new FTPClient();
		ftpClient.setContext(this.con);
		ftpClient.setTestNumber(this.testNum);
		// ftps takes precedence over ftpes; each is compared with "true" ignoring case, and plain
		// FTP is used when neither matches.
		ftpClient.setSecurity("true".equalsIgnoreCase(ftps) ? FTPClient.SECURITY_FTPS : "true".equalsIgnoreCase(ftpes) ? FTPClient.SECURITY_FTPES : FTPClient.SECURITY_FTP);
		try {
			ftpClient.connect(this.test.getIP(), 21);
			boolean validLogin = true;
			// A login failure is caught here so it gets its own message below instead of falling
			// into the generic outer catch.
			try {
				ftpClient.login(user, pass);
			} catch (Exception e) {
				validLogin = false;

			}
			if (validLogin) {

				System.out.println("Successfully Logged in");
				// An empty folder path means the upload goes to the directory the server opens
				// after login.
				if (!folderpath.equalsIgnoreCase("")) {
					boolean changeDir = true;
					try {
						ftpClient.changeDirectory(folderpath);
					} catch (IOException ioe) {
						changeDir = false;
					}
					// cwdError is set either way, but an error is shown only for recursive tests.
					// The upload then carries on in the current directory in both cases.
					if (!changeDir) {
						TestInfo test = mDatabase
								.getTest(testId);
						if (!test.getRecursive().equalsIgnoreCase("true")) {
							cwdError = 1;
						} else {
							cwdError = 1;
							errorString = "Can't upload to folder "
									+ folderpath + ".";
							Message msg = Message.obtain(mHandler,
									MSG_ERROR,
									SpeedInfo.calculate(10, 20));
							msg.arg1 = bytesIn;
							mHandler.sendMessage(msg);

						}
					}
				}
				try {
					ftpClient.setType(FTPClient.TYPE_BINARY);

				} catch (Exception e) {
					e.printStackTrace();
				}

				// Rotates through upload file names 0..10
				int num = 0;
				try {
					String fileRotation = mDatabase
							.get_fileRotationFTPUpload();
					// The stored rotation value is advanced and wraps after 10: stored "3" gives
					// 4, and "10" gives 0. A non-numeric value throws into the catch below.
					num = new Integer(fileRotation);
					if (num >= 10) {
						num = 0;
					} else {
						num++;
					}

					int fileIndx = 0;
					// If no entry matches uploadfilesize, fileIndx stays 0 and the "500K" file is
					// used.
					for (int i = 0; i < size_names.length; i++) {
						if (sizes[i].equalsIgnoreCase(uploadfilesize)) {

							fileIndx = i;
							break;
						}
					}

					try {
						file = new File(con.getFilesDir().getAbsolutePath()
								+ "/" + size_names[fileIndx]);
					} catch (Exception e) {
					}
					// A missing file ends the run here; the finally block still disconnects.
					if (!file.exists()) {

						{
							errorString = "Upload file does not exist. \nPlease restart the app and initialize files. ";
							Message msg = Message.obtain(mHandler,
									MSG_ERROR,
									SpeedInfo.calculate(10, 20));
							msg.arg1 = bytesIn;
							mHandler.sendMessage(msg);
							return null;
						}
					}
					else{
						// Opened as a RandomAccessFile so its channel can be wrapped as the upload
						// stream below.
						uploadFile = new RandomAccessFile(file, "rw");
					}
					}catch(Exception e){
							try {
								errorString = "Can't create file "
										+ e.getLocalizedMessage();
								Message msg = Message.obtain(mHandler,
										MSG_ERROR, SpeedInfo.calculate(10, 20));
								msg.arg1 = bytesIn;
								mHandler.sendMessage(msg);
						} catch (Exception e2) {
							e2.printStackTrace();
							errorString = e2.getMessage();
							return null;
						}
						
					}
					
				
				// The next rotation index is saved before the upload starts, so the following run
				// moves on to the next name even if this upload fails. With num 4 and phoneNum
				// "X", the remote name is "FTPUpload4-X.txt". upload() blocks while the listener
				// callbacks run.
				try {
					mDatabase.set_fileRotationFTPUpload((new Integer(num)
							.toString()));
					mDatabase.saveData();
					input1 = Channels
							.newInputStream(uploadFile.getChannel());
					ftpClient.upload("FTPUpload" + num + "-" + phoneNum
							+ ".txt", input1, this.totalBytesIn, 0,
							new MyTransferListener());
				} catch (Exception e) {
					e.printStackTrace();
					errorString = e.getMessage();
					Message msg = Message.obtain(mHandler, MSG_ERROR,
							SpeedInfo.calculate(10, 20));
					msg.arg1 = bytesIn;
					mHandler.sendMessage(msg);
				}
			} else if (!validLogin) {
				System.out.println("Login fail...");
				errorString = "Login Failed\r\nCan't log in to "
						+ this.test.getIP() + " with user: "
						+ this.test.getUserName() + "/password";
				Message msg = Message.obtain(mHandler, MSG_ERROR,
						SpeedInfo.calculate(10, 20));
				msg.arg1 = bytesIn;
				mHandler.sendMessage(msg);
			} else if (in == null) {
				System.out.println("InputStream Null...");
				errorString = "Can't Download File\r\nThe file "
						+ this.test.getDownloadFile()
						+ " can't be downloaded. Please check that the file exists.";
				Message msg = Message.obtain(mHandler, MSG_ERROR,
						SpeedInfo.calculate(10, 20));
				msg.arg1 = bytesIn;
				mHandler.sendMessage(msg);

			}

		} catch (Exception e) {
			errorString = e.getMessage();
			Message msg = Message.obtain(mHandler, MSG_ERROR,
					SpeedInfo.calculate(10, 20));
			msg.arg1 = bytesIn;
			mHandler.sendMessage(msg);
		} finally {
			try {
				if (ftpClient != null) {
					try {
						ftpClient.abortCurrentDataTransfer(true);
						ftpClient.disconnect(true);
					} catch (Exception e) {
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Created with the no-argument Handler constructor, so messages are handled on the thread that
	 * built this task, which must have a Looper.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Each interval speed is added to stats. Progress is arg2 divided by the configured
			// size, e.g. 524288 of 1048576 bytes gives 50.
			case MSG_UPDATE_STATUS:
				mColor.setImageResource(R.drawable.green);

				mTxtProgress.setVisibility(View.VISIBLE);
				mTxtSpeed.setVisibility(View.VISIBLE);
				mProgressBar.setIndeterminate(false);

				SpeedInfo speedInfo = (SpeedInfo) msg.obj;
				stats.addValue(speedInfo.kilobits);
				String temp = "Download Speed "+mDecimalFormater.format(stats.getMean()) + " kbps";

				mTxtSpeed.setText("Update Speed "+mDecimalFormater.format(speedInfo.kilobits) + " kbps");
				mTxtProgress.setText("Uploaded "
						+ mDecimalFormater.format(msg.arg2) + " bytes");

				Double d1 = new Double(msg.arg2);
				Double d2 = new Double(Math
						.round(new Double(uploadfilesize).doubleValue()));

				Double percent = (d1 / d2) * 100;
				mProgressBar.setProgress(new Long(Math.round(percent
						.doubleValue())).intValue());
				break;
			case MSG_UPDATE_CONNECTION_TIME:

				break;
			case MSG_COMPLETE_STATUS:

				SpeedInfo speedInfo2 = null;
				// The mean is NaN when no interval update was recorded, as in a very short
				// transfer; the whole-transfer speed in msg.obj is shown instead.
				if (!Double.isNaN(stats.getMean())) {
					mTxtSpeed.setText("Uploaded "+mDecimalFormater.format(msg.arg1)
							+ " bytes @ "+mDecimalFormater.format(stats.getMean())
							+ " kbps");
				} else {
					speedInfo2 = (SpeedInfo) msg.obj;
					mTxtSpeed.setText("Uploaded "+mDecimalFormater.format(msg.arg1)
							+ " bytes @ "+mDecimalFormater.format(speedInfo2.kilobits)
							+ " kbps");
				}

				mTxtProgress.setText("Uploaded "
						+ mDecimalFormater.format(msg.arg1) + " bytes");
				mProgressBar.setProgress(100);
				mColor.setImageResource(R.drawable.blue);
				// The progress drawable is restored only for sequential recursive runs.
				if (!parallelChecked) {
					if (recursiveChecked) {
						mProgressBar.setProgressDrawable(drawable);
					}
				}

				break;
			case MSG_ERROR:

				mTxtProgress.setVisibility(View.GONE);
				mTxtSpeed.setText(errorString);
				mColor.setImageResource(R.drawable.red);
				// After a timeout, the bar keeps spinning while the test is restarted.
				if (timeout == 1) {
					mProgressBar.setIndeterminate(true);
				} else {
					mProgressBar.setIndeterminate(false);
				}

				break;
			default:
				super.handleMessage(msg);
			}
		}
	};

	/**
	 * In sequential mode, it finds itself in asyncTests and starts the following task. In parallel
	 * recursive mode, it replaces its own slot with a new instance and runs that. Exceptions are
	 * swallowed, so chaining stops silently on failure.
	 */
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		try {
			if (parallelChecked == false) {
				System.out
						.println("FTPUpLOAD_TRANSFER==>: recursive script level "
								+ recursiveChecked);
				for (int i = 0; i < asyncTests.size(); i++) {
					if (asyncTests.get(i) == this && i + 1 < asyncTests.size()) {
						asyncTests.get(i + 1).execute();
						return;
					}
					// Reaching the last index without returning early means no task follows this
					// one. With recursion on, the status activity is relaunched with autoStart, so
					// the script runs again.
					if (i + 1 >= asyncTests.size()
							&& recursiveChecked == true) {
						Intent intent = new Intent(con,
								View_Execution_Status.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("id", scriptId);
						intent.putExtra("autoStart", "true");
						intent.putExtra("recursiveChecked", new Boolean(
								recursiveChecked).toString());
						intent.putExtra("singleTest", singleTest);

						View_Execution_Status.startActivity(intent);
						View_Execution_Status.overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
						View_Execution_Status.finish();

					}
				}
			} else {
				if (parallelChecked == true && recursiveChecked == true) {
					for (int i = 0; i < asyncTests.size(); i++) {
						if (asyncTests.get(i) == this) {
							// An AsyncTask instance runs only once, so a new one is built to
							// repeat the test. The slot index i is passed as its testNum.
							FTPUpload_Transfer transferTest = new FTPUpload_Transfer(
									mView, testId, phoneNum,
									btn_start_stop, notificationManager,
									this.con, recursiveChecked,
									parallelChecked, scriptId,
									View_Execution_Status, drawable, es, db,i, singleTest,ftps,ftpes);
							asyncTests.set(i, transferTest);
							transferTest.setAsyncArray(asyncTests);
							// Runs on the shared executor so parallel tests keep running
							// concurrently.
							asyncTests.get(i).executeOnExecutor(es);
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Callbacks run on the thread executing upload(), not on the main thread, so every view change
	 * goes through mHandler.
	 */
	public class MyTransferListener implements FTPDataTransferListener {

		long startCon = 0;
		long connectionLatency = 0;
		long start = 0;
		long updateStart = 0;
		long updateDelta = 0;
		long bytesInThreshold = 0;
		SpeedInfo info;
		int length = 0;
		int file_size = 0;

		@Override
		public void aborted() {
		}

		@Override
		public void completed() {
			// The elapsed time is clamped to at least 1 ms so the speed calculation never divides
			// by zero.
			timer1.cancel();
			long elapsedTimeMs = System.currentTimeMillis() - start;
			if (elapsedTimeMs == 0)
				elapsedTimeMs = 1;

			Message msg = Message.obtain(mHandler, MSG_COMPLETE_STATUS,
					SpeedInfo.calculate(elapsedTimeMs, totalBytesIn));
			msg.arg1 = totalBytesIn;
			mHandler.sendMessage(msg);
			try {
				input1.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void failed() {
			// Only stops the timeout polling; nothing is posted from here.
			timer1.cancel();
		}

		@Override
		public void started() {

			info = new SpeedInfo();

			startCon = System.currentTimeMillis();
			connectionLatency = System.currentTimeMillis() - startCon;
			// start anchors the whole-transfer timing, and updateStart anchors each update
			// interval.
			start = System.currentTimeMillis();
			updateStart = System.currentTimeMillis();
			Message msgUpdateConnection = Message.obtain(mHandler,
					MSG_UPDATE_CONNECTION_TIME);
			msgUpdateConnection.arg1 = (int) connectionLatency;
			mHandler.sendMessage(msgUpdateConnection);

			System.out.println(" Upload Started ...");
			// Polls the database once a second for a timeout flag
			timer1 = new Timer();
			// Polls every 1000 ms after a first delay of 1000 ms, on the timer's own thread. When
			// the flag reads "true", it stops polling, marks the timeout and posts an error; it
			// does not abort the transfer itself.
			timer1.schedule(new TimerTask() {

				@Override
				public void run() {

					if (mDatabase.getTimeoutStatus(testNum)
							.equalsIgnoreCase("true")) {
						timer1.cancel();

						timeout = 1;
						errorString = "FTP client timed out. \nTrying to restart test.";
						Message msg = Message.obtain(mHandler, MSG_ERROR,
								SpeedInfo.calculate(10, 20));
						msg.arg1 = bytesIn;
						mHandler.sendMessage(msg);
					}

				}
			}, 1000, 1000);
		}

		@Override
		public void transferred(int length) {

			this.length = length;
			totalBytesIn += length;
			bytesInThreshold += length;

			// updateDelta is computed after this check, so the check uses the gap measured at the
			// previous callback. A report is sent once at least 100 ms have passed, e.g. 40000
			// bytes over 120 ms, and then the interval's byte count restarts.
			if (updateDelta >= UPDATE_THRESHOLD) {

				int progress = (int) (((double) totalBytesIn / (double) file_size) * 100);
				Message msg = Message.obtain(mHandler, MSG_UPDATE_STATUS,
						SpeedInfo.calculate(updateDelta, bytesInThreshold));
				msg.arg1 = progress;
				msg.arg2 = totalBytesIn;
				mHandler.sendMessage(msg);
				updateStart = System.currentTimeMillis();
				bytesInThreshold = 0;
			}
			updateDelta = System.currentTimeMillis() - updateStart;

			// Whole file sent
			if (totalBytesIn >= new Integer(uploadfilesize).intValue()) {
				long elapsedTimeMs = System.currentTimeMillis() - start;
				if (elapsedTimeMs == 0)
					elapsedTimeMs = 1;
				Message msg = Message.obtain(mHandler, MSG_COMPLETE_STATUS,
						SpeedInfo.calculate(elapsedTimeMs, totalBytesIn));
				msg.arg1 = totalBytesIn;
				mHandler.sendMessage(msg);
				try {
					input1.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// Cancellation is checked on every chunk; aborting and disconnecting ends the blocking
			// upload() in doInBackground.
			if (task.isCancelled()) {

				try {
					ftpClient.abortCurrentDataTransfer(true);
					ftpClient.disconnect(true);
				} catch (Exception e) {
					System.err
							.println("ERROR : Error in disconnecting the Remote Machine");
				}
			}
		}

	}

}
