/*
 * Runs a TCP server on a fixed port and, once a second, drains the stored throughput messages from
 * the database, folds their upload and download values into running statistics, and writes one
 * comma-separated summary line to the connected client. onCreate builds the shared formatters, the
 * seven-thread pool, the database helper and the statistics, then starts TCPServerTask on that
 * pool. The task's onPreExecute starts the one-second timer, doInBackground accepts clients and
 * reads their lines, and SendDataToNetwork writes through the task's PrintWriter. The statistics
 * and the consolidated message are fields shared by the timer's worker thread and the line
 * builder. A "Script Stop" row resets all of them, and onDestroy stops the timer, the task, the
 * sockets and the pool.
 */
package com.zk.metrics.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.zk.metrics.database.DTMessage;
import com.zk.metrics.database.DatabaseHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;

public class ThroughputService extends Service {

	private static final String TAG = "ThroughputService";
	private final IBinder mBinder = new ThroughputBinder();
	private TCPServerTask networkTask;

	DatabaseHelper db;
	/**
	 * The ServerSocket binds to this port on every local interface.
	 */
	private final int port = 12345;

	Timer message_timer;

	ExecutorService es;

	SimpleDateFormat df;

	/**
	 * Sequence number written into each summary line and incremented after use, so the first line
	 * carries 0.
	 */
	int messageCount = 0;

	private SharedPreferences mSharedPrefs;

	/**
	 * Replaced on every timer tick and read by the line builder only after the worker thread that
	 * fills it has joined.
	 */
	DTMessage consolodatedMessage;

	/**
	 * Agg statistics take every nonzero row of a script message, while TestN statistics take row N
	 * of script messages, zeros included. Single-test messages feed only Test1.
	 */
	DescriptiveStatistics statsAggUp, statsAggDown, statsTest1Up,
			statsTest2Up, statsTest3Up, statsTest4Up, statsTest5Up,
			statsTest6Up, statsTest7Up, statsTest1Down, statsTest2Down,
			statsTest3Down, statsTest4Down, statsTest5Down, statsTest6Down,
			statsTest7Down;

	/**
	 * Formats with no fraction digits, rounding half-even: 1234.5 becomes "1234" and 1235.5
	 * becomes "1236".
	 */
	DecimalFormat mDecimalFormater;

