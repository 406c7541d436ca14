package com.zk.metrics;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zk.metrics.database.ZKDatabase;
import com.zk.metrics.test.NetworkTools;

/**
 * This class is responsible for the functionality of the Create Ping Test 
 * layout file.
 *
 */
public class Create_Ping_Test extends ZKActivity{
	/**CheckBox reflecting the recursive setting*/
	CheckBox checkBox;
	/**ImageView used for the animated image next to the execution text*/ 
	ImageView img_executing;
	/**TextView used to indicate text appropriate for current execution status*/
	TextView txt_executing;

	/**AlertDialog builder that provides the functionality for the dialog boxes during execution*/
	AlertDialog.Builder builder;
	/** the default  string value for the test name text box*/
	String name = "";
	/** the default  string value for the number of bytes text box*/
	String numBytes = "";
	/** the default testtitle value for activity header*/
	String title = "";
	/** the default test id value for the activity header*/
	String id = "";
	/** the default  string value for ip*/
	String ip = "";
	/** the default  string value for recursive*/
	String recursive = "";

	// instantiate the database
	private ZKDatabase mDatabase;

	/** Used for obtaining data from user in order to create a test */
	private EditText mTestName;

	/** Used for obtaining data from user in order to create a test */
	private EditText mIP;

	/** Used for obtaining data from user in order to create a test */
	private EditText mNumBytes;

	/** Used for obtaining data from user in order to create a test */
	private EditText mExNumTimes;

