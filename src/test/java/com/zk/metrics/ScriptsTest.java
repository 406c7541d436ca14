/*
 * Creates, saves and runs scripts of saved tests through the script screens and the testing queue.
 * Before each case, LocalServers serve pub/file.bin over FTP and /file.bin over HTTP. Two tests
 * are saved: id 0, an FTP download, and id 1, an HTTP download. script stores a script directly in
 * the database with its test ids in order. Runs start from ControllerMainActivity or
 * View_Execution_Status, and rows are read with awaitEnd and speed from RunSingleTestTest. Most
 * cases first call set_IsUnlocked("true"), since runIsRefusedUntilUnlocked shows that a run is
 * refused without it.
 */
package com.zk.metrics;

import static com.zk.metrics.RunSingleTestTest.awaitEnd;
import static com.zk.metrics.RunSingleTestTest.speed;
import static com.zk.metrics.RunSingleTestTest.test;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zk.metrics.database.ScriptInfo;
import com.zk.metrics.database.TestInfo;
import com.zk.metrics.database.TestsAddedToScript;
import com.zk.metrics.scripts.controller.ControllerMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

public class ScriptsTest extends AppTestBase {

	LocalServers servers;

	@Before
	public void servers() throws Exception {
		servers = new LocalServers();
		RunSingleTestTest.mobileData(true);
		new File(servers.ftpRoot, "pub").mkdir();
		Files.write(new File(servers.ftpRoot, "pub/file.bin").toPath(), RunSingleTestTest.FILE);
		servers.httpFiles.put("/file.bin", RunSingleTestTest.FILE);
		TestInfo ftp = test("0", "FTP Download", "127.0.0.1");
		ftp.setDownloadFile("pub/file.bin");
		db.addTest(ftp);
		db.addTest(test("1", "HTTP Download", "127.0.0.1/file.bin"));
		db.saveData();
	}

	@After
	public void stopServers() {
		servers.stop();
	}

	static Activity nameScript(Activity create, String name) {
		((EditText) shadowOf(dialog()).getView()).setText(name);
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		return create;
	}

	static void tapTest(Activity controller, String caption) {
		ListView list = (ListView) controller.findViewById(R.id.fragment_image_list_listview);
		// Clicks the first list row whose ImageItem caption matches, and fails when no row does.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (caption.equals(((com.zk.metrics.scripts.model.ImageItem) list.getAdapter().getItem(i)).getCaption())) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no test " + caption);
	}

	/** A saved script of the given tests, as the controller stores it. */
	ScriptInfo script(String id, boolean parallel, String... testIds) {
		ScriptInfo script = new ScriptInfo();
		script.setId(id);
		script.setScriptName("Morning");
		script.setParallelChecked(parallel);
		// The script and its test ids are stored separately, with the ids under the same script id
		// in TestsAddedToScript, and saveData is called after both.
		db.addScript(script);
		TestsAddedToScript added = new TestsAddedToScript(id);
		added.setTestIds(new ArrayList<>(Arrays.asList(testIds)));
		db.updateTestsAddedToScript(added);
		db.saveData();
		return script;
	}

	@Test
	public void createsAScriptOfTwoTestsAndOpensItAgain() throws Exception {
		Activity menu = start(MainMenuList.class);
		tapRow(menu, 1);
		Activity sub = follow(menu);
		// With no script saved, row 1 of the scripts list says so.
		assertEquals("View All Scripts - No Data", rows(sub)[1]);
		tapRow(sub, 0);
		Activity create = follow(sub);
		nameScript(create, "Morning");
		assertEquals("Successfully Saved", shadowOf(dialog()).getTitle().toString());
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Activity controller = follow(create);
		assertEquals("Morning", title(controller));

		// Ids are stored in the order the tests are tapped, so HTTP (id 1) comes before FTP (id
		// 0); the script, the first one saved, gets id "1".
		tapTest(controller, "HTTP Download - HTTPDownload");
		tapTest(controller, "FTP Download - FTPDownload");
		click(controller, R.id.bottomLeftButton);
		assertEquals("Successfully Saved", shadowOf(dialog()).getTitle().toString());
		assertEquals(Arrays.asList("1", "0"), db.getTestAddedToScript("1").getTestIds());

		controller.onBackPressed();
		Activity all = follow(controller);
		assertArrayEquals(new String[] {"Script - Morning"}, rows(all));
		tapRow(all, 0);
		Activity again = follow(all);
		// Opening the script again lists its tests numbered in stored order.
		assertEquals("Tests in this script:\n1. HTTP Download - HTTPDownload\n2. FTP Download - FTPDownload",
				((TextView) again.findViewById(R.id.txtSelect2)).getText().toString());
	}