	public ThroughputService() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * Lets a client bound in the same process call the service's methods directly.
	 */
	public class ThroughputBinder extends Binder {
		public ThroughputService getService() {
			return ThroughputService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// The quoted '/' separates the date from the time, and Z appends the zone as +hhmm or
		// -hhmm. The timer tick splits on both.
		df = new SimpleDateFormat("yyyy-MM-dd'/'HH:mm:ss.SSSZ");

		// Create a thread pool with capacity of 7
		es = Executors.newFixedThreadPool(7);

		db = new DatabaseHelper(this);

		mDecimalFormater = new DecimalFormat("######");

		statsAggUp = new DescriptiveStatistics();
		statsAggDown = new DescriptiveStatistics();

		statsTest1Up = new DescriptiveStatistics();
		statsTest2Up = new DescriptiveStatistics();
		statsTest3Up = new DescriptiveStatistics();
		statsTest4Up = new DescriptiveStatistics();
		statsTest5Up = new DescriptiveStatistics();
		statsTest6Up = new DescriptiveStatistics();
		statsTest7Up = new DescriptiveStatistics();

		statsTest1Down = new DescriptiveStatistics();	
		statsTest2Down = new DescriptiveStatistics();
		statsTest3Down = new DescriptiveStatistics();
		statsTest4Down = new DescriptiveStatistics();
		statsTest5Down = new DescriptiveStatistics();
		statsTest6Down = new DescriptiveStatistics();
		statsTest7Down = new DescriptiveStatistics();

		mSharedPrefs = getSharedPreferences("com.zk.metrics", MODE_PRIVATE);
		// "httpdown" is reset to "0" every time the service is created.
		mSharedPrefs.edit().putString("httpdown", Integer.toString(0)).apply();

		// Start the networkTask
		try {
			// executeOnExecutor runs onPreExecute here on the calling thread, which starts the
			// timer before this returns. It puts the endless accept loop on the service's own
			// pool, not on AsyncTask's default serial executor.
			networkTask = new TCPServerTask();
			networkTask.executeOnExecutor(es);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The timer, the server socket and its connection, and the pool end with the service.
		message_timer.cancel();
		// Interrupting alone does not release a blocking accept or readLine. Closing the sockets
		// below makes those calls throw and ends the loop.
		networkTask.cancel(true);
		try {
			// The server socket is closed first, so it still closes when no client has connected
			// and the next line throws on a null clientSocket.
			networkTask.socket.close();
			networkTask.clientSocket.close();
		} catch (Exception e) {
			// not open
		}
		es.shutdown();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_NOT_STICKY;
	}

	private class TCPServerTask extends AsyncTask<Void, String, Boolean> {
		private ServerSocket socket = null;
		private Socket clientSocket = null;

		private BufferedReader is;
		private PrintWriter os;

		private byte[] buffer = new byte[4096];
		/**
		 * Created when the task is constructed in onCreate, so posted runnables run on the main
		 * thread.
		 */
		private Handler handler = new Handler();

		StringTokenizer tokens_testId;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Start a timer that runs every 1000ms and sends data to the
			// client. Consolidating the stored messages is done in a
			// background thread
			message_timer = new Timer();
			// The first tick comes after 1000 ms and each later one 1000 ms after the previous
			// tick started. A tick that sends before any client connects is refused by
			// SendDataToNetwork.
			message_timer.schedule(new TimerTask() {

				@Override
				public void run() {
					try {
						/* consolidate the data before sending to the client */
						Thread db_access_thread = new Thread() {
							// Every stored message is read, folded in and then deleted, so each
							// row is counted once across ticks.
							public void run() {
								try {
									List<DTMessage> messages = db
											.getAllMessages();

									// Construct a consolidated message
									consolodatedMessage = new DTMessage();

									for (int i = 0; i < messages.size(); i++) {
										DTMessage message = messages.get(i);
										try {

										// If we get 'Script Stop' then we need
										// to cleanup all the math data for the
										// next script run
										if (message.getTestName(1)
												.equalsIgnoreCase(
														"Script Stop")) {
											statsAggUp = new DescriptiveStatistics();
											statsAggDown = new DescriptiveStatistics();

											statsTest1Up = new DescriptiveStatistics();
											statsTest2Up = new DescriptiveStatistics();
											statsTest3Up = new DescriptiveStatistics();
											statsTest4Up = new DescriptiveStatistics();
											statsTest5Up = new DescriptiveStatistics();
											statsTest6Up = new DescriptiveStatistics();
											statsTest7Up = new DescriptiveStatistics();

											statsTest1Down = new DescriptiveStatistics();
											statsTest2Down = new DescriptiveStatistics();
											statsTest3Down = new DescriptiveStatistics();
											statsTest4Down = new DescriptiveStatistics();
											statsTest5Down = new DescriptiveStatistics();
											statsTest6Down = new DescriptiveStatistics();
											statsTest7Down = new DescriptiveStatistics();
										}

										// Only rows from a named script other than "Single" reach
										// the seven-row branch; "Script Stop" rows only reset.
										if (!message.getScriptName()
												.equalsIgnoreCase("Single")
												&& !(message.getScriptName()
														.equalsIgnoreCase(""))
												&& !message.getTestName(1)
														.equalsIgnoreCase(
																"Script Stop")) {
											// Zero strings are skipped here. Upload rows "100",
											// "0" and "300" add 100 and 300, giving an aggregate
											// mean of 200.
											for (int row = 1; row <= 7; row++) {
												if (!message
														.getUploadThroughput(row)
														.equalsIgnoreCase("0"))
													statsAggUp
															.addValue(new Double(
																	message.getUploadThroughput(row)));
											}
											for (int row = 1; row <= 7; row++) {
												if (!message
														.getDownloadThroughput(
																row)
														.equalsIgnoreCase("0"))
													statsAggDown
															.addValue(new Double(
																	message.getDownloadThroughput(row)));
											}

											// Unlike the aggregates, per-test statistics do take
											// zero values, which pull their means down.
											statsTest1Up.addValue(new Double(
													message.getUploadThroughput(1)));
											statsTest2Up.addValue(new Double(
													message.getUploadThroughput(2)));
											statsTest3Up.addValue(new Double(
													message.getUploadThroughput(3)));
											statsTest4Up.addValue(new Double(
													message.getUploadThroughput(4)));
											statsTest5Up.addValue(new Double(
													message.getUploadThroughput(5)));
											statsTest6Up.addValue(new Double(
													message.getUploadThroughput(6)));
											statsTest7Up.addValue(new Double(
													message.getUploadThroughput(7)));

											statsTest1Down
													.addValue(new Double(
															message.getDownloadThroughput(1)));
											statsTest2Down
													.addValue(new Double(
															message.getDownloadThroughput(2)));
											statsTest3Down
													.addValue(new Double(
															message.getDownloadThroughput(3)));
											statsTest4Down
													.addValue(new Double(
															message.getDownloadThroughput(4)));
											statsTest5Down
													.addValue(new Double(
															message.getDownloadThroughput(5)));
											statsTest6Down
													.addValue(new Double(
															message.getDownloadThroughput(6)));
											statsTest7Down
													.addValue(new Double(
															message.getDownloadThroughput(7)));

											// The zero-based position picks the slot, so position
											// 0 fills slot 1 and position 6 fills slot 7.
											int testNum = (new Integer(
													message.getPositionInScript()))
													.intValue() + 1;

											// Set the test values in the
											// consolidatedMessage

											consolodatedMessage.setTestName(
													message.getTestName(testNum),
													testNum);
											consolodatedMessage.setTestType(
													message.getTestType(testNum),
													testNum);
											consolodatedMessage
													.setDownloadThroughput(
															message.getDownloadThroughput(testNum),
															testNum);
											consolodatedMessage
													.setUploadThroughput(
															message.getUploadThroughput(testNum),
															testNum);
											consolodatedMessage
													.setNumTestsInScript(message.getNumTestsInScript());
											consolodatedMessage
													.setParallel_Sequential(message.getParallel_Sequential());
											consolodatedMessage
													.setRecursive_exe(message.getRecursive_exe());
											consolodatedMessage
													.setScriptName(message.getScriptName());
										} else if (!message.getTestName(1)
												.equalsIgnoreCase("Script Stop")) {
											consolodatedMessage.setTestName(
													message.getTestName(1), 1);
											consolodatedMessage.setTestType(
													message.getTestType(1), 1);
											statsTest1Down
													.addValue(new Double(
															message.getDownloadThroughput(1)));
											consolodatedMessage
													.setDownloadThroughput(
															message.getDownloadThroughput(1),
															1);
											statsTest1Up.addValue(new Double(
													message.getUploadThroughput(1)));
											consolodatedMessage
													.setUploadThroughput(
															message.getUploadThroughput(1),
															1);
										}
										} catch (NumberFormatException unreadable) {
											// a row whose throughput can't be read is dropped
										}

										// The delete also runs for rows dropped for an unreadable
										// number, so they are not retried. Any other exception
										// leaves the loop through the outer catch, and the
										// remaining rows wait for the next tick.
										db.deleteMessage(message);
									}
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						};

						// join makes the timer thread wait, so consolodatedMessage and the
						// statistics are complete before the line is built.
						db_access_thread.start();
						// the line below is built from what this thread consolidated
						db_access_thread.join();

						String date_string = df.format(Calendar.getInstance()
								.getTime());

						String date = "", time = "", ms = "";
						StringTokenizer date_tokens = new StringTokenizer(
								date_string, "/");
						if (date_tokens.hasMoreTokens()) {
							date = date_tokens.nextToken();
							// the zone follows the time as -hhmm or +hhmm
							StringTokenizer time_tokens = new StringTokenizer(
									date_tokens.nextToken(), "-+");
							// For a time part "12:30:45.678+0100", time becomes "12:30:45.678" and
							// ms takes the zone digits "0100", without the sign.
							time = time_tokens.nextToken();
							ms = time_tokens.nextToken();
						}

						// Fields in order: "SC", one empty field, date, time, ms, nine empty
						// fields, counter, script name, parallel/sequential, recursive, aggregate
						// download and upload means, eight empty fields and the test count. Then
						// come seven blocks of name, type, download mean and upload mean, each
						// followed by four empty fields. Empty statistics give a NaN mean.
						String msg = "SC,," + date + "," + time + "," + ms
								+ ",,,,,,,,,," + messageCount++ + ","
								+ consolodatedMessage.getScriptName() + ","
								+ consolodatedMessage.getParallel_Sequential()
								+ ","
								+ consolodatedMessage.getRecursive_exe() + ","

								+ mDecimalFormater.format(statsAggDown.getMean()) + ","
								+ mDecimalFormater.format(statsAggUp.getMean()) + ",,,,,,,,,"
								+ consolodatedMessage.getNumTestsInScript()

								// Test 1
								+ ", " + consolodatedMessage.getTestName(1) + ","
								+ consolodatedMessage.getTestType(1) + ","
								
								+ mDecimalFormater.format((statsTest1Down.getMean())) + ","
								+ mDecimalFormater.format((statsTest1Up.getMean()))
								+ ",,,,," + ""

								// Test 2
								+ consolodatedMessage.getTestName(2) + ","
								+ consolodatedMessage.getTestType(2) + ","
								
								+ mDecimalFormater.format((statsTest2Down.getMean())) + ","
								+ mDecimalFormater.format((statsTest2Up.getMean()))
								+ ",,,,," + ""

								// Test 3
								+ consolodatedMessage.getTestName(3) + ","
								+ consolodatedMessage.getTestType(3) + ","
								
								+ mDecimalFormater.format((statsTest3Down.getMean())) + ","
								+ mDecimalFormater.format((statsTest3Up.getMean()))
								+ ",,,,," + ""

								// Test 4
								+ consolodatedMessage.getTestName(4) + ","
								+ consolodatedMessage.getTestType(4) + ","
								
								+ mDecimalFormater.format((statsTest4Down.getMean())) + ","
								+ mDecimalFormater.format((statsTest4Up.getMean()))
								+ ",,,,," + ""

								// Test 5
								+ consolodatedMessage.getTestName(5) + ","
								+ consolodatedMessage.getTestType(5) + ","
								
								+ mDecimalFormater.format((statsTest5Down.getMean())) + ","
								+ mDecimalFormater.format((statsTest5Up.getMean()))
								+ ",,,,," + ""

								// Test 6
								+ consolodatedMessage.getTestName(6) + ","
								+ consolodatedMessage.getTestType(6) + ","
								
								+ mDecimalFormater.format((statsTest6Down.getMean())) + ","
								+ mDecimalFormater.format((statsTest6Up.getMean()))
								+ ",,,,," + ""

								// Test 7
								+ consolodatedMessage.getTestName(7) + ","
								+ consolodatedMessage.getTestType(7) + ","
								
								+ mDecimalFormater.format((statsTest7Down.getMean())) + ","
								+ mDecimalFormater.format((statsTest7Up.getMean()))
								+ ",,,,,";

						// Goes out only if a client is connected, otherwise the line is dropped
						// and just logged.
						networkTask.SendDataToNetwork(msg);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}, 1000, 1000);
		}

		@Override
		protected Boolean doInBackground(Void... args) {

			try {
				// Serves one client at a time. The next accept happens only after the current
				// client closes its stream and readLine returns null.
				socket = new ServerSocket(port);
				while (true) {
					clientSocket = socket.accept();

					Log.d(TAG,
							"client socket inet address "
									+ clientSocket.getInetAddress().toString());
					Log.d(TAG,
							"socket inet address "
									+ socket.getInetAddress().toString());
					Log.d(TAG,
							"client socket remote address "
									+ clientSocket.getRemoteSocketAddress()
											.toString());
					Log.d(TAG, "socket port " + socket.getLocalPort());
					Log.d(TAG,
							"client socket local port "
									+ clientSocket.getLocalPort());
					Log.d(TAG, "client socket port " + clientSocket.getPort());

					// Send a connection established message to the client
					handler.post(new Runnable() {

						// Runs later on the main thread and reads clientSocket then, so it reports
						// whichever connection the field holds at that moment.
						public void run() {
							// Have a log
							Log.i(TAG,
									"Connection from "
											+ clientSocket.getInetAddress()
													.toString());
							networkTask
									.SendDataToNetwork("Connection established from "
											+ clientSocket.getInetAddress()
													.toString());
						}
					});
					// Read the input stream and set up the output stream
					is = new BufferedReader(new InputStreamReader(
							clientSocket.getInputStream()));
					// Autoflush is on, so every println is flushed as one line.
					os = new PrintWriter(new BufferedWriter(
							new OutputStreamWriter(
									clientSocket.getOutputStream())), true);

					while (true) {
						String movement = is.readLine();
						if (movement == null)
							break;
						// Each received line goes to onProgressUpdate, which only logs it.
						publishProgress(movement);

						Log.i(TAG, "doInBackground: Got some data");
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Before any client connects, is is null, so this first close throws, and the
				// generic catch logs it.
				try {
					is.close();
					os.close();
					socket.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				Log.i(TAG, "doInBackground: Finished");
			}

			// Always true, so onPostExecute always takes its first branch.
			return true;
		}

		/**
		 * Parses the string and formats it as a whole number, for example "12.7" becomes "13".
		 * Null or non-numeric input gives "0".
		 */
		public String testNull(String str) {
			String ret = "0";
			try {
				ret = mDecimalFormater.format(new Double(str));
			} catch (Exception ex) {
			}

			return ret;
		}
		/**
		 * The write runs on its own thread because callers include the main-thread handler, where
		 * socket I/O is not allowed. The result is true once the write is started, not when it
		 * succeeds, because PrintWriter reports no I/O errors. A null socket or client throws here
		 * and returns false.
		 */
		public boolean SendDataToNetwork(final String cmd) {
			boolean ret = false;

			try {
				if (socket.isBound() && clientSocket.isConnected()) {
					Log.i(TAG, "SendDataToNetwork: Writing received message to socket");

					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								os.println(cmd);
							} catch (Exception e) {
								e.printStackTrace();
								Log.i(TAG, "SendDataToNetwork: Message send failed. Caught an exception");
							}
						}
					}).start();
					ret = true;
				} else
					Log.i(TAG,"SendDataToNetwork: Cannot send message. Socket is closed");
			} catch (Exception ex) {
			}
			return ret;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			if (values.length > 0) {
				// values[0] is the received line itself, not a byte count.
				Log.i(TAG, "onProgressUpdate: " + values[0] + " bytes received.");
			}
		}

		@Override
		protected void onCancelled() {
			Log.i(TAG, "Cancelled.");
		}

		@Override
		protected void onPostExecute(Boolean result) {

			if (result) {
				Log.i(TAG,
						"onPostExecute: Completed with an Error.");
			} else {
				Log.i(TAG, "onPostExecute: Completed.");
			}
		}
	}
}
