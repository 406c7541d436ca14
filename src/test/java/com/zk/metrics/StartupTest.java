/*
 * Drives the app's first run, its return visits and the main menu under Robolectric, checking
 * screens, stored flags and files. Free storage is faked through ShadowStatFs before a screen
 * opens, and presizeFrom can lay files down so their creation is skipped. awaitNext waits until a
 * screen has started its successor and then returns that successor. The shared db is preset, with
 * terms accepted or unlocked, before a screen starts and read back after clicks.
 */
package com.zk.metrics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.widget.TextView;

import com.zk.metrics.database.TestInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;

public class StartupTest extends AppTestBase {

	/**
	 * File names in the app's files directory. They are indexed in step with the sizes in
	 * presizeFrom and with an upload test's spinner selection.
	 */
	static final String[] NAMES = {"500K", "1M", "2M", "4M", "8M", "10M", "16M", "20M", "32M", "40M", "50M", "64M",
			"100M", "128M", "256M", "512M", "1G"};

	static void freeMegabytes(int megabytes) {
		// Each megabyte is 256 blocks of 4096 bytes, so 4096 MB registers 1,048,576 blocks. Values
		// above 8,388,607 MB would overflow the int product.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory().getPath(), megabytes * 256, megabytes * 256, megabytes * 256);
	}

	/** The big upload files already stand at full length (sparse), so the screen keeps them. */
	static void presizeFrom(Activity a, int first) throws Exception {
		// Byte sizes matching NAMES index by index. For example, index 2, "2M", is 2097152. "500K"
		// is 500 × 1024.
		long[] sizes = {512000, 1048576, 2097152, 4194304, 8388608, 10485760, 16777216, 20971520, 33554432, 41943040,
				52428800, 67108864, 104857600, 134217728, 268435456, 536870912, 1073741824};
		// Files below index first are left absent, for the screen to create.
		for (int i = first; i < sizes.length; i++) {
			RandomAccessFile file = new RandomAccessFile(new File(a.getFilesDir(), NAMES[i]), "rw");
			file.setLength(sizes[i]);
			file.close();
		}
	}

	static Activity awaitNext(final Activity from) throws Exception {
		// The 20-second wait bounds how long a screen may take before it starts its successor.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null, 20000);
		return follow(from);
	}

	@Test
	public void firstStartAcceptsTermsCreatesFilesAndOpensMenu() throws Exception {
		freeMegabytes(4096);
		Activity splash = start(SplashScreen.class);
		// With files from "2M" upward already full length, the assertions below expect "500K" to
		// be created and "2M" to be reported as existing.
		presizeFrom(splash, 2);
		Activity terms = awaitNext(splash);
		assertEquals("DATA WARNING", title(terms));

		click(terms, R.id.unlockButton);
		assertEquals("true", db.get_TermsAccepted());
		Activity files = follow(terms);
		assertTrue(files instanceof Create_Upload_Files);
		Activity menu = awaitNext(files);

		assertEquals("All upload files loaded.", ((TextView) files.findViewById(R.id.file1)).getText().toString());
		assertEquals("500K created", ((TextView) files.findViewById(R.id.file2)).getText().toString());
		assertEquals("2M exists.", ((TextView) files.findViewById(R.id.file4)).getText().toString());
		// "1M" is not presized here, so its length is the screen's own work.
		assertTrue(new File(files.getFilesDir(), "1M").length() >= 1048576);
		assertEquals("Main Menu", title(menu));
	}

	@Test
	public void declineGoesOnWithoutAccepting() throws Exception {
		Activity terms = start(TermsAndConditions.class);
		click(terms, R.id.unlockButton1);
		assertTrue(follow(terms) instanceof Create_Upload_Files);
		assertFalse(db.get_TermsAccepted().equalsIgnoreCase("true"));
	}

	@Test
	public void nextStartGoesStraightToMenu() throws Exception {
		db.set_TermsAccepted("true");
		Activity splash = start(SplashScreen.class);
		assertTrue(awaitNext(splash) instanceof MainMenuList);
		assertTrue(splash.isFinishing());
		// A return visit leaves both upload rotation counters at "0".
		assertEquals("0", db.get_fileRotationFTPUpload());
		assertEquals("0", db.get_fileRotationHTTPUpload());
	}

