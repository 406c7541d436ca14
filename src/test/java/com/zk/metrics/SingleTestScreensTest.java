/*
 * Starts each single-test screen in com.zk.metrics.test on its own, against LocalServers set up
 * before each case and stopped after it. It then checks how the screen ends: its speed text,
 * toasts, the activity it opens next, files on the servers and the DTMessage rows it writes. run
 * saves the test, using pub/file.bin when no download file is set, and starts the screen with
 * isScript "false". assertRuns waits for the final text and then deletes every message row, so
 * each later call in a sequence starts from an empty table. Cases that stop the servers start new
 * ones before they end, so @After has something to stop.
 */
package com.zk.metrics;

import static com.zk.metrics.RunSingleTestTest.test;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.zk.metrics.database.DTMessage;
import com.zk.metrics.database.DatabaseHelper;
import com.zk.metrics.database.TestInfo;
import com.zk.metrics.test.FTPDownloadTest;
import com.zk.metrics.test.FTPDownloadTest_apache;
import com.zk.metrics.test.FTPUploadTest;
import com.zk.metrics.test.FTPUploadTest_apache;
import com.zk.metrics.test.HttpDownloadTest;
import com.zk.metrics.test.HttpUploadTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;

/** The single-test screens, started as an explicit intent would with a saved test's id and autoStart. */
public class SingleTestScreensTest extends AppTestBase {

	LocalServers servers;

	@Before
	public void servers() throws Exception {
		servers = new LocalServers();
		// Upload rotation is 0 and the 500K file exists, so the FTP uploads checked below arrive
		// as FTPUpload1-5551234.txt.
		db.set_fileRotationFTPUpload("0");
		db.set_fileRotationHTTPUpload("0");
		RunSingleTestTest.mobileData(true);
		RunSingleTestTest.uploadFile();
		new File(servers.ftpRoot, "pub").mkdir();
		Files.write(new File(servers.ftpRoot, "pub/file.bin").toPath(), RunSingleTestTest.FILE);
		servers.httpFiles.put("/file.bin", RunSingleTestTest.FILE);
		servers.httpFiles.put("/upload", "ready".getBytes());
	}

	@After
	public void stopServers() {
		servers.stop();
	}

