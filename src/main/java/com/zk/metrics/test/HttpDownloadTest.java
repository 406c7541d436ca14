/*
 * Runs an HTTP download speed test against the address stored for one saved test and shows live
 * speed and progress. Pressing Start checks the network, then starts a background task that reads
 * the response body and posts speed samples to a main-thread Handler. The Handler collects the
 * samples in DescriptiveStatistics, writes a database record for each sample and updates the
 * screen. On completion it writes a closing record and, for a test marked recursive, relaunches
 * the activity so the test runs again. Errors either return to the test list or relaunch for a
 * retry, depending on that same recursive flag.
 */
package com.zk.metrics.test;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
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

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;

/**
 * Screen and controller for one download test; its fields carry state between the UI thread and
 * the HTTPTransfer background task, so the order in which they are set matters.
 */
public class HttpDownloadTest extends Activity {
    private static final String TAG = HttpDownloadTest.class.getSimpleName();

    private static final int MY_NOTIFICATION_ID = 1;
    /**
     * One byte is 8 bits and one kilobit is 1024 bits, so bytes times 8/1024, which is 1/128,
     * gives kilobits.
     */
    private static final double BYTE_TO_KILOBIT = 1.0 / 128;
    private static final double KILOBIT_TO_MEGABIT = 1.0 / 1024;

    /**
     * Minimum milliseconds between two progress messages from the read loop.
     */
    private static final int UPDATE_THRESHOLD = 100;

    /**
     * These message codes are the values of msg.what that the Handler switch handles.
     */
    private final int MSG_UPDATE_STATUS = 0;
    private final int MSG_UPDATE_CONNECTION_TIME = 1;
    private final int MSG_COMPLETE_STATUS = 2;
    private final int MSG_ERROR_STATUS = 3;

    static final int TOAST_ERROR_REQUEST = 1;

    TextView txt_executing;
    ImageView img_executing;
    String ip = "";

    String downloadfile = "";
    String downloadFileUrl = "";
    String id = "";
    String name = "";
    String isScript = "";
    String recursive = "";
    String autoStart = "";
    int file_size = 0;
    URL url;
    URLConnection urlConnection;
    int responseCode;
    DescriptiveStatistics stats;
    HTTPTransfer mTask = new HTTPTransfer();
    ExecutorService es;
    TestInfo test;
    AlertDialog.Builder builder;