	/** Overrides the basic onCreate method, sets up the input fields in addition to the 
	 * execution functionality. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {    	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pingtest_screen);
		builder = new AlertDialog.Builder(this);
		// getExtras() returns null when no extras are passed. The exception is then swallowed and
		// every field keeps "".
		Bundle extras = getIntent().getExtras();
		try
		{
			name = extras.getString("name");
			numBytes = extras.getString("numBytes");
			id = extras.getString("id");
			ip = extras.getString("ip");
			recursive = extras.getString("recursive");
		}
		catch(Exception e)
		{
		}
		checkBox = (CheckBox) findViewById(R.id.checkBox1);
		// The checkbox is ticked only when the incoming "recursive" value equals "true", ignoring
		// case.
		if(recursive.equalsIgnoreCase("true"))
			checkBox.setChecked(true);
		else
			checkBox.setChecked(false);
		final View header = findViewById(R.id.loginHeader);
		TextView titleView = (TextView)header.findViewById(R.id.headerTitle);
		/**Initializes the animation picture */
		img_executing = (ImageView)header.findViewById(R.id.executing);
		/**Initializes the animation text */
		txt_executing = (TextView)header.findViewById(R.id.executingText);
		// define a handle to our database object, and load any existing data from the file
		ZKDatabase.createDatabase(this);
		mDatabase = ZKDatabase.instance();
		// The database is created and loaded before use, as on the other create screens.
		mDatabase.loadData();
		Button btn_main_menu = (Button)header.findViewById(R.id.mainmenu);
		btn_main_menu.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v){
				Intent intent = new Intent(getApplicationContext(), MainMenuList.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				finish();
			}
		});
		/**Initialize test execution button and the dialog boxes associated with the execution */
		Button btn_execute = (Button)findViewById(R.id.goButton);

		btn_execute.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v){
				// The name, numBytes and ip sent below are what the edit boxes hold.
				String result = validateInput();
				if (result.equalsIgnoreCase("true"))
				{
					// hands the ping parameters to the network tools screen
					Intent intent = new Intent(getApplicationContext(), NetworkTools.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					// NetworkTools reads these three keys, so the key strings must match on both
					// sides.
					intent.putExtra("name", mTestName.getText().toString());
					intent.putExtra("numBytes", mNumBytes.getText().toString());
					intent.putExtra("ip", mIP.getText().toString());
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					finish();        
				}
				else
				{
					// pop up an error dialog 
					AlertDialog dialog = builder .create();
					dialog.setIcon(R.drawable.icon);
					dialog.setTitle("Invalid Input");
					dialog.setMessage(result);
					dialog.setButton("Save Test", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which){
							dialog.dismiss();
						}
					});
					dialog.setButton2("Discard Test", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which){

							Intent intent = new Intent(getApplicationContext(), Create_New_Test.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
							startActivity(intent);
							overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							finish();
						}
					});
					dialog.show();
				}
			}
		});


		// An empty name means create mode. The title chosen here decides where onBackPressed
		// navigates.
		if(name.equalsIgnoreCase(""))
			title = "Create Ping";
		else
			title = "Edit Ping";
		titleView.setText(title);
		final View combo = findViewById(R.id.txtName);
		mTestName = (EditText)combo.findViewById(R.id.editBox);
		// setFreezesText keeps the typed text across a configuration change such as rotation.
		mTestName.setFreezesText(true);
		mTestName.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		mTestName.setHint("Required");
		mTestName.setPadding(10,1, 1, 1);
		mTestName.setTextColor(Color.BLACK);
		mTestName.setText(name);
		
		final View combo2 = findViewById(R.id.txtName2);
		mNumBytes = (EditText)combo2.findViewById(R.id.editBox);
		mNumBytes.setFreezesText(true);
		// TYPE_CLASS_NUMBER brings up a numeric keyboard, but validateInput still checks that the
		// text parses as an integer.
		mNumBytes.setInputType(InputType.TYPE_CLASS_NUMBER);
		mNumBytes.setHint("Required");
		mNumBytes.setPadding(10,1, 1, 1);
		mNumBytes.setTextColor(Color.BLACK);
		mNumBytes.setText(numBytes);
		
		final View combo3 = findViewById(R.id.txtName3);
		mIP = (EditText)combo3.findViewById(R.id.editBox);
		mIP.setFreezesText(true);
		// Plain text input, because the server can be a host name as well as an address.
		mIP.setInputType(InputType.TYPE_CLASS_TEXT);
		mIP.setHint("Required");
		mIP.setPadding(10,1, 1, 1);
		mIP.setTextColor(Color.BLACK);
		mIP.setText(ip);
		

		// define a handle to our database object, and load any existing data from the file
		ZKDatabase.createDatabase(this);
		mDatabase = ZKDatabase.instance();
		mDatabase.loadData();

		// keep the soft keyboard hidden
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	
	/**
	 * Returns "true" when every check passes. Otherwise it returns the message for the first
	 * failing check, in this order: name, server address, then number of bytes. For example, a
	 * 21-character name yields "Test Name must be 20 characters or less" even if the other fields
	 * are also empty.
	 */
	String validateInput()
	{
		String result = "true";
		// checks to make sure the required fields are not empty
		if(mTestName.getText().toString().length() == 0)
			result = "Test Name Required";
		else
			if(mTestName.getText().toString().length() > 20)
				result = "Test Name must be 20 characters or less";
			else
				if(mIP.getText().toString().length() == 0)
					result = "Server Address Required";
				else
					if(mIP.getText().toString().contains("`") ||
							mIP.getText().toString().contains("~") ||
							mIP.getText().toString().contains("!") ||
							mIP.getText().toString().contains("@") ||
							mIP.getText().toString().contains("#") ||
							mIP.getText().toString().contains("$") ||
							mIP.getText().toString().contains("%") ||							
							mIP.getText().toString().contains("^") ||
							mIP.getText().toString().contains("&") ||
							mIP.getText().toString().contains("*") ||
							mIP.getText().toString().contains("(") ||
							mIP.getText().toString().contains(")") ||
							mIP.getText().toString().contains("+") ||
							mIP.getText().toString().contains("=") ||
							mIP.getText().toString().contains("[") ||
							mIP.getText().toString().contains("]") ||
							mIP.getText().toString().contains("{") ||
							mIP.getText().toString().contains("}") ||
							mIP.getText().toString().contains(":") ||
							mIP.getText().toString().contains(";") ||
							mIP.getText().toString().contains("\"") ||
							mIP.getText().toString().contains("'") ||
							mIP.getText().toString().contains("<") ||
							mIP.getText().toString().contains(",") ||
							mIP.getText().toString().contains(">") ||
							mIP.getText().toString().contains("?"))
						result = "Server Name must be alpha-numeric";
					else
						if(mNumBytes.getText().toString().length() == 0)
							result = "Number of Bytes Required";					
						else
								if(mNumBytes.getText().toString().length() > 0)
								{
									// Only the outcome of parsing matters. "12a" fails, and so
									// does "3000000000", because it exceeds the int range. "64"
									// passes.
									try{
										// The parsed value is discarded; this line only checks
										// that the text is a valid integer.
										Integer value = new Integer(mNumBytes.getText().toString());
									}
									catch(Exception e)
									{
										result = "Please enter an integer for the number of bytes.";
									}
								
								}
		
		return result;
	}
	/** Overrides the on back pressed method so the buttons work correctly */    
	@Override
	public void onBackPressed()
	{
		// super.onBackPressed() already finishes this activity. The title then picks the next
		// screen: the test-type grid when creating, or the full test list when editing.
		super.onBackPressed(); // ... calls finish() 

		if(title.equalsIgnoreCase("Create Ping"))
		{
			Intent intent = new Intent(getApplicationContext(), Create_New_Test.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			finish();
		}
		else if(title.equalsIgnoreCase("Edit Ping"))
		{
			Intent intent = new Intent(getApplicationContext(), View_All_Tests_List.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			finish();
		}

	}
}
