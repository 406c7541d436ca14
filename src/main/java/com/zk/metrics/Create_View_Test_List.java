/*
 * Builds a two-row grid menu whose labels, target screens, empty message and data check come from
 * overridable methods, so a subclass reuses onCreate unchanged. The database is created and loaded
 * before hasData is asked. When there is nothing to view, the second row is labelled " - No Data"
 * and tapping it shows an alert instead of opening the screen.
 */
package com.zk.metrics;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zk.metrics.adapter.MainMenuListAdapter;
import com.zk.metrics.database.ZKDatabase;

/** The Create/View Test(s) sub-menu: create a new test, or view the saved ones. */
public class Create_View_Test_List extends ZKActivity {

	protected ZKDatabase mDatabase;

	protected String title() { return "Create/View Test(s)"; }

	protected String[] items() { return new String[] {"Create New Test", "View All Tests"}; }

	protected Class<?>[] screens() { return new Class<?>[] {Create_New_Test.class, View_All_Tests_List.class}; }

	protected String noDataMessage() { return "Currently no Tests exist."; }

	/** Whether the second row has anything to list; the Reset Data Connection test is not the user's. */
	protected boolean hasData() {
		// Example: with only the reset test "9999" saved, size 1 > 1 is false, so there is no
		// data; one more test gives 2 > 1. Without the reset test, any single test counts.
		return mDatabase.getTests().size() > (mDatabase.getTest("9999") == null ? 0 : 1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_gridview);

		setHeader(title());

		ZKDatabase.createDatabase(this);
		mDatabase = ZKDatabase.instance();
		mDatabase.loadData();

		final String[] items = items();
		final boolean hasData = hasData();
		if (!hasData) {
			// items() returns a new array on each call, so appending here changes only this menu's
			// labels.
			items[1] = items[1] + " - No Data";
		}
		GridView gridview = (GridView) findViewById(R.id.gridView1);
		gridview.setAdapter(new MainMenuListAdapter(this, items));
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// hasData was read once in onCreate, so a test saved later shows only after the
				// screen is rebuilt.
				if (position == 1 && !hasData) {
					showAlert("No Data", noDataMessage());
				} else {
					// position indexes screens() in the same order as items().
					open(screens()[position]);
				}
			}
		});

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	public void onBackPressed() {
		open(MainMenuList.class);
	}
}