    Context context;
    private SharedPreferences mSharedPrefs;
    private Button mBtnStart, mBtnStop;
    private TextView mTxtSpeed, mTxtProgress, mTxtConnectionSpeed;
    private DecimalFormat mDecimalFormater;
    private ProgressBar progressBar1, progressBarFile;
    private NotificationManager notificationManager;
    private Notification myNotification;
    private ZKDatabase mDatabase;
    private GoogleAnalytics mGaInstance;
    private Tracker mGaTracker;
    int savedLastTest = 0;
    DatabaseHelper db;
    boolean mobileNetworkTurnedOn = false;
    String errorString = "";
    int home_pressed = 0;
    int stop_pressed = 0;
    /**
     * Created as a field of the activity on the main thread, so handleMessage runs there and can
     * touch views that the background task must not touch directly.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_CONNECTION_TIME:
                    break;
                // Arrives once per update window; msg.obj is the SpeedInfo for that window and
                // arg2 is the total number of bytes read so far.
                case MSG_UPDATE_STATUS:
                    // The start listener checks this label to tell a Stop press from a Start
                    // press, so the button only acts as Stop after the first sample has arrived.
                    mBtnStart.setText("Stop Test");
                    progressBarFile.setVisibility(View.GONE);
                    SpeedInfo update = (SpeedInfo) msg.obj;

                    // Each window's rate becomes one sample, and getMean() below averages across
                    // all windows of this run.
                    stats.addValue(update.kilobits);

                    mTxtSpeed.setText("Update Speed " + mDecimalFormater.format(update.kilobits) + " kbps");

                    String latest_mean = "" + mDecimalFormater.format(stats.getMean()) + " kbps";
                    // Timestamp pattern with milliseconds and a numeric zone offset, stored in the
                    // record below.
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                    String c = df.format(Calendar.getInstance().getTime());

                    mDatabase.getTest(id).getRecursive().equalsIgnoreCase("true");
                    // The running mean in kbps is multiplied by 1000 before it is stored.
                    Double killobits = (stats.getMean() * 1000);

                    String quality = "singleTest";
                    if (test.getRecursive().equalsIgnoreCase("true"))
                        quality = "singleTest";

                    // One row is written per speed sample; it holds the test name, "Single", the
                    // scaled mean as text, the test type, the timestamp and the quality, and every
                    // other field is a fixed literal.
                    db.addDTMessage(new DTMessage(
                            test.getTestName(), "testname2", "testname3", "testname4", "testname5", "testname6", "testname7",
                            "Single", "0", "0", "0", "0", "0", "0", "0", killobits.toString(), "0", "0", "0", "0", "0", "0",
                            test.getType(), "testtype2", "testtype3", "testtype4", "testtype5", "testtype6", "testtype7",
                            c, "parralel_seq", quality, "script_agg_down", "script_agg_up", "num_tests_in script", ""));

                    mTxtProgress.setText("Downloaded " + mDecimalFormater.format(msg.arg2) + " bytes of " + mDecimalFormater.format(file_size) + " bytes");

                    Double gotBytes = new Double(msg.arg2);
                    Double totalSize = new Double(Math.round(file_size));

                    // Example: 50,000 of 200,000 bytes gives 25.0, which rounds to a bar position
                    // of 25 out of the maximum of 100.
                    Double percent = gotBytes / totalSize * 100;
                    progressBar1.setProgress(new Long(Math.round(percent)).intValue());

                    break;
                // Sent once after the read loop; arg1 holds the total bytes read and obj holds the
                // rate over the whole download.
                case MSG_COMPLETE_STATUS:
                    mBtnStart.setText("Start Test");

                    // The mean is NaN when no window sample was added, for example when the whole
                    // download took under 100 ms; in that case the overall rate from the message
                    // is shown.
                    if (!Double.isNaN(stats.getMean())) {
                        mTxtSpeed.setText("Downloaded " + mDecimalFormater.format(msg.arg1) + " bytes @ " + mDecimalFormater.format(stats.getMean()) + " kbps");
                    } else {
                        SpeedInfo update2 = (SpeedInfo) msg.obj;
                        mTxtSpeed.setText("Downloaded " + mDecimalFormater.format(msg.arg1) + " bytes @ " + mDecimalFormater.format(update2.kilobits) + " kbps");
                    }

                    mTxtProgress.setText("Downloaded " + mDecimalFormater.format(msg.arg1) + " bytes of " + mDecimalFormater.format(file_size) + " bytes");
                    progressBar1.setProgress(100);
                    mBtnStart.setEnabled(true);

                    setProgressBarVisibility(false);

                    // Records the last run test and then persists it; saveData has to follow
                    // setLastRunTest for the change to be stored.
                    mDatabase.setLastRunTest(id);
                    mDatabase.saveData();
                    // A marker row with the name "Script Stop" and all other fields empty ends the
                    // run in the message table.
                    db.addDTMessage(new DTMessage(
                            "Script Stop", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                            "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""));

                    // A recursive test that finished without cancellation starts a new instance
                    // with autoStart "true", so tests run back to back until the user stops or
                    // leaves.
                    if (mDatabase.getTest(id).getRecursive().equalsIgnoreCase("true") && !mTask.isCancelled()) {
                        Intent intent = new Intent(getApplicationContext(), HttpDownloadTest.class);
                        intent.putExtra("id", id);
                        intent.putExtra("isScript", "false");
                        intent.putExtra("autoStart", "true");

                        // NO_USER_ACTION keeps onUserLeaveHint from firing on the activity being
                        // left, since this switch was not caused by the user.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);

                        startActivity(intent);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

                        HttpDownloadTest.this.finish();

                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    /**
     * Builds the UI, reads id, isScript and autoStart from the intent, loads the test record, and,
     * when autoStart is "true", starts the test at once by clicking Start.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        db = new DatabaseHelper(this);
        mGaInstance = GoogleAnalytics.getInstance(this);
        mGaTracker = mGaInstance.getTracker("UA-XXXXXXXX-X");
        mDecimalFormater = new DecimalFormat("###,###.##");
        setContentView(R.layout.execute_http_download_test);
        context = getApplicationContext();

        mSharedPrefs = this.getSharedPreferences("com.zk.metrics", Context.MODE_PRIVATE);
        // The background task runs on this pool through executeOnExecutor; the pool is shut down
        // in onDestroy.
        es = Executors.newFixedThreadPool(7);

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

        Bundle extras = getIntent().getExtras();

        // Each extra is read in its own try, so with no extras at all the field keeps its ""
        // default instead of the exception stopping onCreate.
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

        // The database has to be created before instance() returns it, and loadData must run
        // before getTest can find the saved test.
        ZKDatabase.createDatabase(this);
        mDatabase = ZKDatabase.instance();

        mDatabase.loadData();
        // With an empty id no test is loaded, so test, ip and recursive keep their defaults.
        if (!id.equalsIgnoreCase("")) {
            test = mDatabase.getTest(id);
            name = test.getTestName();
            ip = test.getIP();
            recursive = test.getRecursive();
        }

        titleView.setText("HTTP Download");

        Button btn_main_menu = (Button) header.findViewById(R.id.mainmenu);
        btn_main_menu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancels a running transfer before leaving for the main menu, so the download
                // does not continue after this screen is finished.
                if (mTask.getStatus() == AsyncTask.Status.RUNNING) {
                    mTask.cancel(true);
                    home_pressed = 1;
                }

                Intent intent = new Intent(getApplicationContext(), MainMenuList.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

                HttpDownloadTest.this.finish();
            }
        });

        bindListeners();
        // Performing the click sends the automatic start through the same Wi-Fi and mobile data
        // checks as a manual press.
        if ("true".equalsIgnoreCase(autoStart)) {
            mBtnStart.performClick();
            progressBarFile.setVisibility(View.VISIBLE);
        }

        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Once Start has reported disabled mobile data, coming back to this screen restarts it with
     * the same id; no autoStart extra is passed, so the user presses Start again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mobileNetworkTurnedOn) {
            Intent intent = new Intent(HttpDownloadTest.this, HttpDownloadTest.class);
            intent.putExtra("id", id);
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            HttpDownloadTest.this.finish();
        }
    }

    /**
     * Looks up the buttons and text views, then installs the Start listener, which serves as Start
     * or Stop depending on the button label.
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
                // The checks run in this order: Wi-Fi must be off, mobile data must be on, and
                // only then does the label choose between stopping and starting.
                if (NetworkAPI.isWiFiConnected(getApplicationContext())) {
                    showToastError("Wi-Fi Connection Detected\r\nPlease disable your Wi-Fi and switch to your cellular network");
                } else if (!isMobileDataEnabled()) {
                    showToastError("Mobile Data Not Enabled\r\nPlease enable your mobile data on your cellular network");
                    // Sets the flag that onResume reads, so the screen reloads after the user
                    // returns from changing the setting.
                    mobileNetworkTurnedOn = true;
                } else if (mBtnStart.getText().toString().equalsIgnoreCase("Stop Test")) {
                    // Stop cancels the task and then replaces this activity with a fresh one for
                    // the same test, with autoStart "false", which resets the whole screen.
                    mTask.cancel(true);
                    stop_pressed = 1;
                    mTxtSpeed.setText("Test Stopped");

                    Intent intent = new Intent(getApplicationContext(), HttpDownloadTest.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    intent.putExtra("id", id);
                    intent.putExtra("autoStart", "false");
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

                    HttpDownloadTest.this.finish();
                } else {
                    mTxtSpeed.setText("Test started");
                    // A fresh statistics object and a fresh task are needed for each run, because
                    // one AsyncTask instance can be executed only once.
                    stats = new DescriptiveStatistics();
                    mTask = new HTTPTransfer();
                    mTask.executeOnExecutor(es, new InputStream[]{});
                }

            }
        });
    }

    // this disables the back button
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets queued tasks finish but accepts no new ones once the activity is gone.
        es.shutdown();
    }

    /**
     * The task is cancelled only while the screen is on, for example when the user switches to
     * another app; turning the screen off with the power button lets the download keep running.
     */
    @Override
    protected void onStop() {
        super.onStop();
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        boolean isScreenOn = powerManager.isScreenOn();
        if (isScreenOn)
            mTask.cancel(true);
    }

