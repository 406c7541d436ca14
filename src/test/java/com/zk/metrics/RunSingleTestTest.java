/*
 * Runs each kind of saved test, FTP and HTTP download and upload, against LocalServers that are
 * created before each test and stopped after it. A case builds a TestInfo with test and calls
 * runFromForm, which saves it, presses the form's run button and returns the status screen. The
 * row helpers read the grid row's speed text, progress text and color drawable, and awaitEnd waits
 * until the row finishes or turns red. Some cases count Timer threads before and after a run to
 * check that its timeout poll ends. ScriptsTest, SingleTestScreensTest and NetCatAndServiceTest
 * reuse the static helpers.
 */
package com.zk.metrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zk.metrics.database.TestInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

/** A saved test runs from its form's run button through View_Execution_Status against local servers. */
public class RunSingleTestTest extends AppTestBase {

	/**
	 * 300,000 zero bytes, served over both FTP and HTTP; every "Downloaded 300,000 bytes" check
	 * depends on this length.
	 */
	static final byte[] FILE = new byte[300000];

	LocalServers servers;

	/**
	 * Sets the shadowed TelephonyManager to report data on or off and registers it under the
	 * default data subscription id, so lookups by that id reach the same shadow. The line number
	 * set here shows up in upload file names such as FTPUpload1-5551234.txt.
	 */
	static void mobileData(boolean enabled) {
		Context app = RuntimeEnvironment.getApplication();
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		ShadowTelephonyManager shadow = shadowOf(tm);
		shadow.setDataEnabled(enabled);
		shadow.setTelephonyManagerForSubscriptionId(SubscriptionManager.getDefaultDataSubscriptionId(), tm);
		shadow.setLine1Number("5551234");
	}

	/** The 500K upload file that Create_Upload_Files makes. */
	static void uploadFile() throws Exception {
		// setLength makes the file 512000 bytes, the size the upload checks expect; its contents
		// are not written.
		RandomAccessFile file = new RandomAccessFile(new File(RuntimeEnvironment.getApplication().getFilesDir(), "500K"), "rw");
		file.setLength(512000);
		file.close();
	}

	/**
	 * The test name is the type with its spaces removed, which gives list captions such as "HTTP
	 * Download - HTTPDownload". For HTTP, ip holds the host followed by the path. The upload size
	 * is 512000, matching the file that uploadFile makes.
	 */
	static TestInfo test(String id, String type, String ip) {
		TestInfo test = new TestInfo();
		test.setId(id);
		test.setType(type);
		test.setTestName(type.replace(" ", ""));
		test.setIP(ip);
		test.setUserName("user");
		test.setPassword("pass");
		test.setRecursive("false");
		test.setFTPS("false");
		test.setFTPES("false");
		test.setFolderPath("");
		test.setUploadFileSize(512000);
		return test;
	}

	/**
	 * The test is saved first because the form is opened with only its id. Pressing goButton must
	 * open the status screen, which is checked by its title.
	 */
	static Activity runFromForm(AppTestBase t, Class<? extends Activity> form, TestInfo test) throws Exception {
		t.db.addTest(test);
		t.db.saveData();
		Activity screen = start(form, new Intent().putExtra("id", test.getId()));
		click(screen, R.id.goButton);
		Activity status = follow(screen);
		assertEquals("Single Test Execution", title(status));
		return status;
	}

	static ViewGroup row(Activity status, int i) {
		return (ViewGroup) ((GridView) status.findViewById(R.id.gridView1)).getChildAt(i);
	}

	static String speed(Activity status, int i) {
		return ((TextView) row(status, i).findViewById(R.id.speed)).getText().toString();
	}

	static String progress(Activity status, int i) {
		return ((TextView) row(status, i).findViewById(R.id.progress)).getText().toString();
	}

	static int color(Activity status, int i) {
		// The row's color is the resource id its drawable was created from, and callers compare it
		// with R.drawable.blue or R.drawable.red.
		return shadowOf(((ImageView) row(status, i).findViewById(R.id.color)).getDrawable()).getCreatedFromResId();
	}

