/*
 * Creates, edits, runs and deletes one HTTP upload test stored in ZKDatabase. onCreate reads an
 * optional "id" extra: a non-empty id fills the form from that test, and an empty id starts a
 * blank test. Each exit that keeps data (main menu, back key, execute) calls validateInput first
 * and then autoSave. autoSave inserts the record once and updates it on later calls, and the
 * fields id, saved and savedId record which of the two happens. Execute also wraps the test in a
 * one-test script and passes that script's id to View_Execution_Status, while delete removes the
 * test's id from each script test list before saving.
 */
package com.zk.metrics;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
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

public class Create_Http_Upload_Test extends ZKActivity {
	
	/**
	 * Set from ZKDatabase.instance() in onCreate after loadData; every handler below reads and
	 * writes tests through it.
	 */
	private ZKDatabase mDatabase;
	CheckBox checkBox;
	Spinner spinner1;
	private EditText mTestName;
	private EditText mIP;
	private EditText mUploadFileSize;
	AlertDialog.Builder builder;
	ImageButton mInfoButton;
	/**
	 * Spinner position read from an existing test; it stays 0 for a new test and is applied to
	 * spinner1 near the end of onCreate.
	 */
	int selection;
	
	String name = ""; 
	String ip = ""; 
	String title = "";
	/**
	 * Id of the test being edited, where empty means a new test not yet saved. autoSave replaces
	 * it with the new record's id on first save, so later saves, execute and delete all address
	 * that record.
	 */
	String id = "";
	
	TextView txt_executing;
	ImageView img_executing;

	String uploadfilesize = "";
	String recursive = "";
	/**
	 * Label of the selected file-size item, such as "10K". Only the spinner listener sets it, so
	 * it is null until that listener has run; autoSave turns it into bytes with convertToBytes.
	 */
	String spinnerValue;
	
	/**
	 * Set by autoSave together with savedId once a new record is inserted, so further saves update
	 * that record instead of adding another.
	 */
	boolean saved = false;
	String savedId = "";
	
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	
    	super.onCreate(savedInstanceState);
    	// Keeps the display on while this screen is showing.
    	this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setContentView(R.layout.http_upload_test_screen);
    	
    	
    	builder = new AlertDialog.Builder(this);
   	 	Bundle extras = getIntent().getExtras();
			// With no extras getExtras() yields null, and the resulting exception is swallowed, so
			// id stays empty and the screen opens as a new test.
			try {
				this.id = extras.getString("id");
			} catch (Exception e){
		}
    	// Get the global database
    	ZKDatabase.createDatabase(this);
		mDatabase =	ZKDatabase.instance();
		// Loads stored data before getTest below reads a record by id.
		mDatabase.loadData();
		// Only an existing test prefills these fields; they are copied into the widgets further
		// down.
		if(!this.id.equalsIgnoreCase("")){
		TestInfo httpUploadTest = mDatabase.getTest(this.id);
		this.ip = httpUploadTest.getIP();
		this.name = httpUploadTest.getTestName();
		this.recursive = httpUploadTest.getRecursive();
		this.uploadfilesize = new Integer(httpUploadTest.getUploadFileSize()).toString();
		selection = httpUploadTest.getSpinnerSelection();
		}
    	
		checkBox = (CheckBox)findViewById(R.id.checkBox1);
		View.OnClickListener checkBoxListener = new View.OnClickListener(){
			public void onClick(View v) {
				if(!checkBox.isChecked()){
				}
				else if(checkBox.isChecked()){
				}
			}                  
		};
		
		checkBox.setOnClickListener(checkBoxListener);
		
		// The recursive flag is stored as the string "true" or "false", and the comparison ignores
		// case.
		if(recursive.equalsIgnoreCase("true")){
			checkBox.setChecked(true);
		}else {
			checkBox.setChecked(false);
		}
		