	@Test
	public void scriptNameMustBeOneToTwentyCharacters() throws Exception {
		// The second name is 26 characters, over the limit of 20. Each bad name gives its own
		// message, and loadData then confirms that no script was stored.
		Activity create = nameScript(start(Create_New_Script.class), "");
		assertEquals("Please enter a test name", dialogMessage());
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(follow(create) instanceof Create_New_Script);

		nameScript(start(Create_New_Script.class), "A name of more than twenty");
		assertEquals("Please enter a test name 20 characters or less", dialogMessage());
		db.loadData();
		assertTrue(db.getScripts().isEmpty());
	}

	@Test
	public void runsAScriptSequentiallyWhenUnlocked() throws Exception {
		db.set_IsUnlocked("true");
		db.addTest(resetTest());
		// Runs 1, 0 and the reset test 9999 one after another. Row 0, the HTTP download, must end
		// before row 1 shows anything, and row 2 reports the reset.
		script("1", false, "1", "0", "9999");
		Activity controller = start(ControllerMainActivity.class, new Intent().putExtra("id", "1"));
		click(controller, R.id.bottomRightButton);
		Activity status = follow(controller);
		assertEquals("Script Execution", title(status));
		assertEquals(3, rows(status).length);
		assertTrue(awaitEnd(status, 0).startsWith("Downloaded 300,000 bytes @"));
		assertEquals("", speed(status, 1));
		assertTrue(awaitEnd(status, 1).startsWith("Downloaded 300,000 bytes @"));
		waitFor(() -> speed(status, 2).equals("Data Connection Successfully Reset"), 20000);
	}

	/** Seven tests, the most a script holds: each row runs and ends, one after the other and then all at once. */
	@Test
	public void runsAScriptOfSevenTestsSequentiallyAndInParallel() throws Exception {
		db.set_IsUnlocked("true");
		String[] ids = new String[7];
		for (int i = 0; i < ids.length; i++) {
			// Ids 10 to 16, each an HTTP download of /file.bin.
			ids[i] = String.valueOf(10 + i);
			db.addTest(test(ids[i], "HTTP Download", "127.0.0.1/file.bin"));
		}
		script("1", false, ids);
		// The same script runs twice, first sequential and then parallel. Pressing run must store
		// the radio choice in the script before the rows are checked.
		for (boolean parallel : new boolean[] {false, true}) {
			Activity controller = start(ControllerMainActivity.class, new Intent().putExtra("id", "1"));
			((RadioButton) controller.findViewById(R.id.parallel)).setChecked(parallel);
			click(controller, R.id.bottomRightButton);
			assertEquals(parallel, db.getScript("1").getParalellChecked());
			Activity status = follow(controller);
			// Rows are awaited in order; in the parallel run a row that has already ended simply
			// passes its wait.
			for (int i = 0; i < ids.length; i++) {
				assertTrue(awaitEnd(status, i).startsWith("Downloaded 300,000 bytes @"));
			}
		}
	}

