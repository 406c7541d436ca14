/*
 * Measures FTP download throughput over a cellular connection and shows a running speed average, a
 * progress bar and the byte count. onCreate loads the saved test's server, credentials, file and
 * repeat flag from ZKDatabase, and the start button launches the FTPTransfer background task. That
 * task connects, reads the remote file size, streams the file and posts speed samples to mHandler
 * on the UI thread. mHandler averages the samples in stats, and on completion it closes the
 * connection and may relaunch the activity for another run. Connection failures pass through
 * errorString to onPostExecute, which either retries or returns to the test list.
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
import com.zk.metrics.MainMenuList;
import com.zk.metrics.R;
import com.zk.metrics.View_All_Tests_List;
import com.zk.metrics.database.DatabaseHelper;
import com.zk.metrics.database.TestInfo;
import com.zk.metrics.database.ZKDatabase;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.net.SocketException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

public class FTPDownloadTest_apache extends Activity {
	/**
	 * Minimum time in milliseconds between speed samples sent from the read loop to mHandler.
	 */
	private static final int UPDATE_THRESHOLD = 300;

	private static final String TAG = FTPDownloadTest_apache.class.getSimpleName();
	private Button mBtnStart;
	private Button mBtnStop;
	private TextView mTxtSpeed;
	private TextView mTxtConnectionSpeed;
	private TextView mTxtProgress;
	private static final int MY_NOTIFICATION_ID = 1;
	private NotificationManager notificationManager;
	private Notification myNotification;
	private ZKDatabase mDatabase;
	ImageView img_executing;
	String ip = "", downloadfile = "", downloadFileUrl = "", user = "", pass = "", id = "", name = "",
			isScript = "", recursive = "", autoStart = "";
	ProgressBar progressBar1, progressBarFile;
	int bytesIn = 0, testStopped = 0, progressBarStatus = 0;
	// Test vars
	boolean executionResult = false;
	TextView txt_executing;
	Context context;
	DescriptiveStatistics stats;
	private DecimalFormat mDecimalFormater;
	private final int MSG_UPDATE_STATUS = 0;
	private final int MSG_UPDATE_CONNECTION_TIME = 1;
	private final int MSG_COMPLETE_STATUS = 2;
	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;
	static final int TOAST_ERROR_REQUEST = 1;
	TestInfo test;
	int file_size = 0;
	SimpleDateFormat df;
	long filesize = 0;
	DatabaseHelper db;
	/**
	 * Created up front so the main-menu handler can call getStatus even if no test has started;
	 * the start button replaces it with a fresh task each run, because an AsyncTask can only
	 * execute once.
	 */
	FTPTransfer mTask = new FTPTransfer();
	File file;
	RandomAccessFile uploadFile = null;
	InputStream in;
	/**
	 * Shared by the background task, which connects and reads, and the short-lived threads that
	 * abort and disconnect it after a stop or a completed download.
	 */
	FTPClient ftpClient;
	BufferedInputStream inbf;
	TelephonyManager tMgr = null;
	String[] ftpUploadFileNames = new String[11];
	boolean mobileNetworkTurnedOn = false;
	int unknownHostError = 0;
	int cwdError = 0;
	/**
	 * An empty value means the transfer had no error. Any other text makes onPostExecute either
	 * retry or leave for the test list.
	 */
	String errorString = "";
	FileOutputStream fos = null;
	String testName = "";
	AlertDialog.Builder builder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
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
		progressBar1 = (ProgressBar) this.findViewById(R.id.progressbar1);
		progressBar1.setProgress(0);
		progressBar1.setMax(100);
		progressBarFile = (ProgressBar) this.findViewById(R.id.progressbarfile);
		progressBarFile.setIndeterminate(true);
		progressBarFile.setVisibility(View.GONE);
		builder = new AlertDialog.Builder(this);
		Bundle extras = getIntent().getExtras();
		/* Read the test id and launch options */
		try {
			id = extras.getString("id");
		} catch (Exception ex) {
		}
		try {
			isScript = extras.getString("isScript");
		} catch (Exception ex) {
		}
		try {
			autoStart = extras.getString("autoStart");
		} catch (Exception ex) {
		}
		ZKDatabase.createDatabase(this);
		mDatabase = ZKDatabase.instance();
		mDatabase.loadData();
		// The connection settings come from the stored test record, not from the intent. With an
		// empty id, no settings are loaded.
		if (!id.equalsIgnoreCase("")) {
			this.test = mDatabase.getTest(id);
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
				// cancel the task if its running
				if (mTask.getStatus() == AsyncTask.Status.RUNNING) {
					mTask.cancel(true);
				}
				final Intent intent = new Intent(getApplicationContext(), MainMenuList.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				FTPDownloadTest_apache.this.finish();
			}
		});
		bindListeners();
		// Auto-start goes through the same click handler, so the Wi-Fi and mobile-data checks
		// still apply. The indeterminate file bar stays up until the first speed update hides it.
		if ("true".equalsIgnoreCase(this.autoStart)) {
			mBtnStart.performClick();
			progressBarFile.setVisibility(View.VISIBLE);
		}
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This flag is set only after the user was told to enable mobile data. Returning to the
		// screen then restarts it for the same test, without auto-start, so the user can press
		// start again.
		if (mobileNetworkTurnedOn) {
			final Intent intent = new Intent(this, FTPDownloadTest_apache.class);
			intent.putExtra("id", id);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			FTPDownloadTest_apache.this.finish();
		}
	}

	private void bindListeners() {
		mBtnStart = (Button) this.findViewById(R.id.btnStart);
		mBtnStop = (Button) this.findViewById(R.id.btnStop);
		mBtnStop.setVisibility(View.GONE);
		mTxtSpeed = (TextView) this.findViewById(R.id.speed);
		mTxtConnectionSpeed = (TextView) this.findViewById(R.id.connectionspeeed);
		mTxtConnectionSpeed.setVisibility(View.GONE);
		mTxtProgress = (TextView) this.findViewById(R.id.progress);
		mBtnStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A test is refused while on Wi-Fi or while mobile data is off, so the measured
				// speed is that of the cellular network.
				if (NetworkAPI.isWiFiConnected(getApplicationContext())) {
					showToastError("Wi-Fi Connection Detected\r\n"
							+ "Please disable your Wi-Fi and switch to your cellular network\r\n");
				} else if (!isMobileDataEnabled()) {
					showToastError("Mobile Data Not Enabled\r\n"
							+ "Please enable your mobile data on your cellular network\r\n");
					FTPDownloadTest_apache.this.mobileNetworkTurnedOn = true;
				} else {
					// mHandler switches the button label to "Stop Test" on the first speed update,
					// so this label is how the button tells a running test from an idle one.
					if (mBtnStart.getText().toString().equalsIgnoreCase("Stop Test")) {
						mTask.cancel(true);
						mTxtSpeed.setText("Test Stopped");
						// After a stop, the activity restarts itself clean with auto-start off
						// instead of resetting its fields.
						Intent intent = new Intent(getApplicationContext(), FTPDownloadTest_apache.class);
						intent.putExtra("id", id);
						intent.putExtra("isScript", "false");
						intent.putExtra("autoStart", "false");
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						FTPDownloadTest_apache.this.finish();
						// close the FTP connection in the background
						Thread thread = new Thread() {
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
						thread.start();
					} else {
						mTxtSpeed.setText("Test started");
						mTask = new FTPTransfer();
						mTask.execute();
						// stats is created after execute returns. The task sleeps three seconds
						// before connecting, so stats is in place before the first
						// MSG_UPDATE_STATUS arrives.
						stats = new DescriptiveStatistics();
					}
				}
			}
		});
	}

	/**
	 * Back is ignored, so the screen can only be left through the main-menu button or the task's
	 * own navigation.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Can be called from the background task, since the toast is always posted to the UI thread.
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
	 * The mobile-data setting is read by reflection through the getMobileDataEnabled method of the
	 * ConnectivityManager instance. If the lookup or the call throws, the method reports data as
	 * disabled.
	 */
	boolean isMobileDataEnabled() {
		boolean mobileDataEnabled = false; // Assume disabled
		ConnectivityManager cm = (ConnectivityManager) getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			Class<?> cmClass = Class.forName(cm.getClass().getName());
			Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
			method.setAccessible(true); // Make the method callable
			// get the setting for "mobile data"
			mobileDataEnabled = (Boolean) method.invoke(cm);
		} catch (Exception e) {
			// Some problem accessible private API
		}
		return mobileDataEnabled;
	}

	@Override
	public void onStart() {
		super.onStart();
		mGaTracker.sendView("/FTPDownloadTest");
	}

	private class FTPTransfer extends AsyncTask<InputStream, Long[], Void> {
		protected void onPreExecute() {
			super.onPreExecute();
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Runs on the UI thread after cancel. It resets the progress bar and the button label
			// for the next run.
			mTask.cancel(true);
			progressBar1.setProgress(0);
			mBtnStart.setText("Start Test");
		}

		@Override
		protected Void doInBackground(InputStream... params) {
			// Start is disabled during the three-second wait and the connect, and it is re-enabled
			// just before streaming begins, so the test can only be stopped once data is flowing.
			runOnUiThread(new Runnable() {
				public void run() {
					mBtnStart.setEnabled(false);
				}
			});
			// Recording the test as last run before connecting saves it even when the connection
			// fails.
			mDatabase.setLastRunTest(id);
			mDatabase.saveData();
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			ftpClient = new FTPClient();
			try {
				// Set the connection parameters and connect to the server on
				// port 21
				ftpClient.setConnectTimeout(15000);
				ftpClient.setDataTimeout(15000);
				ftpClient.connect(ip, 21);
				// login to the server
				boolean login = ftpClient.login(user, pass);
				if (login) {
					System.out.println("Successfully Logged in");
					// Passive mode makes the client open the data connection itself, instead of
					// waiting for the server to connect back to the phone.
					ftpClient.enterLocalPassiveMode();
					ftpClient.setBufferSize(1000000000);
					try {
						ftpClient.setTcpNoDelay(true);
					} catch (SocketException e) {
						e.printStackTrace();
					}
					try {
						ftpClient.setSendBufferSize(1000000000);
					} catch (SocketException e) {
						e.printStackTrace();
					}
					try {
						ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
					} catch (IOException e1) {
						e1.printStackTrace();
					}

					// look up the size of the remote file
					try {
						// If several entries match, the size of the last one wins. An empty
						// listing or a failed listing leaves filesize at 0.
						FTPFile[] remoteFileNames = ftpClient.listFiles(downloadfile);
						for (FTPFile remoteFileName : remoteFileNames) {
							filesize = remoteFileName.getSize();
						}
					} catch (IOException ex) {
						ex.printStackTrace();
					}
					// A size of zero is treated the same as a missing file. No download is
					// attempted, and errorString is set so onPostExecute reports it.
					if (filesize != 0) {
						int b = 0;
						String filename = downloadfile;
						// get the file as an inputstream
						in = ftpClient.retrieveFileStream(filename);
						inbf = new BufferedInputStream(in);
						// allocate buffer
						byte data[] = new byte[1000];
						// setup the time
						long start = System.currentTimeMillis();
						long updateStart = System.currentTimeMillis();
						long updateDelta = 0;
						int bytesInThreshold = 0;
						bytesIn = 0;
						runOnUiThread(new Runnable() {
							public void run() {
								mBtnStart.setEnabled(true);
							}
						});
						// The loop ends at end of stream or once the task is cancelled. The
						// cancellation check is only made between reads of up to 1000 bytes.
						while ((b = inbf.read(data)) > 0 && isCancelled() == false) {
							bytesIn += b;
							bytesInThreshold += b;
							// updateDelta is measured after each read, so a sample is sent on the
							// first read at least 300 ms after the last one. For example, 45,000
							// bytes read in 310 ms become one sample built from (310, 45000),
							// after which the byte counter and the timer restart.
							if (updateDelta >= UPDATE_THRESHOLD) {
								int progress = (int) ((bytesIn / (double) file_size) * 100);
								Message m = Message.obtain(mHandler, MSG_UPDATE_STATUS,
										SpeedInfo.calculate(updateDelta, bytesInThreshold));
								m.arg1 = progress;
								m.arg2 = bytesIn;
								mHandler.sendMessage(m);
								updateStart = System.currentTimeMillis();
								bytesInThreshold = 0;
							}
							updateDelta = System.currentTimeMillis() - updateStart;
						}
						// The elapsed time covers only the streaming loop, not the connect and
						// login. It is kept at 1 ms or more before it goes to SpeedInfo.calculate.
						long downloadTime = (System.currentTimeMillis() - start);
						if (downloadTime == 0) {
							downloadTime = 1;
						}
						Message m = Message.obtain(mHandler, MSG_COMPLETE_STATUS,
								SpeedInfo.calculate(downloadTime, bytesIn));
						m.arg1 = bytesIn;
						mHandler.sendMessage(m);
						// Both streams are closed only after a normal exit from the loop. If an
						// exception is thrown, control goes straight to the catch below.
						in.close(); // close the stream
						inbf.close(); // close the stream
					} else if (filesize == 0) {
						System.out.println("Can't Locate File");
						errorString = "Can't Locate File\r\nThe file " + downloadfile + " cannot be found";
					}
				} else if (login == false) {
					System.out.println("Login fail...");
					errorString = "Login Failed\r\nCan not log in to " + ip + " with user: " + user + "/password";
				} else if (in == null) {
					System.out.println("InputStream Null...");
					errorString = "Cannot Download File\r\nThe file " + downloadfile
							+ " cannot be downloaded. Please check that the file exists.";
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				errorString = ex.getMessage();
				try {
					// For a repeating test, the error is kept so onPostExecute can retry.
					// Otherwise the error is shown and the activity leaves for the test list right
					// away, after a two-second pause so the toast can be read.
					if (mDatabase.getTest(id).getRecursive().equalsIgnoreCase("true")) {
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						errorString = ex.getMessage();
					} else {
						System.out.println("Can't Connect");
						showToastError("Can't Connect\r\n" + ex.getMessage());
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						final Intent intent = new Intent(FTPDownloadTest_apache.this, View_All_Tests_List.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						intent.putExtra("autoStart", "false");
						intent.putExtra("id", id);
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						FTPDownloadTest_apache.this.finish();
						// already shown and left: onPostExecute has nothing more to do
						errorString = "";
					}
				} catch (Exception ex2) {
					ex2.printStackTrace();
				}
			}
			return null;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				// An empty errorString means success or an error already handled, so there is
				// nothing to do.
				if (errorString.equalsIgnoreCase("")) {
				} else {
					if (mDatabase.getTest(id).getRecursive().equalsIgnoreCase("true")) {
						System.out.println("Can't Connect");
						showToastError("Can't Connect\r\n" + errorString + "\r\nRetrying...");
						// A repeating test relaunches itself with auto-start on, so it keeps
						// retrying after each failure until stopped from the main menu.
						final Intent intent = new Intent(FTPDownloadTest_apache.this, FTPDownloadTest_apache.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						intent.putExtra("autoStart", "true");
						intent.putExtra("id", id);
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						FTPDownloadTest_apache.this.finish();
					} else if (mDatabase.getTest(id).getRecursive().equalsIgnoreCase("true") == false) {
						System.out.println("Can't Connect");
						showToastError("Can't Connect\r\n" + errorString);
						final Intent intent = new Intent(FTPDownloadTest_apache.this, View_All_Tests_List.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						FTPDownloadTest_apache.this.finish();
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Runs on the main thread and is the only place the progress views and stats are changed
	 * during a transfer.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			final Intent intent;
			switch (msg.what) {
			case MSG_UPDATE_STATUS: {
				// kilobits per sec
				mBtnStart.setText("Stop Test");
				progressBarFile.setVisibility(View.GONE);
				SpeedInfo si = (SpeedInfo) msg.obj;
				// The displayed speed is the mean of all samples in this run, not the latest one.
				// For example, samples of 800, 1000 and 1200 kbps show as 1,000 kbps.
				stats.addValue(si.kilobits);
				String downLoadSpeed = "Download Speed " + mDecimalFormater.format(stats.getMean()) + " kbps";
				mTxtSpeed.setText(downLoadSpeed);
				mTxtProgress.setText("Downloaded " + mDecimalFormater.format(msg.arg2) + " bytes");
				String downLoadSpeedStat = mDecimalFormater.format(stats.getMean());
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
				String format = df.format(Calendar.getInstance().getTime());
				if (test.getRecursive().equalsIgnoreCase("true")) {
				} else {
				}
				Double kbit = stats.getMean() * 1000;
				Double downloadSize = new Double(msg.arg2);
				// The percentage is based on the size found by the remote listing. For example,
				// 2,500,000 bytes of a 10,000,000-byte file sets the bar to 25.
				Double total = new Double(Math.round(filesize));
				Double percent = (downloadSize / total) * 100;
				progressBar1.setProgress(new Long(Math.round(percent)).intValue());
				break;
			}
			case MSG_UPDATE_CONNECTION_TIME: {
				mTxtConnectionSpeed.setText("Connection Time " + msg.arg1 + " ms");
				break;
			}
			case MSG_COMPLETE_STATUS: {
				mBtnStart.setText("Start Test");
				// The summary uses the listed file size and the mean of the periodic samples. The
				// final SpeedInfo in msg.obj is not read here.
				mTxtSpeed.setText("Downloaded " + mDecimalFormater.format(filesize) + " bytes @ "
						+ mDecimalFormater.format(stats.getMean()) + " kbps");
				// When testStopped is 1, the progress line shows the bytes actually received.
				// Otherwise it shows the full listed size.
				if (testStopped == 1) {
					mTxtProgress.setText(
							"Downloaded " + mDecimalFormater.format(bytesIn) + " bytes @ "
									+ mDecimalFormater.format(stats.getMean()) + " kbps");
					mTxtSpeed.setText("Test Stopped");
				} else {
					mTxtProgress.setText("Downloaded " + mDecimalFormater.format(filesize) + " bytes");
				}
				progressBar1.setProgress(100);
				// The FTP connection is closed off the main thread, for the same reason as after a
				// manual stop.
				Thread thread = new Thread() {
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
				thread.start();
				executionResult = true;
				mBtnStart.setEnabled(true);
				FTPDownloadTest_apache.this.setProgressBarVisibility(false);
				mDatabase.setLastRunTest(id);
				mDatabase.saveData();
				// A repeating test that was not cancelled starts its next run at once through a
				// fresh auto-started instance. This makes back-to-back measurements until the user
				// stops it.
				if (mDatabase.getTest(id).getRecursive().equalsIgnoreCase("true") && mTask.isCancelled() == false) {
					intent = new Intent(getApplicationContext(), FTPDownloadTest_apache.class);
					intent.putExtra("id", id);
					intent.putExtra("isScript", "false");
					intent.putExtra("autoStart", "true");
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					FTPDownloadTest_apache.this.finish();
				}
				break;
			}
			default: {
				// Executes if no condition is true
				super.handleMessage(msg);
			}
			}
		}
	};
}
