/*
 * Exercises the test-definition screens: the four create forms reached from the main menu, input
 * validation dialogs, editing and deleting a saved test, the HTTP upload help screen, and the ping
 * form with its NetworkTools output. A form is filled through type and left either by the mainmenu
 * button or by Back, and the tests show that both save it before moving on. follow returns the
 * screen the form opened next. Saved tests are read back through db, where ids start at "0" in
 * creation order.
 */
package com.zk.metrics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.zk.metrics.test.NetworkTools;

import org.junit.Test;

public class TestFormsTest extends AppTestBase {

	/**
	 * Sends a key event rather than calling onBackPressed, so the form's own onKeyDown handling,
	 * which saves or validates, is what runs.
	 */
	static void back(Activity form) {
		form.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * Path: menu row 0, then sub-list row 0, then the create list. Position 0 picks FTP Upload, 1
	 * FTP Download, 2 HTTP Download and 3 HTTP Upload, as the row check below confirms.
	 */
	static Activity newForm(AppTestBase t, int position) throws Exception {
		Activity menu = start(MainMenuList.class);
		tapRow(menu, 0);
		Activity sub = follow(menu);
		tapRow(sub, 0);
		Activity create = follow(sub);
		assertArrayEquals(new String[] {"FTP Upload", "FTP Download", "HTTP Download", "HTTP Upload"}, rows(create));
		tapRow(create, position);
		return follow(create);
	}

	/** Main menu → Create/View Test(s) → Create New Test → each form, filled and left: listed as "<type> - <name>". */
	@Test
	public void createsEachKindOfTestAndListsIt() throws Exception {
		Activity ftpUp = newForm(this, 0);
		assertEquals("FTP Upload", title(ftpUp));
		type(ftpUp, R.id.txtName, "Up");
		type(ftpUp, R.id.txtName2, "127.0.0.1");
		type(ftpUp, R.id.txtName3, "user");
		type(ftpUp, R.id.txtName4, "pass");
		((Spinner) ftpUp.findViewById(R.id.spinner1)).setSelection(1);
		click(ftpUp, R.id.mainmenu);
		assertTrue(follow(ftpUp) instanceof MainMenuList);

		Activity ftpDown = newForm(this, 1);
		type(ftpDown, R.id.txtName, "Down");
		type(ftpDown, R.id.txtName2, "127.0.0.1");
		type(ftpDown, R.id.txtName3, "user");
		type(ftpDown, R.id.txtName4, "pass");
		type(ftpDown, R.id.txtName5, "pub/file.bin");
		// The screen this Back opens is not followed. The next newForm starts from a fresh menu.
		back(ftpDown);

		Activity httpDown = newForm(this, 2);
		type(httpDown, R.id.txtName, "Get");
		type(httpDown, R.id.txtName2, "127.0.0.1/file.bin");
		back(httpDown);

		Activity httpUp = newForm(this, 3);
		type(httpUp, R.id.txtName, "Post");
		type(httpUp, R.id.txtName2, "127.0.0.1/upload");
		back(httpUp);
		// Only the last form's Back is followed, and it lands on the test list.
		Activity list = follow(httpUp);

		assertEquals("View All Tests", title(list));
		assertArrayEquals(new String[] {"FTP Upload - Up", "FTP Download - Down", "HTTP Download - Get", "HTTP Upload - Post"}, rows(list));
		// Id "0" is the first form saved, the FTP upload.
		assertEquals(1048576, db.getTest("0").getUploadFileSize());
		assertEquals("pub/file.bin", db.getTest("1").getDownloadFile());
	}

	@Test
	public void viewAllTestsWithNoTestShowsNoData() throws Exception {
		start(MainMenuList.class);
		Activity sub = start(Create_View_Test_List.class);
		// Row 1 of the sub-list reports "No Data" when nothing is stored.
		assertEquals("View All Tests - No Data", rows(sub)[1]);
		tapRow(sub, 1);
		assertEquals("Currently no Tests exist.", dialogMessage());
		assertNull(shadowOf(sub).getNextStartedActivity());
	}

	@Test
	public void invalidInputShowsDialogAndSavesNothing() throws Exception {
		Activity form = start(Create_Http_Download_Test.class);
		// The name is left empty, so the name check fires first even though the server is valid.
		type(form, R.id.txtName2, "127.0.0.1/file");
		click(form, R.id.mainmenu);
		assertEquals("Invalid Input", shadowOf(dialog()).getTitle().toString());
		assertEquals("Test Name Required", dialogMessage());

		type(form, R.id.txtName, "Bad");
		// The colon in "host:8080" is what fails the alpha-numeric server check.
		type(form, R.id.txtName2, "host:8080/file");
		back(form);
		assertEquals("Server Name must be alpha-numeric", dialogMessage());
		// This name has 25 characters, over the 20-character limit.
		type(form, R.id.txtName, "A name longer than twenty");
		type(form, R.id.txtName2, "host/file");
		back(form);
		assertEquals("Test Name must be 20 characters or less", dialogMessage());
		// None of the three rejected attempts stored a test.
		assertTrue(db.getTests().isEmpty());

		Activity ftp = start(Create_FTP_Download_Test.class);
		type(ftp, R.id.txtName, "F");
		type(ftp, R.id.txtName2, "host");
		type(ftp, R.id.txtName3, "user");
		type(ftp, R.id.txtName4, "pass");
		back(ftp);
		assertEquals("Download File Required", dialogMessage());
		// The negative button abandons the form: it goes back to Create_New_Test and stores
		// nothing.
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(follow(ftp) instanceof Create_New_Test);
		assertTrue(db.getTests().isEmpty());
	}

	@Test
	public void editsAndDeletesASavedTest() throws Exception {
		Activity form = newForm(this, 2);
		type(form, R.id.txtName, "Get");
		type(form, R.id.txtName2, "127.0.0.1/file.bin");
		back(form);
		Activity list = follow(form);
		tapRow(list, 0);
		Activity edit = follow(list);
		assertEquals("Edit HTTP Download", title(edit));
		// The edit form shows a go button.
		assertEquals(View.VISIBLE, edit.findViewById(R.id.goButton).getVisibility());

		type(edit, R.id.txtName, "Renamed");
		back(edit);
		list = follow(edit);
		assertArrayEquals(new String[] {"HTTP Download - Renamed"}, rows(list));

		tapRow(list, 0);
		edit = follow(list);
		click(edit, R.id.trash);
		// The positive button confirms the deletion that trash asked about.
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Successfully Removed", shadowOf(dialog()).getTitle().toString());
		assertNull(db.getTest("0"));
	}

	@Test
	public void httpUploadHelpAndBack() throws Exception {
		Activity form = start(Create_Http_Upload_Test.class);
		click(form, R.id.infoButton);
		Activity help = follow(form);
		assertEquals("HTTP Upload Help", title(help));
		help.onBackPressed();
		assertEquals("HTTP Upload", title(follow(help)));
	}

	/**
	 * Fills the name, the byte count into txtName2 and the server into txtName3, then presses go.
	 * It returns the form so the call can be passed straight to follow.
	 */
	static Activity ping(Activity form, String bytes, String server) {
		type(form, R.id.txtName, "Loop");
		type(form, R.id.txtName2, bytes);
		type(form, R.id.txtName3, server);
		click(form, R.id.goButton);
		return form;
	}

	/** The ping's output, once it has come. */
	static String replies(Activity tools) throws Exception {
		TextView text = tools.findViewById(R.id.textView1);
		// Waits up to 10 s for the ping output to appear, since it arrives after the screen opens.
		waitFor(() -> text.getText().length() > 0, 10000);
		return text.getText().toString();
	}

	/** The ping goes to the typed server with the typed byte count; Back brings the form back as typed. */
	@Test
	public void pingUsesTheFormsServerAndByteCount() throws Exception {
		Activity form = start(Create_Ping_Test.class);
		assertEquals("Create Ping", title(form));
		Activity tools = follow(ping(form, "100", "127.0.0.1"));
		// The header follows ping's format. 100 data bytes plus an 8-byte ICMP header and a
		// 20-byte IP header make 128; for 64 bytes the total is 92.
		assertTrue(replies(tools), replies(tools).startsWith("PING 127.0.0.1 (127.0.0.1) 100(128) bytes of data."));
		assertTrue(replies(tools), replies(tools).contains("icmp_seq=1"));

		tools.onBackPressed();
		form = follow(tools);
		assertEquals("Edit Ping", title(form));
		// txtName2 wraps an inner editBox, and the reopened form, now in edit mode, shows the byte
		// count typed earlier.
		assertEquals("100", ((TextView) form.findViewById(R.id.txtName2).findViewById(R.id.editBox)).getText().toString());
		tools = follow(ping(form, "64", "127.0.0.2"));
		assertTrue(replies(tools), replies(tools).startsWith("PING 127.0.0.2 (127.0.0.2) 64(92) bytes of data."));
	}

	/** The test list shows the saved tests when the reset entry is missing too. */
	@Test
	public void theTestListShowsTheSavedTestsWithoutAResetEntry() throws Exception {
		// MainMenuList is not started here, so the "9999" reset test it creates is absent, and the
		// empty store gives no rows.
		assertEquals(0, rows(start(View_All_Tests_List.class)).length);
		db.addTest(RunSingleTestTest.test("1", "HTTP Download", "127.0.0.1/file.bin"));
		db.saveData();
		// The row text shows this saved test's name is "HTTPDownload".
		assertArrayEquals(new String[] {"HTTP Download - HTTPDownload"}, rows(start(View_All_Tests_List.class)));
	}

	/** In a script, a ping that gets no output hands back failure. */
	@Test
	public void aScriptPingWithNoOutputFails() throws Exception {
		// The .invalid domain never resolves, so the scripted ping gets no output.
		Activity tools = start(NetworkTools.class, new Intent().putExtra("name", "Loop").putExtra("numBytes", "64")
				.putExtra("ip", "no-such-host.invalid").putExtra("isScript", "true"));
		waitFor(() -> tools.isFinishing(), 10000);
		// In script mode the screen finishes itself and reports the outcome as the "success"
		// extra.
		assertEquals("false", shadowOf(tools).getResultIntent().getStringExtra("success"));
	}

	@Test
	public void pingRefusesABadByteCountOrServer() throws Exception {
		// "12a" is not an integer, so the byte-count check rejects it before any ping runs.
		Activity form = ping(start(Create_Ping_Test.class), "12a", "127.0.0.1");
		assertEquals("Invalid Input", shadowOf(dialog()).getTitle().toString());
		assertEquals("Please enter an integer for the number of bytes.", dialogMessage());
		ping(form, "64", "127.0.0.1:80");
		assertEquals("Server Name must be alpha-numeric", dialogMessage());
		// Neither rejected ping opened NetworkTools.
		assertNull(shadowOf(form).getNextStartedActivity());
	}
}