	@Test
	public void lowMemoryCreatesNoFilesAndAdjustsOldUploadSizes() throws Exception {
		// 200 MB sends Create_Upload_Files down its not-enough-memory branch, as the toast and
		// status text below show.
		freeMegabytes(200);
		TestInfo old = new TestInfo();
		old.setId("1");
		old.setType("HTTP Upload");
		old.setTestName("old");
		// 3000000 bytes is adjusted to 2097152, the size of "2M", with spinner selection 2, which
		// is the index of "2M" in NAMES.
		old.setUploadFileSize(3000000);
		db.addTest(old);
		db.saveData();

		Activity files = start(Create_Upload_Files.class);
		assertTrue(awaitNext(files) instanceof MainMenuList);
		assertTrue(ShadowToast.showedToast("Your phone does not have enough free memory to create upload files. Please free up some memory and re-run ZK Metrics."));
		assertEquals("Not enough free memory, can't create files.", ((TextView) files.findViewById(R.id.file1)).getText().toString());
		for (String name : NAMES) {
			assertFalse(name, new File(files.getFilesDir(), name).exists());
		}
		// The adjustment is awaited rather than read at once, so it may land after the menu opens.
		waitFor(() -> db.getTest("1").getUploadFileSize() == 2097152, 5000);
		assertEquals(2, db.getTest("1").getSpinnerSelection());
	}

	@Test
	public void menuShowsRowsAndSettingsScreensComeBack() throws Exception {
		Activity menu = start(MainMenuList.class);
		assertArrayEquals(new String[] {"Create/View Test(s)", "Create/View Script(s)", "Add/View Testing Script(s)",
				"Settings", "Log Settings", "Report Settings", "Unlock Full Version", "Upgrade To Pro"}, rows(menu));
		// Opening the menu leaves a stored test with id "9999".
		assertEquals("Reset Data Connection", db.getTest("9999").getType());

		// Row positions count from 0, so 4 is "Log Settings" and 5 is "Report Settings".
		tapRow(menu, 4);
		Activity log = follow(menu);
		assertEquals("Log Settings", title(log));
		assertEquals(5, rows(log).length);
		click(log, R.id.mainmenu);
		assertTrue(follow(log) instanceof MainMenuList);

		tapRow(menu, 5);
		Activity report = follow(menu);
		assertArrayEquals(new String[] {"Turn Reporting On/Off"}, rows(report));
		click(report, R.id.mainmenu);
		assertTrue(follow(report) instanceof MainMenuList);

		// the menu stays under the screens it opens: their Back returns to it
		db.set_IsUnlocked("true");
		// Positions 3, 4, 5 and 2 open Settings, Log Settings, Report Settings and the
		// testing-script screen. Position 2 needs the unlock flag set just above.
		for (int position : new int[] {3, 4, 5, 2}) {
			tapRow(menu, position);
			Activity screen = follow(menu);
			screen.onBackPressed();
			assertTrue(screen.isFinishing());
			// Back finishes the opened screen without starting another, so the existing menu is
			// what reappears.
			assertNull(shadowOf(screen).getNextStartedActivity());
		}
		assertFalse(menu.isFinishing());
	}

	@Test
	public void scriptRowsAreClosedUntilUnlocked() throws Exception {
		Activity menu = start(MainMenuList.class);
		tapRow(menu, 2);
		// With the unlock flag not set, row 2 shows a dialog instead of starting a screen.
		assertEquals("Full Version Required", shadowOf(dialog()).getTitle().toString());
		assertEquals(null, shadowOf(menu).getNextStartedActivity());

		db.set_IsUnlocked("false");
		// Row 1 is closed as well while the flag is "false".
		tapRow(menu, 1);
		assertEquals(null, shadowOf(menu).getNextStartedActivity());

		db.set_IsUnlocked("true");
		tapRow(menu, 2);
		assertTrue(follow(menu) instanceof Add_View_TestingQueue_List);
	}
}
