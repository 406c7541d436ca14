/*
 * Drives the screen that creates, edits, deletes and runs one HTTP download test stored in
 * ZKDatabase. onCreate reads an optional test id from the intent, copies that test's name, URL and
 * recursive flag into the inputs, and wires the buttons. Leaving through the main menu button, the
 * run button or the back key first calls validateInput and, if it passes, autoSave, which inserts
 * the test on its first call and updates it afterward, with id, saved and savedId carrying that
 * state between calls. Running wraps the test in a temporary script and passes that script's id to
 * the execution screen, while deleting also strips the test id from script test lists.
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

public class Create_Http_Download_Test extends ZKActivity {
	
	/**
	 * One builder serves the invalid-input and delete-result dialogs; each create() call yields a
	 * fresh dialog from it.
	 */
	AlertDialog.Builder builder; 
	private EditText mTestName;
	private EditText mURL;
	TextView txt_executing;
	ImageView img_executing;
	/**
	 * Values of the test being edited, copied from its stored record in onCreate; they stay empty
	 * for a new test, and ip holds the download URL shown in mURL.
	 */
	String name = "";
    String ip = "";
    String title = "";
    /**
     * Empty means a new, unsaved test; autoSave sets it to the generated id after the first
     * insert, so later saves, runs and deletes address that record.
     */
    String id = "";
    String downloadfile = "";
    String recursive = "";
    /**
     * Record that autoSave has already inserted this test, so repeated saves update it instead of
     * inserting again.
     */
    boolean saved = false;
    String savedId = "";
	CheckBox checkBox;
	
	private ZKDatabase mDatabase;
	
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    setContentView(R.layout.http_download_test_screen);
	    builder = new AlertDialog.Builder(this);
	    
	    Bundle extras = getIntent().getExtras();
        
	    // With no extras, getExtras returns null and the resulting exception is swallowed, leaving
	    // id empty so the screen opens for a new test.
	    try {
	    	id = extras.getString("id");
        } catch(Exception e) {}

		// The shared database is set up and loaded before the edit lookup below reads from it.
		ZKDatabase.createDatabase(this);
		mDatabase = ZKDatabase.instance();
		mDatabase.loadData();
		
		// A non-empty id means edit mode, so the stored record's values prefill the screen.
		if (!id.equalsIgnoreCase("")) {
			TestInfo editRecord = mDatabase.getTest(id);
			ip = editRecord.getIP();
			name = editRecord.getTestName();
			recursive = editRecord.getRecursive();
			downloadfile = editRecord.getDownloadFile();
		}
		
		checkBox = (CheckBox) findViewById(R.id.checkBox1);
		
		View.OnClickListener onClickListener = new View.OnClickListener() { 
            public void onClick(View v) {  
                if (!checkBox.isChecked())
                {
                	checkBox.isChecked();
                }
            }           
        };
        checkBox.setOnClickListener(onClickListener);
		
        // recursive is stored as the string "true" or "false" and compared ignoring case; it is
        // empty for a new test, so the box starts unchecked.
        if (recursive.equalsIgnoreCase("true")) {
        	checkBox.setChecked(true);
        } else {
        	checkBox.setChecked(false);
        }
		
		checkBox.addTextChangedListener(new TextWatcher() { 
  			public void afterTextChanged(Editable s) { 

			} 
  			public void beforeTextChanged(CharSequence s, int start,int count, int after) {

  			}  
  			public void onTextChanged(CharSequence s, int start, int before,int count) { 

  			} 
  		});  
        
        View headerView = findViewById(R.id.loginHeader);
	    TextView txt_title = (TextView) headerView.findViewById(R.id.headerTitle);
		
		Button btn_main_menu = (Button) headerView.findViewById(R.id.mainmenu);
		btn_main_menu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The input must pass validation before the test is saved and the main menu
				// opened; otherwise a dialog offers to stay or discard.
				String validateResult = validateInput();
				if (validateResult.equalsIgnoreCase("true"))
				{
					autoSave();
				
					Intent intent = new Intent(getApplicationContext(), MainMenuList.class);
			        // FLAG_ACTIVITY_NO_USER_ACTION keeps this switch from counting as a
			        // user-initiated leave, so onUserLeaveHint is not called for the departing
			        // screen.
			        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			        startActivity(intent);
			        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			        finish();
				} else { 
			    	AlertDialog submit = builder.create();
					
					submit.setIcon(R.drawable.icon);
					submit.setTitle("Invalid Input");
					submit.setMessage(validateResult);
					
					// Save Test only dismisses the dialog, leaving the user here to correct the
					// input; nothing is stored.
					submit.setButton("Save Test", new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int whichButton){
							dialog.dismiss();
						}
					});
					
					// Discard Test goes to the new-test chooser without saving; a record written
					// by an earlier autoSave stays in the database.
					submit.setButton2("Discard Test", new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int whichButton){
							
							Intent intent = new Intent(getApplicationContext(), Create_New_Test.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
							startActivity(intent);
							overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							finish();
						}
					});
					
					submit.show();
				}
			}  
 		});  
		
		Button btn_execute = (Button) findViewById(R.id.goButton);
		btn_execute.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String validateResult = validateInput();
				if (validateResult.equalsIgnoreCase("true"))
				{
					// autoSave runs first so that, for a new test, id already holds the generated
					// id when it is put into the temporary script.
					autoSave();
					
					// Wrap this single test in a temporary script so it can be run on its own
					ScriptInfo editRecord = new ScriptInfo();
					editRecord.setScriptName("-SingleTestInScriptMode-");
					// The temporary script's id is the current script count plus one, e.g. 3
					// stored scripts give id "4", unless a script already holds that id.
					String newId = mDatabase.newScriptId();
					editRecord.setId(newId);
					mDatabase.addScript(editRecord);
					mDatabase.saveData();
					
					// The temporary script's test list is given just this test's id.
					TestsAddedToScript thisRecord = new TestsAddedToScript(newId);
					ArrayList<String> delList = thisRecord.getTestIds();
					delList.add(id);
					thisRecord.setTestIds(delList);
					mDatabase.updateTestsAddedToScript(thisRecord);
					
					if (checkBox.isChecked())
				    {
						editRecord.setRecursiveChecked(true);
				    }
				    else
				    {
				    	editRecord.setRecursiveChecked(false);
				    }
					
					// The script was added before its recursive flag was set, so it is updated
					// again to store that flag.
					mDatabase.updateScript(editRecord);
		        	
		        	mDatabase.setLastRunTest(id);
		        	// saveData is called again so the updates made after the first save are
		        	// written too.
		        	mDatabase.saveData();
		        	
					Intent intent = new Intent(getApplicationContext(), View_Execution_Status.class);
			        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			        // The execution screen gets the temporary script id plus string flags asking
			        // it to start at once and treat the run as a single test.
			        intent.putExtra("id", newId);
			        intent.putExtra("autoStart", "true");
			        intent.putExtra("singleTest", "true");
			        startActivity(intent);
			        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			        finish();
				} else { 
			    	AlertDialog submit = builder.create();
					
					submit.setIcon(R.drawable.icon);
					submit.setTitle("Invalid Input");
					submit.setMessage(validateResult);
					
					submit.setButton("Save Test", new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int whichButton){
							dialog.dismiss();
						}
					});
					
					submit.setButton2("Discard Test", new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int whichButton){

							Intent intent = new Intent(getApplicationContext(), Create_New_Test.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
							startActivity(intent);
							overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							finish();
						}
					});
					
					submit.show();
				}
			}  
 		});
		
		// An empty loaded name means a new test; a named one gets the edit title and a visible run
		// button, whose visibility otherwise comes from the layout.
		if (name.equalsIgnoreCase("")) {
			
			title = "HTTP Download";
		} else {
			
			title = "Edit HTTP Download";
			btn_execute.setVisibility(View.VISIBLE);
		}
		
		txt_title.setText(title);
		
		String[] items={"Ping Test","FTP Upload Test","FTP Download Test","HTTP Download Test","HTTP Upload Test"};
		
		Button btn_delete = (Button) findViewById(R.id.trash);
		btn_delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Deletion is offered only once the test has an id, meaning it was opened for
				// editing or already auto-saved; for an unsaved test the tap does nothing.
				if (!id.equalsIgnoreCase("")) {
					areYouSureDelete();
				}
			}  
 		});
		
		// Both inputs are an editBox view inside two different containers, so each container is
		// found first and the editBox searched within it.
		mTestName = (EditText) findViewById(R.id.txtName).findViewById(R.id.editBox);
		// setFreezesText keeps the typed text across a saved and restored instance state.
		mTestName.setFreezesText(true);
		mTestName.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		mTestName.setHint("Required");
		mTestName.setPadding(10,1,1,1);
		mTestName.setTextColor(Color.BLACK);
 		mTestName.setText(name);
 		mTestName.addTextChangedListener(new TextWatcher() { 
  			public void afterTextChanged(Editable s) { 

			} 
  			public void beforeTextChanged(CharSequence s, int start,int count, int after) {

  			}  
  			public void onTextChanged(CharSequence s, int start, int before,int count) { 

  			} 
  		});  
 		
 		mURL = (EditText) findViewById(R.id.txtName2).findViewById(R.id.editBox);
 		mURL.setFreezesText(true);
 		mURL.setInputType(InputType.TYPE_CLASS_TEXT);
 		mURL.setHint("www.domain.com/foldername/filename");
 		mURL.setPadding(10,1,1,1);
 		mURL.setTextColor(Color.BLACK);
 		// The URL field is prefilled from ip, the address stored on the edited test.
 		mURL.setText(ip);
 		mURL.addTextChangedListener(new TextWatcher() { 
  			public void afterTextChanged(Editable s) { 

			} 
  			public void beforeTextChanged(CharSequence s, int start,int count, int after) {

  			}  
  			public void onTextChanged(CharSequence s, int start, int before,int count) { 

  			} 
  		});  
 		
 		// Asks for the soft keyboard to be shown whenever this window gains focus.
 		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
	
	/**
	 * Returns the string "true" when the input passes, otherwise the message of the first failing
	 * rule, checked in order: empty name, a listed character in the URL, name over 20 characters,
	 * empty URL. For example, name "Speed" with URL "example.com/a?b=1" gets the alpha-numeric
	 * message because of the '?', while letters, digits, '.', '/', '-' and '_' all pass. With both
	 * fields empty, the name message is returned.
	 */
	String validateInput() {
		
		String retVal = "true";
		
		if (mTestName.getText().toString().length() == 0)
		{
			retVal = "Test Name Required";
		}
		else if (mURL.getText().toString().contains("`") ||
				 mURL.getText().toString().contains("~") ||
				 mURL.getText().toString().contains("!") ||
				 mURL.getText().toString().contains("@") ||
				 mURL.getText().toString().contains("#") ||
				 mURL.getText().toString().contains("$") ||
				 mURL.getText().toString().contains("%") ||
				 mURL.getText().toString().contains("^") ||
				 mURL.getText().toString().contains("&") ||
				 mURL.getText().toString().contains("*") ||
				 mURL.getText().toString().contains("(") ||
				 mURL.getText().toString().contains(")") ||
				 mURL.getText().toString().contains("+") ||
				 mURL.getText().toString().contains("=") ||
				 mURL.getText().toString().contains("[") ||
				 mURL.getText().toString().contains("]") ||
				 mURL.getText().toString().contains("{") ||
				 mURL.getText().toString().contains("}") ||
				 mURL.getText().toString().contains(":") ||
				 mURL.getText().toString().contains(";") ||
				 mURL.getText().toString().contains("\"") || 
				 mURL.getText().toString().contains("'") ||
				 mURL.getText().toString().contains("<") ||
				 mURL.getText().toString().contains(",") ||
				 mURL.getText().toString().contains(">") ||
				 mURL.getText().toString().contains("?"))
		{
			retVal = "Server Name must be alpha-numeric";
		}
		else if (mTestName.getText().toString().length() > 20)
		{
			// Length is checked only after the URL passed, so a 21-character name with a bad URL
			// reports the URL message; exactly 20 characters passes.
			retVal = "Test Name must be 20 characters or less";
		}
		else if (mURL.getText().toString().length() == 0)
		{
			// An empty URL contains none of the listed characters, so it reaches this last check.
			retVal = "Server Address Required";
		}
		
		return retVal;
	}

	/**
	 * Back is consumed here: returning true stops the default back handling, so the screen is left
	 * only after a valid save, which opens the test list, or through Discard Test. Other keys go
	 * to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean retour = false;
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	
			String validateResult = validateInput();
			if (validateResult.equalsIgnoreCase("true"))
			{
				autoSave();
								
				Intent intent = new Intent(getApplicationContext(), View_All_Tests_List.class);
		        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		        startActivity(intent);
		        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		        finish();
			} else { 
		    	AlertDialog submit = builder.create();
				
				submit.setIcon(R.drawable.icon);
				submit.setTitle("Invalid Input");
				submit.setMessage(validateResult);
				
				submit.setButton("Save Test", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int whichButton){
						dialog.dismiss();
					}
				});
				
				submit.setButton2("Discard Test", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int whichButton){
						
						Intent intent = new Intent(getApplicationContext(), Create_New_Test.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						finish();
					}
				});
				
				submit.show();
			}
	    	
	    	retour = true;
	    } else {
	    	retour = super.onKeyDown(keyCode, event);
	    }
	  return retour;
	}
	
	/**
	 * Both buttons of this prompt only close it.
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
		})

		.show();
	}
	
	/**
	 * On Yes, removes the test, detaches its id from script test lists, saves, and reports the
	 * save result in a dialog whose OK opens the test list; No only closes the prompt.
	 */
	protected void areYouSureDelete() {

		AlertDialog alertBox = new AlertDialog.Builder(this)
		.setMessage("Are you sure you want to delete this record?")
		.setPositiveButton("Yes", new DialogInterface.OnClickListener() {     

		     public void onClick(DialogInterface arg0, int arg1) {

		    	 TestInfo delTest = mDatabase.getTest(id);
		    	 
				 mDatabase.removeTest(delTest);
				 
				 Collection<ScriptInfo> recordSet = mDatabase.getScripts();
		    	 
		    	 if (recordSet.size() > 0)
		    	 {
		 			// Only scripts that have a test-list record are touched, and in each only the
		 			// first entry matching id, ignoring case, is removed before the loop breaks;
		 			// the list is then written back.
		 			Iterator<ScriptInfo> iterator = recordSet.iterator();
		 			while (iterator.hasNext())
		 			{
		 				ScriptInfo thisRecord = iterator.next();
		 				if(mDatabase.doesTestAddedToScriptExist(thisRecord.getId())) {
		 					TestsAddedToScript record = mDatabase.getTestAddedToScript(thisRecord.getId());
		 					ArrayList<String> delList = record.getTestIds();
		 					for(int i = 0; i < delList.size(); i++)
		 					{
		 						if(delList.get(i).equalsIgnoreCase(id))
		 						{
		 							delList.remove(i);
		 							break;
		 						}
		 					}
		 					record.setTestIds(delList);
		 					mDatabase.updateTestsAddedToScript(record); 					
		 				}
		 			}
		    	 }
		    	 
		    	 // The boolean result of saveData picks the success or failure dialog; both lead
		    	 // back to the full test list.
		    	 if (mDatabase.saveData())
				 {
					AlertDialog success = builder.create();
					
					success.setIcon(R.drawable.icon);
					success.setTitle("Successfully Removed");
					// The message uses the name currently in the field, which may differ from the
					// stored name if it was edited.
					success.setMessage("HTTP Download Test "+mTestName.getText().toString()+" has been successfully removed.");
					success.setButton("OK", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int whichButton){
						
						dialog.dismiss();
						
						Intent intent = new Intent(Create_Http_Download_Test.this, View_All_Tests_List.class);
				        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				        startActivity(intent);
				        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				        finish();
					}
					});
					
					success.show();
				 } else {
					 
					 AlertDialog failed = builder.create();
						
					 failed.setIcon(R.drawable.icon);
					 failed.setTitle("Save Failed");
					 failed.setMessage("HTTP Download Test "+mTestName.getText().toString()+" has FAILED to save.");
					failed.setButton("OK", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int whichButton){
						
						dialog.dismiss();
						
						Intent intent = new Intent(Create_Http_Download_Test.this, View_All_Tests_List.class);
				        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				        startActivity(intent);
				        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				        finish();
					}
					});
					
					failed.show();
				 }
		     }
		})

		.setNegativeButton("No", new DialogInterface.OnClickListener() {    
		     public void onClick(DialogInterface arg0, int arg1) {

		     }
		})

		.show();
	}
	
	/**
	 * Inserts a new test on its first successful call and updates that record on later ones; for a
	 * new test with no name it only shows a toast and stores nothing.
	 */
	public void autoSave () {
		
		if (id.equalsIgnoreCase("") && mTestName.getText().toString().isEmpty())
		{
			Toast toast = Toast.makeText(getApplicationContext(), "Please Enter A Name First", Toast.LENGTH_LONG);
		    toast.setGravity(Gravity.CENTER, 0, 0);
		    toast.show();
		    
			return;
		}
		
		// First save of a new test: the id comes from the database's auto-increment counter, the
		// type is fixed to "HTTP Download", and id takes the new value so later calls take the
		// update branch.
		if (id.equalsIgnoreCase("") && !saved)
		{
			String newIp = mURL.getText().toString();
			TestInfo thisRecord = new TestInfo();
			thisRecord.setIP(newIp);
			thisRecord.setTestName(mTestName.getText().toString());
			savedId = String.valueOf(mDatabase.autoIncrement());
			thisRecord.setId(savedId);
			thisRecord.setType("HTTP Download");
			if (checkBox.isChecked())
			{
				thisRecord.setRecursive("true");
			}
			else
			{
				thisRecord.setRecursive("false");
			}
			mDatabase.addTest(thisRecord);
			mDatabase.saveData();
			saved = true;
			id = savedId;
		}
		else
		{
			TestInfo thisRecord;
			// savedId is empty when the screen opened an existing test, so that test is fetched by
			// id; after an insert from this screen, savedId names the new record.
			if (savedId.equalsIgnoreCase(""))
			{
				thisRecord = mDatabase.getTest(id);
			}
			else
			{
				thisRecord = mDatabase.getTest(savedId);
			}
			
			String newIp = mURL.getText().toString();
			thisRecord.setIP(newIp);
			thisRecord.setTestName(mTestName.getText().toString());
			if (checkBox.isChecked())
			{
				thisRecord.setRecursive("true");
			}
			else
			{
				thisRecord.setRecursive("false");
			}
			
			// The URL, name and recursive flag are rewritten on each call, and the record goes
			// back through addTest before the data is saved.
			mDatabase.addTest(thisRecord);
			mDatabase.saveData();
		}
	}
}
