/*
 * Runs an Android screen that creates or edits one FTP upload test stored in the shared
 * ZKDatabase. onCreate loads the database, and when an "id" extra names an existing test it
 * prefills the text fields, size spinner and three checkboxes from that TestInfo. Leaving by the
 * header button, the back key or the go button first runs validateInput; valid input is written by
 * autoSave, while invalid input raises a dialog that either keeps the user here or discards to
 * Create_New_Test. The go button also wraps the test in a one-test script and opens
 * View_Execution_Status. The fields id, saved and savedId are shared by all handlers: an empty id
 * means a new, unsaved test, and the first autoSave fills it so later saves edit the same record.
 */
package com.zk.metrics;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zk.metrics.database.ScriptInfo;
import com.zk.metrics.database.TestInfo;
import com.zk.metrics.database.TestsAddedToScript;
import com.zk.metrics.database.ZKDatabase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Screen for one FTP upload test; every handler reads the live widget values and writes them
 * through mDatabase.
 */
public class Create_FTP_Upload_Test extends ZKActivity {

	private EditText mTestName;
	private EditText mIP;
	private EditText mUser;
	private EditText mPass;
	private EditText mFolderPath;
	private EditText mUploadFileSize;
	/**
	 * checkBox holds the recursive flag, checkBox2 the FTPS flag and checkBox3 the FTPES flag;
	 * each is stored as the string "true" or "false".
	 */
	CheckBox checkBox;
	CheckBox checkBox2;
	CheckBox checkBox3;
	AlertDialog.Builder builder;
	private ZKDatabase mDatabase;
	TextView txt_executing;
	ImageView img_executing;
	Spinner spinner1;
	/**
	 * Text of the spinner's selected item, such as "1M"; autoSave turns it into bytes with
	 * convertToBytes, so it must be one of the labels that method knows.
	 */
	String spinnerValue;
	/**
	 * Stored spinner position of a loaded test; it stays 0 for a new test, so the spinner starts
	 * at its first item.
	 */
	int selection;
	/**
	 * Values copied from a loaded test; they stay empty strings for a new test, so the widgets
	 * below start blank and unchecked.
	 */
	String name = "";
	String ip = "";
	String uploadfilesize = "";
	/**
	 * Empty while the test has never been saved; autoSave sets it to the new record id, after
	 * which delete and execute act on that record.
	 */
	String id = "";
	String title = "";
	String user = "";
	String pass = "";
	String recursive = "";
	String folder_path = "";
	String ftps = "";
	String ftpes = "";
	/**
	 * Set once autoSave has created the record, so a second save updates it instead of creating
	 * another.
	 */
	boolean saved = false;
	String savedId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.ftp_upload_test_screen);

		builder = new AlertDialog.Builder(this);
		Bundle extras = getIntent().getExtras();
		try {
			// If the activity starts without extras, getExtras returns null, the call throws and
			// the exception is swallowed, so id keeps its empty value and the screen behaves as a
			// new test.
			id = extras.getString("id");
		} catch (Exception e) {

		}
		// The database must be created and loaded before getTest is called below.
		ZKDatabase.createDatabase(this);
		mDatabase = ZKDatabase.instance();
		mDatabase.loadData();
		// A non-empty id means edit mode: every field is read back from the stored TestInfo before
		// the widgets are filled.
		if (!id.equalsIgnoreCase("")) {



			TestInfo ftpUploadTest = mDatabase.getTest(id);
			ip = ftpUploadTest.getIP();
			user = ftpUploadTest.getUserName();
			pass = ftpUploadTest.getPassword();
			name = ftpUploadTest.getTestName();
			recursive = ftpUploadTest.getRecursive();
			uploadfilesize = new Integer(ftpUploadTest.getUploadFileSize())
					.toString();
			// The stored spinner position is applied later with setSelection, after the spinner
			// has been looked up.
			selection = ftpUploadTest.getSpinnerSelection();
			folder_path = ftpUploadTest.getFolderPath();
			ftps = ftpUploadTest.getFTPS();
			ftpes = ftpUploadTest.getFTPES();

		}

		checkBox = (CheckBox) findViewById(R.id.checkBox1);

		OnClickListener checkBoxListener = new OnClickListener() {
			public void onClick(View v) {
				if (!checkBox.isChecked()) {
					boolean isChecked = false;
					isChecked = checkBox.isChecked();

				} else {
					boolean isChecked = true;
					isChecked = checkBox.isChecked();
				}

			}
		};

		checkBox.setOnClickListener(checkBoxListener);

		// Only the string "true", in any case, checks the box; empty or any other text leaves it
		// unchecked.
		if (recursive.equalsIgnoreCase("true")) {
			checkBox.setChecked(true);
		} else
			checkBox.setChecked(false);

		checkBox.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
		});

		checkBox2 = (CheckBox) findViewById(R.id.checkBox2);

		// Checking checkBox2 by click clears checkBox3, so the FTPS and FTPES flags cannot both be
		// turned on from the screen.
		OnClickListener checkBoxListener2 = new OnClickListener() {
			public void onClick(View v) {
				if (!checkBox2.isChecked()) {
					boolean isChecked = false;
					isChecked = checkBox2.isChecked();
				} else {
					boolean isChecked = true;
					isChecked = checkBox2.isChecked();
					// if TRUE, uncheck other checkBox
					checkBox3.setChecked(false);
				}

			}
		};

		// automatically uncheck checkbox3
		checkBox2.setOnClickListener(checkBoxListener2);

		// TextUtils.isEmpty treats null and "" alike, so a test saved without this flag loads as
		// unchecked.
		if (!TextUtils.isEmpty(ftps)) {
			if (ftps.equalsIgnoreCase("true")) {
				checkBox2.setChecked(true);
			} else
				checkBox2.setChecked(false);
		} else
			checkBox2.setChecked(false);

		checkBox2.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
		});

		// checkBox3 is only assigned here, but the checkBox2 listener above reads it only on a
		// click, which happens after onCreate has finished.
		checkBox3 = (CheckBox) findViewById(R.id.checkBox3);

		// Mirror of the checkBox2 listener: checking checkBox3 clears checkBox2.
		OnClickListener checkBoxListener3 = new OnClickListener() {
			public void onClick(View v) {
				if (!checkBox3.isChecked()) {
					boolean isChecked = false;
					isChecked = checkBox3.isChecked();
				} else {
					boolean isChecked = true;
					isChecked = checkBox3.isChecked();
					// if TRUE, uncheck other checkBox
					checkBox2.setChecked(false);
				}

			}
		};

		// automatically uncheck checkbox2
		checkBox3.setOnClickListener(checkBoxListener3);

		if (!TextUtils.isEmpty(ftpes)) {
			if (ftpes.equalsIgnoreCase("true")) {
				checkBox3.setChecked(true);
			} else
				checkBox3.setChecked(false);
		} else
			checkBox3.setChecked(false);

		checkBox3.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
		});




		
		spinner1 = (Spinner) findViewById(R.id.spinner1);
		
		
		 spinner1.setOnItemSelectedListener(new OnItemSelectedListener() {
		        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
		           
		        }
		       
		        public void onNothingSelected(AdapterView<?> parentView) {
		           
		        }

		    });


		// The title and main-menu button live inside the included header layout, so they are found
		// through that view and not through the activity.
		View header = findViewById(R.id.loginHeader);
		final TextView titleView = (TextView) header
				.findViewById(R.id.headerTitle);

		Button btn_main_menu = (Button) header.findViewById(R.id.mainmenu);
		// Valid input is saved and the screen goes to MainMenuList; otherwise the dialog's "Save
		// Test" button only dismisses it so the user can correct the input, and "Discard Test"
		// leaves for Create_New_Test without saving anything.
		btn_main_menu.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				String result = validateInput();
				if (result.equalsIgnoreCase("true")) {
					autoSave();
					Intent intent = new Intent(getApplicationContext(),
							MainMenuList.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
					// finish removes this screen so that returning from the next one does not show
					// a stale form.
					finish();
				} else {
					AlertDialog alert = builder.create();
					alert.setIcon(R.drawable.icon);
					alert.setTitle("Invalid Input");
					alert.setMessage(result);

					alert.setButton("Save Test",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					alert.setButton2("Discard Test",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									Intent intent = new Intent(
											getApplicationContext(),
											Create_New_Test.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);

									startActivity(intent);
									overridePendingTransition(
											R.anim.push_left_in,
											R.anim.push_left_out);
									finish();

								}
							});
					alert.show();
				}
			}
		});

		// Go button, made visible below only when a loaded test has a name.
		Button btn_execute = (Button) findViewById(R.id.goButton);

		btn_execute.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String result = validateInput();

				if (result.equalsIgnoreCase("true")) {
					// autoSave runs first because for a new test it is what sets id; the id added
					// to the script's list below would otherwise be empty.
					autoSave();
					// create a script called -SingleTestInScriptMode-
					ScriptInfo scriptTest = new ScriptInfo();
					scriptTest.setScriptName("-SingleTestInScriptMode-");
					// The script id is one more than the current number of scripts. For example,
					// three scripts give "4", unless a script already holds that id.
					String scriptId = mDatabase.newScriptId();
					scriptTest.setId(scriptId);
					mDatabase.addScript(scriptTest);
					mDatabase.saveData();

					// add the test to this scriptId
					TestsAddedToScript item = new TestsAddedToScript(scriptId);
					ArrayList<String> tests = item.getTestIds();
					tests.add(id);
					item.setTestIds(tests);

					mDatabase.updateTestsAddedToScript(item);

					// The recursive flag is also copied onto the script and written with
					// updateScript, since the script was already added before the flag was known.
					if (checkBox.isChecked()) {
						scriptTest.setRecursiveChecked(true);
					} else
						scriptTest.setRecursiveChecked(false);

					// update this scripts database to include the boolean
					mDatabase.updateScript(scriptTest);

					// Added for single script run
					// database needs to recognize this test as the lastTestRun
					mDatabase.setLastRunTest(id);

					// This second save persists the test list, the script's recursive flag and the
					// last-run test together.
					mDatabase.saveData();

					// move onto the execute page
					Intent intent = new Intent(getApplicationContext(),
							View_Execution_Status.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					// The extras are strings: the script id, and "true" for both autoStart and
					// singleTest.
					intent.putExtra("id", scriptId);
					intent.putExtra("autoStart", "true");
					// added for single script run
					intent.putExtra("singleTest", "true");
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
					finish();

				} else {
					AlertDialog alert = builder.create();
					alert.setIcon(R.drawable.icon);
					alert.setTitle("Invalid Input");
					alert.setMessage(result);

					alert.setButton("Save Test",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					alert.setButton2("Discard Test",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									Intent intent = new Intent(
											getApplicationContext(),
											Create_New_Test.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);

									startActivity(intent);
									overridePendingTransition(
											R.anim.push_left_in,
											R.anim.push_left_out);
									finish();

								}
							});
					alert.show();
				}

			}
		});

		

		// name is filled only when a test was loaded, so an empty name selects the new-test title
		// and a stored name selects the edit title and shows the go button.
		if (name.equalsIgnoreCase("")) {
			title = "FTP Upload";
		} else {
			title = "Edit FTP Upload";
			btn_execute.setVisibility(View.VISIBLE);

		}
		titleView.setText(title);

		Button btn_delete = (Button) findViewById(R.id.trash);
		btn_delete.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Delete does nothing until the test exists, either loaded from the extra or
				// created by an earlier autoSave.
				if (!id.equalsIgnoreCase("")) {
					areYouSureDelete();
				}

			}
		});
		
		// Records the selected label whenever the spinner selection changes; autoSave reads it.
		spinner1.setOnItemSelectedListener(new OnItemSelectedListener() {
		    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		        spinnerValue = spinner1.getSelectedItem().toString();
		    }

		    public void onNothingSelected(AdapterView<?> parent) {
		    }
		});
		
		
		// Each text field is the same editBox view inside a different included layout, so it is
		// looked up through its container; setFreezesText keeps the typed text when the activity
		// is recreated.
		View combo = findViewById(R.id.txtName);
		mTestName = (EditText) combo.findViewById(R.id.editBox);
		mTestName.setFreezesText(true);
		mTestName.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		mTestName.setHint("Required");
		mTestName.setPadding(10, 1, 1, 1);
		mTestName.setTextColor(Color.BLACK);
		mTestName.setText(name);
		mTestName.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
		});

		View combo2 = findViewById(R.id.txtName2);
		mIP = (EditText) combo2.findViewById(R.id.editBox);
		mIP.setFreezesText(true);
		mIP.setInputType(InputType.TYPE_CLASS_TEXT);
		mIP.setHint("Required");
		mIP.setPadding(10, 1, 1, 1);
		mIP.setTextColor(Color.BLACK);
		mIP.setText(ip);
		mIP.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
		});


		View combo4 = findViewById(R.id.txtName3);
		mUser = (EditText) combo4.findViewById(R.id.editBox);
		mUser.setFreezesText(true);
		mUser.setInputType(InputType.TYPE_CLASS_TEXT);
		mUser.setHint("Required");
		mUser.setPadding(10, 1, 1, 1);
		mUser.setTextColor(Color.BLACK);
		mUser.setText(user);
		mUser.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
		});

		View combo5 = findViewById(R.id.txtName4);
		mPass = (EditText) combo5.findViewById(R.id.editBox);
		mPass.setFreezesText(true);
		// The password variation masks the typed characters.
		mPass.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		mPass.setHint("Required");
		mPass.setPadding(10, 1, 1, 1);
		mPass.setTextColor(Color.BLACK);
		mPass.setText(pass);
		mPass.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
		});

		// Restores the saved spinner position, or position 0 for a new test.
		spinner1.setSelection(selection);

		spinner1.setOnFocusChangeListener(new OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {

			}

		});

		View combo6 = findViewById(R.id.txtRemoteFolder);
		mFolderPath = (EditText) combo6.findViewById(R.id.editBox);
		mFolderPath.setFreezesText(true);
		mFolderPath.setInputType(InputType.TYPE_CLASS_TEXT);
		mFolderPath.setHint("Folder name, none if root");
		mFolderPath.setPadding(10, 1, 1, 1);
		mFolderPath.setTextColor(Color.BLACK);
		mFolderPath.setText(folder_path);
		mFolderPath.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
		});

		// Keeps the soft keyboard shown while this screen has focus.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

	}

	/**
	 * Returns the string "true" when the input passes, otherwise the message of the first failed
	 * check, in this order: name empty, name over 20 characters, server with a listed punctuation
	 * mark, server empty, user empty, password empty. For example a name of "Upload" with server
	 * "host:21" returns "Server Name must be alpha-numeric". Dots, dashes, slashes and underscores
	 * are not in the list, so "ftp.example.com" passes. The folder path is never checked. Callers
	 * compare the result with equalsIgnoreCase("true").
	 */
	String validateInput() {
		String result = "true";
		if (mTestName.getText().toString().length() == 0)
			result = "Test Name Required";
		else if (mTestName.getText().toString().length() > 20)
			result = "Test Name must be 20 characters or less";
		else if (mIP.getText().toString().contains("`")
				|| mIP.getText().toString().contains("~")
				|| mIP.getText().toString().contains("!")
				|| mIP.getText().toString().contains("@")
				|| mIP.getText().toString().contains("#")
				|| mIP.getText().toString().contains("$")
				|| mIP.getText().toString().contains("%")
				|| mIP.getText().toString().contains("^")
				|| mIP.getText().toString().contains("&")
				|| mIP.getText().toString().contains("*")
				|| mIP.getText().toString().contains("(")
				|| mIP.getText().toString().contains(")")
				|| mIP.getText().toString().contains("+")
				|| mIP.getText().toString().contains("=")
				|| mIP.getText().toString().contains("[")
				|| mIP.getText().toString().contains("]")
				|| mIP.getText().toString().contains("{")
				|| mIP.getText().toString().contains("}")
				|| mIP.getText().toString().contains(":")
				|| mIP.getText().toString().contains(";")
				|| mIP.getText().toString().contains("\"")
				|| mIP.getText().toString().contains("'")
				|| mIP.getText().toString().contains("<")
				|| mIP.getText().toString().contains(",")
				|| mIP.getText().toString().contains(">")
				|| mIP.getText().toString().contains("?"))
			result = "Server Name must be alpha-numeric";
		else if (mIP.getText().toString().length() == 0)
			result = "Server Address Required";
		else if (mUser.getText().toString().length() == 0)
			result = "User Name Required";
		else if (mPass.getText().toString().length() == 0)
			result = "Password Required";

		return result;
	}

	/**
	 * Maps a spinner label to bytes with binary multiples, matching case-insensitively: K is 1024,
	 * M is 1048576 and G is 1073741824, so "500K" gives 500 × 1024 = 512000. The label must be one
	 * of those listed; the largest, "1G", is 2^30 and still fits in an int.
	 */
	public int convertToBytes(String value) {

		Double convertedValue = null;

		if (value.equalsIgnoreCase("1B"))
			convertedValue = new Double(1);
		else if (value.equalsIgnoreCase("1K"))
			convertedValue = new Double(1024);
		else if (value.equalsIgnoreCase("10K"))
			convertedValue = new Double(10240);
		else if (value.equalsIgnoreCase("100K"))
			convertedValue = new Double(102400);
		else if (value.equalsIgnoreCase("200K"))
			convertedValue = new Double(204800);
		else if (value.equalsIgnoreCase("500K"))
			convertedValue = new Double(512000);
		else if (value.equalsIgnoreCase("1M"))
			convertedValue = new Double(1048576);
		else if (value.equalsIgnoreCase("2M"))
			convertedValue = new Double(2097152);
		else if (value.equalsIgnoreCase("4M"))
			convertedValue = new Double(4194304);
		else if (value.equalsIgnoreCase("8M"))
			convertedValue = new Double(8388608);
		else if (value.equalsIgnoreCase("10M"))
			convertedValue = new Double(10485760);
		else if (value.equalsIgnoreCase("16M"))
			convertedValue = new Double(16777216);
		else if (value.equalsIgnoreCase("20M"))
			convertedValue = new Double(20971520);
		else if (value.equalsIgnoreCase("32M"))
			convertedValue = new Double(33554432);
		else if (value.equalsIgnoreCase("40M"))
			convertedValue = new Double(41943040);
		else if (value.equalsIgnoreCase("50M"))
			convertedValue = new Double(52428800);
		else if (value.equalsIgnoreCase("64M"))
			convertedValue = new Double(67108864);
		else if (value.equalsIgnoreCase("100M"))
			convertedValue = new Double(104857600);
		else if (value.equalsIgnoreCase("128M"))
			convertedValue = new Double(134217728);
		else if (value.equalsIgnoreCase("256M"))
			convertedValue = new Double(268435456);
		else if (value.equalsIgnoreCase("512M"))
			convertedValue = new Double(536870912);
		else if (value.equalsIgnoreCase("1G"))
			convertedValue = new Double(1073741824);

		return convertedValue.intValue();

	}

	/**
	 * Turns a byte count held as text into a display figure: unit 0 divides by 1024, unit 1 keeps
	 * bytes and unit 2 divides by 1048576, then intValue truncates. For example "1536" with unit 0
	 * gives 1.5, shown as "1". An empty string returns "" at once; otherwise value must parse as a
	 * number and unit must be 0, 1 or 2.
	 */
	public String convertFromBytes(String value, int unit) {
		String finalValue = "";
		if (value.equalsIgnoreCase("")) {
			finalValue = "";

		} else {
			Double convertedValue = null;
			Double oldValue = new Double(value);
			if (unit == 0) {

				convertedValue = new Double(oldValue / 1024);

			} else if (unit == 1) {

				convertedValue = new Double(oldValue);

			} else if (unit == 2) {

				convertedValue = new Double(oldValue / 1048576);
			}
			finalValue = new Integer(convertedValue.intValue()).toString();
		}

		return finalValue;
	}

	// back key: save and leave if the input is valid, otherwise ask
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// Returning true consumes the back key, so the default back behavior does not run; this
		// screen does its own navigation to View_All_Tests_List. Any other key goes to the
		// superclass.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			String result_validate = validateInput();
			if (result_validate.equalsIgnoreCase("true")) {
				autoSave();
				Intent intent = new Intent(getApplicationContext(),
						View_All_Tests_List.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				finish();

			} else {
				AlertDialog alert = builder.create();
				alert.setIcon(R.drawable.icon);
				alert.setTitle("Invalid Input");
				alert.setMessage(result_validate);

				// As with the other buttons, "Save Test" only closes the dialog so the user can
				// correct the input, and "Discard Test" leaves without saving.
				alert.setButton("Save Test",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				alert.setButton2("Discard Test",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								Intent intent = new Intent(
										getApplicationContext(),
										Create_New_Test.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);

								startActivity(intent);
								overridePendingTransition(R.anim.push_left_in,
										R.anim.push_left_out);
								finish();

							}
						});
				alert.show();
			}
		} else {

			result = super.onKeyDown(keyCode, msg);
		}
		return result;
	}

	/**
	 * Shows a yes/no prompt whose two buttons only close it, leaving the user on this screen.
	 */
	protected void exitByBackKey() {

		AlertDialog alertbox = new AlertDialog.Builder(this)
				.setMessage("Do you want to back out of this screen?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface arg0, int arg1) {

						// this method will stay at the same screen and the app
						// won't close

					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface arg0, int arg1) {
					}
				}).show();
	}

	/**
	 * Asks for confirmation; only "Yes" deletes.
	 */
	protected void areYouSureDelete() {

		AlertDialog alertbox = new AlertDialog.Builder(this)
				.setMessage("Are you sure you want to delete this record?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface arg0, int arg1) {

						// The test record is removed first, then its id is taken out of every
						// script's test list, and only then is everything saved once.
						TestInfo editRecord = mDatabase.getTest(id);
						mDatabase.removeTest(editRecord);

						// Delete the test from any scripts
						Collection<ScriptInfo> scripts = mDatabase.getScripts();
						if (scripts.size() > 0) {
							Iterator<ScriptInfo> recordSet = scripts.iterator();
							while (recordSet.hasNext()) {
								ScriptInfo scriptRecord = recordSet.next();
								// Scripts with no test list are skipped. In a list, only the first
								// entry matching the id, compared case-insensitively, is removed
								// because the loop breaks after it.
								if (mDatabase
										.doesTestAddedToScriptExist(scriptRecord
												.getId())) {
									TestsAddedToScript item = mDatabase
											.getTestAddedToScript(scriptRecord
													.getId());
									ArrayList<String> tests = item.getTestIds();
									for (int i = 0; i < tests.size(); i++) {
										if (tests.get(i).equalsIgnoreCase(id)) {
											tests.remove(i);
											break;
										}
									}
									item.setTestIds(tests);

									mDatabase.updateTestsAddedToScript(item);
								}
							}
						}

						// saveData reports success as a boolean, which picks the message; both
						// dialogs' OK buttons lead to View_All_Tests_List.
						if (mDatabase.saveData()) {
							AlertDialog alert = builder.create();
							alert.setIcon(R.drawable.icon);
							alert.setTitle("Successfully Removed");
							alert.setMessage("FTP Upload Test "
									+ mTestName.getText().toString()
									+ " has been successfully removed.");

							alert.setButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											Intent intent = new Intent(
													Create_FTP_Upload_Test.this,
													View_All_Tests_List.class);
											intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
											startActivity(intent);
											overridePendingTransition(
													R.anim.push_left_in,
													R.anim.push_left_out);
											finish();
										}
									});
							alert.show();
						} else {
							AlertDialog alert = builder.create();
							alert.setIcon(R.drawable.icon);
							alert.setTitle("Save Failed");
							alert.setMessage("HTTP Upload Test "
									+ mTestName.getText().toString()
									+ " has FAILED to save.");

							alert.setButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											Intent intent = new Intent(
													Create_FTP_Upload_Test.this,
													View_All_Tests_List.class);
											intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
											startActivity(intent);
											overridePendingTransition(
													R.anim.push_left_in,
													R.anim.push_left_out);
											finish();
										}
									});
							alert.show();
						}

					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface arg0, int arg1) {
					}
				}).show();
	}

	/**
	 * Writes the form into the database in one of three ways: a new test without a name only shows
	 * a toast and saves nothing; a new, not yet saved test gets a fresh record; any other call
	 * overwrites the existing record.
	 */
	public void autoSave() {

		// check to see if the test has a name
		if (id.equalsIgnoreCase("") && mTestName.getText().toString().isEmpty()) {
			// no name message
			Toast toast = Toast.makeText(getApplicationContext(),
					"Please Enter A Name First", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();

		} else if (id.equalsIgnoreCase("") && !saved) {

			// The new record takes its id from autoIncrement and is typed "FTP Upload"; the size
			// is stored in bytes and the spinner position separately, so onCreate can restore the
			// spinner without parsing the size.
			TestInfo editRecord = new TestInfo();
			editRecord.setIP(mIP.getText().toString());
			editRecord.setTestName(mTestName.getText().toString());
			editRecord.setUserName(mUser.getText().toString());
			editRecord.setPassword(mPass.getText().toString());
			editRecord.setUploadFileSize(convertToBytes(spinnerValue));
			editRecord.setFolderPath(mFolderPath.getText().toString());
			int autoId = mDatabase.autoIncrement();
			savedId = String.valueOf(autoId);
			editRecord.setId(savedId);
			editRecord.setType("FTP Upload");

			// Flags are stored as "true" or "false", which onCreate reads back with
			// equalsIgnoreCase("true").
			if (checkBox.isChecked()) {
				editRecord.setRecursive("true");
			} else
				editRecord.setRecursive("false");

			if (checkBox2.isChecked()) {
				editRecord.setFTPS("true");
			} else
				editRecord.setFTPS("false");

			if (checkBox3.isChecked()) {
				editRecord.setFTPES("true");
			} else
				editRecord.setFTPES("false");

			editRecord.setSpinnerSelection(spinner1.getSelectedItemPosition());

			mDatabase.addTest(editRecord);

			// add to database
			mDatabase.saveData();

			// Setting saved and copying savedId into id makes later calls take the update branch
			// and lets delete and execute find this record.
			saved = true;

			id = savedId;

		} else {

			TestInfo editRecord;
			// savedId is set only when this screen created the record; otherwise the record was
			// loaded through id. After a first save the two hold the same value.
			if (savedId.equalsIgnoreCase("")) {
				editRecord = mDatabase.getTest(id);
			} else
				editRecord = mDatabase.getTest(savedId);
			editRecord.setIP(mIP.getText().toString());
			editRecord.setTestName(mTestName.getText().toString());
			editRecord.setUserName(mUser.getText().toString());
			editRecord.setPassword(mPass.getText().toString());
			editRecord.setUploadFileSize(convertToBytes(spinnerValue));
			editRecord.setFolderPath(mFolderPath.getText().toString());

			if (checkBox.isChecked()) {
				editRecord.setRecursive("true");
			} else
				editRecord.setRecursive("false");

			if (checkBox2.isChecked()) {
				editRecord.setFTPS("true");
			} else
				editRecord.setFTPS("false");

			if (checkBox3.isChecked()) {
				editRecord.setFTPES("true");
			} else
				editRecord.setFTPES("false");

			editRecord.setSpinnerSelection(spinner1.getSelectedItemPosition());

			// The fetched record is passed to addTest again and then saved, so the edited fields
			// reach storage.
			mDatabase.addTest(editRecord);
			mDatabase.saveData();
		}

	}

}
