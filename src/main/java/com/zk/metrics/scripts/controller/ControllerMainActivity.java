/*
 * Loads the script named by the "id" extra and its saved test-id list, then lists every saved
 * test; tapping a row toggles that test in or out. testIds is the working copy: the row images,
 * the numbered summary and save all read it. Nothing is stored until save writes the list and both
 * mode settings together. Run saves first, checks the unlock flag, then starts the execution
 * screen with auto-start and closes this one.
 */
package com.zk.metrics.scripts.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zk.metrics.R;
import com.zk.metrics.View_All_Scripts_List;
import com.zk.metrics.View_Execution_Status;
import com.zk.metrics.ZKActivity;
import com.zk.metrics.database.ScriptInfo;
import com.zk.metrics.database.TestInfo;
import com.zk.metrics.database.TestsAddedToScript;
import com.zk.metrics.database.ZKDatabase;
import com.zk.metrics.scripts.model.ImageItem;
import com.zk.metrics.scripts.model.StaticImageData;

import java.util.ArrayList;

/** Edits one script: which saved tests it runs and in what order, sequential or parallel, once or repeated. */
public class ControllerMainActivity extends ZKActivity {

	/** The runner and DTMessage have seven slots. */
	static final int MAX_TESTS = 7;

	private ZKDatabase mDatabase;
	private ScriptInfo script;
	/**
	 * Tap order is run order; no id appears twice, because tapping an id already present removes
	 * it.
	 */
	private final ArrayList<String> testIds = new ArrayList<String>();
	/**
	 * Built once from the tests loaded in onCreate; list positions index this array.
	 */
	private ImageItem[] imageItems;
	private TextView scriptTests;
	private RadioButton parallel;
	private CheckBox recursive;
	private ArrayAdapter<ImageItem> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_scripts);

		ZKDatabase.createDatabase(this);
		mDatabase = ZKDatabase.instance();
		mDatabase.loadData();
		// The script must exist: its id and name are read right below.
		script = mDatabase.getScript(getIntent().getStringExtra("id"));
		TestsAddedToScript added = mDatabase.getTestAddedToScript(script.getId());
		// A script never saved with tests has no entry, so the list starts empty.
		if (added != null && added.getTestIds() != null) {
			testIds.addAll(added.getTestIds());
		}

		setHeader(script.getScriptName());

		scriptTests = (TextView) findViewById(R.id.txtSelect2);
		parallel = (RadioButton) findViewById(R.id.parallel);
		// Both radio buttons are set explicitly, so exactly one shows checked whatever the
		// layout's default.
		parallel.setChecked(script.getParalellChecked());
		((RadioButton) findViewById(R.id.sequential)).setChecked(!script.getParalellChecked());
		recursive = (CheckBox) findViewById(R.id.checkBox1);
		recursive.setChecked(script.getRecursiveChecked());

		imageItems = StaticImageData.getImageItemArrayInstance(new ArrayList<TestInfo>(mDatabase.getTests()));
		adapter = new ArrayAdapter<ImageItem>(this, R.layout.list_row_image_items_scripts, imageItems) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows are recycled, so both the image and the caption are set on every call to
				// leave no stale value.
				View row = convertView != null ? convertView : LayoutInflater.from(getContext())
						.inflate(R.layout.list_row_image_items_scripts, parent, false);
				ImageItem item = getItem(position);
				((ImageView) row.findViewById(R.id.list_row_image_imageview)).setImageResource(
						testIds.contains(item.getTestId()) ? R.drawable.green : item.getImageResId());
				((TextView) row.findViewById(R.id.list_row_image_textview_name)).setText(item.getCaption());
				return row;
			}
		};
		ListView list = (ListView) findViewById(R.id.fragment_image_list_listview);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				String testId = imageItems[position].getTestId();
				if (testIds.contains(testId)) {
					testIds.remove(testId);
				} else if (testIds.size() < MAX_TESTS) {
					testIds.add(testId);
				} else {
					showAlert("Script Full", "A script holds at most " + MAX_TESTS + " tests.");
				}
				// Refreshes the summary and row images after every tap, a refused one included.
				showScriptTests();
			}
		});
		// Must run after adapter is assigned, since showScriptTests calls notifyDataSetChanged.
		showScriptTests();

		findViewById(R.id.bottomLeftButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (save()) {
					showAlert("Successfully Saved", "Script has been successfully saved.");
				} else {
					showAlert("Save Failed", "Script has FAILED to saved.");
				}
			}
		});

		findViewById(R.id.bottomRightButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saving comes first, so a locked user's edits are stored too; the result is not
				// checked here.
				save();
				// Only the flag "true", in any case, allows a run.
				if (!mDatabase.get_IsUnlocked().equalsIgnoreCase("true")) {
					showAlert("Full Version Required", "Running scripts is part of the full version. Unlock the full version or upgrade to Pro to run them.");
					return;
				}
				Intent intent = new Intent(getApplicationContext(), View_Execution_Status.class);
				// FLAG_ACTIVITY_NO_USER_ACTION keeps this launch from counting as a user leaving
				// the current screen.
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				intent.putExtra("id", script.getId());
				intent.putExtra("autoStart", "true");
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				// Finishing takes the editor off the back stack once the run screen is up.
				finish();
			}
		});
	}

	private void showScriptTests() {
		StringBuilder text = new StringBuilder("Tests in this script:");
		for (int i = 0; i < testIds.size(); i++) {
			TestInfo test = mDatabase.getTest(testIds.get(i));
			// Example: ids ["3","8"] with test 8 deleted gives "1. <type> - <name>" then "2. 8"; a
			// missing test shows as its bare id.
			text.append("\n").append(i + 1).append(". ").append(test == null ? testIds.get(i) : test.getType() + " - " + test.getTestName());
		}
		scriptTests.setText(text);
		adapter.notifyDataSetChanged();
	}

	private boolean save() {
		// A new object replaces the stored list wholesale; the copy detaches what is saved from
		// later taps.
		TestsAddedToScript added = new TestsAddedToScript(script.getId());
		added.setTestIds(new ArrayList<String>(testIds));
		mDatabase.updateTestsAddedToScript(added);
		script.setParallelChecked(parallel.isChecked());
		script.setRecursiveChecked(recursive.isChecked());
		mDatabase.updateScript(script);
		// The save button turns this result into the success or failure alert.
		return mDatabase.saveData();
	}

	@Override
	public void onBackPressed() {
		open(View_All_Scripts_List.class);
	}
}
