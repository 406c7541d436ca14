/*
 * Root grid menu. It loads the shared database, makes sure the reset test with id "9999" is saved,
 * then opens the screen at the same index in screens for each tapped row. Rows 1 and 2 are checked
 * against the stored unlock flag before anything opens.
 */
package com.zk.metrics;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zk.metrics.adapter.MainMenuListAdapter;
import com.zk.metrics.database.TestInfo;
import com.zk.metrics.database.ZKDatabase;

/** The root menu. Every screen returns here by starting a new MainMenuList. */
public class MainMenuList extends ZKActivity {

	/**
	 * Set in onCreate before the click listener is attached; the listener reads the unlock flag
	 * from it at tap time.
	 */
	private ZKDatabase mDatabase;

	// Rows and the screens they open, in the same order. MainMenuListAdapter dims rows by these labels.
	String[] items = {"Create/View Test(s)", "Create/View Script(s)", "Add/View Testing Script(s)", "Settings",
			"Log Settings", "Report Settings", "Unlock Full Version", "Upgrade To Pro"};
	/**
	 * Must stay index-aligned with items: a row added to one array without the other shifts every
	 * click after it.
	 */
	Class<?>[] screens = {Create_View_Test_List.class, Create_View_Script_List.class, Add_View_TestingQueue_List.class,
			View_Settings.class, View_Logging_Settings.class, View_Report_Settings.class, Unlock_FreeVersion.class,
			Upgrade_To_Pro.class};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_gridview);

		setHeader("Main Menu");
		// Hides the header's mainmenu view, since this screen is the main menu.
		findViewById(R.id.loginHeader).findViewById(R.id.mainmenu).setVisibility(View.GONE);

		ZKDatabase.createDatabase(this);
		mDatabase = ZKDatabase.instance();
		mDatabase.loadData();

		// The runner and the test lists expect the Reset Data Connection test to exist once.
		if (mDatabase.getTest("9999") == null) {
			// saveData right after addTest makes the next loadData find it, so this block adds the
			// test once.
			TestInfo reset = new TestInfo();
			reset.setId("9999");
			reset.setType("Reset Data Connection");
			reset.setTestName("Reset Data Connection");
			mDatabase.addTest(reset);
			mDatabase.saveData();
		}

		GridView gridview = (GridView) findViewById(R.id.gridView1);
		gridview.setAdapter(new MainMenuListAdapter(this, items));
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Scripts are what unlocking gives: a lapsed trial or licence closes them, and the
				// testing queue opens only once unlocked.
				if ((position == 1 && mDatabase.get_IsUnlocked().equalsIgnoreCase("false"))
						|| (position == 2 && !mDatabase.get_IsUnlocked().equalsIgnoreCase("true"))) {
					showAlert("Full Version Required", "Scripts are part of the full version. Unlock the full version or upgrade to Pro to use them.");
					return;
				}
				// The menu stays under the screen it opens, so Back returns to it.
				show(screens[position]);
			}
		});

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
}
