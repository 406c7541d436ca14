package com.zk.metrics;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zk.metrics.adapter.MainMenuListAdapter;
import com.zk.metrics.database.ScriptInfo;
import com.zk.metrics.database.TestInfo;
import com.zk.metrics.database.ZKDatabase;
import com.zk.metrics.scripts.controller.ControllerMainActivity;

import java.util.ArrayList;

/**
 * Activity that asks the user for a name and creates a new script.
 *
 */
public class Create_New_Script extends ZKActivity{
	/** The AlertDialog builder */
	AlertDialog.Builder builder;
	/** Button used by ListView to execute test cases */
	Button btn_execute;
	/** ImageView used to animate execution */
	ImageView img_executing;
	/** TextView indicating execution status */
	TextView txt_executing;
	/** String containing test execution mode */
	String executionmode = "";
	/** String containing the Test State */
	String[] orderState;
	/** Stuff for test case array list */
	String[] it;
	/** Context of this activity */
	Context mContext = this;
	/** Container to store test cases to be added to script */
	ArrayList<OrderItem> addedOcc = new ArrayList<OrderItem>();
	/** Container to store the ID's of test cases added to script */
	ArrayList<String> addedIds = new ArrayList<String>();
	/** First item selected by user in selected test case list view */
	ArrayList<String> arrItems = new ArrayList<String>();
	/** The main items to appear in the context menu for the array list */
	String[] items = new String[]{"Move test up 1","Move test down 1","Execute test","Add test to script","Remove test from script"};

	/** List adapter responsible for ArrayList interactions */
	private MainMenuListAdapter selectedAdapter;
	/** List adapter responsible for Selected ArrayList interactions */
	private MainMenuListAdapter selectedAdapter2;
	/** Storage object used for storing individual test cases */
	ArrayList<TestInfo> orderedTestList;
	/** ArrayList holding the menu items */
	ArrayList<String> list; 

	// instantiate the database
	private ZKDatabase mDatabase;

	/** Used for obtaining data from user in order to create a test */
	private EditText mName;

	/** Stores the passed in ID value for a script */
	String id = "";
	/** Stores the inputed name value for a test */
	String name = "";
	/** Title to appear along top of screen */
	String title = "";
	/** String used to store string value of execute */
	String execute = "";
	/** boolean value used to determine if the script was added to the ExistingScriptList **/
	boolean isAdded = false;
	/** Sequential RadioButton */
	private RadioButton radioSequential;
	/** Parallel RadioButton */
	private RadioButton radioParallel;
	/** Sequential clicked */
	boolean sequential_clicked = false;
	/** Parallel clicked */
	boolean parallel_clicked = false;
	boolean add = false;
	TestInfo infoRecord;
	ArrayList<TestInfo> testsArray = new ArrayList<TestInfo>();
	int gridPosition = 0;
	int numTestsExecuted = 0;
	ScriptInfo currentScriptRecord = null;
	InputMethodManager imm;
	/**
	 * Set in the OK handler and read later by the success dialog's handler.
	 */
	String scriptId = "";

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The screen is kept on while this activity is visible, matching the other create screens.
		super.onCreate(savedInstanceState);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// define which layout is being used
		setContentView(R.layout.create_new_script_screen);

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// A copy of the menu item labels, in the same order as the items array.
		list = new ArrayList<String>();
		for(int i = 0; i < items.length; i++){
			list.add(items[i]);

		}
		// The adapter is built from the items array itself, so list and adapter must be kept in
		// step by hand.
		selectedAdapter = new MainMenuListAdapter(this, items);
		selectedAdapter.setNotifyOnChange(true);
		builder = new AlertDialog.Builder(this);
		// getExtras() returns null when the caller added no extras.
		Bundle extras = getIntent().getExtras();
		// If there are no extras, the exception is swallowed and id keeps "", which selects the
		// create-new-script path below.
		try
		{
			id = extras.getString("scriptid");
			execute = extras.getString("execute");
		}
		catch(Exception e)
		{
		}
		// define a handle to our database object, and load any existing data from the file
		ZKDatabase.createDatabase(this);
		mDatabase = ZKDatabase.instance();
		// Existing scripts must be loaded before the OK handler counts them to pick the next id.
		mDatabase.loadData();

		final View header = findViewById(R.id.loginHeader);  
		img_executing = (ImageView)header.findViewById(R.id.executing);
		img_executing.setVisibility(View.GONE);
		txt_executing = (TextView)header.findViewById(R.id.executingText);
		txt_executing.setVisibility(View.GONE);
		TextView titleView = (TextView)header.findViewById(R.id.headerTitle);