	Activity run(Class<? extends Activity> screen, TestInfo test) throws Exception {
		// When no download file is set, downloads fall back to pub/file.bin.
		if (test.getDownloadFile().isEmpty()) {
			test.setDownloadFile("pub/file.bin");
		}
		db.addTest(test);
		db.saveData();
		return start(screen, new Intent().putExtra("id", test.getId()).putExtra("autoStart", "true").putExtra("isScript", "false"));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The run ends once and shows no error. The _apache screens write no DTMessage rows; the others
	 * end with one "Script Stop" row.
	 */
	void assertRuns(Class<? extends Activity> screen, TestInfo test, String done) throws Exception {
		Activity a = run(screen, test);
		// After the final text appears, the sleep and idle give a late error toast one second to
		// show before the check.
		waitFor(() -> text(a, R.id.speed).startsWith(done), 60000);
		assertTrue(text(a, R.id.progress).length() > 0);
		Thread.sleep(1000);
		idle();
		assertFalse(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Can't Connect"));
		// Counts rows whose test name at index 1 is "Script Stop" and deletes every row. Screens
		// whose names end in _apache must leave none and the others exactly one; the screen's name
		// serves as the failure message.
		DatabaseHelper rows = new DatabaseHelper(a);
		int stops = 0;
		for (DTMessage message : rows.getAllMessages()) {
			stops += "Script Stop".equals(message.getTestName(1)) ? 1 : 0;
			rows.deleteMessage(message);
		}
		assertEquals(screen.getSimpleName(), screen.getSimpleName().endsWith("_apache") ? 0 : 1, stops);
	}

	@Test
	public void eachScreenRunsItsTest() throws Exception {
		servers.httpFiles.put("/pieces", new byte[77777]);
		// The download must count all 77,777 bytes of /pieces, and the upload body must be larger
		// than the 512000 byte file.
		assertRuns(HttpDownloadTest.class, test("0", "HTTP Download", "127.0.0.1/pieces"), "Downloaded 77,777 bytes @");
		assertTrue(servers.piecesSent);
		assertRuns(HttpUploadTest.class, test("1", "HTTP Upload", "127.0.0.1/upload"), "Uploaded");
		assertTrue(servers.posts.get(0).length > 512000);
		assertRuns(FTPDownloadTest.class, test("2", "FTP Download", "127.0.0.1"), "Downloaded");
		assertRuns(FTPUploadTest.class, test("3", "FTP Upload", "127.0.0.1"), "Uploaded");
		assertEquals(512000, new File(servers.ftpRoot, "FTPUpload1-5551234.txt").length());
		assertRuns(FTPDownloadTest_apache.class, test("4", "FTP Download", "127.0.0.1"), "Downloaded");
		// The number of temp files before and after the _apache upload must match, so that screen
		// leaves none behind.
		int tempFiles = tempFiles();
		assertRuns(FTPUploadTest_apache.class, test("5", "FTP Upload", "127.0.0.1"), "Uploaded");
		assertEquals(tempFiles, tempFiles());
	}

	/** The FTPUploadTest_apache upload files left in the temp folder. */
	static int tempFiles() {
		// The pattern \d+\d+ needs at least two digits, so "test12.txt" is counted and "test1.txt"
		// is not.
		return new File(System.getProperty("java.io.tmpdir")).list((dir, name) -> name.matches("test\\d+\\d+\\.txt")).length;
	}

	/** Leaving by the main menu during the pause before connecting uploads nothing. */
	@Test
	public void ftpUploadLeftBeforeItConnectsSendsNothing() throws Exception {
		Activity a = run(FTPUploadTest_apache.class, test("0", "FTP Upload", "127.0.0.1"));
		Thread.sleep(1000);
		// Main menu is pressed one second in; the five seconds after that let any upload that
		// still began reach the server.
		click(a, R.id.mainmenu);
		Thread.sleep(5000);
		assertEquals(0, servers.ftpRoot.list((dir, name) -> name.startsWith("FTPUpload")).length);
	}

	/** Only 500K exists: the 4M upload goes back to the test list and makes and sends no file. */
	@Test
	public void ftpUploadOfAFileNeverMadeGoesBackToTheList() throws Exception {
		TestInfo test = test("0", "FTP Upload", "127.0.0.1");
		// 4194304 bytes is 4M, a size uploadFile never made. The screen must toast and open
		// View_All_Tests_List, and must create neither a local 4M file nor a remote upload.
		test.setUploadFileSize(4194304);
		Activity a = run(FTPUploadTest.class, test);
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Upload file does not exist."), 20000);
		Thread.sleep(1000);
		idle();
		assertEquals(View_All_Tests_List.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// A second call returns null, so nothing was started after the list.
		assertNull(shadowOf(a).getNextStartedActivity());
		assertFalse(new File(a.getFilesDir(), "4M").exists());
		assertEquals(0, servers.ftpRoot.list((dir, name) -> name.startsWith("FTPUpload")).length);
	}

	/** A folder is listed but can't be fetched: the server's refusal is shown and the list opens. */
	@Test
	public void aRefusedFtpDownloadEndsWithItsError() throws Exception {
		Files.write(new File(servers.ftpRoot, "pub/x.bin").toPath(), RunSingleTestTest.FILE);
		TestInfo test = test("0", "FTP Download", "127.0.0.1");
		// /pub is a directory on the server. The toast text begins with "Can't Connect", a CRLF
		// and "Can't download".
		test.setDownloadFile("/pub");
		Activity a = run(FTPDownloadTest.class, test);
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Can't Connect\r\nCan't download"), 20000);
		assertEquals(View_All_Tests_List.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/** A failed connect toasts once and opens the test list once. */
	@Test
	public void aFailedFtpConnectGoesBackToTheListOnce() throws Exception {
		// With the servers stopped the connect fails. After one more second, no second activity
		// may have started and only one toast may have shown.
		servers.stop();
		Activity a = run(FTPDownloadTest_apache.class, test("0", "FTP Download", "127.0.0.1"));
		waitFor(() -> shadowOf(a).getNextStartedActivity() != null, 20000);
		Thread.sleep(1000);
		idle();
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals(1, ShadowToast.shownToastCount());
		servers = new LocalServers();
	}

	/** A body sent with no length is read to its end. */
	@Test
	public void anHttpDownloadOfUnknownLengthReadsToTheEnd() throws Exception {
		// The /chunked/ path serves file.bin, and the count must still reach all 300,000 bytes.
		assertRuns(HttpDownloadTest.class, test("0", "HTTP Download", "127.0.0.1/chunked/file.bin"), "Downloaded 300,000 bytes @");
	}

	/** The server cuts the upload off: the error shows and the test list opens. */
	@Test
	public void anHttpUploadCutOffShowsItsError() throws Exception {
		servers.httpFiles.put("/drop", "ready".getBytes());
		Activity a = run(HttpUploadTest.class, test("0", "HTTP Upload", "127.0.0.1/drop"));
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Can't Connect"), 20000);
		assertEquals(View_All_Tests_List.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/** Started again with the id alone, as after turning mobile data on, the screen waits for Start; closing it ends its threads. */
	@Test
	public void anHttpDownloadStartedWithOnlyItsIdWaits() throws Exception {
		db.addTest(test("0", "HTTP Download", "127.0.0.1/file.bin"));
		// The intent has the id but no autoStart, so the speed text must stay empty.
		ActivityController<HttpDownloadTest> screen = Robolectric.buildActivity(HttpDownloadTest.class,
				new Intent().setClassName("com.zk.metrics", HttpDownloadTest.class.getName()).putExtra("id", "0")).setup();
		assertEquals("", text(screen.get(), R.id.speed));
		// es is HttpDownloadTest's ExecutorService field, read through reflection; it must be shut
		// down after destroy.
		java.lang.reflect.Field es = HttpDownloadTest.class.getDeclaredField("es");
		es.setAccessible(true);
		screen.destroy();
		assertTrue(((ExecutorService) es.get(screen.get())).isShutdown());
	}

	@Test
	public void aMissingServerEndsWithItsError() throws Exception {
		servers.stop();
		run(HttpDownloadTest.class, test("0", "HTTP Download", "127.0.0.1/file.bin"));
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Can't Connect"), 20000);
		run(FTPDownloadTest.class, test("1", "FTP Download", "127.0.0.1"));
		// Matching only "onnect" accepts both "Connect" and "connect" in the FTP error.
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("onnect"), 20000);
		// Fresh servers so that @After has servers to stop.
		servers = new LocalServers();
	}
}