    /**
     * Background download: it first requests the URL to read the status code and content length,
     * then opens a second connection and times the read of its body. Results go to mHandler, and
     * failures go through errorString to onPostExecute.
     */
    private class HTTPTransfer extends AsyncTask<InputStream, Long[], Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        /**
         * AsyncTask calls this instead of onPostExecute after cancel, so resetting the bar and
         * label here makes a cancelled run look idle.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            mTask.cancel(true);
            progressBar1.setProgress(0);
            mBtnStart.setText("Start Test");

        }

        /**
         * Start stays disabled until the body stream is open, so Stop cannot be pressed while the
         * connection is still being set up.
         */
        @Override
        protected Void doInBackground(InputStream... inputs) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mBtnStart.setEnabled(false);
                }

            });
            // The test is recorded as last run before any network work, so it is stored even if
            // the download fails.
            mDatabase.setLastRunTest(id);
            mDatabase.saveData();

            try {
                downloadFileUrl = "http://" + ip;

                url = new URL(downloadFileUrl);
                // This first connection only gets the status code and the Content-Length before it
                // is disconnected; the timed transfer uses a second connection.
                urlConnection = url.openConnection();
                urlConnection.setConnectTimeout(15000);
                urlConnection.connect();

                responseCode = ((HttpURLConnection) urlConnection).getResponseCode();


                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // getContentLength returns -1 when the server sends no length, and the read
                    // loop treats -1 as "read until end of stream".
                    file_size = urlConnection.getContentLength();
                    ((HttpURLConnection) urlConnection).disconnect();
                    InputStream stream = null;
                    try {
                        //fetches connection data
                        int bufferSize = 1000;

                        // This timing covers only building the URL and calling openConnection, and
                        // it ends before getInputStream.
                        long startCon = System.currentTimeMillis();
                        url = new URL(downloadFileUrl);

                        URLConnection con = url.openConnection();
                        con.setConnectTimeout(15000);

                        con.setUseCaches(false);

                        long endCon = System.currentTimeMillis();
                        long connectionLatency = endCon - startCon;

                        stream = con.getInputStream();

                        // The latency value goes in arg1 of a MSG_UPDATE_CONNECTION_TIME message.
                        Message msgUpdateConnection = Message.obtain(mHandler, MSG_UPDATE_CONNECTION_TIME);
                        msgUpdateConnection.arg1 = (int) connectionLatency;
                        mHandler.sendMessage(msgUpdateConnection);

                        int bytesInThreshold = 0;
                        int bytesIn = 0;
                        long start = System.currentTimeMillis();

                        long updateStart = System.currentTimeMillis();
                        long updateDelta = 0;
                        byte[] buffer = new byte[1000];

                        // With the stream open, Start is enabled again; its label becomes "Stop
                        // Test" with the first progress update.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mBtnStart.setEnabled(true);
                            }
                        });

                        // bytesIn and bytesInThreshold grow by the count each read() returns.
                        int read;
                        // Reads up to 1000 bytes per call until end of stream, cancellation, or
                        // reaching the reported length, whichever comes first.
                        while ((read = stream.read(buffer)) != -1) {
                            if (isCancelled()) {
                                break;
                            }
                            // stop reading once the reported content length, if any, has been reached
                            if (file_size == -1 || bytesIn < file_size)
                                bytesIn += read;
                            else {
                                // Clamps the count to the reported length so that progress never
                                // shows more bytes than the server declared.
                                bytesIn = file_size;
                                break;
                            }
                            bytesInThreshold += read;

                            // updateDelta was measured at the end of the previous pass, so the
                            // first pass never reports; after that one message is sent roughly
                            // every 100 ms.
                            if (updateDelta >= UPDATE_THRESHOLD) {
                                // This percentage is sent in arg1, but the Handler computes its
                                // own percentage from arg2 and file_size.
                                int progress = (int) ((bytesIn / (double) file_size) * 100);

                                // The rate covers only this window: 12,500 bytes in 100 ms gives
                                // 125,000 bytes per second, which is about 976.56 kbps.
                                Message msg = Message.obtain(mHandler,
                                        MSG_UPDATE_STATUS,
                                        calculate(updateDelta,
                                                bytesInThreshold));
                                msg.arg1 = progress;
                                msg.arg2 = bytesIn;
                                mHandler.sendMessage(msg);

                                // Starts a new window, resetting both its start time and its byte
                                // count.
                                updateStart = System.currentTimeMillis();
                                bytesInThreshold = 0;
                            }

                            updateDelta = System.currentTimeMillis()
                                    - updateStart;
                        }

                        long downloadTime = (System.currentTimeMillis() - start);
                        // Prevents a division by zero in calculate when the whole body arrived
                        // within the same millisecond.
                        if (downloadTime == 0) {
                            downloadTime = 1;
                        }

                        // The final rate covers the whole read, from the start of the loop to its
                        // end, using every byte counted.
                        Message msg = Message.obtain(mHandler,
                                MSG_COMPLETE_STATUS,
                                calculate(downloadTime, bytesIn));

                        msg.arg1 = bytesIn;
                        mHandler.sendMessage(msg);
                    } catch (MalformedURLException e) {
                        showToastError("Cannot Download File\r\n" + e.getMessage());
                        mTask.cancel(true);
                        Intent intent = new Intent(HttpDownloadTest.this, View_All_Tests_List.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        HttpDownloadTest.this.finish();
                    } catch (IOException e) {
                        showToastError("Cannot Download File\r\n" + e.getMessage());
                        mTask.cancel(true);
                        Intent intent = new Intent(HttpDownloadTest.this, View_All_Tests_List.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        HttpDownloadTest.this.finish();

                    } finally {
                        // Closes the body stream on every path; an error while closing is ignored.
                        if (stream != null) {
                            try {
                                stream.close();
                            } catch (IOException e) {
                            }
                        }
                    }

                } else if (responseCode != HttpURLConnection.HTTP_OK) {
                    System.out.println("HttpURLConnection Error");
                    ((HttpURLConnection) urlConnection).disconnect();
                    // Example: status 404 gives "404 Not Found"; onPostExecute sees the non-empty
                    // string and shows it or retries.
                    errorString = responseCode + " " + getErrorDescription(responseCode);
                    // The background thread waits four seconds before onPostExecute handles the
                    // error.
                    Thread.sleep(4000);
                }
            } catch (final Exception ex) {

                try {
                    ex.printStackTrace();
                    // Some exceptions carry no message, so toString, which starts with the class
                    // name, is used instead.
                    errorString = ex.getMessage() == null ? ex.toString() : ex.getMessage();
                    // A test that is not recursive gets its error handled right here; a recursive
                    // test only keeps errorString so that onPostExecute relaunches it.
                    if (!mDatabase.getTest(id).getRecursive().equalsIgnoreCase("true")) {
                        System.out.println("Can't Connect");

                        showToastError("Can't Connect\r\n" + ex.getMessage());
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        Intent intent = new Intent(HttpDownloadTest.this, View_All_Tests_List.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        intent.putExtra("autoStart", "false");
                        intent.putExtra("id", id);
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

                        HttpDownloadTest.this.finish();
                        // already shown and left: onPostExecute has nothing more to do
                        errorString = "";
                    } else {
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }

                        errorString = ex.getMessage() == null ? ex.toString() : ex.getMessage();


                    }
                } catch (final Exception scriptException) {

                    // Any exception inside the error handling is only printed, so doInBackground
                    // still returns normally.
                    scriptException.printStackTrace();
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void unused) {
            super.onPostExecute(unused);

            // An empty errorString means the download succeeded or its error was already handled
            // in doInBackground.
            if (!errorString.equalsIgnoreCase("")) {
                // A recursive test is retried by starting a new instance with autoStart "true" and
                // the same id.
                if (mDatabase.getTest(id).getRecursive().equalsIgnoreCase("true")) {
                    System.out.println("Can't Connect");
                    showToastError("Can't Connect\r\n" + errorString + "\r\nRetrying...");

                    Intent intent = new Intent(HttpDownloadTest.this, HttpDownloadTest.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    intent.putExtra("autoStart", "true");
                    intent.putExtra("id", id);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

                    HttpDownloadTest.this.finish();
                } else if (!mDatabase.getTest(id).getRecursive().equalsIgnoreCase("true")) {
                    System.out.println("Can't Connect");
                    showToastError("Can't Connect\r\n" + errorString);

                    // A test that is not recursive goes back to the test list after the toast.
                    Intent intent = new Intent(HttpDownloadTest.this, View_All_Tests_List.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    HttpDownloadTest.this.finish();
                }
            }
        }
    }

    /**
     * Rates produced by calculate: bytes per second, kilobits and megabits per second; the Handler
     * reads kilobits.
     */
    private static class SpeedInfo {
        public double kilobits = 0;
        public double megabits = 0;
        public double downspeed = 0;
    }

    /**
     * Posts the toast to the UI thread, so it can be called from doInBackground; it is shown long
     * and centred.
     */
    public void showToastError(final String error) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                Toast t = Toast.makeText(context, error, Toast.LENGTH_LONG);
                t.setGravity(Gravity.CENTER, 0, 0);
                t.show();
            }

        });

    }

    /**
     * Calls getMobileDataEnabled on the ConnectivityManager through reflection, looking it up by
     * name; any failure leaves the result false, and Start then reports that mobile data is not
     * enabled.
     */
    boolean isMobileDataEnabled() {
        boolean mobileDataEnabled = false; // Assume disabled
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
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

    /**
     * Maps an HTTP status code to a short label; a code not in the list returns "", so errorString
     * then holds only the number and a space.
     */
    public String getErrorDescription(int error) {
        String errorStr = "";
        if (error == 100) errorStr = "Continue";
        else if (error == 101) errorStr = "Switching Protocols";
        else if (error == 200) errorStr = "OK";
        else if (error == 201) errorStr = "Created";
        else if (error == 202) errorStr = "Accepted";
        else if (error == 203) errorStr = "Partial Information";
        else if (error == 204) errorStr = "No Content";
        else if (error == 205) errorStr = "Reset Content";
        else if (error == 206) errorStr = "Partial Content";
        else if (error == 300) errorStr = "Multiple Choices";
        else if (error == 301) errorStr = "Moved Permanently";
        else if (error == 302) errorStr = "Moved Temporarily";
        else if (error == 303) errorStr = "See Other";
        else if (error == 304) errorStr = "Not Modified";
        else if (error == 305) errorStr = "Use Proxy";
        else if (error == 400) errorStr = "Bad Request";
        else if (error == 401) errorStr = "Unauthorized";
        else if (error == 402) errorStr = "Payment Required";
        else if (error == 403) errorStr = "Forbidden";
        else if (error == 404) errorStr = "Not Found";
        else if (error == 405) errorStr = "Method Not Allowed";
        else if (error == 406) errorStr = "Not Acceptable";
        else if (error == 407) errorStr = "Proxy Authentication Require ";
        else if (error == 408) errorStr = "Request Time-Out";
        else if (error == 409) errorStr = "Conflict";
        else if (error == 410) errorStr = "Gone";
        else if (error == 411) errorStr = "Length Required";
        else if (error == 412) errorStr = "Precondition Failed";
        else if (error == 413) errorStr = "Request Entity Too Large";
        else if (error == 414) errorStr = "Request-URL Too Large";
        else if (error == 415) errorStr = "Unsupported Media Type ";
        else if (error == 500) errorStr = "Server Error";
        else if (error == 501) errorStr = "Not Implemented";
        else if (error == 502) errorStr = "Bad Gateway";
        else if (error == 503) errorStr = "Out of Resources";
        else if (error == 504) errorStr = "Gateway Time-Out";
        else if (error == 505) errorStr = "HTTP Version not supported";

        return errorStr;
    }

    /**
     * Integer division gives whole bytes per second: 1500 bytes in 7 ms gives 1,500,000 / 7 =
     * 214,285, which is about 1674.1 kbps or 1.63 Mbps. downloadTime must be at least 1.
     */
    private SpeedInfo calculate(final long downloadTime, final long bytesIn) {
        SpeedInfo info = new SpeedInfo();
        long bytespersecond = (bytesIn * 1000) / downloadTime;
        double kilobits = bytespersecond * BYTE_TO_KILOBIT;
        double megabits = kilobits * KILOBIT_TO_MEGABIT;

        info.downspeed = bytespersecond;
        info.kilobits = kilobits;
        info.megabits = megabits;
        return info;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sends a view hit to the Google Analytics tracker each time the screen becomes visible.
        mGaTracker.sendView("/HttpDownloadTest");
    }
}
