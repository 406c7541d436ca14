/*
 * Screen for creating or editing one FTP download test. onCreate looks up the test whose id
 * arrives in the launching Intent, fills the name, server, user, password and file fields and the
 * three check boxes, and wires the header and action buttons. The main menu button, the execute
 * button and the back key each run validateInput first and, on success, autoSave, which inserts
 * the record on its first save and updates it on later ones. The fields id, saved and savedId
 * carry that state between calls, so a new test becomes an existing one after its first save.
 * Execute then wraps the test in a one-test script and opens the execution screen, while delete
 * removes the test and strips its id from each script that lists it.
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zk.metrics.database.ScriptInfo;
import com.zk.metrics.database.TestInfo;
import com.zk.metrics.database.TestsAddedToScript;
import com.zk.metrics.database.ZKDatabase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class Create_FTP_Download_Test extends ZKActivity {
	String name = "";
	String ip = "";
	String title = "";
	/**
	 * Id of the test being edited; empty means a new, unsaved test. autoSave sets it to the newly
	 * issued id after the first insert, and delete, execute and every save path key off it.
	 */
	String id = "";
	String user = "";
	String pass = "";
	String downloadfile = "";
	/**
	 * Stored check box states are strings compared case-insensitively with "true"; any other value
	 * leaves the box unchecked.
	 */
	String recursive = "";
	String ftps = "";
	String ftpes = "";
	/**
	 * Together with savedId, marks that this screen has already inserted a new record, so later
	 * autoSave calls update it instead of inserting a duplicate.
	 */
	boolean saved = false;
	String savedId = "";
	private ZKDatabase mDatabase;
	private EditText mTestName;
	private EditText mIP;
	private EditText mUser;
	private EditText mPass;
	private EditText mDownloadFile;
	CheckBox checkBox;
	CheckBox checkBox2;
	CheckBox checkBox3;
	/**
	 * One builder is shared by every dialog in this screen; each dialog created from it then gets
	 * its own icon, title, message and buttons.
	 */
	AlertDialog.Builder builder;
	ImageView img_executing;
	TextView txt_executing;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keep the screen on while this screen is shown
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.ftp_download_test_screen);

		builder = new AlertDialog.Builder(this);

		// Start to get the data from the passed Intent
		Bundle extras = getIntent().getExtras();
		// When there are no extras, getExtras returns null and the exception that follows is
		// swallowed, leaving id empty so the screen opens as a new test.
		try {
			id = extras.getString("id");
		} catch (Exception e) {

		}

		// Create or Open the database
		ZKDatabase.createDatabase(this);
		mDatabase = ZKDatabase.instance();
		// loadData must run before getTest below, or the stored record could not be found.
		mDatabase.loadData();

		if (!id.equalsIgnoreCase("")) {
			// The stored values are copied into the string fields, which only seed the widgets
			// created later in this method.
			TestInfo ftpTest = mDatabase.getTest(id);
			name = ftpTest.getTestName();
			ip = ftpTest.getIP();
			user = ftpTest.getUserName();
			pass = ftpTest.getPassword();
			downloadfile = ftpTest.getDownloadFile();
			recursive = ftpTest.getRecursive();
			ftps = ftpTest.getFTPS();
			ftpes = ftpTest.getFTPES();
		}

		// Set the Recurisve checkbox here.
		checkBox = (CheckBox) findViewById(R.id.checkBox1);
		// add a click listener to the checkbox
		View.OnClickListener checkBoxListener = new View.OnClickListener() {
			public void onClick(View v) {
				if (checkBox.isChecked()) {
				} else if (!checkBox.isChecked()) {
				}
			}
		};
		checkBox.setOnClickListener(checkBoxListener);
		if (recursive.equalsIgnoreCase("true")) {
			checkBox.setChecked(true);
		} else {
			checkBox.setChecked(false);
		}// Recursive checkbox end here

		// START FTPS CHECKBOX HERE
		checkBox2 = (CheckBox) findViewById(R.id.checkBox2);
		// add a click listener to the check box; FTPS and FTPES exclude each other
		View.OnClickListener checkBoxListener2 = new View.OnClickListener() {
			// Checking FTPS unticks FTPES; this runs only on taps, since the setChecked calls
			// during setup below do not go through click listeners.
			public void onClick(View v) {
				if (checkBox2.isChecked()) {
					checkBox3.setChecked(false);
				} else if (!checkBox2.isChecked()) {
				}
			}
		};
		checkBox2.setOnClickListener(checkBoxListener2);
		// TextUtils.isEmpty makes a null or empty stored value count as unchecked before the
		// string compare.
		if (!TextUtils.isEmpty(ftps) && ftps.equalsIgnoreCase("true")) {
			checkBox2.setChecked(true);
		} else {
			checkBox2.setChecked(false);
		}// FTPS checkbox end here

		// START FTPES CHECKBOX HERE
		checkBox3 = (CheckBox) findViewById(R.id.checkBox3);
		// add a click listener to the check box
		View.OnClickListener checkBoxListener3 = new View.OnClickListener() {
			public void onClick(View v) {
				// Mirror of the FTPS listener: checking FTPES unticks FTPS.
				if (checkBox3.isChecked()) {
					checkBox2.setChecked(false);
				} else if (!checkBox3.isChecked()) {
				}
			}
		};
		checkBox3.setOnClickListener(checkBoxListener3);
		if (!TextUtils.isEmpty(ftpes) && ftpes.equalsIgnoreCase("true")) {
			checkBox3.setChecked(true);
		} else {
			checkBox3.setChecked(false);
		}// FTPES checkbox end here

		// Start the header code
		View header = findViewById(R.id.loginHeader);
		TextView titleView = (TextView) header.findViewById(R.id.headerTitle);
		Button btn_main_menu = (Button) header.findViewById(R.id.mainmenu);
		btn_main_menu.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Leaving for the main menu is allowed only with valid input, which is saved
				// before the new screen starts.
				String result = validateInput();
				if (result.equalsIgnoreCase("true")) {
					autoSave();
					Intent intent = new Intent(getApplicationContext(),
							MainMenuList.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
					finish();
				} else {
					AlertDialog dialog = builder.create();
					dialog.setIcon(R.drawable.icon);
					dialog.setTitle("Invalid Input");
					dialog.setMessage(result);
					// This button only closes the dialog, keeping the user here to correct the
					// field named in the message.
					dialog.setButton("Save Test",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					// Discarding skips autoSave, so edits since the last save are lost, though a
					// record inserted by an earlier save stays stored.
					dialog.setButton2("Discard Test",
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
					dialog.show();
				}
			}
		});

		Button btn_execute = (Button) findViewById(R.id.goButton);
		btn_execute.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String result = validateInput();
				if (result.equalsIgnoreCase("true")) {
					// Saving first matters for a new test: autoSave assigns id, and that id is
					// what gets added to the script below.
					autoSave();
					ScriptInfo scriptTest = new ScriptInfo();
					// When a single test is running, it is considered to be in
					// script Mode.
					scriptTest.setScriptName("-SingleTestInScriptMode-");
					// The script id is the current script count plus one, e.g. 3 stored scripts
					// give "4", unless a script already holds that id.
					String scriptId = mDatabase.newScriptId();
					scriptTest.setId(scriptId);
					// The script is stored and saved before its test list is written, so the
					// TestsAddedToScript entry refers to a script already in the database.
					mDatabase.addScript(scriptTest);
					mDatabase.saveData();

					// Add Script to table TestsAddedToScript
					TestsAddedToScript item = new TestsAddedToScript(scriptId);
					ArrayList<String> tests = item.getTestIds();
					tests.add(id);
					item.setTestIds(tests);
					mDatabase.updateTestsAddedToScript(item);

					// Record recursive or not
					if (checkBox.isChecked()) {
						// The recursive choice is written onto the script as well as onto the
						// test, then stored through updateScript.
						scriptTest.setRecursiveChecked(true);
					} else {
						scriptTest.setRecursiveChecked(false);
					}
					mDatabase.updateScript(scriptTest);
					// Remembers this test as the last one run, before the second save writes
					// everything out.
					mDatabase.setLastRunTest(id);
					mDatabase.saveData();

					Intent intent = new Intent(getApplicationContext(),
							View_Execution_Status.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					// The id extra passed on here is the script id, not the test id; autoStart and
					// singleTest are passed as the string "true".
					intent.putExtra("id", scriptId);
					intent.putExtra("autoStart", "true");
					intent.putExtra("singleTest", "true");
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
					finish();
				} else {
					AlertDialog dialog = builder.create();
					dialog.setIcon(R.drawable.icon);
					dialog.setTitle("Invalid Input");
					dialog.setMessage(result);
					dialog.setButton("Save Test",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					dialog.setButton2("Discard Test",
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
					dialog.show();
				}
			}
		});

		// The name loaded in onCreate decides the title; for a test with a stored name the execute
		// button is made visible, otherwise its visibility is left as it is.
		if (name.equalsIgnoreCase("")) {
			title = "FTP Download";
		} else {
			title = "Edit FTP Download";
			btn_execute.setVisibility(View.VISIBLE);
		}
		titleView.setText(title);

		Button btn_delete = (Button) findViewById(R.id.trash);
		btn_delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Delete does nothing until the test exists, either loaded through the Intent or
				// already inserted by autoSave.
				if (!id.equalsIgnoreCase("")) {
					areYouSureDelete();
				}
			}
		});

		// End the header code
		// Code for the Test Name input text.
		View combo = findViewById(R.id.txtName);
		// Every input row holds a view with the same editBox id, so each lookup is scoped to its
		// own row container to find the right field.
		mTestName = (EditText) combo.findViewById(R.id.editBox);
		// setFreezesText keeps the typed text in the saved instance state, so it survives the
		// activity being recreated.
		mTestName.setFreezesText(true);
		mTestName.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		mTestName.setHint("Required");
		mTestName.setPadding(10, 1, 1, 1);
		mTestName.setTextColor(Color.BLACK);

		mTestName.setText(name);

		mTestName.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable arg0) {

			}

		});

		// Code for the IP input text.
		View combo2 = findViewById(R.id.txtName2);
		mIP = (EditText) combo2.findViewById(R.id.editBox);
		mIP.setFreezesText(true);
		mIP.setInputType(InputType.TYPE_CLASS_TEXT);
		mIP.setHint("Required");
		mIP.setPadding(10, 1, 1, 1);
		mIP.setTextColor(Color.BLACK);

		mIP.setText(ip);

		mIP.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable arg0) {

			}

		});
		// User data
		View combo3 = findViewById(R.id.txtName3);
		mUser = (EditText) combo3.findViewById(R.id.editBox);
		mUser.setFreezesText(true);
		mUser.setInputType(InputType.TYPE_CLASS_TEXT);
		mUser.setHint("Required");
		mUser.setPadding(10, 1, 1, 1);
		mUser.setTextColor(Color.BLACK);

		mUser.setText(user);

		mUser.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable arg0) {

			}

		});

		// password field
		View combo4 = findViewById(R.id.txtName4);
		mPass = (EditText) combo4.findViewById(R.id.editBox);
		mPass.setFreezesText(true);
		// The password variation masks the typed characters on screen.
		mPass.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		mPass.setHint("Required");
		mPass.setPadding(10, 1, 1, 1);
		mPass.setTextColor(Color.BLACK);

		mPass.setText(pass);

		mPass.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable arg0) {

			}

		});
		// Download file field
		View combo5 = findViewById(R.id.txtName5);
		mDownloadFile = (EditText) combo5.findViewById(R.id.editBox);
		mDownloadFile.setFreezesText(true);
		mDownloadFile.setInputType(InputType.TYPE_CLASS_TEXT);
		mDownloadFile.setHint("folder/filename");
		mDownloadFile.setPadding(10, 1, 1, 1);
		mDownloadFile.setTextColor(Color.BLACK);

		mDownloadFile.setText(downloadfile);

		mDownloadFile.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable arg0) {

			}

		});

		// Create or Open the database
		ZKDatabase.createDatabase(this);
		// The database is opened and loaded a second time, after all views are filled.
		mDatabase = ZKDatabase.instance();
		mDatabase.loadData();
		// Asks for the soft keyboard to be shown whenever this window is shown.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	// ****************************************************************************
	// This method is use to validate all input fields.
	// ****************************************************************************
	String validateInput() {
		// Returns the string "true" when every field passes, otherwise the message for the first
		// failing check; callers compare the result with "true" and show any other value in a
		// dialog.
		String result = "true";

		if (mTestName.getText().toString().length() == 0) {
			result = "Test Name Required";
		} else if (mTestName.getText().toString().length() > 20) {
			result = "Test Name must be 20 characters or less";
		} else if (mIP.getText().toString().length() == 0) {
			result = "Server Address Required";
		} else if (mIP.getText().toString().contains("`")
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
				|| mIP.getText().toString().contains("?")) {
			// The rejected punctuation does not include letters, digits, '.', '-', '_' or '/', so
			// "ftp.host-1.net" passes while "host:21" fails on the colon.
			result = "Server Name must be alpha-numeric";
		} else if (mUser.getText().toString().length() == 0) {
			result = "User Name Required";
		} else if (mPass.getText().toString().length() == 0) {
			result = "Password Required";
		} else if (mDownloadFile.getText().toString().length() == 0) {
			// The download file is only checked for being non-empty; the folder/filename hint is
			// not enforced as a format.
			result = "Download File Required";
		}
		return result;
	}

	// ****************************************************************************
	// This method is use to intercept the back button
	// ****************************************************************************
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled here instead of by the default behaviour: valid input is saved before
		// going to the test list, invalid input shows the same Save/Discard dialog as the buttons.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			String result = validateInput();
			if (result.equalsIgnoreCase("true")) {
				autoSave();
				Intent intent = new Intent(getApplicationContext(),
						View_All_Tests_List.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				finish();
			} else {
				AlertDialog dialog = builder.create();
				dialog.setIcon(R.drawable.icon);
				dialog.setTitle("Invalid Input");
				dialog.setMessage(result);
				dialog.setButton("Save Test",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				dialog.setButton2("Discard Test",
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
				dialog.show();
			}
			// Returning true consumes the back key on both paths, so the activity does not also
			// close on its own.
			return true;
		} else {
			// Every other key gets the default handling.
			return super.onKeyDown(keyCode, event);
		}

	}

	// ****************************************************************************
	// This method is use to provide an alert when the back key is pressed.
	// ****************************************************************************
	protected void exitByBackKey() {
		// Ask the user whether to leave this screen
		new AlertDialog.Builder(this)
				.setMessage("Do you want to back out of this screen?")
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
							}
						})
				.setNegativeButton("No",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
							}
						}).show();
	}

	// ****************************************************************************
	// This method is use remove a FTP Download record from the Database.
	// ****************************************************************************
	protected void areYouSureDelete() {
		// Show a dialog to the user confirming the removal of the record.
		new AlertDialog.Builder(this)
				.setMessage("Are you sure you want to delete this record?")
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
								// The test record is removed first; its id is then stripped from
								// every stored script that has a test list.
								TestInfo editRecord = mDatabase.getTest(id);
								mDatabase.removeTest(editRecord);
								Collection<ScriptInfo> scripts = mDatabase
										.getScripts();
								// You need to remove them from the individual
								// scripts if they have any
								if (scripts.size() > 0) {
									Iterator<ScriptInfo> recordSet = scripts
											.iterator();
									while (recordSet.hasNext()) {
										ScriptInfo scriptRecord = recordSet
												.next();
										// Scripts without a TestsAddedToScript entry are skipped.
										if (mDatabase
												.doesTestAddedToScriptExist(scriptRecord
														.getId())) {
											TestsAddedToScript item = mDatabase
													.getTestAddedToScript(scriptRecord
															.getId());

											ArrayList<String> tests = item
													.getTestIds();
											// Only the first matching id in each script is
											// removed, because the loop breaks after it; the match
											// ignores case, like the other id comparisons here.
											for (int i = 0; i < tests.size(); i++) {
												if (tests.get(i)
														.equalsIgnoreCase(id)) {
													tests.remove(i);
													break;
												}
											}

											// The shortened list is written back through
											// updateTestsAddedToScript.
											item.setTestIds(tests);

											mDatabase
													.updateTestsAddedToScript(item);
										}
									}
								}
								// One saveData after all edits; its boolean result picks the
								// success or failure dialog, and both OK buttons lead to the test
								// list.
								if (mDatabase.saveData() == true) {
									AlertDialog dialog = builder.create();
									dialog.setIcon(R.drawable.icon);
									dialog.setTitle("Successfully Removed");
									// The message uses the name currently in the text field, which
									// can differ from the stored name if it was edited without
									// saving.
									dialog.setMessage("FTP Download Test "
											+ mTestName.getText().toString()
											+ " has been successfully removed.");
									dialog.setButton("OK",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
													Intent intent = new Intent(
															Create_FTP_Download_Test.this,
															View_All_Tests_List.class);
													intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
													startActivity(intent);
													overridePendingTransition(
															R.anim.push_left_in,
															R.anim.push_left_out);
													finish();
												}
											});
									dialog.show();
								} else {
									AlertDialog dialog = builder.create();
									dialog.setIcon(R.drawable.icon);
									dialog.setTitle("Save Failed");
									dialog.setMessage("FTP Download Test "
											+ mTestName.getText().toString()
											+ " has FAILED to save.");
									dialog.setButton("OK",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
													Intent intent = new Intent(
															Create_FTP_Download_Test.this,
															View_All_Tests_List.class);
													intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
													startActivity(intent);
													overridePendingTransition(
															R.anim.push_left_in,
															R.anim.push_left_out);
													finish();
												}
											});
									dialog.show();
								}
							}
						})
				.setNegativeButton("No",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
							}
						}).show();
	}

	// ****************************************************************************
	// This method is use to autosave the new data that has been entered.
	// ****************************************************************************
	public void autoSave() {
		// Three cases: a new test with no name is not saved and only a toast is shown; a new test
		// not yet saved is inserted; anything else updates the stored record.
		if (id.equalsIgnoreCase("") && mTestName.getText().toString().isEmpty()) {
			Toast toast = Toast.makeText(getApplicationContext(),
					"Please Enter A Name First", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else if (id.equalsIgnoreCase("") && saved == false) {
			TestInfo editRecord = new TestInfo();
			editRecord.setIP(mIP.getText().toString());
			editRecord.setTestName(mTestName.getText().toString());
			editRecord.setUserName(mUser.getText().toString());
			editRecord.setPassword(mPass.getText().toString());
			editRecord.setDownloadFile(mDownloadFile.getText().toString());
			// The next number from autoIncrement becomes the string id, e.g. 7 gives "7".
			savedId = mDatabase.autoIncrement() + "";
			editRecord.setId(savedId);
			// The type is set only on insert; the update branch below keeps the stored type.
			editRecord.setType("FTP Download");

			if (checkBox.isChecked()) {
				editRecord.setRecursive("true");
			} else {
				editRecord.setRecursive("false");
			}
			if (checkBox2.isChecked()) {
				editRecord.setFTPS("true");
			} else {
				editRecord.setFTPS("false");
			}
			if (checkBox3.isChecked()) {
				editRecord.setFTPES("true");
			} else {
				editRecord.setFTPES("false");
			}

			mDatabase.addTest(editRecord);
			mDatabase.saveData();
			// To prevent the new test from saving multiple tests
			saved = true;
			// From here on id is non-empty, so later calls reach the update branch even without
			// the saved flag.
			id = savedId;

		} else {
			TestInfo editRecord;
			// savedId is set only after this screen inserted the record; otherwise the id from the
			// Intent is used.
			if (savedId.equalsIgnoreCase("")) {
				editRecord = mDatabase.getTest(id);
			} else {
				editRecord = mDatabase.getTest(savedId);
			}
			editRecord.setIP(mIP.getText().toString());
			editRecord.setTestName(mTestName.getText().toString());
			editRecord.setUserName(mUser.getText().toString());
			editRecord.setPassword(mPass.getText().toString());
			editRecord.setDownloadFile(mDownloadFile.getText().toString());

			if (checkBox.isChecked()) {
				editRecord.setRecursive("true");
			} else {
				editRecord.setRecursive("false");
			}

			if (checkBox2.isChecked()) {
				editRecord.setFTPS("true");
			} else {
				editRecord.setFTPS("false");
			}
			if (checkBox3.isChecked()) {
				editRecord.setFTPES("true");
			} else {
				editRecord.setFTPES("false");
			}
			// The edited record, with its id unchanged, goes back through addTest before saveData
			// writes the data out.
			mDatabase.addTest(editRecord);
			mDatabase.saveData();
		}
	}
}
