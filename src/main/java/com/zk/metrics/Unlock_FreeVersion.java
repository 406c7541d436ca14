/*
 * Lets a free-version user type a numeric unlock code. If the code matches a value that NativeLib
 * derives from the application context, the screen sets the unlocked flag in ZKDatabase, saves it
 * and returns to MainMenuList. The header mirrors the stored execution status as a green or red
 * indicator and writes the normalised status back. Every exit (main-menu button, back key,
 * confirmed unlock) starts MainMenuList and finishes this activity with the same slide animation.
 */
package com.zk.metrics;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zk.metrics.database.ZKDatabase;
import com.zk.metrics.test.NativeLib;

public class Unlock_FreeVersion extends ZKActivity   {


/**
 * The field is assigned near the end of onCreate, after the unlock listener is attached; the
 * listener reads it only on a click, which cannot happen until onCreate has returned.
 */
private EditText mUnlockCode;
	Builder builder;
	CheckBox checkBox;
	TextView txt_executing;
	ImageView img_executing;
	/**
	 * Seeds the unlock field's text when the screen is built, so the field starts blank.
	 */
	String name = "";
	String numBytes = "";
	String title = "";
	String id = "";
	String ip = "";
	String recursive = "";
	private ZKDatabase mDatabase;

	@Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.unlock_free);
	        
	    	builder = new AlertDialog.Builder(this);
	    	View header = findViewById(R.id.loginHeader);
	    	
	     	TextView titleView = (TextView)header.findViewById(R.id.headerTitle);
	     	
	     	img_executing = (ImageView)header.findViewById(R.id.executing);
	     	txt_executing = (TextView)header.findViewById(R.id.executingText);
	     	
	     	
	     	ZKDatabase.createDatabase(this);
	 		mDatabase = ZKDatabase.instance();
	 		mDatabase.loadData();
	     	
	     	// Any status other than "Executing" (case ignored) is treated as not executing and
	     	// rewritten as exactly "Not Executing". After this screen opens, the stored value is
	     	// therefore always one of those two strings.
	     	if(mDatabase.getExecutionStatus().equalsIgnoreCase("Executing"))
	     	{
	     		img_executing.setBackgroundResource(R.drawable.green);
				txt_executing.setText("Executing");
				mDatabase.setExecutionStatus("Executing");
				mDatabase.saveData();
	     	}
	     	else
	     	{
	     		img_executing.setBackgroundResource(R.drawable.red);
				txt_executing.setText("Not Executing");
				mDatabase.setExecutionStatus("Not Executing");
				mDatabase.saveData();
	     	}
	     	
	     	Button btn_main_menu = (Button)header.findViewById(R.id.mainmenu);
			btn_main_menu.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(getApplicationContext(), MainMenuList.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				  	startActivity(intent);
				  	overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				  	finish();
				}
			});
			
	        Button btn_unlock = (Button) findViewById(R.id.unlockButton);
	        btn_unlock.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Compares the whole typed text, ignoring case, with the value NativeLib
					// computes for this device; no trimming is done, so extra spaces make the
					// match fail.
					if(NativeLib.getHashFromPhoneNum(getApplicationContext()).equalsIgnoreCase(mUnlockCode.getText().toString()))
					{
						
						// Each click builds a new dialog from the shared builder, so repeated
						// attempts don't reuse a dialog that was already shown.
						AlertDialog alert = builder.create();
						alert.setIcon(R.drawable.icon);
						alert.setTitle("Successfully Unlocked");
						   alert.setMessage("You have successfully unlocked the full version. You now have the ability to run scripts.");
						   alert.setButton("OK",new DialogInterface.OnClickListener() {
								    public void onClick(DialogInterface dialog, int id) {
								    	// The unlocked flag is written only when OK is tapped, not
								    	// when the dialog appears, so closing the dialog any other
								    	// way leaves the stored state unchanged.
								    	mDatabase.set_IsUnlocked("true");
						                mDatabase.saveData();
								    	dialog.dismiss();
								    	startActivity(new Intent(Unlock_FreeVersion.this, MainMenuList.class).addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION));
								   	 overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
								   	 finish();
								    }
								});
						   alert.show();
						
					}
					else
					{
						
						AlertDialog alert = builder.create();
						alert.setIcon(R.drawable.icon);
						alert.setTitle("ERROR");
						   alert.setMessage("You have entered an invalid code");
						   // The error dialog only dismisses itself; the typed code stays in the
						   // field for another try.
						   alert.setButton("OK",new DialogInterface.OnClickListener() {
						    public void onClick(DialogInterface dialog, int id) {
						    	    dialog.dismiss();
						    }
						});
						   alert.show();
					}
	            	
				}
			});

	     	 title ="Unlock Full Version";
	     	titleView.setText(title);
	     	
	     	
	     	
	     	// The edit box is looked up inside the txtName container, so the shared editBox id
	     	// resolves to this particular field.
	     	mUnlockCode = (EditText)findViewById(R.id.txtName).findViewById(R.id.editBox);
	     	// keep the entered text across configuration changes
	        mUnlockCode.setFreezesText(true);
	        // Restricts the soft keyboard to digits, matching the numeric unlock code.
	        mUnlockCode.setInputType(InputType.TYPE_CLASS_NUMBER);
	        mUnlockCode.setHint("Required");
	        mUnlockCode.setPadding(10, 1, 1, 1);
	        mUnlockCode.setText(name);
	        
	        TextView mMessage = (TextView)findViewById(R.id.txtContact) ;
	        // LinkMovementMethod makes any links in the contact text respond to taps.
	        mMessage.setMovementMethod(LinkMovementMethod.getInstance());
	        
	        
	        
	        // Creates and loads the same singleton again before the keyboard is told to stay
	        // hidden.
	        ZKDatabase.createDatabase(this);
			mDatabase = ZKDatabase.instance();
			mDatabase.loadData();
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	  /**
	   * The back key goes to MainMenuList explicitly, instead of whatever activity lies
	   * underneath, and then closes this screen.
	   */
	  @Override
	    public void onBackPressed() {
	    	super.onBackPressed();
	    	
	    	Intent intent = new Intent(getApplicationContext(), MainMenuList.class);
	    	intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
	    	startActivity(intent);
	    	overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
	    	finish();
	    }
	
	
}