		// An empty id means a new script is being created. The title set here is what
		// onBackPressed reads to choose where to go.
		if(id.equalsIgnoreCase(""))
		{
			title = "Create New Script";
			titleView.setText(title);
			AlertDialog.Builder alert = new AlertDialog.Builder(Create_New_Script.this);

			alert.setTitle("Create Script");
			alert.setMessage("Please Enter A Name For This Script.");

			// set an edit text box to be the view on the dialog
			final EditText input = new EditText(Create_New_Script.this);
			input.setOnFocusChangeListener(new View.OnFocusChangeListener(){

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus)
					{
						// Forces the soft keyboard open when the name box gets focus inside the
						// dialog.
						imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
					}

				}

			});
			alert.setView(input);

			alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					ScriptInfo scriptTest = new ScriptInfo();
					scriptTest.setScriptName(input.getText().toString());
					// The new id is the current script count plus one. For example, 3 stored
					// scripts gives "4", unless a script already holds that id. It is kept in a
					// field so the success dialog's handler can pass it on.
					scriptId = mDatabase.newScriptId();
					scriptTest.setId(scriptId);
					// The script is added in memory before the name is checked. saveData() is only
					// reached when validateInput passes.
					mDatabase.addScript(scriptTest);
					// On failure validateInput shows its own dialog, and nothing further happens
					// here.
					if(validateInput(input.getText().toString()))
					{
						// test saved successfully
						if (mDatabase.saveData())
						{
							// Each create() on the shared builder gives a separate dialog, so the
							// title, message and button set here do not leak into other dialogs.
							AlertDialog dialog2 = builder.create();
							dialog2.setIcon(R.drawable.icon);
							dialog2.setTitle("Successfully Saved");
							dialog2.setMessage("Script has been successfully saved.");
							dialog2.setButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which){
									dialog.dismiss();

									// The controller receives the new script's id under the "id"
									// key. Finishing keeps this screen off the back stack.
									Intent intent = new Intent(Create_New_Script.this, com.zk.metrics.scripts.controller.ControllerMainActivity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
									intent.putExtra("id", scriptId);
									startActivity(intent);
									overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
									finish();
								}
							});
							dialog2.show();
						}
						else
						{
							AlertDialog dialog2 = builder .create();
							dialog2.setIcon(R.drawable.icon);
							dialog2.setTitle("Save Failed");
							dialog2.setMessage("Script has FAILED to saved.");
							dialog2.setButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which){
									dialog.dismiss();

								}
							});
							dialog2.show();
						}
					}	

				}
			});

			alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Cancelling the name prompt leaves the screen and returns to the script list.
					Intent intent = new Intent(getApplicationContext(), Create_View_Script_List.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					finish();
				}
			});

			alert.show();
		}

		Button btn_main_menu = (Button)header.findViewById(R.id.mainmenu);
		btn_main_menu.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v){
				// FLAG_ACTIVITY_NO_USER_ACTION stops onUserLeaveHint from firing on this activity
				// for this navigation.
				Intent intent = new Intent(getApplicationContext(), MainMenuList.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				finish();
			}
		});
	}

	/**
	 * Returns true only for a name of 1 to 20 characters. For example, 20 characters passes and 21
	 * fails. On failure it shows a dialog whose OK restarts this activity with a fresh prompt.
	 */
	boolean validateInput(String scriptName)
	{
		boolean result = true;
		if(scriptName.length()==0)
		{
			result = false;
			AlertDialog dialog = builder.create();
			dialog.setIcon(R.drawable.icon);
			dialog.setTitle("Invalid Input");
			dialog.setMessage("Please enter a test name");
			dialog.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which){

					Intent intent = new Intent(getApplicationContext(), Create_New_Script.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					finish();
					dialog.dismiss();
				}
			});
			dialog.show();
		}
		else
			if(scriptName.length()>20)
			{
				result = false;
				AlertDialog dialog = builder.create();
				dialog.setIcon(R.drawable.icon);
				dialog.setTitle("Invalid Input");
				dialog.setMessage("Please enter a test name 20 characters or less");
				dialog.setButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which){

						Intent intent = new Intent(getApplicationContext(), Create_New_Script.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						finish();
						dialog.dismiss();
					}
				});
				dialog.show();
			}


		return result;
	}

	/** Overrides the on back pressed method so the buttons work correctly */
	@Override
	public void onBackPressed()
	{
		// super.onBackPressed() already finishes this activity. The code below only picks the
		// screen to show next. If the title matches neither case, plain back behaviour applies.
		super.onBackPressed(); // ... calls finish() 
		if(title.equalsIgnoreCase("Create New Script"))
		{
			Intent intent = new Intent(getApplicationContext(), Create_View_Script_List.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			finish();
		}
		else if(title.equalsIgnoreCase("Edit Script"))
		{
			Intent intent = new Intent(getApplicationContext(), View_All_Scripts_List.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			finish();
		}

	}

	/** Inner class allowing for array list functionality */
	class OrderItem{
		/**
		 * Holds a test id together with an occurrence count and an added flag.
		 */
		int id = 0;
		int numOcc = 0;
		boolean added = false;
	}


}