		checkBox.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			
				
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			
				
			}
		});
		
		spinner1  = (Spinner) findViewById(R.id.spinner1);
		// A Spinner keeps one item-selected listener, so the listener set further down replaces
		// this one.
		spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
			}

			public void onNothingSelected(AdapterView<?> parentView) {
			}

		});
    
		// The header is an included layout, so its title and main-menu button are looked up inside
		// it.
		View headerView = findViewById(R.id.loginHeader);
		
    	TextView Title = (TextView)headerView.findViewById(R.id.headerTitle);
    	
    	// The info button opens the upload help screen and finishes this one without calling
    	// autoSave, so unsaved edits are lost.
    	this.mInfoButton = (ImageButton)findViewById(R.id.infoButton);
    	this.mInfoButton.setVisibility(View.VISIBLE);
    	this.mInfoButton.setOnClickListener(new View.OnClickListener()
    	{
	    	public void onClick(View v)
	    	{
	    		Intent intent = new Intent(getApplicationContext(), HttpUpload_HelpView.class);
				// NO_USER_ACTION marks the switch as not started by the user, so this activity's
				// onUserLeaveHint is not called; every navigation in this screen sets it.
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				startActivity(intent);
    	    	// Called right after startActivity so the slide animation applies to this switch.
    	    	overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	    		finish();
	    	}
    	});
    	
    	
    	Button btn_main_menu = (Button)headerView.findViewById(R.id.mainmenu);
    	btn_main_menu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				//validate input
				String validation = validateInput();
				// validateInput returns the literal "true" on success and otherwise the error
				// message that the dialog shows.
				if(validation.equalsIgnoreCase("true")){
					autoSave();
					Intent intent = new Intent(getApplicationContext(), MainMenuList.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					startActivity(intent);
		        	overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		        	finish();
				}else{
					AlertDialog alert = builder.create();
	    			alert.setIcon(R.drawable.icon);
	    			alert.setTitle("Invalid Input");
	    			alert.setMessage(validation); 
	    			// "Save Test" only dismisses the dialog so the user can correct the fields;
	    			// nothing is saved.
	    			alert.setButton("Save Test", new DialogInterface.OnClickListener() {
	    				public void onClick(DialogInterface dialog, int which){
	    					dialog.dismiss();
	    				}
	    				});
	    			// Discard goes to the new-test screen without calling autoSave, so an existing
	    			// test keeps its last saved values and a new one is never stored.
	    			alert.setButton2("Discard Test", new DialogInterface.OnClickListener() {
	    				public void onClick(DialogInterface dialog, int which){
	        				
	    					Intent intent = new Intent(getApplicationContext(), Create_New_Test.class);
	    					intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
	    					startActivity(intent);
	    					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	    					finish();
	    				    	        			
	    				}
	    			});
	    			alert.show();                      
				}
			}
		});
    	
    	
    	
    	
    	Button btn_execute = (Button)findViewById(R.id.goButton);
    	btn_execute.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				//validate input
				String validation = validateInput();
				if(validation.equalsIgnoreCase("true")){
					// autoSave must run before the script is built, because for a new test it
					// assigns id, which then goes into the script's test list and becomes the last
					// run test.
					autoSave();
				
        			// The test runs inside a new script with a fixed name and a fresh id; the
        			// script is added and saved before its test list is written.
        			ScriptInfo singleTest = new ScriptInfo();
        			singleTest.setScriptName("-SingleTestInScriptMode-");
        			String scriptId = mDatabase.newScriptId();
        			singleTest.setId(scriptId);
        			mDatabase.addScript(singleTest);
        			mDatabase.saveData();
        			
        			// The test list is keyed by the new script id and holds only this test's id.
        			TestsAddedToScript item = new TestsAddedToScript(scriptId);
        			ArrayList<String> tests = item.getTestIds();
        			tests.add(id);
        			item.setTestIds(tests);
        			mDatabase.updateTestsAddedToScript(item);
        			
        			// The checkbox state is copied onto the script after it was added, so
        			// updateScript is needed to store the change.
        			if(checkBox.isChecked()){
        				singleTest.setRecursiveChecked(true);
        			}else
        				singleTest.setRecursiveChecked(false);
        			            			
        			mDatabase.updateScript(singleTest);
        			mDatabase.setLastRunTest(id);
        			mDatabase.saveData();
        			
        			
        			//go straight to running the test
        			
        			Intent intent = new Intent(getApplicationContext(),View_Execution_Status.class);
        			intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        			intent.putExtra("id", scriptId);
        			intent.putExtra("autoStart", "true");
        			intent.putExtra("singleTest", "true");
        			startActivity(intent);
        			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        			finish();
				
				}else{
					AlertDialog alert = builder.create();
	    			alert.setIcon(R.drawable.icon);
	    			alert.setTitle("Invalid Input");
	    			alert.setMessage(validation); 
	    			// Same invalid-input dialog as in the main-menu handler: keep editing or
	    			// discard.
	    			alert.setButton("Save Test", new DialogInterface.OnClickListener() {
	    				public void onClick(DialogInterface dialog, int which){
	    					dialog.dismiss();
	    				}
	    				});
	    			alert.setButton2("Discard Test", new DialogInterface.OnClickListener() {
	    				public void onClick(DialogInterface dialog, int which){
	        				
	    					Intent intent = new Intent(getApplicationContext(), Create_New_Test.class);
	    					intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
	    					startActivity(intent);
	    					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	    					finish();
	    				    	        			
	    				}
	    			});
	    			alert.show();                      
				}
			}
		});
    	
    	// The title and the execute button depend on whether a name was loaded. Only an existing
    	// test shows the execute button.
    	if(this.name.equalsIgnoreCase("")){
    		this.title = "HTTP Upload";
		}else {
			this.title = "Edit HTTP Upload";
			btn_execute.setVisibility(View.VISIBLE);
		}
		Title.setText(this.title);
		
		Button btn_delete = (Button)findViewById(R.id.trash);
    	btn_delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Delete does nothing for a test with no id; one loaded here or already saved by
				// autoSave has one.
				if(!id.equalsIgnoreCase("")){
					areYouSureDelete();
				}
			}
		});	
    	
    	// Keeps spinnerValue in step with the selected label, which autoSave turns into a byte
    	// count.
    	spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
    	    public void onItemSelected(AdapterView<?> parent, View view, 
    	            int pos, long id) {

    	    	  spinnerValue = spinner1.getSelectedItem().toString();

    	    }

    	    public void onNothingSelected(AdapterView<?> parent) {
    	        // Do nothing.
    	    }
    	});
		
		
		
		// The name and address boxes are included layouts that share the child id editBox, so each
		// is found inside its own container.
		View nameBox = findViewById(R.id.txtName);
    	mTestName = (EditText)nameBox.findViewById(R.id.editBox);
    	// Freezing the text keeps typed values across configuration changes such as rotation.
    	mTestName.setFreezesText(true);
    	mTestName.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
    	mTestName.setHint("Required");
    	mTestName.setPadding(10, 1, 1, 1);
    	mTestName.setTextColor(Color.BLACK);
    	mTestName.setText(this.name);

    	
    	mTestName.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			
				
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			
				
			}
		});

    		
    	
    	
    	
		View ipBox = findViewById(R.id.txtName2);
    	mIP = (EditText)ipBox.findViewById(R.id.editBox);
    	mIP.setFreezesText(true);
    	mIP.setInputType(InputType.TYPE_CLASS_TEXT);
    	mIP.setHint("www.domain.com/folder/php_upload.php");
    	mIP.setPadding(10, 1, 1, 1);
    	mIP.setTextColor(Color.BLACK);

    	mIP.setText(this.ip);
    	mTestName.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			
				
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			
				
			}
		});
    	
    	// Restores the stored file-size position, which is 0 for a new test.
    	spinner1.setSelection(selection);
    	  	
    	mTestName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	    	public void onFocusChange(View v, boolean hasFocus) {
	    	}
	    });
    	
    	// Asks for the soft keyboard to be shown whenever this window is active.
    	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
}
	
	String validateInput(){
		String answer = "true";
	
		// Length counts characters as typed, so spaces count toward the 20-character limit and a
		// name of only spaces passes.
		if(mTestName.getText().toString().length()==0){
    		answer = "Test Name Required";
    	}
    	else if(mTestName.getText().toString().length()>20){
    		answer = "Test Name must be 20 characters or less";
    	}
		
		else if(mIP.getText().toString().length()==0){
    		answer = "Server Address Required";
    	}
	
    	else if(mIP.getText().toString().contains("`")||(mIP.getText().toString().contains("~"))||
    			mIP.getText().toString().contains("!")||(mIP.getText().toString().contains("@"))||
    			mIP.getText().toString().contains("#")||(mIP.getText().toString().contains("$"))||
    			mIP.getText().toString().contains("%")||(mIP.getText().toString().contains("^"))||
    			mIP.getText().toString().contains("&")||(mIP.getText().toString().contains("*"))||
    			mIP.getText().toString().contains("(")||(mIP.getText().toString().contains(")"))||
    			mIP.getText().toString().contains("+")||(mIP.getText().toString().contains("="))||
    			mIP.getText().toString().contains("[")||(mIP.getText().toString().contains("]"))||
    			mIP.getText().toString().contains("{")||(mIP.getText().toString().contains("}"))||
    			mIP.getText().toString().contains(":")||(mIP.getText().toString().contains(";"))||
    			mIP.getText().toString().contains("\"")||(mIP.getText().toString().contains("'"))||
    			mIP.getText().toString().contains("<")||(mIP.getText().toString().contains(","))||
    			mIP.getText().toString().contains(">")||(mIP.getText().toString().contains("?"))
    			
    			){
    		answer = "Server Name must be alpha-numeric";
    	}
    	return answer;	
    	
	}
	
	/**
	 * Converts a byte count held as a string to a whole number in the chosen unit: 0 divides by
	 * 1024, 1 keeps bytes, 2 divides by 1048576, and intValue drops the fraction. Example: "5000"
	 * with unit 0 gives 4.88, returned as "4". An empty string returns empty.
	 */
	public String convertFromBytes(String value, int unit){
		
		if(value.equalsIgnoreCase("")){
			return "";
		}else {
			Double newvalue = null;
			Double oldvalue = new Double(value);
		
			if(unit==0){
				newvalue = new Double(oldvalue/1024);
			}
			else if(unit==1){
				newvalue = new Double(oldvalue);
			}
			else if(unit==2){
				newvalue = new Double(oldvalue/(1024*1024));
			}
		
			return String.valueOf(newvalue.intValue());
			
		}
	}
	
	/**
	 * Maps a spinner file-size label to bytes, ignoring case, so "10k" and "10K" both give 10240.
	 * The largest label, "1G", gives 1073741824, which still fits in an int. "500K" is computed as
	 * 1000*512 = 512000, the same value as 500*1024.
	 */
	public int convertToBytes(String value){

		Double newvalue = null;
		if(value.equalsIgnoreCase("1B")){
			newvalue = new Double(1);
		}else if(value.equalsIgnoreCase("1K")){
			newvalue = new Double(1024);
		}else if(value.equalsIgnoreCase("10K")){
			newvalue = new Double(1024*10);
		}else if(value.equalsIgnoreCase("100K")){
			newvalue = new Double(1024*100);
		}else if(value.equalsIgnoreCase("200K")){
			newvalue = new Double(1024*200);
		}else if(value.equalsIgnoreCase("500K")){
			newvalue = new Double(1000*512);
		}else if(value.equalsIgnoreCase("1M")){
			newvalue = new Double(1024*1024);
		}else if(value.equalsIgnoreCase("2M")){
			newvalue = new Double(1024*1024*2);
		}else if(value.equalsIgnoreCase("4M")){
			newvalue = new Double(1024*1024*4);
		}else if(value.equalsIgnoreCase("8M")){
			newvalue = new Double(1024*1024*8);
		}else if(value.equalsIgnoreCase("10M")){
			newvalue = new Double(1024*1024*10);
		}else if(value.equalsIgnoreCase("16M")){
			newvalue = new Double(1024*1024*16);
		}else if(value.equalsIgnoreCase("20M")){
			newvalue = new Double(1024*1024*20);
		}else if(value.equalsIgnoreCase("32M")){
			newvalue = new Double(1024*1024*32);
		}else if(value.equalsIgnoreCase("40M")){
			newvalue = new Double(1024*1024*40);
		}else if(value.equalsIgnoreCase("50M")){
			newvalue = new Double(1024*1024*50);
		}else if(value.equalsIgnoreCase("64M")){
			newvalue = new Double(1024*1024*64);
		}else if(value.equalsIgnoreCase("100M")){
			newvalue = new Double(1024*1024*100);
		}else if(value.equalsIgnoreCase("128M")){
			newvalue = new Double(1024*1024*128);
		}else if(value.equalsIgnoreCase("256M")){
			newvalue = new Double(1024*1024*256);
		}else if(value.equalsIgnoreCase("512M")){
			newvalue = new Double(1024*1024*512);
		}else if(value.equalsIgnoreCase("1G")){
			newvalue = new Double(1024*1024*1024);
		}
		
		return newvalue.intValue();
	}
	
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean answer = false;
    	 // The back key is always consumed here. Valid input is saved and the user goes to the
    	 // tests list; invalid input shows the same keep-or-discard dialog as the header buttons.
    	 if (keyCode == KeyEvent.KEYCODE_BACK) {
    		 answer = true;
    		 
    		 String validation = validateInput();
				if(validation.equalsIgnoreCase("true")){
					autoSave();
					Intent intent = new Intent(getApplicationContext(), View_All_Tests_List.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					startActivity(intent);
		        	overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		        	finish();
				}else{
					AlertDialog alert = builder.create();
	    			alert.setIcon(R.drawable.icon);
	    			alert.setTitle("Invalid Input");
	    			alert.setMessage(validation); 
	    			alert.setButton("Save Test", new DialogInterface.OnClickListener() {
	    				public void onClick(DialogInterface dialog, int which){
	    					dialog.dismiss();
	    				}
	    				});
	    			alert.setButton2("Discard Test", new DialogInterface.OnClickListener() {
	    				public void onClick(DialogInterface dialog, int which){
	        				
	    					Intent intent = new Intent(getApplicationContext(), Create_New_Test.class);
	    					intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
	    					startActivity(intent);
	    					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	    					finish();
	    				    	        			
	    				}
	    			});
	    			alert.show();                      
				}
    	    }
    	 else {
    		 
    		 
    		 // Keys other than back keep their default handling.
    		 answer = super.onKeyDown(keyCode, event);
    	 }
    	 return answer;
    }
	
	/**
	 * Both buttons have empty handlers, so either one only closes the dialog and the screen stays
	 * open.
	 */
	protected void exitByBackKey() {

		AlertDialog alertbox = new AlertDialog.Builder(this)
				.setMessage("Do you want to back out of this screen?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface arg0, int arg1) {
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
					}
				}).show();
	}
	
	/**
	 * Deletion runs only when the user taps Yes; No just closes the dialog.
	 */
	protected void areYouSureDelete() {

		AlertDialog alertbox = new AlertDialog.Builder(this)
				.setMessage("Are you sure you want to delete this record?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface arg0, int arg1) {
						
						// The record is removed first, then its id is cleared from script test
						// lists, and saveData is called once after both steps.
						TestInfo editRecord = mDatabase.getTest(id);
						
						mDatabase.removeTest(editRecord);


    					
								Collection<ScriptInfo> scriptSet = mDatabase.getScripts();
								if (!scriptSet.isEmpty()) {
									for (Iterator<ScriptInfo> scriptIterator = scriptSet
											.iterator(); scriptIterator.hasNext();) {
										ScriptInfo scriptRecord = scriptIterator.next();

										// Only scripts that have a test-list entry are updated;
										// other scripts are skipped.
										if (mDatabase.doesTestAddedToScriptExist(scriptRecord
												.getId())) {

											// Remove the deleted test from this script's test list
											TestsAddedToScript item = mDatabase
													.getTestAddedToScript(scriptRecord
															.getId());
											ArrayList<String> tests = item.getTestIds();
											
											// Only the first entry per script that matches,
											// ignoring case, is removed; the break stops the loop
											// right after remove shifts the list.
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
								
								
								
								
								
					// saveData reports success as a boolean, and in both cases OK leads to the
					// tests list.
					if(mDatabase.saveData()){
            	  	
		          		AlertDialog alert = builder.create();
		    			alert.setIcon(R.drawable.icon);
		    			alert.setTitle("Successfully Removed");
		    			// The message uses the name now in the field, which may differ from the
		    			// stored name if it was edited.
		    			alert.setMessage("HTTP Upload Test " + mTestName.getText().toString() + " has been successfully removed.");
		    			alert.setButton("OK", new DialogInterface.OnClickListener() {
		    				public void onClick(DialogInterface dialog, int which){
		    					dialog.dismiss();
		    					Intent intent = new Intent(Create_Http_Upload_Test.this, View_All_Tests_List.class);
		    					intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		    					startActivity(intent);
		    			    	overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		    			    	finish();			        			
		    				}
		    			});
		    			alert.show();
            	  }else {
            		  	AlertDialog alert = builder.create();
            		  	alert.setIcon(R.drawable.icon);
	    				alert.setTitle("Save Failed");
	    				alert.setMessage("HTTP Upload Test " + mTestName.getText().toString() + " has FAILED to save.");
	    				alert.setButton("OK", new DialogInterface.OnClickListener() {
	    					public void onClick(DialogInterface dialog, int which){
	    						dialog.dismiss();
	    						Intent intent = new Intent(Create_Http_Upload_Test.this, View_All_Tests_List.class);
	    						intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
	    						startActivity(intent);
	    				    	overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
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
	 * Three cases. A new test with no name only shows a toast. A new test saved for the first time
	 * gets a record with a fresh autoIncrement id. Any other call reloads the record by savedId,
	 * or by id if this screen inserted none, and overwrites its editable fields. The callers in
	 * this file validate first, so the name is not empty when they call.
	 */
	public void autoSave(){
		
		if(id.equalsIgnoreCase("")&& mTestName.getText().toString().isEmpty()){
			Toast toast = Toast.makeText(getApplicationContext(), "Please Enter A Name First", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			
		}else if(this.id.equalsIgnoreCase("") && this.saved==false){
		
			TestInfo editRecord = new TestInfo();

			editRecord.setIP(mIP.getText().toString());
			editRecord.setTestName(mTestName.getText().toString());
			editRecord.setUploadFileSize(convertToBytes(spinnerValue));
			
			
				// The new id comes from the database counter; copying it into id below makes later
				// saves, execute and delete use this record.
				this.savedId = new Integer(mDatabase.autoIncrement()).toString();
				editRecord.setId(this.savedId);
			
			// The type is set only when the record is created; updates leave it unchanged.
			editRecord.setType("HTTP Upload");

				
			if(checkBox.isChecked()){
				editRecord.setRecursive("true");
			}else editRecord.setRecursive("false");
			
			
			editRecord.setSpinnerSelection(spinner1.getSelectedItemPosition());

			
			mDatabase.addTest(editRecord);
			mDatabase.saveData();
			// After these assignments any later call takes the update branch.
			this.saved = true;
			this.id = this.savedId;
		}else {
			TestInfo editRecord;
			
			if(this.savedId.equalsIgnoreCase("")){
				editRecord = mDatabase.getTest(id);
			} else{
				editRecord = mDatabase.getTest(this.savedId);
			}
		
			editRecord.setIP(mIP.getText().toString());
			
			editRecord.setTestName(mTestName.getText().toString());
			editRecord.setUploadFileSize(convertToBytes(spinnerValue));
			
			if(checkBox.isChecked()){
				editRecord.setRecursive("true");
			}else editRecord.setRecursive("false");
			
			editRecord.setSpinnerSelection(spinner1.getSelectedItemPosition());
			// The updated record is passed to addTest again with its existing id, then saved.
			mDatabase.addTest(editRecord);
			mDatabase.saveData();
		}
	}
   
}