	/** A test deleted after it was added keeps a row and is left out; the test after it runs in its own row. */
	@Test
	public void aDeletedTestInAScriptIsLeftOut() throws Exception {
		db.set_IsUnlocked("true");
		script("1", false, "77", "1");
		// No test has id 77. The status screen is started directly with autoStart, without the
		// controller.
		Activity status = start(View_Execution_Status.class, new Intent().putExtra("id", "1").putExtra("autoStart", "true"));
		assertArrayEquals(new String[] {"Deleted Test", "HTTP Download - HTTPDownload"}, rows(status));
		assertTrue(awaitEnd(status, 1).startsWith("Downloaded 300,000 bytes @"));
	}

	/** A single test run wraps its test in a script of its own, whose id no saved script holds. */
	@Test
	public void aSingleTestRunKeepsTheSavedScripts() throws Exception {
		// Script 2 is stored before the single run. The run's own script takes id 3, and script 2
		// keeps its name.
		script("2", false, "0");
		click(start(Create_Http_Download_Test.class, new Intent().putExtra("id", "1")), R.id.goButton);
		assertEquals("Morning", db.getScript("2").getScriptName());
		assertEquals("-SingleTestInScriptMode-", db.getScript("3").getScriptName());
	}

	@Test
	public void runIsRefusedUntilUnlocked() throws Exception {
		script("1", false, "0");
		Activity controller = start(ControllerMainActivity.class, new Intent().putExtra("id", "1"));
		click(controller, R.id.bottomRightButton);
		assertEquals("Full Version Required", shadowOf(dialog()).getTitle().toString());
		assertNull(shadowOf(controller).getNextStartedActivity());
	}

	static String[] sortedRows(Activity a) {
		// Sorts the rows array in place, so the comparison does not depend on the order the screen
		// lists them.
		String[] rows = rows(a);
		Arrays.sort(rows);
		return rows;
	}

	/** The queue offers the user's scripts, not the hidden one a single-test run keeps; Main Menu leaves each queue screen. */
	@Test
	public void addsTheUsersScriptsToTheTestingQueue() throws Exception {
		db.set_IsUnlocked("true");
		// The single run leaves its hidden script under id 1, yet the queue menu reports no
		// scripts on row 0 and an empty queue on row 1.
		click(start(Create_Http_Download_Test.class, new Intent().putExtra("id", "1")), R.id.goButton);
		assertEquals("-SingleTestInScriptMode-", db.getScript("1").getScriptName());
		Activity queueMenu = start(Add_View_TestingQueue_List.class);
		tapRow(queueMenu, 0);
		assertEquals("Currently no Scripts exist.", dialogMessage());
		tapRow(queueMenu, 1);
		assertEquals("Currently the Testing Queue is empty.", dialogMessage());

		// The names Alpha and Beta are set on the returned scripts and then saved, and the add
		// screen must list exactly those two.
		script("2", false, "0").setScriptName("Alpha");
		script("3", false, "1").setScriptName("Beta");
		db.saveData();
		queueMenu = start(Add_View_TestingQueue_List.class);
		tapRow(queueMenu, 0);
		Activity add = follow(queueMenu);
		String[] both = {"Script - Alpha", "Script - Beta"};
		assertArrayEquals(both, sortedRows(add));
		// Tapping each row of the add screen queues that script, and the queue screen then lists
		// both.
		tapRow(add, 0);
		tapRow(add, 1);
		tapRow(queueMenu, 1);
		Activity queue = follow(queueMenu);
		assertArrayEquals(both, sortedRows(queue));

		// Each of the three queue screens must open MainMenuList from its main menu button.
		for (Activity screen : new Activity[] {add, queue, queueMenu}) {
			click(screen, R.id.mainmenu);
			assertTrue(follow(screen) instanceof MainMenuList);
		}
	}

	/**
	 * Id 9999 of type Reset Data Connection; it has no host, login or file.
	 */
	static TestInfo resetTest() {
		TestInfo reset = new TestInfo();
		reset.setId("9999");
		reset.setType("Reset Data Connection");
		reset.setTestName("Reset Data Connection");
		return reset;
	}
}
