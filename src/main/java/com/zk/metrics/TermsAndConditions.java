/*
 * Shows a data-warning screen with two buttons that both move on to Create_Upload_Files and close
 * this screen. Only the accept button first records acceptance in the shared ZKDatabase and saves
 * it.
 */
package com.zk.metrics;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zk.metrics.database.ZKDatabase;

public class TermsAndConditions extends ZKActivity   {

	
	private ZKDatabase mDatabase;
	

	@Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.termsandconditions);
	        
	        View header = findViewById(R.id.loginHeader);
	     	TextView titleView = (TextView)header.findViewById(R.id.headerTitle);
	     	titleView.setText("DATA WARNING");
	     	titleView.setTextColor(Color.RED);
	        
	        // The accept handler calls set_TermsAccepted and then saveData on this same instance,
	        // so the database has to be created and loaded before either button can be pressed.
	        ZKDatabase.createDatabase(this);
			mDatabase = ZKDatabase.instance();
			mDatabase.loadData();
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	        
			
			Button btn_unlock = (Button) findViewById(R.id.unlockButton);
			btn_unlock.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// The flag is stored as the string "true", the same way other screens store
					// flags and then compare them with equalsIgnoreCase.
					mDatabase.set_TermsAccepted("true");
					mDatabase.saveData();
					Intent intent = new Intent(TermsAndConditions.this, Create_Upload_Files.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
					finish();
					
	
		}});
			
			// This second button takes the same route with the same animation but never touches
			// the accepted flag.
			Button btn_unlock1 = (Button) findViewById(R.id.unlockButton1);
			btn_unlock1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(TermsAndConditions.this, Create_Upload_Files.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
					finish();
					
	
		}});
	}
}