	/** The live threads of java.util.Timers, which the tests' timeout polls run on. */
	static int timers() {
		int timers = 0;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Counts the live threads named "Timer-". A count no higher than the one taken before
			// a run means the run's timer has gone; any other Timer threads in the JVM are counted
			// as well.
			timers += thread.getName().startsWith("Timer-") && thread.isAlive() ? 1 : 0;
		}
		return timers;
	}

	/** Waits for the row to end: finished ("… bytes @ … kbps") or red with its error. */
	static String awaitEnd(Activity status, int i) throws Exception {
		// Waits up to 60000 for either the finished form of the text, with " @ ", or the red
		// image, and then returns the text either way.
		waitFor(() -> speed(status, i).contains(" @ ") || color(status, i) == R.drawable.red, 60000);
		return speed(status, i);
	}

	@Before
	public void servers() throws Exception {
		servers = new LocalServers();
		// as the splash sets them at each start
		db.set_fileRotationFTPUpload("0");
		db.set_fileRotationHTTPUpload("0");
		// Every case here assumes mobile data on, the 500K file made, and pub/file.bin, /file.bin
		// and /upload all served.
		mobileData(true);
		uploadFile();
		new File(servers.ftpRoot, "pub").mkdir();
		Files.write(new File(servers.ftpRoot, "pub/file.bin").toPath(), FILE);
		servers.httpFiles.put("/file.bin", FILE);
		servers.httpFiles.put("/upload", "ready".getBytes());
	}

	@After
	public void stopServers() {
		servers.stop();
	}

	/** The file is in a folder, which the test enters; its timeout poll ends with it. */
	@Test
	public void ftpDownloadRunsToTheEnd() throws Exception {
		// Taken before the run so the last wait can see the run's own timer end.
		int timers = timers();
		TestInfo test = test("0", "FTP Download", "127.0.0.1");
		test.setDownloadFile("pub/file.bin");
		Activity status = runFromForm(this, Create_FTP_Download_Test.class, test);
		// The regex removes the speed and " kbps" and keeps the fixed part; for example
		// "Downloaded 300,000 bytes @ 1,234.5 kbps" becomes "Downloaded 300,000 bytes @".
		assertEquals("Downloaded 300,000 bytes @", awaitEnd(status, 0).replaceAll(" \\d[\\d,.]* kbps", ""));
		assertEquals(R.drawable.blue, color(status, 0));
		waitFor(() -> timers() <= timers, 2000);
	}

	/** The server takes only logins made over TLS: an FTPES test downloads. */
	@Test
	public void ftpesDownloadRunsOverTls() throws Exception {
		// This case needs the TLS-only server, so the default one is stopped and replaced, and
		// @After then stops the replacement.
		servers.stop();
		servers = new LocalServers(true);
		// The file is written at the root of the new server and downloaded from there.
		Files.write(new File(servers.ftpRoot, "file.bin").toPath(), FILE);
		TestInfo test = test("0", "FTP Download", "127.0.0.1");
		test.setFTPES("true");
		test.setDownloadFile("file.bin");
		Activity status = runFromForm(this, Create_FTP_Download_Test.class, test);
		assertTrue(awaitEnd(status, 0).startsWith("Downloaded 300,000 bytes @"));
	}

	@Test
	public void ftpDownloadOfAMissingFileEndsWithItsError() throws Exception {
		TestInfo test = test("0", "FTP Download", "127.0.0.1");
		test.setDownloadFile("pub/none.bin");
		Activity status = runFromForm(this, Create_FTP_Download_Test.class, test);
		assertTrue(awaitEnd(status, 0).startsWith("Can't Locate File"));
		assertEquals(R.drawable.red, color(status, 0));
	}

	@Test
	public void stopEndsASlowFtpDownloadAtOnce() throws Exception {
		// A file of 1,500,000 bytes with the user "slow". Stop is pressed only after the speed
		// text shows "Download Speed", so the transfer has already begun.
		Files.write(new File(servers.ftpRoot, "pub/big.bin").toPath(), new byte[1500000]);
		TestInfo test = test("0", "FTP Download", "127.0.0.1");
		test.setUserName("slow");
		test.setDownloadFile("pub/big.bin");
		Activity status = runFromForm(this, Create_FTP_Download_Test.class, test);
		waitFor(() -> speed(status, 0).startsWith("Download Speed"), 20000);
		click(status, R.id.go);
		// After stop, the row must read "Test Stopped" and the server must report no open FTP
		// connections, each within 2500.
		waitFor(() -> progress(status, 0).equals("Test Stopped"), 2500);
		waitFor(() -> servers.ftpConnections() == 0, 2500);
	}

	/** The upload lands in the home folder, and its timeout poll ends with it. */
	@Test
	public void ftpUploadToAMissingFolderLandsInTheHomeFolder() throws Exception {
		int timers = timers();
		TestInfo test = test("0", "FTP Upload", "127.0.0.1");
		// No folder named missing exists, so the file is expected at the FTP root, named
		// FTPUpload1- plus the line number that mobileData set.
		test.setFolderPath("missing");
		Activity status = runFromForm(this, Create_FTP_Upload_Test.class, test);
		assertTrue(awaitEnd(status, 0).startsWith("Uploaded 512,000 bytes @"));
		assertEquals(R.drawable.blue, color(status, 0));
		File sent = new File(servers.ftpRoot, "FTPUpload1-5551234.txt");
		// The row can finish before the server has stored all 512000 bytes, so the file size is
		// waited for instead of checked once.
		waitFor(() -> sent.length() == 512000, 10000);
		waitFor(() -> timers() <= timers, 2000);
	}

	/** A folder stands where the file would go, so the server drops the upload: the row ends red with the error. */
	@Test
	public void ftpUploadRefusedByTheServerEndsWithItsError() throws Exception {
		// A directory with the upload's file name is in the way, so the server cannot create the
		// file.
		new File(servers.ftpRoot, "FTPUpload1-5551234.txt").mkdir();
		Activity status = runFromForm(this, Create_FTP_Upload_Test.class, test("0", "FTP Upload", "127.0.0.1"));
		// the whole file may be counted (blue) before the server's refusal turns the row red
		waitFor(() -> color(status, 0) == R.drawable.red, 60000);
		// Some message must remain in the speed text; its exact wording is not fixed here.
		assertFalse(speed(status, 0).isEmpty());
	}

	/** Only 500K exists: a 4M upload, chosen on the form, ends red with its own message and sends nothing. */
	@Test
	public void ftpUploadOfAFileNeverMadeEndsWithItsError() throws Exception {
		TestInfo test = test("0", "FTP Upload", "127.0.0.1");
		// Spinner entry 3 picks the 4M size, and the check below requires that no FTPUpload file
		// reaches the server root.
		test.setSpinnerSelection(3);
		Activity status = runFromForm(this, Create_FTP_Upload_Test.class, test);
		assertTrue(awaitEnd(status, 0).startsWith("Upload file does not exist."));
		// After a second and an idle, the same message must still be shown, so nothing later has
		// replaced it.
		Thread.sleep(1000);
		idle();
		assertTrue(speed(status, 0).startsWith("Upload file does not exist."));
		assertEquals(0, servers.ftpRoot.list((dir, name) -> name.startsWith("FTPUpload")).length);
	}

	@Test
	public void ftpUploadWithAWrongPasswordFailsToLogIn() throws Exception {
		TestInfo test = test("0", "FTP Upload", "127.0.0.1");
		test.setPassword("wrong");
		Activity status = runFromForm(this, Create_FTP_Upload_Test.class, test);
		assertTrue(awaitEnd(status, 0).startsWith("Login Failed"));
	}

	/** The server sends the file in small pieces: the count is what arrived, and all of it is read. */
	@Test
	public void httpDownloadCountsTheBytesThatArrive() throws Exception {
		servers.httpFiles.put("/pieces", new byte[77777]);
		Activity status = runFromForm(this, Create_Http_Download_Test.class, test("0", "HTTP Download", "127.0.0.1/pieces"));
		assertTrue(awaitEnd(status, 0).startsWith("Downloaded 77,777 bytes @"));
		assertTrue(servers.piecesSent);
	}

	/** The server stops sending: the read gives up and the row ends red, with its timeout poll stopped. */
	@Test
	public void httpDownloadThatStallsGivesUp() throws Exception {
		int timers = timers();
		Activity status = runFromForm(this, Create_Http_Download_Test.class, test("0", "HTTP Download", "127.0.0.1/stall"));
		waitFor(() -> speed(status, 0).startsWith("Cannot Download File"), 30000);
		assertEquals(R.drawable.red, color(status, 0));
		// The Timer count must fall back, so the timeout poll does not outlive the failed run.
		waitFor(() -> timers() <= timers, 2000);
	}

	@Test
	public void httpDownloadOfAMissingFileEndsWithItsCode() throws Exception {
		Activity status = runFromForm(this, Create_Http_Download_Test.class, test("0", "HTTP Download", "127.0.0.1/none.bin"));
		// For a path the server does not have, the speed text begins with the HTTP status code,
		// 404.
		assertTrue(awaitEnd(status, 0).startsWith("404"));
	}

	@Test
	public void httpUploadPostsTheChosenFile() throws Exception {
		Activity status = runFromForm(this, Create_Http_Upload_Test.class, test("0", "HTTP Upload", "127.0.0.1/upload"));
		assertTrue(awaitEnd(status, 0).startsWith("Uploaded "));
		waitFor(() -> !servers.posts.isEmpty(), 10000);
		// ISO-8859-1 maps each byte to one char, so the multipart body can be searched as text.
		// The body must be longer than 512000 because it carries part headers around the file.
		String body = new String(servers.posts.get(0), "ISO-8859-1");
		assertTrue(body.contains("name=\"uploadedfile\"; filename=\"500K\""));
		assertTrue(servers.posts.get(0).length > 512000);
		// A completed upload leaves the row's progress bar at 100.
		assertEquals(100, ((android.widget.ProgressBar) row(status, 0).findViewById(R.id.progressbar)).getProgress());
	}

	/** The server cuts the upload off: the row shows that at once, not the watchdog's timeout, which stops. */
	@Test
	public void httpUploadCutOffEndsWithItsError() throws Exception {
		int timers = timers();
		servers.httpFiles.put("/drop", "ready".getBytes());
		Activity status = runFromForm(this, Create_Http_Upload_Test.class, test("0", "HTTP Upload", "127.0.0.1/drop"));
		waitFor(() -> color(status, 0) == R.drawable.red, 60000);
		// The row must turn red from the cut-off itself; "timed out" would mean the watchdog ended
		// it instead.
		assertFalse(speed(status, 0).contains("timed out"));
		waitFor(() -> timers() <= timers, 2000);
	}

	@Test
	public void wifiOrNoMobileDataRunsNothing() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected Wi-Fi network must stop the run with a toast and leave the speed empty.
		// Removing Wi-Fi and turning mobile data off must give a different toast.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		Activity status = runFromForm(this, Create_Http_Download_Test.class, test("0", "HTTP Download", "127.0.0.1/file.bin"));
		idle();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Wi-Fi Connection Detected"));
		assertEquals("", speed(status, 0));

		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		mobileData(false);
		status = runFromForm(this, Create_Http_Download_Test.class, test("1", "HTTP Download", "127.0.0.1/file.bin"));
		idle();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Mobile Data Not Enabled"));
	}

	@Test
	public void headerStopCancelsARunningTest() throws Exception {
		Activity status = runFromForm(this, Create_Http_Download_Test.class, test("0", "HTTP Download", "127.0.0.1/slow"));
		// Stop is pressed once "Update Speed" shows; the row must then read "Test Stopped" and the
		// header button must read Start again.
		waitFor(() -> speed(status, 0).startsWith("Update Speed"), 20000);
		click(status, R.id.go);
		waitFor(() -> progress(status, 0).equals("Test Stopped"), 10000);
		assertEquals("Start", ((TextView) status.findViewById(R.id.loginHeader).findViewById(R.id.go)).getText().toString());
	}
}
